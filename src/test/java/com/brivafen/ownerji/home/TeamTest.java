/*
 * Drives the team screens against the backend tables that TeamBase fills: an owner lists, adds,
 * re-roles and deactivates team members, and the member's login and session then reflect what the
 * owner set. Each test stores its rows with owner(), role() and member(), logs in, opens screens
 * and follows the intents they start with next() and assertOpens(). waitFor() polls for
 * asynchronous loads, toasts and finishing, so assertions never race the screens' network calls.
 */
package com.brivafen.ownerji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SwitchCompat;

import com.brivafen.ownerji.R;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.UserDetail;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import server.Json;

public class TeamTest extends TeamBase {

    /**
     * The profile's team entry lists each member with its role; deactivating one stops
     * its logins.
     */
    @Test
    public void ownerDeactivatesAMemberWhoThenCantLogIn() {
        // The levels follow ACCESS order, so here warehouse access is 0 and customer and invoice
        // access are 2.
        JsonObject owner = owner("Ravi", "9876543210");
        JsonObject accountant = role(owner, "Accountant", 0, 2, 2, 0, 0, 1, 1, 2, 2, 1, 1);
        JsonObject meena = member(owner, "Meena", "9811111111", accountant);
        login("9876543210");
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.menu_subuser);
        Intent team = next(profile);
        assertOpens(SubUserListActivity.class, team);
        SubUserListActivity list = open(SubUserListActivity.class, team);
        // rows() waits for exactly one adapter item whose holder is laid out, so row 0 is bound
        // before its texts are read.
        View row = row(rows(list, 1), 0);
        assertEquals("Meena", text(row, R.id.tv_name));
        assertEquals("9811111111", text(row, R.id.tv_mobile));
        assertEquals("Accountant", text(row, R.id.tv_role_name));
        SwitchCompat active = row.findViewById(R.id.switch_active);
        assertTrue(active.isChecked());

        // The switch change goes through the backend; the toast marks the end of that call, after
        // which is_active is read from the object member() returned.
        active.performClick();
        waitFor(() -> "Team member deactivated".equals(toast()));
        assertEquals(0, Json.i(meena, "is_active"));

