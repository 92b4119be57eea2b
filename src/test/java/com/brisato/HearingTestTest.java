/*
 * Runs the hearing test from home with the wired headset state set on the audio service. It checks
 * the attention dialog, the base volume step, the countdown, the ten test steps and the stored
 * result. testScreen sets the headset flag before start, so the test screen sees it from the
 * beginning. Later plug changes set the flag and broadcast the plug intent together. Tones are
 * checked by counting periods in the samples the simulated speaker recorded.
 */
package com.brisato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The hearing test, from home, with and without a wired headset.
 */
public class HearingTestTest extends AppTest {
    /**
     * Kept so tests can pause, stop, restart and resume the test screen.
     */
    private ActivityController<Activity> controller;

    private AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    private Activity testScreen(boolean headset) {
        // Set before the app starts, so the screen finds the headset state already in place when
        // it opens.
        audio().setWiredHeadsetOn(headset);
        start(null, null);
        tap(home.get(), R.id.test_btn);
        controller = Phone.open(home);
        return controller.get();
    }

    /** Whole periods of the tone on one channel (0 left, 1 right) of what the speaker played. */
    private static int periods(int channel) {
        short[] played = Phone.Speaker.played;
        int periods = 0;
        // Left samples sit at even indices and right samples at odd ones, so stepping by two stays
        // on one channel. Each rise from below zero to zero or above counts as one period, so 500
        // Hz for one second gives about 500.
        for (int i = channel + 2; i < played.length; i += 2) {
            if (played[i - 2] < 0 && played[i] >= 0) {
                periods++;
            }
        }
        return periods;
    }

