/*
 * Checks the Enhance screen's volume, mode and band controls against the simulated aids. The tests
 * cover both the values shown on opening and what reaches each aid after a slide or tap. enhance
 * starts the app with the chosen ears, taps the enhance button on home and opens the resulting
 * screen. slide moves a VecSeekBar by touch events, so changes arrive the way a user's do.
 */
package com.brisato;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Volume, mode and frequency bands, from home through Enhance, against the aids.
 */
public class EnhanceTest extends AppTest {

    private Activity enhance(HearingAid leftEar, HearingAid rightEar) {
        start(leftEar, rightEar);
        tap(home.get(), R.id.enhance_btn);
        // One second before and after opening lets the tap's work and the screen's first reads
        // from the aids finish.
        run(1);
        ActivityController<Activity> enhance = Phone.open(home);
        run(1);
        return enhance.get();
    }

    @Test
    public void volumeOnOneEarReachesItsAid() {
        // The aid's volume of 3 must show as the bar's starting position, with the alert still
        // hidden.
        left.setLevels(3, HearingAid.NORMAL);
        Activity enhance = enhance(left, null);
        VecSeekBar bar = enhance.findViewById(R.id.single_left_seekbar);
        assertEquals(View.VISIBLE, enhance.findViewById(R.id.left_ear_container).getVisibility());
        assertEquals(3, bar.getProgress());
        assertEquals(View.INVISIBLE, enhance.findViewById(R.id.alert_title).getVisibility());

        // Sliding to 7 sends 7 to the aid. The labels read (n + 1) × 10 percent for level n: 7
        // gives 80%, 8 gives 90%, 5 gives 60% and 0 gives 10%.
        slide(bar, 7);
        run(1);
        assertEquals(7, left.volumeLevel());
        assertEquals("80%", text(enhance, R.id.single_left_volume));
        assertEquals(View.VISIBLE, enhance.findViewById(R.id.alert_title).getVisibility());
    }

    @Test
    public void linkedVolumeMovesBothAids() {
        left.setLevels(2, HearingAid.NORMAL);
        right.setLevels(5, HearingAid.NORMAL);
        Activity enhance = enhance(left, right);
        assertEquals(View.VISIBLE, enhance.findViewById(R.id.two_ear_container).getVisibility());
        assertEquals(5, ((VecSeekBar) enhance.findViewById(R.id.right_seekbar)).getProgress());

        // With link on, link_btn shows, yet the slide moves only the right aid and bar. The left
        // stays at 5 on the aid and on its bar.
        tap(enhance, R.id.link_view);
        assertEquals(View.VISIBLE, enhance.findViewById(R.id.link_btn).getVisibility());
        slide(enhance.findViewById(R.id.right_seekbar), 8);
        run(1);
        assertEquals(8, right.volumeLevel());
        assertEquals(5, left.volumeLevel());
        assertEquals(8, ((VecSeekBar) enhance.findViewById(R.id.right_seekbar)).getProgress());
        assertEquals(5, ((VecSeekBar) enhance.findViewById(R.id.left_seekbar)).getProgress());
        assertEquals("90%", text(enhance, R.id.right_volume));
        assertEquals("60%", text(enhance, R.id.left_volume));
    }

    @Test
    public void changesThatCouldNotBeSentEndWithTheirScreen() {
        left.setLevels(3, HearingAid.NORMAL, 5, 5, 5, 5, 5);
        Activity enhance = enhance(left, null);
        // The aid is out of range before the slide and the mode tap. After reconnecting, the
        // volume is still 3, so the change made while disconnected was not sent.
        left.leaveRange();
        run(1);
        slide(enhance.findViewById(R.id.single_left_seekbar), 7);
        tap(enhance, R.id.mode_btn);
        reconnectLeft(enhance);
        assertEquals(3, left.volumeLevel());

        // The same holds for a band: the slide to 0 made while disconnected leaves band 4 at 5.
        tap(enhance, R.id.freq_btn);
        left.leaveRange();
        run(1);
        slide(enhance.findViewById(R.id.fourk_seekbar), 0);
        tap(enhance, R.id.mode_btn);
        reconnectLeft(enhance);
        assertEquals(5, left.bandLevel(4));
    }

    @Test
    public void modeStartsFromTheAidAndSendsTheChosenMode() {
        // The aid reports the outside mode, so opening the mode page highlights that button.
        // Choosing traffic sends it and moves the highlight.
        right.setLevels(4, HearingAid.OUTSIDE);
        Activity enhance = enhance(null, right);
        tap(enhance, R.id.mode_btn);
        run(0.1);
        assertEquals(R.drawable.btn_focused, resourceOf(enhance.findViewById(R.id.single_outside_btn).getBackground()));

        tap(enhance, R.id.single_traffic_btn);
        run(1);
        assertEquals(HearingAid.TRAFFIC, right.mode());
        assertEquals(R.drawable.btn_focused, resourceOf(enhance.findViewById(R.id.single_traffic_btn).getBackground()));
        assertEquals(R.drawable.default_btn_style, resourceOf(enhance.findViewById(R.id.single_outside_btn).getBackground()));
    }

    @Test
    public void bandsOfASingleEarReachItsAid() {
        left.setLevels(4, HearingAid.NORMAL, 1, 2, 3, 4, 5);
        Activity enhance = enhance(left, null);
        // On the band page for one ear, the 4k bar is band 4 and starts from its value of 5. A
        // slide to 0 writes 0 to that band.
        tap(enhance, R.id.freq_btn);
        run(1);
        assertEquals(View.VISIBLE, enhance.findViewById(R.id.single_left_view).getVisibility());
        VecSeekBar fourK = enhance.findViewById(R.id.fourk_seekbar);
        assertEquals(5, fourK.getProgress());
        slide(fourK, 0);
        run(1);
        assertEquals(0, left.bandLevel(4));
        assertEquals("10%", text(enhance, R.id.fourk_text));
    }

    @Test
    public void bandsOfEachEarStartFromItsAidAndReachIt() {
        left.setLevels(4, HearingAid.NORMAL, 1, 2, 3, 4, 5);
        right.setLevels(4, HearingAid.NORMAL, 9, 8, 7, 6, 5);
        Activity enhance = enhance(left, right);
        tap(enhance, R.id.freq_btn);
        run(1);
        // The bars start from the left aid, where 2k is band 2 with value 3. A slide to 6 reaches
        // only the left aid, and the right keeps 7.
        VecSeekBar twoK = enhance.findViewById(R.id.twok_seekbar);
        assertEquals(3, twoK.getProgress());

        slide(twoK, 6);
        run(1);
        assertEquals(6, left.bandLevel(2));
        assertEquals(7, right.bandLevel(2));

        // right_btn switches the bars to the right aid: 500 Hz (band 0) shows 9 and 2k shows 7. A
        // slide of band 0 to 2 then leaves the left aid's bands as they were.
        tap(enhance, R.id.right_btn);
        run(1);
        VecSeekBar fiveH = enhance.findViewById(R.id.fiveh_seekbar);
        assertEquals(9, fiveH.getProgress());
        assertEquals(7, twoK.getProgress());
        slide(fiveH, 2);
        run(1);
        assertEquals(2, right.bandLevel(0));
        assertEquals(1, left.bandLevel(0));
        assertEquals(6, left.bandLevel(2));
    }
}
