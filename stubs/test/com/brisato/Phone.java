/*
 * Stand-in for the phone that hosts the app: Robolectric plays the phone, with Bluetooth on and
 * the hearing aids (HearingAid) in range. Run by `mvn test -Dtest=Phone`; the plain test command
 * leaves it out. Tests use its launch and open, which follow the screens as Android does.
 */
package com.brisato;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /**
     * The phone's sound output, which takes the samples written to a track (Robolectric's own
     * track takes none, so a static track never gets ready to play). Set in robolectric.properties.
     */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /** The samples of the track written last, as the speaker plays them. */
        static short[] played;

        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
            played = Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts);
            return sizeInShorts;
        }
    }

    /** Bluetooth on, the permissions that the app asks for granted, and two aids in range. */
    static HearingAid[] aidsInRange() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        return new HearingAid[]{
                new HearingAid("Aid Left", "00:11:22:33:44:01", 90),
                new HearingAid("Aid Right", "00:11:22:33:44:02", 45)};
    }

    /** Launches the manifest's launcher activity and follows it to the screen it opens. */
    static ActivityController<Activity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return open(start(intent));
    }

    /**
     * Opens the screen that `from` started, as Android does: `from` is paused, the new screen comes
     * up, then `from` is stopped, and destroyed if it finished.
     */
    static ActivityController<Activity> open(ActivityController<? extends Activity> from) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        from.pause();
        ActivityController<Activity> next = start(intent);
        from.stop();
        if (from.get().isFinishing()) {
            from.destroy();
        }
        return next;
    }

    /** Brings `under` back once `top` has finished. */
    static void back(ActivityController<? extends Activity> top, ActivityController<? extends Activity> under) {
        top.pause();
        under.restart().resume();
        top.stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void run(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void start() throws Exception {
        aidsInRange();
        ActivityController<Activity> home = launch();
        run(Duration.ofSeconds(8));
        View screen = home.get().getWindow().getDecorView();
        System.out.println("On the screen of " + home.get().getClass().getSimpleName() + ":");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/phone-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