    /**
     * The plug intent with its state extra, as these tests use it: 1 for plugged in, 0 for
     * unplugged.
     */
    private static Intent headset(int state) {
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    /** The app goes to the background, as when the user presses home. */
    private void background() {
        // Pause, save state and stop, in that order, leaving the controller ready for restart and
        // resume.
        controller.pause().saveInstanceState(new Bundle()).stop();
    }

    /**
     * The view of whichever fragment currently fills the test container.
     */
    private View testing(Activity screen) {
        return screen.getFragmentManager().findFragmentById(R.id.test_container).getView();
    }

    @Test
    public void withoutAHeadsetItAsksForOneUntilItIsPluggedIn() {
        Activity screen = testScreen(false);
        tap(screen, R.id.start_btn);
        DialogFragment dialog = find(screen.getFragmentManager(), "earAttention");
        // With no headset, start shows the attention dialog and no base volume dialog.
        assertTrue(dialog.isVisible());
        assertEquals(null, find(screen.getFragmentManager(), "setBaseVolume"));

        // The flag and the plug broadcast together stand for plugging in. Within 0.1 s the dialog
        // must be gone.
        audio().setWiredHeadsetOn(true);
        RuntimeEnvironment.getApplication().sendBroadcast(headset(1));
        run(0.1);
        assertFalse(dialog.isAdded());
        // The base volume was never set: start sets it now.
        tap(screen, R.id.start_btn);
        assertTrue(find(screen.getFragmentManager(), "setBaseVolume").isAdded());
    }

    @Test
    public void anUnplugInTheBackgroundAsksOnceTheAppIsBack() {
        testScreen(true);
        background();
        audio().setWiredHeadsetOn(false);
        // The unplug is sent as a sticky broadcast while the screen is stopped, so the screen is
        // expected to see it on resume.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(headset(0));
        run(0.1);
        controller.restart().resume();
        run(0.1);
        DialogFragment dialog = find(controller.get().getFragmentManager(), "earAttention");
        assertTrue(dialog.isAdded());

        // A second trip to the background and back keeps the same dialog added.
        background();
        controller.restart().resume();
        run(0.1);
        assertTrue(dialog.isAdded());
    }

    @Test
    public void theTestSetsTheBaseVolumeThenRunsTenStepsToTheChart() {
        Activity screen = testScreen(true);
        tap(screen, R.id.start_btn);
        DialogFragment base = find(screen.getFragmentManager(), "setBaseVolume");
        assertTrue(base.isAdded());
        // Start sets the music stream to the base volume of 1 and plays the tone while the dialog
        // shows.
        assertEquals(1, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        run(2);
        // 500 Hz for one second on both ears.
        assertEquals(500, periods(0), 1);
        assertEquals(500, periods(1), 1);
        tap(base.getView().findViewById(R.id.main_ok_btn));
        assertFalse(base.isAdded());

        tap(screen, R.id.start_btn);
        // The countdown runs four seconds before the test fragment appears, and 2.5 seconds more
        // before the first tone has played.
        assertTrue(find(screen.getFragmentManager(), "CountDown").isAdded());
        run(4);
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.test_container) instanceof TestMainFragment);
        run(2.5);
        View test = testing(screen);
        assertEquals("Frequency 1 on the left ear is playing, can you hear it?", text(test, R.id.play_hint_text));
        // The first step has nothing before it to go back to.
        assertEquals(View.INVISIBLE, test.findViewById(R.id.last_step_btn).getVisibility());
        // 500 Hz for 750 ms on the left ear.
        assertEquals(375, periods(0), 1);

        tap(test.findViewById(R.id.can_hear_btn));
        for (int i = 0; i < 6; i++) {
            tap(test.findViewById(R.id.cant_hear_btn));
        }
        // The base volume 1 gives the levels 1 to 7; the sixth "can't hear" reaches the last.
        assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Frequency 2 on the left ear is louder now, can you hear it?", text(test, R.id.play_hint_text));
        // A can't hear at level 7 has no louder level left, so it moves on to frequency 3.
        tap(test.findViewById(R.id.cant_hear_btn));
        assertEquals("Frequency 3 on the left ear is playing, can you hear it?", text(test, R.id.play_hint_text));
        tap(test.findViewById(R.id.cant_hear_btn));
        tap(test.findViewById(R.id.cant_hear_btn));

        // The last step button returns to frequency 2 and plays it again from the base volume.
        tap(test.findViewById(R.id.last_step_btn));
        assertEquals("Frequency 2 on the left ear is playing, can you hear it?", text(test, R.id.play_hint_text));
        assertEquals(1, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(test.findViewById(R.id.cant_hear_btn));
        tap(test.findViewById(R.id.can_hear_btn));
        // Steps 2 to 9 are answered can hear. The sixth step is the first on the right ear, so
        // five frequencies are played per ear and ten in all.
        for (int step = 2; step < 10; step++) {
            if (step == 5) {
                assertEquals("Frequency 1 on the right ear is playing, can you hear it?", text(test, R.id.play_hint_text));
            }
            tap(test.findViewById(R.id.can_hear_btn));
        }
        run(1);

        assertTrue(screen.getFragmentManager().findFragmentById(R.id.test_container) instanceof ResultChartFragment);
        // Frequency 2 on the left was heard after one can't hear and stores 1, while a step heard
        // at once stores 0.
        float[] stored = storage().getTestData();
        assertEquals(1, stored[1], 0);
        assertEquals(0, stored[9], 0);
    }

    @Test
    public void retestCountsDownAgain() {
        Activity screen = testScreen(true);
        tap(screen, R.id.start_btn);
        tap(find(screen.getFragmentManager(), "setBaseVolume").getView().findViewById(R.id.main_ok_btn));
        tap(screen, R.id.start_btn);
        // Seven seconds cover the countdown and the start of the first step; retest then brings
        // the countdown back.
        run(7);
        tap(testing(screen).findViewById(R.id.retest_btn));
        assertTrue(find(screen.getFragmentManager(), "CountDown").isAdded());
    }

    @Test
    public void theCountdownWaitsWhileTheAppIsInTheBackground() {
        Activity screen = testScreen(true);
        tap(screen, R.id.start_btn);
        tap(find(screen.getFragmentManager(), "setBaseVolume").getView().findViewById(R.id.main_ok_btn));
        tap(screen, R.id.start_btn);
        // Sent to the background during the countdown, seven seconds pass without it finishing.
        // After resume, seven more reach HearTestFragment.
        background();
        run(7);
        assertTrue(find(screen.getFragmentManager(), "CountDown").isAdded());

        controller.restart().resume();
        run(7);
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.test_container) instanceof HearTestFragment);
    }

    @Test
    public void aStoredResultShowsTheChartButtonAndStartAsksBeforeARetest() {
        // A stored result of ten values makes the chart button visible. Start then asks before a
        // retest instead of going to the base volume.
        storage().setTestData(new float[]{1, 2, 3, 4, 5, 6, 5, 4, 3, 2});
        Activity screen = testScreen(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_chart_btn).getVisibility());
        tap(screen, R.id.start_btn);
        TestMainFragment main = (TestMainFragment) screen.getFragmentManager().findFragmentById(R.id.test_container);
        DialogFragment confirm = find(main.getChildFragmentManager(), "retestConfirmDialog");
        // No keeps the stored result and skips the base volume. Yes clears the result, hides the
        // chart button and opens the base volume dialog.
        tap(confirm.getView().findViewById(R.id.no_btn));
        assertTrue(storage().hasTestData());
        assertEquals(null, find(screen.getFragmentManager(), "setBaseVolume"));

        tap(screen, R.id.start_btn);
        confirm = find(main.getChildFragmentManager(), "retestConfirmDialog");
        tap(confirm.getView().findViewById(R.id.yes_btn));
        assertFalse(storage().hasTestData());
        assertEquals(View.GONE, screen.findViewById(R.id.show_chart_btn).getVisibility());
        assertTrue(find(screen.getFragmentManager(), "setBaseVolume").isAdded());
    }
}
