/*
 * Robolectric tests of the owner's GST registrations in GstMasterListActivity and
 * GstMasterActivity, seeded with gst_details rows through OwnerBase's put. As the assertions read
 * it, status 2 marks the default registration and status 1 the others. gst_code is the first two
 * characters of the number, from which the add screen fills the state. After handBack passes a
 * screen's result to the list, the list shows the saved row.
 */
package com.brivafen.ownerji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.Expenses.OwnerBase;
import com.brivafen.ownerji.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import server.Json;

/**
 * Jobs 75 and 76: list the GST registrations and pick the default, add or edit a GSTIN whose
 * state the number names; an owner has one default registration.
 */
public class GstTest extends OwnerBase {

    /**
     * Seeds a registration for the logged-in owner; gst_code is cut from the number, so
     * 27AAACB1234C1Z5 gives 27.
     */
    JsonObject gst(String number, String state, int status) {
        return put("gst_details", "gst_no", number, "gst_code", number.substring(0, 2), "state", state,
                "address", "Plot 4, MIDC", "status", status);
    }

    static SwitchCompat defaultSwitch(View row) {
        return row.findViewById(R.id.switch_default);
    }

    @Test
    public void listsTheRegistrationsAndPicksTheDefault() {
        JsonObject maharashtra = gst("27AAACB1234C1Z5", "Maharashtra", 2);
        JsonObject karnataka = gst("29AAACB1234C1Z1", "Karnataka", 1);
        JsonObject othersDefault = gst("24AAACB9999C1Z2", "Gujarat", 2);
        // Moved to another user id: its status 2 must survive the owner's default change, and the
        // list shows only the owner's two rows.
        othersDefault.addProperty("user_id", Json.i(owner, "id") + 100);

        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.menu_gst_master);
        GstMasterListActivity list = open(GstMasterListActivity.class, next(profile));
        RecyclerView rv = rows(list, R.id.rv, 2);
        assertEquals("27AAACB1234C1Z5", text(row(rv, 0), R.id.tv_gst_no));
        assertEquals("Karnataka", text(row(rv, 1), R.id.tv_state));
        // The current default's switch is disabled, so it cannot be turned off directly.
        assertFalse(defaultSwitch(row(rv, 0)).isEnabled());

        // Checking Karnataka's switch makes it the default and demotes Maharashtra to 1; settle
        // lets the update finish.
        defaultSwitch(row(rv, 1)).setChecked(true);
        settle();
        assertEquals(2, Json.i(karnataka, "status"));
        assertEquals(1, Json.i(maharashtra, "status"));
        assertEquals(2, Json.i(othersDefault, "status"));
        // Rows are fetched again to read the redrawn switches.
        rv = rows(list, R.id.rv, 2);
        assertFalse(defaultSwitch(row(rv, 0)).isChecked());
        assertTrue(defaultSwitch(row(rv, 1)).isChecked());
        assertFalse(defaultSwitch(row(rv, 1)).isEnabled());
    }

    @Test
    public void addsAGstinWhoseStateItNamesAndEditsIt() {
        GstMasterListActivity list = open(GstMasterListActivity.class);
        rows(list, R.id.rv, 0);
        click(list, R.id.cv_add);
        Intent addIntent = next(list);
        GstMasterActivity add = open(GstMasterActivity.class, addIntent);
        type(add, R.id.et_gst_no, "27AAACB1234C1Z5");
        // Typing the number alone fills the state from its first two digits.
        assertEquals("Maharashtra", text(add, R.id.at_state));
        type(add, R.id.et_address, "Plot 4, MIDC Bhosari");
        click(add, R.id.btn_next);
        waitFor(add::isFinishing);
        // The add screen finishes with gst=true in its result intent.
        assertTrue(shadowOf(add).getResultIntent().getBooleanExtra("gst", false));
        handBack(add, list, addIntent);

        View listed = row(rows(list, R.id.rv, 1), 0);
        JsonObject saved = backend.db.rows("gst_details").get(0);
        assertEquals("27", Json.str(saved, "gst_code"));
        // The first registration stored becomes the default, with status 2.
        assertEquals(2, Json.i(saved, "status"));
        // Clicking a listed row opens the same screen for editing, prefilled with the stored
        // address.
        listed.performClick();
        Intent editIntent = next(list);
        GstMasterActivity edit = open(GstMasterActivity.class, editIntent);
        assertEquals("Plot 4, MIDC Bhosari", text(edit, R.id.et_address));
        type(edit, R.id.et_address, "Gate 2, Chakan");
        click(edit, R.id.btn_next);
        handBack(edit, list, editIntent);
        assertEquals("Gate 2, Chakan", text(row(rows(list, R.id.rv, 1), 0), R.id.tv_address));
        // Editing updates the row in place instead of adding a second one.
        assertEquals(1, backend.db.rows("gst_details").size());
    }

    @Test
    public void onlyTheFirstRegistrationAddedBecomesTheDefault() {
        JsonObject maharashtra = gst("27AAACB1234C1Z5", "Maharashtra", 2);
        GstMasterActivity add = open(GstMasterActivity.class);
        // A number starting with 99, with a state picked by hand, is refused on save.
        type(add, R.id.et_gst_no, "99AAACB1234C1Z1");
        ((AutoCompleteTextView) add.findViewById(R.id.at_state)).setText("Goa", false);
        click(add, R.id.btn_next);
        assertEquals("check gst number!", toast());

        type(add, R.id.et_gst_no, "29AAACB1234C1Z1");
        assertEquals("Karnataka", text(add, R.id.at_state));
        click(add, R.id.btn_next);
        waitFor(add::isFinishing);
        // The second registration is saved with status 1, and the existing default keeps 2.
        assertEquals(1, Json.i(backend.db.rows("gst_details").get(1), "status"));
        assertEquals(2, Json.i(maharashtra, "status"));
    }
}
