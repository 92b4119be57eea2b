/*
 * Drives the home screen through the AppTest helpers. Each test starts MainActivity with a left
 * aid, a right aid or none, taps views, and then checks the aid's state, the stored data and the
 * next screen. The tile test checks open and close, a cancelled rename and a saved rename on the
 * left aid's dialog, which it finds by tag. Enhance with no aid must pass a confirm dialog first.
 * The UUID tests reach a hidden screen by clicking the title seven times, then check what that
 * screen hands to the app or to storage.
 */
package com.brisato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * What home offers beside the ear jobs: the tile of a connected ear, enhance without an ear, and
 * the hidden UUID screen.
 */
public class HomeTest extends AppTest {

    @Test
    public void aConnectedTileOpensClosesAndRenamesItsAid() {
        // Only the left aid is given; the right slot is null.
        MainActivity main = start(left, null);
        tap(main, R.id.device_left_container);
        SimpleDeviceSettingFragment dialog = find(main.getFragmentManager(), "leftSimpelDialog");
        View view = dialog.getView();

        // Open and close are checked on the aid object itself, not on the dialog's views.
        tap(view.findViewById(R.id.open_btn));
        assertTrue(left.isOpen());
        tap(view.findViewById(R.id.close_btn));
        assertFalse(left.isOpen());

        // Cancel while renaming leaves renaming only.
        tap(view.findViewById(R.id.rename_btn));
        // The first rename tap shows the edit row, prefilled with the aid's current name.
        assertEquals(View.VISIBLE, view.findViewById(R.id.rename_ll).getVisibility());
        assertEquals("Aid Left", ((EditText) view.findViewById(R.id.rename_edit)).getText().toString());
        tap(view.findViewById(R.id.cancel_btn));
        // Cancel while the row is open only hides the row: the dialog stays added and storage
        // keeps the old name.
        assertTrue(dialog.isAdded());
        assertEquals(View.GONE, view.findViewById(R.id.rename_ll).getVisibility());
        assertEquals("Aid Left", storage().getData(left.address));

        // The rename button acts twice: the first tap opens the row and the second saves the typed
        // text.
        tap(view.findViewById(R.id.rename_btn));
        ((EditText) view.findViewById(R.id.rename_edit)).setText("Grandma's left");
        tap(view.findViewById(R.id.rename_btn));
        // The dialog's own name field shows the new name at once.
        assertEquals("Grandma's left", text(view, R.id.device_id));
        // Cancel with no row open closes the dialog, unlike the cancel above.
        tap(view.findViewById(R.id.cancel_btn));
        // Advances by run, since the dialog is still checked as gone only after this step.
        run(0.1);

        assertFalse(dialog.isAdded());
        // The new name is stored under the aid's address and is also shown on the home label.
        assertEquals("Grandma's left", storage().getData(left.address));
        assertEquals("Grandma's left", text(main, R.id.left_device_name));
    }

    @Test
    public void enhanceWithoutAnEarAsksFirst() {
        // No aids, so enhance goes through the confirm dialog.
        MainActivity main = start(null, null);
        tap(main, R.id.enhance_btn);
        EnhanceConfirmDialog dialog = find(main.getFragmentManager(), "confirm");
        tap(dialog.getView().findViewById(R.id.no_confirm_btn));
        run(1);
        assertFalse(dialog.isAdded());
        // "No" closes the dialog, and getNextStartedActivity gives null because nothing was
        // started.
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(main, R.id.enhance_btn);
        dialog = find(main.getFragmentManager(), "confirm");
        tap(dialog.getView().findViewById(R.id.yes_confirm_btn));
        // "Yes" opens EnhanceActivity with its two-ear container shown.
        run(1);
        assertFalse(dialog.isAdded());
        Activity enhance = Phone.open(home).get();
        assertTrue(enhance instanceof EnhanceActivity);
        assertEquals(View.VISIBLE, enhance.findViewById(R.id.two_ear_container).getVisibility());
    }

    /**
     * Needs home already started. Clicks its title seven times through performClick, then returns
     * the controller of the activity this opened.
     */
    private ActivityController<Activity> uuidScreen() {
        View title = home.get().findViewById(R.id.title_main);
        for (int i = 0; i < 7; i++) {
            title.performClick();
        }
        return Phone.open(home);
    }

    @Test
    public void sevenTapsOnTheTitleEditTheDefaultUuidsForTheNextScreen() {
        start(null, null);
        ActivityController<Activity> settings = uuidScreen();
        Activity screen = settings.get();
        // The fields show only the 8-hex-digit prefixes of the default write and read UUIDs.
        assertEquals("0000fff2", text(screen, R.id.writeuuid_edit));
        assertEquals("0000fff1", text(screen, R.id.readuuid_edit));
        ((EditText) screen.findViewById(R.id.writeuuid_edit)).setText("0000fff3");
        ((EditText) screen.findViewById(R.id.readuuit_ser_edit)).setText("0000fff5");
        // Only the write field and the read-service field are changed before OK.
        tap(screen, R.id.okbtn);

        // OK swaps the UUID page for the main settings page inside the same activity.
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.setting_container) instanceof SettingMainFragment);
        tap(screen, R.id.home_btn);
        Phone.back(settings, home);
        // Each prefix comes back as a full UUID on the Bluetooth base UUID. For example,
        // "0000fff3" becomes "0000fff3-0000-1000-8000-00805f9b34fb". The untouched service UUID
        // keeps its "0000fff0" prefix.
        assertEquals("0000fff3-0000-1000-8000-00805f9b34fb", app().getCharacteristic_UUID());
        assertEquals("0000fff5-0000-1000-8000-00805f9b34fb", app().getReadService_UUID());
        assertEquals("0000fff0-0000-1000-8000-00805f9b34fb", app().getService_UUID());
    }

    @Test
    public void cancelOnTheUuidScreenSavesNothing() {
        start(null, null);
        Activity screen = uuidScreen().get();
        ((EditText) screen.findViewById(R.id.writeuuid_edit)).setText("0000fff3");
        // Cancel also returns to the main settings page, but neither UUID key is stored.
        tap(screen, R.id.cancel_btn);
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.setting_container) instanceof SettingMainFragment);
        assertFalse(storage().hasData("writeUUID"));
        assertFalse(storage().hasData("readUUID"));
    }
}
