/*
 * Opens the settings activity from home and walks its menu. The page shown is whatever fragment
 * sits in setting_container, and each my-info dialog is found by tag in that page's child fragment
 * manager. The my-info test sets name, age and sex through dialogs, including a rejected age, and
 * checks that they come back after the page is left and reopened. The other test checks that my
 * device and about open, and that back returns to the main menu.
 */
package com.brisato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.widget.EditText;

import org.junit.Test;

/**
 * The settings menu: my info, my device and about.
 */
public class SettingsTest extends AppTest {

    /**
     * Starts home with no aids, taps settings, and returns the activity this opened.
     */
    private Activity settings() {
        start(null, null);
        tap(home.get(), R.id.setting);
        return Phone.open(home).get();
    }

    private Fragment shown(Activity settings) {
        return settings.getFragmentManager().findFragmentById(R.id.setting_container);
    }

    /**
     * The dialog is looked up only after the tap, in the child manager of the page shown at that
     * moment.
     */
    private DialogFragment dialog(Activity settings, int button, String tag) {
        tap(settings, button);
        return find(shown(settings).getChildFragmentManager(), tag);
    }

    private void type(DialogFragment dialog, int edit, String text) {
        ((EditText) dialog.getView().findViewById(edit)).setText(text);
        tap(dialog.getView().findViewById(R.id.ok_btn));
    }

    @Test
    public void myInfoIsKeptWhenTheScreenOpensAgain() {
        Activity settings = settings();
        tap(settings, R.id.my_info_btn);
        assertTrue(shown(settings) instanceof MyInfoFragment);

        type(dialog(settings, R.id.name_text, "setNameDialog"), R.id.name_edit, "Ann");
        assertEquals("Ann", text(settings, R.id.name_text));

        DialogFragment age = dialog(settings, R.id.age_btn, "setAgeDialog");
        // "4a" is refused: the dialog stays added and no "age" key is stored.
        type(age, R.id.age_edit, "4a");
        assertTrue(age.isAdded());
        assertFalse(storage().hasData("age"));
        // A number is accepted, closing the dialog and showing the age.
        type(age, R.id.age_edit, "42");
        assertFalse(age.isAdded());
        assertEquals("42", text(settings, R.id.age_text));

        DialogFragment sex = dialog(settings, R.id.sex_btn, "setSexDialog");
        // The female button sets the value on its own, with no OK tap.
        tap(sex.getView().findViewById(R.id.female_btn));
        assertEquals("Female", text(settings, R.id.sex_text));

        // Going back and reopening my info shows the same three values.
        tap(settings, R.id.back_btn);
        assertTrue(shown(settings) instanceof SettingMainFragment);
        tap(settings, R.id.my_info_btn);
        assertEquals("Ann", text(settings, R.id.name_text));
        assertEquals("42", text(settings, R.id.age_text));
        assertEquals("Female", text(settings, R.id.sex_text));
    }

    @Test
    public void myDeviceOpensTheSearchAndAboutGoesBack() {
        Activity settings = settings();
        tap(settings, R.id.my_device_btn);
        assertTrue(shown(settings) instanceof SearchingFragment);
        tap(settings, R.id.back_btn);
        tap(settings, R.id.about_btn);
        assertTrue(shown(settings) instanceof AboutFragment);
        tap(settings, R.id.back_btn);
        assertTrue(shown(settings) instanceof SettingMainFragment);
    }
}
