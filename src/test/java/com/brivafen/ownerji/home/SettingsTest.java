/*
 * Covers the Preferences screen and the screens it leads to: invoice numbering, the quantity and
 * rate switches and the text-size bar. Each test logs the owner in and reaches SettingActivity,
 * either through home and profile with preferences() or directly. Each step changes one setting
 * and calls settle() so the save request is answered. The test then checks the owner's backend
 * row, AppPreference or a newly opened screen.
 */
package com.brivafen.ownerji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.brivafen.ownerji.R;
import com.brivafen.ownerji.db.AppPreference;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Json;

/**
 * Jobs 13-15: invoice numbering, what invoices show and the text size, from the Preferences
 * screen.
 */
public class SettingsTest extends HomeTest {

    /**
     * Each screen is opened from the intent the one before started: home, then profile, then
     * preferences.
     */
    SettingActivity preferences(NavigationActivity home) {
        click(home, R.id.cv_user);
        ProfileActivity profile = open(ProfileActivity.class, next(home));
        click(profile, R.id.menu_preferences);
        return open(SettingActivity.class, next(profile));
    }

    @Test
    public void invoiceNumberingIsPreviewedAndSaved() {
        JsonObject owner = owner("Ravi", "9876543210");
        SettingActivity settings = preferences(home(login("9876543210")));
        click(settings, R.id.menu_inv_num_setup);
        InvSetupActivity setup = open(InvSetupActivity.class, next(settings));

        type(setup, R.id.et_inv_prefix, "WH");
        // An eleven-digit start number shows no preview at all.
        type(setup, R.id.et_inv_from, "12345678901");
        assertEquals("", text(setup, R.id.tv_prefix_hint));
        // Prefix WH and start 50 give WH-050, with the number padded to three digits.
        type(setup, R.id.et_inv_from, "50");
        assertEquals("Invoice number will be like:\nWH-050", text(setup, R.id.tv_prefix_hint));
        click(setup, R.id.btn_next);
        settle();

        assertTrue(setup.isFinishing());
        assertEquals("WH", Json.str(owner, "inv_prefix"));
        // inv_from is stored as a JSON number, not as text.
        assertTrue(owner.get("inv_from").getAsJsonPrimitive().isNumber());
        // A newly opened setup screen rebuilds the same preview from the saved values.
        assertEquals("Invoice number will be like:\nWH-050", text(open(InvSetupActivity.class), R.id.tv_prefix_hint));
    }

    @Test
    public void quantityAndRateSwitchesAreKeptAfterAReload() {
        JsonObject owner = owner("Ravi", "9876543210");
        NavigationActivity home = home(login("9876543210"));
        SettingActivity settings = preferences(home);
        SwitchCompat quantity = settings.findViewById(R.id.switch_qty);
        // A new owner starts with the quantity switch on.
        assertTrue(quantity.isChecked());

        quantity.setChecked(false);
        settle();
        // Turning quantity off changes only show_qty; show_rate stays 1.
        assertEquals(0, Json.i(owner, "show_qty"));
        assertEquals(1, Json.i(owner, "show_rate"));

        // The local flag is set back to 1, so the unchecked switch after the reload can only come
        // from what home() loads.
        AppPreference.setInvQtyPrintable(app, 1);
        home(new Intent(app, NavigationActivity.class));
        SettingActivity reloaded = open(SettingActivity.class);
        assertFalse(((SwitchCompat) reloaded.findViewById(R.id.switch_qty)).isChecked());
        assertTrue(((SwitchCompat) reloaded.findViewById(R.id.switch_rate)).isChecked());
    }

    @Test
    public void textSizeIsStoredAndAppliedOnTheRestartedScreens() {
        owner("Ravi", "9876543210");
        NavigationActivity home = home(login("9876543210"));
        click(home, R.id.cv_user);
        // The profile is kept as a controller so it can be paused and resumed after the text size
        // changes.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, next(home)).setup();
        click(profile.get(), R.id.menu_preferences);
        SettingActivity settings = open(SettingActivity.class, next(profile.get()));

        SeekBar size = settings.findViewById(R.id.sb_text_size);
        // setProgress does not end a drag, so the stop-tracking listener is called directly to
        // store the size.
        size.setProgress(30);
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        // The settings screen restarts itself: it finishes and starts a new copy of itself.
        Intent restarted = next(settings);
        assertOpens(SettingActivity.class, restarted);
        assertTrue(settings.isFinishing());
        assertEquals(30, AppPreference.getTextScale(app));
        // Progress 30 is stored as is and reads back as font scale 1.25 on the restarted screen.
        assertEquals(1.25f, open(SettingActivity.class, restarted).getResources().getConfiguration().fontScale, 0.001f);

        // Resuming the profile makes it restart itself too.
        profile.pause().resume();
        assertOpens(ProfileActivity.class, next(profile.get()));
        // Home restarts with CLEAR_TASK, and the reloaded home uses the new scale.
        navigation.pause().resume();
        Intent again = next(home);
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(1.25f, home(again).getResources().getConfiguration().fontScale, 0.001f);
        // The text-changed flag is back to 0 once home has restarted.
        assertEquals(0, AppPreference.getTextChanged(app));
    }

    @Test
    public void eachScreenSavesOnlyTheFieldsItSends() {
        // These extra fields let each later check show whether a screen overwrote values it did
        // not send.
        JsonObject owner = owner("Ravi", "9876543210");
        owner.addProperty("email", "ravi@example.com");
        owner.addProperty("address", "12 Dock Road");
        owner.addProperty("state", "Maharashtra");
        login("9876543210");

        ((SwitchCompat) open(SettingActivity.class).findViewById(R.id.switch_rate)).setChecked(false);
        settle();
        // The rate switch saves show_rate alone; company name and address keep their values.
        assertEquals(0, Json.i(owner, "show_rate"));
        assertEquals("Ravi Warehousing", Json.str(owner, "company_name"));
        assertEquals("12 Dock Road", Json.str(owner, "address"));

        InvSetupActivity setup = open(InvSetupActivity.class);
        type(setup, R.id.et_inv_prefix, "WH");
        type(setup, R.id.et_inv_from, "7");
        click(setup, R.id.btn_next);
        settle();
        // Invoice setup saves the start number and leaves the rate flag and email as they were.
        assertEquals(7, Json.i(owner, "inv_from"));
        assertEquals(0, Json.i(owner, "show_rate"));
        assertEquals("ravi@example.com", Json.str(owner, "email"));

        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        settle();
        type(info, R.id.et_name, "Ravi Kumar");
        click(info, R.id.btn_next);
        settle();
        // Personal info saves the name but leaves the invoice prefix, the rate flag and the mobile
        // alone.
        assertEquals("Ravi Kumar", Json.str(owner, "name"));
        assertEquals("WH", Json.str(owner, "inv_prefix"));
        assertEquals(0, Json.i(owner, "show_rate"));
        assertEquals("9876543210", Json.str(owner, "mobile"));
    }
}
