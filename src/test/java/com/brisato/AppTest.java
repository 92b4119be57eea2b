package com.brisato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs the app as a user does: two aids in range, the launcher first, and each screen opened from
 * the one before it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    HearingAid left;
    HearingAid right;
    ActivityController<Activity> home;

    @Before
    public void aidsInRange() {
        HearingAid[] aids = Phone.aidsInRange();
        left = aids[0];
        right = aids[1];
    }

    DeviceInformations app() {
        return (DeviceInformations) RuntimeEnvironment.getApplication();
    }

    DataStorage storage() {
        return new DataStorage(RuntimeEnvironment.getApplication());
    }

    /** Stores the ears as an earlier pairing did, then starts the app and runs its start through. */
    MainActivity start(HearingAid leftEar, HearingAid rightEar) {
        if (leftEar != null) {
            storage().setLeftEarData(leftEar.address);
        }
        if (rightEar != null) {
            storage().setRightEarData(rightEar.address);
        }
        home = Phone.launch();
        run(8);
        return (MainActivity) home.get();
    }

    /** The lost left aid back in range, reconnected from the warning shown on the screen. */
    void reconnectLeft(Activity screen) {
        left.comeInRange();
        tap(find(screen.getFragmentManager(), "leftEarDialog").getView().findViewById(R.id.reconnet_btn));
        run(4);
        assertTrue(app().hasLeftDeviceConnect());
    }

    static void run(double seconds) {
        Phone.run(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** A tap, and what it posts at once. */
    static void tap(View view) {
        view.performClick();
        run(0);
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Drags a vertical bar by touch to the given level. */
    static void slide(VecSeekBar bar, int level) {
        int track = bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom();
        float y = bar.getPaddingTop() + track * (1 - (float) level / bar.getMax());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, bar.getWidth() / 2f, y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
            assertEquals(level, bar.getProgress());
        }
        run(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static int drawableOf(ImageView view) {
        return resourceOf(view.getDrawable());
    }

    static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, String tag) {
        return (T) fm.findFragmentByTag(tag);
    }
}
