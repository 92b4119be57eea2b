/*
 * Stores a ten-value hearing test result, starts home, opens the test screen and then its chart.
 * It then checks the chart's drawing and the auto-set job on each aid's band levels. The drawing
 * is checked by rendering the chart view into a bitmap and counting pixels in the left and right
 * colours. GraphicsMode NATIVE makes Robolectric render real pixels for this.
 */
package com.brisato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The result chart of a stored hearing test, and its auto set.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultChartTest extends AppTest {

    private Activity chart(HearingAid leftEar, HearingAid rightEar) {
        // The result is stored before start, so it is already in storage when home opens.
        storage().setTestData(new float[]{0, 1, 2, 3, 4, 6, 5, 4, 3, 2});
        start(leftEar, rightEar);
        tap(home.get(), R.id.test_btn);
        Activity screen = Phone.open(home).get();
        tap(screen, R.id.show_chart_btn);
        run(1);
        return screen;
    }

    /**
     * Counts only exact ARGB matches. Anti-aliased edges blend colours and are missed, so callers
     * use a loose floor.
     */
    private static int pixels(Bitmap bitmap, int colour) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void theChartDrawsBothEars() {
        Activity screen = chart(null, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.display_chart_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.get_chart_Layout).getVisibility());

        View chart = screen.findViewById(R.id.testChart1);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // More than 100 exact pixels of each ear's colour show that both lines were drawn.
        assertTrue(pixels(bitmap, screen.getColor(R.color.left_color)) > 100);
        assertTrue(pixels(bitmap, screen.getColor(R.color.right_color)) > 100);
    }

    @Test
    public void autoSetRaisesEachBandOfEachAidTwoLevels() {
        left.setLevels(4, HearingAid.NORMAL, 0, 3, 7, 8, 9);
        right.setLevels(4, HearingAid.NORMAL, 5, 5, 5, 5, 5);
        Activity screen = chart(left, right);
        tap(screen, R.id.auto_set_btn);
        Fragment dialog = find(screen.getFragmentManager(), "singleTextDialog");
        // A single-text dialog stays up while the job runs and is gone after run(3).
        assertTrue(dialog.isAdded());
        run(3);

        assertFalse(dialog.isAdded());
        // Each band goes up by two, capped at 9. For the left aid, 0,3,7,8,9 becomes 2,5,9,9,9;
        // each right band goes from 5 to 7.
        int[] raised = {2, 5, 9, 9, 9};
        for (int band = 0; band < 5; band++) {
            assertEquals(raised[band], left.bandLevel(band));
            assertEquals(7, right.bandLevel(band));
        }
    }

    @Test
    public void autoSetWorksAgainAfterAnAidWasLostDuringIt() {
        left.setLevels(4, HearingAid.NORMAL, 0, 0, 0, 0, 0);
        Activity screen = chart(left, null);
        tap(screen, R.id.auto_set_btn);
        Fragment dialog = find(screen.getFragmentManager(), "singleTextDialog");
        // The left aid leaves range right after the job starts.
        left.leaveRange();
        run(7);
        // The dialog still closes. Only band 0 was raised (0 to 2) and band 1 stays 0.
        assertFalse(dialog.isAdded());
        assertEquals(2, left.bandLevel(0));
        assertEquals(0, left.bandLevel(1));

        reconnectLeft(screen);
        tap(screen, R.id.auto_set_btn);
        run(3);
        // After the reconnect a second auto set again adds two to where each band stood: 2 to 4,
        // and 0 to 2.
        int[] raised = {4, 2, 2, 2, 2};
        for (int band = 0; band < 5; band++) {
            assertEquals(raised[band], left.bandLevel(band));
        }
    }
}