        // A fresh login with the member's mobile must stop at the inactive-account toast and start
        // no next screen.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_number, "9811111111");
        click(login, R.id.btn_agree);
        waitFor(() -> "Your account is not active".equals(toast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A team member's profile offers no team entry. */
    @Test
    public void aMembersProfileHasNoTeamEntry() {
        JsonObject owner = owner("Ravi", "9876543210");
        member(owner, "Meena", "9811111111", role(owner, "Accountant", 0, 2, 2, 0, 0, 1, 1, 2, 2, 1, 1));
        // Logged in as the member rather than the owner, the same profile screen hides the team
        // entry.
        login("9811111111");
        assertEquals(View.GONE, open(ProfileActivity.class).findViewById(R.id.menu_subuser).getVisibility());
    }

    /**
     * A new member with a mobile verified by the OTP sent and a role; the member then logs
     * in with that role's access levels in its session.
     */
    @Test
    public void ownerAddsAMemberWhoLogsInWithTheRolesAccess() {
        JsonObject owner = owner("Ravi", "9876543210");
        // In ACCESS order this gives customer 2, invoice 1 and, as the last value, log 2; the
        // session checks at the end read these back.
        role(owner, "Accountant", 0, 2, 1, 0, 0, 1, 1, 2, 0, 1, 2);
        login("9876543210");
        SubUserListActivity list = open(SubUserListActivity.class, new Intent(app, SubUserListActivity.class));
        click(list, R.id.cv_add);
        Intent add = next(list);
        assertOpens(SubuserActivity.class, add);
        SubuserActivity screen = open(SubuserActivity.class, add);
        // Roles load asynchronously, and the role typed below can only be matched once role_names
        // is filled.
        waitFor(() -> screen.role_names != null);
        type(screen, R.id.et_name, "Meena");
        type(screen, R.id.et_mobile, "9811111111");
        // Typing the mobile sends an OTP; waiting until the backend's last OTP for it equals
        // screen.otp makes sure the screen holds the code typed below.
        waitFor(() -> sentOtp("9811111111") != null && sentOtp("9811111111").equals(screen.otp));
        type(screen, R.id.et_email, "meena@example.com");
        ((AutoCompleteTextView) screen.findViewById(R.id.at_role)).setText("Accountant", false);
        type(screen, R.id.et_otp, sentOtp("9811111111"));
        click(screen, R.id.btn_next);
        waitFor(screen::isFinishing);

        // The add screen finished with a result; delivering RESULT_OK for the add intent is what
        // makes the list reload and show the new member.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, new Intent());
        assertEquals("Meena", text(row(rows(list, 1), 0), R.id.tv_name));

        // login() returns the intent the login screen starts; the member lands on the home, and
        // its session carries sub user type 2, the owner's id and the role's levels.
        assertOpens(NavigationActivity.class, login("9811111111"));
        assertEquals(2, AppPreference.getSubUserType(app));
        assertEquals(Json.i(owner, "id"), AppPreference.getParentUserId(app));
        assertEquals("Accountant", AppPreference.getRoleName(app));
        assertEquals(2, AppPreference.getCustomerAccess(app));
        assertEquals(1, AppPreference.getInvoiceAccess(app));
        assertEquals(2, AppPreference.getLogAccess(app));
    }

    /**
     * A row opens the member with its role chosen; a new role is saved without an
     * OTP, and the member's name and mobile stay locked.
     */
    @Test
    public void ownerChangesAMembersRole() {
        JsonObject owner = owner("Ravi", "9876543210");
        JsonObject accountant = role(owner, "Accountant", 0, 2, 2, 0, 0, 1, 1, 2, 2, 1, 1);
        role(owner, "Store keeper", 2, 0, 0, 2, 2, 0, 0, 0, 0, 1, 1);
        JsonObject meena = member(owner, "Meena", "9811111111", accountant);
        login("9876543210");
        SubUserListActivity list = open(SubUserListActivity.class, new Intent(app, SubUserListActivity.class));
        row(rows(list, 1), 0).performClick();
        Intent edit = next(list);
        assertOpens(SubuserActivity.class, edit);
        // The edit intent carries the member as a serialized UserDetail under "data", and its id
        // must be the stored member's.
        assertEquals(Json.i(meena, "id"), ((UserDetail) edit.getSerializableExtra("data")).id);

        SubuserActivity screen = open(SubuserActivity.class, edit);
        AutoCompleteTextView role = screen.findViewById(R.id.at_role);
        // The role field is prefilled asynchronously from the member's current role.
        waitFor(() -> "Accountant".equals(role.getText().toString()));
        // Name and mobile are locked when editing, so no OTP is asked for before this save.
        assertFalse(screen.findViewById(R.id.til_mobile).isEnabled());
        role.setText("Store keeper", false);
        click(screen, R.id.btn_next);
        waitFor(screen::isFinishing);
        // The saved role is looked up through the role_id of the object member() returned.
        assertEquals("Store keeper", Json.str(backend.db.get("roles", Json.i(meena, "role_id")), "role_name"));
    }

    /**
     * The OTP check on adding a member: a wrong code, the code replaced by a resend, or an empty
     * name keep the screen open and store no one.
     */
    @Test
    public void aWrongOtpOrAnEmptyNameIsRefusedOnTheScreen() {
        JsonObject owner = owner("Ravi", "9876543210");
        role(owner, "Accountant", 0, 2, 2, 0, 0, 1, 1, 2, 2, 1, 1);
        login("9876543210");
        SubuserActivity screen = open(SubuserActivity.class, new Intent(app, SubuserActivity.class));
        waitFor(() -> screen.role_names != null);
        type(screen, R.id.et_mobile, "9811111111");
        waitFor(() -> sentOtp("9811111111") != null && sentOtp("9811111111").equals(screen.otp));
        // first keeps the code of the initial send, to be typed again after the resend.
        String first = sentOtp("9811111111");
        ((AutoCompleteTextView) screen.findViewById(R.id.at_role)).setText("Accountant", false);
        TextInputLayout name = screen.findViewById(R.id.til_name);
        TextInputLayout otp = screen.findViewById(R.id.til_otp);

        type(screen, R.id.et_otp, first);
        click(screen, R.id.btn_next);
        // Even with the correct OTP, an empty name is refused on the name field.
        assertEquals("Name required!", name.getError().toString());

        type(screen, R.id.et_name, "Meena");
        // The wrong code is picked to differ from first: 111111 when first happens to be 000000,
        // otherwise 000000.
        type(screen, R.id.et_otp, first.equals("000000") ? "111111" : "000000");
        click(screen, R.id.btn_next);
        assertEquals("wrong verification code!", otp.getError().toString());

        // The OTP row count before the resend lets the wait tell a new send from the old one.
        int sent = backend.db.rows("otps").size();
        click(screen, R.id.tv_resend);
        waitFor(() -> backend.db.rows("otps").size() > sent && sentOtp("9811111111").equals(screen.otp));
        type(screen, R.id.et_otp, first);
        click(screen, R.id.btn_next);
        // The old code is checked as refused only when the resend produced a different code; if
        // both sends gave the same code, no error is asserted.
        if (!first.equals(screen.otp)) {
            assertEquals("wrong verification code!", otp.getError().toString());
        }
        // Idling the main looper runs any queued work before checking that the screen stayed open
        // and no user exists for the mobile.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertNull(userByMobile("9811111111"));
    }
}
