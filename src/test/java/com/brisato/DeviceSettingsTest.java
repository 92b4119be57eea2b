/*
 * Opens device settings for one ear tile on the search screen and checks disconnect, ear swap,
 * band reset and the hidden UUID picker against the simulated aids. deviceSettings starts the app
 * with the chosen stored ears, opens the search screen and taps the tile's ear button. It returns
 * the fragment that then fills the settings container, and it keeps the controller in a field so
 * tests can finish, pause or restart the screen.
 */
package com.brisato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Device settings, opened from an ear tile on the search screen.
 */
public class DeviceSettingsTest extends AppTest {
    /**
     * The entry the UUID test looks for in the picker's list, then expects to see stored and in
     * use on the right link.
     */
    private static final String FFF1 = "0000fff1-0000-1000-8000-00805f9b34fb";
    private ActivityController<Activity> settings;

    private Fragment deviceSettings(HearingAid leftEar, HearingAid rightEar, int tile) {
        start(leftEar, rightEar);
        tap(home.get(), R.id.searching_device_layout);
        settings = Phone.open(home);
        // Half a second after each step lets the screen open and the fragment swap post before the
        // next tap.
        run(0.5);
        tap(settings.get().findViewById(tile).findViewById(R.id.ear_btn));
        run(0.5);
        return settings.get().getFragmentManager().findFragmentById(R.id.setting_container);
    }

    @Test
    public void disconnectDropsTheEarQuietly() {
        deviceSettings(left, right, R.id.left_connection_container);
        // Disconnect finishes the settings screen at once. Going back then runs two seconds on
        // home.
        tap(settings.get(), R.id.disconnect_btn);
        assertTrue(settings.get().isFinishing());
        Phone.back(settings, home);
        run(2);

        // The left ear is gone from the app and from storage, and the right stays connected. No
        // lost-ear warning appears for a drop the user asked for, and home shows the empty left
        // tile.
        assertFalse(app().hasLeftDevice());
        assertFalse(storage().hasLeftData());
        assertTrue(app().hasRightDeviceConnect());
        assertNull(find(home.get().getFragmentManager(), "leftEarDialog"));
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.no_left_device).getVisibility());
    }

    @Test
    public void swapPutsTheEarsOnTheOtherSidesAndClosesItsDialog() {
        deviceSettings(left, right, R.id.left_connection_container);
        tap(settings.get(), R.id.swap_ear_btn);
        // The swap shows a single text dialog, which must close by itself once both ears are back,
        // here within six seconds.
        Fragment dialog = find(settings.get().getFragmentManager(), "singleTextDialog");
        assertTrue(dialog.isAdded());
        run(6);

        assertFalse(dialog.isAdded());
        // The two addresses trade places in storage and in the live links.
        assertEquals(right.address, storage().getLeftEarData());
        assertEquals(left.address, storage().getRightEarData());
        assertTrue(app().hasLeftDeviceConnect());
        assertTrue(app().hasRightDeviceConnect());
        assertEquals(right.address, app().getLeftDeviceAddress());

        // The aid now on the right leaves: only the right ear is lost.
        left.leaveRange();
        run(1);
        assertTrue(app().hasLeftDeviceConnect());
        assertFalse(app().hasRightDeviceConnect());
    }

    @Test
    public void resetSetsEveryBandBackToTheMiddle() {
        // Volume 4, normal mode and the five bands 0, 9, 2, 7 and 1. After the reset, every band
        // must read 4.
        left.setLevels(4, HearingAid.NORMAL, 0, 9, 2, 7, 1);
        Fragment fragment = deviceSettings(left, null, R.id.left_connection_container);
        tap(settings.get(), R.id.reset_btn);
        // The reset's progress dialog lives in the fragment's child manager under a tag naming the
        // ear.
        Fragment dialog = find(fragment.getChildFragmentManager(), "resetLeftEar");
        assertTrue(dialog.isAdded());
        run(2);

        assertFalse(dialog.isAdded());
        for (int band = 0; band < 5; band++) {
            assertEquals(4, left.bandLevel(band));
        }
    }

    @Test
    public void aResetEndsQuietlyInTheBackgroundAndStopsWithTheScreen() {
        left.setLevels(4, HearingAid.NORMAL, 0, 0, 0, 0, 0);
        Fragment fragment = deviceSettings(left, null, R.id.left_connection_container);
        tap(settings.get(), R.id.reset_btn);
        // Sent to the background mid-reset: the writes still finish (band 4 reaches 4), and on
        // return the dialog is gone.
        settings.pause().saveInstanceState(new Bundle()).stop();
        run(2);
        assertEquals(4, left.bandLevel(4));
        settings.restart().resume();
        assertNull(find(fragment.getChildFragmentManager(), "resetLeftEar"));

        // Bands are set to zero again. This reset is cut short by back, after which the container
        // must hold SearchingFragment.
        left.setLevels(4, HearingAid.NORMAL, 0, 0, 0, 0, 0);
        tap(settings.get(), R.id.reset_btn);
        tap(settings.get(), R.id.back_btn);
        run(2);
        assertTrue(settings.get().getFragmentManager().findFragmentById(R.id.setting_container) instanceof SearchingFragment);
    }

    @Test
    public void sevenTapsOnTheRightEarsUuidChangeThatEarsCharacteristic() {
        Fragment fragment = deviceSettings(left, right, R.id.right_connection_container);
        // The uuid button reveals the UUID container. Seven clicks on the write label then open
        // the picker for the write characteristic.
        tap(settings.get(), R.id.uuid_btn);
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.uuid_container).getVisibility());
        TextView write = settings.get().findViewById(R.id.write_uuid);
        for (int i = 0; i < 7; i++) {
            write.performClick();
        }
        run(2);
        ChangeUUIDDialog dialog = find(fragment.getChildFragmentManager(), "writeUuidDialog");
        ViewGroup uuids = dialog.getView().findViewById(R.id.uuid_container);
        View fff1 = null;
        // Scans the listed entries for FFF1 and keeps the last match. If none matched, fff1 stays
        // null and the tap below would throw.
        for (int i = 0; i < uuids.getChildCount(); i++) {
            if (((TextView) uuids.getChildAt(i)).getText().toString().equals(FFF1)) {
                fff1 = uuids.getChildAt(i);
            }
        }
        tap(fff1);

        assertFalse(dialog.isAdded());
        // Only the right ear's write UUID is stored, the label shows it, and the right link's live
        // characteristic uses it.
        assertEquals(FFF1, storage().getRightEarWriteUUID());
        assertFalse(storage().hasLeftEarWriteUUID());
        assertEquals(FFF1, write.getText().toString());
        assertEquals(FFF1, app().getRightBluetoothGattCharacteristic().getUuid().toString());

        // Back before the list has loaded closes it for good.
        TextView read = settings.get().findViewById(R.id.read_uuid);
        for (int i = 0; i < 7; i++) {
            read.performClick();
        }
        run(0.5);
        dialog = find(fragment.getChildFragmentManager(), "readUuidDialog");
        // The back press goes straight to the picker's dialog, as the system back key would. The
        // two seconds after it give any pending load time to run.
        dialog.getDialog().onBackPressed();
        run(2);
        assertFalse(dialog.isAdded());
    }
}
