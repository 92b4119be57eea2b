/*
 * Drives the app through start-up, the search screen, the ear choice dialog and the lost-ear
 * warning against two simulated aids. Each test checks what ends up in storage, in the
 * application's connection state and on the home tiles. Each test begins with start, which stores
 * the chosen ears and runs the launch. searchScreen goes from home to the settings screen and runs
 * a scan. connectRow taps a listed aid and returns the ear choice dialog from SearchingFragment's
 * child fragment manager.
 */
package com.brisato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothGatt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Start, pairing, a lost ear and the battery, through the screens.
 */
public class DeviceJobsTest extends AppTest {

    @Test
    public void startReconnectsTheStoredEarsAndShowsTheirTiles() {
        // Both aids are stored before launch, so the start has to reconnect them with no user
        // action.
        MainActivity main = start(left, right);

        assertTrue(app().hasLeftDeviceConnect());
        assertTrue(app().hasRightDeviceConnect());
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.load_layout).getVisibility());
        assertEquals("1", text(main, R.id.rest_time));
        assertEquals("Aid Left", text(main, R.id.left_device_name));
        assertEquals("Aid Right", text(main, R.id.right_device_name));
        // 90 / 21 and 45 / 21
        assertEquals(R.drawable.battery_4, drawableOf(main.findViewById(R.id.left_device_state)));
        assertEquals(R.drawable.battery_2, drawableOf(main.findViewById(R.id.right_device_state)));
    }

    /**
     * Taps the search tile on home, opens the settings screen and starts a scan. Two seconds let
     * the aids' adverts fill the result list. The controller is returned so tests can reach the
     * screen's views.
     */
    private ActivityController<Activity> searchScreen() {
        tap(home.get(), R.id.searching_device_layout);
        ActivityController<Activity> settings = Phone.open(home);
        tap(settings.get(), R.id.searching_device_btn);
        run(2);
        return settings;
    }

    /**
     * Returns the tap target of the first row whose label begins with the name, or null when none
     * does. startsWith lets the label carry more text after the aid's name.
     */
    private View row(Activity settings, String name) {
        ViewGroup rows = settings.findViewById(R.id.result_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text(row, R.id.result_textview).startsWith(name)) {
                return row.findViewById(R.id.result);
            }
        }
        return null;
    }

    /**
     * Taps the row, lets one second run for the dialog to be added, then looks the dialog up by
     * tag in the child manager; the result is null if it was not added there.
     */
    private SelectEarDialog connectRow(Activity settings, String name) {
        tap(row(settings, name));
        run(1);
        SearchingFragment search = (SearchingFragment) settings.getFragmentManager().findFragmentById(R.id.setting_container);
        return find(search.getChildFragmentManager(), "selectEarDialog");
    }

    @Test
    public void pairingPutsTheTappedAidOnTheChosenEar() {
        // Nothing is stored, so the launch leaves both ears empty and pairing starts from scratch.
        start(null, null);
        ActivityController<Activity> settings = searchScreen();
        assertTrue(row(settings.get(), "Aid Left") != null);
        assertTrue(row(settings.get(), "Aid Right") != null);
        // The aids advertised all through the scan: each is listed once.
        assertEquals(2, ((ViewGroup) settings.get().findViewById(R.id.result_container)).getChildCount());

        // The aid named Right is put on the left ear, which shows that the ear comes from the
        // dialog choice and not from the aid's name.
        SelectEarDialog dialog = connectRow(settings.get(), "Aid Right");
        tap(dialog.getView().findViewById(R.id.left_ear_btn));
        run(3);

        // Storage, the live link's address and the dialog's removal all have to agree after the
        // three seconds.
        assertEquals(right.address, storage().getLeftEarData());
        assertTrue(app().hasLeftDeviceConnect());
        assertEquals(right.address, app().getLeftDeviceAddress());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void theTestBoxSendsTheTypedHexToTheAidLastConnected() {
        start(null, null);
        ActivityController<Activity> settings = searchScreen();
        ((EditText) settings.get().findViewById(R.id.test_edit)).setText("2a");
        // Nothing is connected yet: nothing to send to.
        tap(settings.get(), R.id.test_btn);
        // The left aid is connected here as the right ear.
        tap(connectRow(settings.get(), "Aid Left").getView().findViewById(R.id.right_ear_btn));
        run(3);

        tap(settings.get(), R.id.test_btn);
        // The aid connected last gets band 0 at 5 from the typed value, while the right aid, never
        // connected, stays at 4.
        assertEquals(5, left.bandLevel(0));
        assertEquals(4, right.bandLevel(0));
    }

    @Test
    public void aDroppingAidIsTriedThreeTimesOnNewLinks() {
        start(null, null);
        ActivityController<Activity> settings = searchScreen();
        connectRow(settings.get(), "Aid Left");
        // Each pass leaves and returns within a second, so the link drops three times in all.
        for (int drop = 0; drop < 3; drop++) {
            left.leaveRange();
            left.comeInRange();
            run(1);
        }
        // Three links were made on the aid, and the two earlier ones are closed.
        List<BluetoothGatt> links = shadowOf(left.device).getBluetoothGatts();
        assertEquals(3, links.size());
        assertTrue(shadowOf(links.get(0)).isClosed());
        assertTrue(shadowOf(links.get(1)).isClosed());
    }

    @Test
    public void choosingAnEarInUseAsksAndNoKeepsTheOldAid() {
        start(left, null);
        ActivityController<Activity> settings = searchScreen();

        SelectEarDialog dialog = connectRow(settings.get(), "Aid Right");
        View view = dialog.getView();
        // Left is already in use, so choosing it swaps the ear buttons for the overwrite question.
        // Storage is untouched until the question is answered.
        tap(view.findViewById(R.id.left_ear_btn));
        assertEquals(View.VISIBLE, view.findViewById(R.id.overwrite_l_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.select_ear_btns).getVisibility());
        assertEquals(left.address, storage().getLeftEarData());

        // No keeps the stored and connected left aid. The new aid is not stored on the other ear
        // either.
        tap(view.findViewById(R.id.no_btn));
        run(3);
        assertFalse(dialog.isAdded());
        assertEquals(left.address, storage().getLeftEarData());
        assertEquals(left.address, app().getLeftDeviceAddress());
        assertTrue(app().hasLeftDeviceConnect());
        assertFalse(storage().hasRightData());
    }

    @Test
    public void yesPutsTheNewAidOnTheEarInUse() {
        start(left, null);
        ActivityController<Activity> settings = searchScreen();
        View view = connectRow(settings.get(), "Aid Right").getView();
        tap(view.findViewById(R.id.left_ear_btn));
        // Yes replaces the left ear both in storage and in the live link.
        tap(view.findViewById(R.id.yes_btn));
        run(3);
        assertEquals(right.address, storage().getLeftEarData());
        assertEquals(right.address, app().getLeftDeviceAddress());
        assertTrue(app().hasLeftDeviceConnect());
    }

    @Test
    public void aLostEarWarnsAndReconnectsOnceBackInRange() {
        MainActivity main = start(left, null);
        // The stored left aid goes out of range. Within a second, home shows the warning naming
        // the aid, the link is down and the tile shows the refresh icon.
        left.leaveRange();
        run(1);

        DialogFragment dialog = find(main.getFragmentManager(), "leftEarDialog");
        assertTrue(dialog.isAdded());
        assertTrue(text(dialog.getView(), R.id.attention_hint).contains("Aid Left"));
        assertFalse(app().hasLeftDeviceConnect());
        assertEquals(R.drawable.refresh, drawableOf(main.findViewById(R.id.left_device_state)));

        // Out of range, the 30 s of reconnecting run out and the button comes back.
        tap(dialog.getView().findViewById(R.id.reconnet_btn));
        run(1);
        assertFalse(app().hasLeftDeviceConnect());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.reconnet_btn).getVisibility());
        // The countdown text ends at 0 when the reconnect time is used up.
        assertEquals("Reconnecting… 0", text(dialog.getView(), R.id.reconnect_time));

        // Back in range, the second try connects within four seconds. The dialog is then removed
        // from the manager altogether, and the tile shows the battery icon again.
        left.comeInRange();
        tap(dialog.getView().findViewById(R.id.reconnet_btn));
        run(4);
        assertTrue(app().hasLeftDeviceConnect());
        assertFalse(dialog.isAdded());
        assertNull(find(main.getFragmentManager(), "leftEarDialog"));
        assertEquals(R.drawable.battery_4, drawableOf(main.findViewById(R.id.left_device_state)));
    }

    @Test
    public void aNewBatteryLevelChangesTheHomeIcon() {
        // New battery readings replace the ones read at start: 15 gives the empty icon and 100 the
        // full one.
        MainActivity main = start(left, right);
        right.sendBattery(100);
        left.sendBattery(15);
        run(1);
        assertEquals(R.drawable.battery_0, drawableOf(main.findViewById(R.id.left_device_state)));
        assertEquals(R.drawable.battery_4, drawableOf(main.findViewById(R.id.right_device_state)));
    }
}
