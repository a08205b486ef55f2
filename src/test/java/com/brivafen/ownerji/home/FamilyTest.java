/*
 * Robolectric tests of family groups: owner accounts linked under a family code, listed from the
 * profile, joined through an OTP-checked add dialog, and used to switch the session into another
 * member's account. Accounts and groups are seeded with TeamBase helpers before login. The test
 * then opens GroupUserListActivity or AddFamilyGroupActivity, drives their addDialog, popup and
 * rows, and reads results from AppPreference and from family rows looked up by code. Backend-bound
 * dialog steps are awaited with waitFor. sentOtp supplies the code the backend sent to a mobile,
 * so a test can type the right code or a deliberately wrong one.
 */
package com.brivafen.ownerji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.Employee.EmployeeNavigationActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.db.AppPreference;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Json;

public class FamilyTest extends TeamBase {

    /**
     * The profile's family entry lists every group the user belongs to, the admin's own
     * row offering to add and the members it may change marked with a menu.
     */
    @Test
    public void ownerSeesHisFamilyGroups() {
        JsonObject ravi = owner("Ravi", "9876543210");
        JsonObject sunil = owner("Sunil", "9822222222");
        JsonObject kiran = owner("Kiran", "9833333333");
        // The first account given to family() acts as admin. Ravi's own row offers to add to
        // Sharma and shows a menu on Sunil, while in Verma, where Kiran comes first, Kiran's row
        // has no menu.
        family("Sharma", ravi, sunil);
        family("Verma", kiran, ravi);
        login("9876543210");
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.menu_familyuser);
        Intent families = next(profile);
        assertOpens(GroupUserListActivity.class, families);
        GroupUserListActivity list = open(GroupUserListActivity.class, families);
        // Four rows: Sharma's add row, Sunil, Kiran, and a fourth row without a button.
        RecyclerView rv = rows(list, 4);
        assertEquals("+ Add new member to your existing family group 'Sharma'", text(row(rv, 0), R.id.btn));
        assertEquals("Sunil", text(row(rv, 1), R.id.tv_name));
        assertEquals("Sharma", text(row(rv, 1), R.id.tv_family));
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.iv_menu).getVisibility());
        assertEquals("Kiran", text(row(rv, 2), R.id.tv_name));
        assertEquals(View.GONE, row(rv, 2).findViewById(R.id.iv_menu).getVisibility());
        assertEquals(View.GONE, row(rv, 3).findViewById(R.id.btn).getVisibility());
    }

    /** A member's row opens that account's home with its session, and back again. */
    @Test
    public void ownerSwitchesToAMembersAccountAndBack() {
        JsonObject ravi = owner("Ravi", "9876543210");
        JsonObject sunil = owner("Sunil", "9822222222");
        family("Sharma", ravi, sunil);
        login("9876543210");
        GroupUserListActivity list = open(GroupUserListActivity.class, new Intent(app, GroupUserListActivity.class));
        // On another member's row, the button switches accounts instead of opening a dialog.
        row(rows(list, 2), 1).findViewById(R.id.btn).performClick();
        Intent home = next(list);
        assertOpens(NavigationActivity.class, home);
        // The home starts in a cleared task. The active token and name become Sunil's, while the
        // primary token keeps Ravi's session for the way back.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(Json.str(sunil, "token"), AppPreference.getTokenKey(app));
        assertEquals("Sunil", AppPreference.getUserName(app));
        assertEquals(Json.str(ravi, "token"), AppPreference.getPrimaryTokenKey(app));

        GroupUserListActivity switched = open(GroupUserListActivity.class, new Intent(app, GroupUserListActivity.class));
        RecyclerView rv = rows(switched, 2);
        // While switched, row 0 offers the way back and the member row shows no menu, since the
        // acting account is not the admin.
        assertEquals("Go to your account", text(row(rv, 0), R.id.btn));
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.iv_menu).getVisibility());
        row(rv, 0).findViewById(R.id.btn).performClick();
        assertOpens(NavigationActivity.class, next(switched));
        // Going back makes Ravi's token the active one again.
        assertEquals(Json.str(ravi, "token"), AppPreference.getTokenKey(app));
    }

    /** Switching into an employee's account routes it the way its login does. */
    @Test
    public void switchingToAnEmployeesAccountOpensTheEmployeeHome() {
        JsonObject ravi = owner("Ravi", "9876543210");
        // The stored user with id 2 joins Ravi's group, and switching into it must open
        // EmployeeNavigationActivity.
        family("Sharma", ravi, backend.db.get("users", 2));
        login("9876543210");
        GroupUserListActivity list = open(GroupUserListActivity.class, new Intent(app, GroupUserListActivity.class));
        row(rows(list, 2), 1).findViewById(R.id.btn).performClick();
        assertOpens(EmployeeNavigationActivity.class, next(list));
    }

    /**
     * A group of an existing account found by mobile and a new person, each verified by
     * the OTP sent; the new person gets an account.
     */
    @Test
    public void ownerCreatesAFamilyGroup() {
        JsonObject ravi = owner("Ravi", "9876543210");
        JsonObject sunil = owner("Sunil", "9822222222");
        login("9876543210");
        // With location allowed, the screen asks for a fix before its add dialog exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        GroupUserListActivity list = open(GroupUserListActivity.class, new Intent(app, GroupUserListActivity.class));
        // A simulated GPS location plus idling the main looper delivers the location, after which
        // cv_add can start the add screen.
        shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        click(list, R.id.cv_add);
        Intent add = next(list);
        assertOpens(AddFamilyGroupActivity.class, add);
        AddFamilyGroupActivity screen = open(AddFamilyGroupActivity.class, add);

        click(screen, R.id.btn_add);
        // The dialog is read from addDialog after each btn_add click, so the second member's
        // dialog is read again below.
        Dialog dialog = screen.addDialog;
        type(dialog, R.id.et_mobile, "9822222222");
        // Typing a registered mobile triggers a lookup; the status line and the prefilled name
        // show it matched an existing account.
        waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.tv_status).startsWith("Member already have"));
        assertEquals("Sunil", text(dialog.getWindow().getDecorView(), R.id.et_full_name));
        dialog.findViewById(R.id.btn_sendotp).performClick();
        // screen.otp is set once the send succeeds; the typed code is the backend's record for
        // that mobile.
        waitFor(() -> screen.otp != null);
        type(dialog, R.id.et_otp, sentOtp("9822222222"));
        dialog.findViewById(R.id.btn_add_done).performClick();
        rows(screen, 1);

        click(screen, R.id.btn_add);
        Dialog second = screen.addDialog;
        type(second, R.id.et_mobile, "9844444444");
        // An unknown mobile leaves the fields open, so full details are typed to create the
        // account.
        waitFor(() -> text(second.getWindow().getDecorView(), R.id.tv_status).startsWith("Member not have"));
        type(second, R.id.et_full_name, "Kiran");
        type(second, R.id.et_email, "kiran@example.com");
        type(second, R.id.et_address, "12 Station Road");
        type(second, R.id.et_city, "Pune");
        // The state is then set with filtering off, so no suggestion dropdown opens over the
        // dialog.
        type(second, R.id.et_pincode, "411001");
        ((AutoCompleteTextView) second.findViewById(R.id.at_state)).setText("Maharashtra", false);
        second.findViewById(R.id.btn_sendotp).performClick();
        waitFor(() -> screen.otp != null);
        type(second, R.id.et_otp, sentOtp("9844444444"));
        second.findViewById(R.id.btn_add_done).performClick();
        rows(screen, 2);

        // Saving needs a family name. btn_next sends the group and the screen finishes once the
        // backend accepts it.
        type(screen, R.id.et_family_name, "Sharma");
        click(screen, R.id.btn_next);
        waitFor(screen::isFinishing);
        JsonObject kiran = userByMobile("9844444444");
        assertEquals("Pune", Json.str(kiran, "city"));
        // The group code is read from the first family_members row, since only this group exists.
        String code = Json.str(backend.db.rows("family_members").get(0), "family_code");
        assertEquals("Sharma", Json.str(familyRow(code, kiran), "family_name"));
        // The creator gets can_access 2 and both added members get 0 until the admin grants
        // access.
        assertEquals(2, Json.i(familyRow(code, ravi), "can_access"));
        assertEquals(0, Json.i(familyRow(code, sunil), "can_access"));
        assertEquals(0, Json.i(familyRow(code, kiran), "can_access"));

        // Handing RESULT_OK back to the list makes it reload to three rows.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, new Intent());
        rows(list, 3);
    }

    /** The admin's row adds an existing account, verified by its OTP, to the group. */
    @Test
    public void groupAdminAddsAMember() {
        JsonObject ravi = owner("Ravi", "9876543210");
        String code = family("Sharma", ravi, owner("Sunil", "9822222222"));
        JsonObject kiran = owner("Kiran", "9833333333");
        login("9876543210");
        GroupUserListActivity list = open(GroupUserListActivity.class, new Intent(app, GroupUserListActivity.class));
        // Row 0 is the admin's add button, and its dialog names the group it adds to.
        row(rows(list, 2), 0).findViewById(R.id.btn).performClick();
        Dialog dialog = list.addDialog;
        assertEquals("Family Group : Sharma", text(dialog.getWindow().getDecorView(), R.id.tv_family_name));
        type(dialog, R.id.et_mobile, "9833333333");
        waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.tv_status).startsWith("Member already have"));
        dialog.findViewById(R.id.btn_sendotp).performClick();
        // Comparing the backend's code with list.otp makes sure the dialog holds this send's code
        // and not an earlier one.
        waitFor(() -> sentOtp("9833333333") != null && sentOtp("9833333333").equals(list.otp));
        type(dialog, R.id.et_otp, sentOtp("9833333333"));
        dialog.findViewById(R.id.btn_add_done).performClick();
        assertEquals("Kiran", text(row(rows(list, 3), 2), R.id.tv_name));
        // A newly added member starts with can_access 0.
        assertEquals(0, Json.i(familyRow(code, kiran), "can_access"));

        JsonObject mohan = owner("Mohan", "9844444444");
        row(rows(list, 3), 0).findViewById(R.id.btn).performClick();
        Dialog again = list.addDialog;
        // The OTP is sent and typed for Sunil's mobile, then the mobile is changed to Mohan's. The
        // verification does not carry over, so Done is refused and no Mohan row is written.
        type(again, R.id.et_mobile, "9822222222");
        again.findViewById(R.id.btn_sendotp).performClick();
        waitFor(() -> sentOtp("9822222222") != null && sentOtp("9822222222").equals(list.otp));
        type(again, R.id.et_otp, sentOtp("9822222222"));
        type(again, R.id.et_mobile, "9844444444");
        // Waits until the lookup for the new mobile fills the name, so Done runs against Mohan's
        // number.
        waitFor(() -> "Mohan".equals(text(again.getWindow().getDecorView(), R.id.et_full_name)));
        again.findViewById(R.id.btn_add_done).performClick();
        assertEquals("Please verify mobile number by sending otp!", toast());
        assertNull(familyRow(code, mohan));
    }

    /** The row menu grants a member access, and removes another from the group. */
    @Test
    public void groupAdminGrantsAccessAndRemovesAMember() {
        JsonObject ravi = owner("Ravi", "9876543210");
        JsonObject sunil = owner("Sunil", "9822222222");
        JsonObject kiran = owner("Kiran", "9833333333");
        String code = family("Sharma", ravi, sunil, kiran);
        login("9876543210");
        GroupUserListActivity list = open(GroupUserListActivity.class, new Intent(app, GroupUserListActivity.class));
        RecyclerView rv = rows(list, 3);
        // The menu's access item toggles: on a member with can_access 0 it grants access, setting
        // 1, and afterwards the same menu offers removal.
        row(rv, 1).findViewById(R.id.iv_menu).performClick();
        list.popup.getContentView().findViewById(R.id.menu_access).performClick();
        waitFor(() -> "Access granted".equals(toast()));
        assertEquals(1, Json.i(familyRow(code, sunil), "can_access"));
        row(rv, 1).findViewById(R.id.iv_menu).performClick();
        assertEquals("Remove access of this user from all account of this family.",
                ((TextView) list.popup.getContentView().findViewById(R.id.tv_access)).getText().toString());

        // The open popup is dismissed before the next row's menu builds another one.
        list.popup.dismiss();
        row(rv, 2).findViewById(R.id.iv_menu).performClick();
        list.popup.getContentView().findViewById(R.id.menu_delete).performClick();
        // Deleting Kiran leaves two rows and removes Kiran's family row.
        rows(list, 2);
        assertNull(familyRow(code, kiran));
    }

    /**
     * A member with access switches into the admin's account; once the admin revokes it, the
     * member's row no longer opens that account.
     */
    @Test
    public void aMemberWhoseAccessIsRevokedCanNoLongerSwitch() {
        JsonObject ravi = owner("Ravi", "9876543210");
        JsonObject sunil = owner("Sunil", "9822222222");
        String code = family("Sharma", ravi);
        // Sunil joins with can_access 1, so he may switch into Ravi's account.
        join(code, "Sharma", sunil, 1);
        login("9822222222");
        GroupUserListActivity list = open(GroupUserListActivity.class, new Intent(app, GroupUserListActivity.class));
        // In Sunil's list, row 0 leads to the admin's account; switching makes Ravi's token
        // active.
        row(rows(list, 2), 0).findViewById(R.id.btn).performClick();
        assertOpens(NavigationActivity.class, next(list));
        assertEquals(Json.str(ravi, "token"), AppPreference.getTokenKey(app));

        login("9876543210");
        GroupUserListActivity admin = open(GroupUserListActivity.class, new Intent(app, GroupUserListActivity.class));
        row(rows(admin, 2), 1).findViewById(R.id.iv_menu).performClick();
        // On a member with can_access 1, the same menu item removes access, as the toast confirms.
        admin.popup.getContentView().findViewById(R.id.menu_access).performClick();
        waitFor(() -> "Access removed".equals(toast()));

        login("9822222222");
        GroupUserListActivity revoked = open(GroupUserListActivity.class, new Intent(app, GroupUserListActivity.class));
        row(rows(revoked, 2), 0).findViewById(R.id.btn).performClick();
        // The attempt shows a progress dialog. Once it hides, no home must have started and
        // Sunil's session must still be active.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(started(revoked).contains(NavigationActivity.class.getName()));
        assertEquals(Json.str(sunil, "token"), AppPreference.getTokenKey(app));
    }

    /**
     * The add-member dialog keeps out a mobile whose OTP wasn't typed right and the user's own
     * account; the group needs a member.
     */
    @Test
    public void theMemberDialogRefusesAnUnverifiedMobileOrTheUserHimself() {
        owner("Ravi", "9876543210");
        owner("Sunil", "9822222222");
        login("9876543210");
        AddFamilyGroupActivity screen = open(AddFamilyGroupActivity.class, new Intent(app, AddFamilyGroupActivity.class));
        type(screen, R.id.et_family_name, "Sharma");
        // Saving with a name but no members is refused before any dialog opens.
        click(screen, R.id.btn_next);
        assertEquals("Please add any family user.", toast());

        click(screen, R.id.btn_add);
        Dialog dialog = screen.addDialog;
        type(dialog, R.id.et_mobile, "9822222222");
        waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.tv_status).startsWith("Member already have"));
        dialog.findViewById(R.id.btn_sendotp).performClick();
        waitFor(() -> screen.otp != null);
        // Types whichever of two fixed codes differs from the one sent, so the typed code never
        // matches.
        type(dialog, R.id.et_otp, sentOtp("9822222222").equals("000000") ? "111111" : "000000");
        dialog.findViewById(R.id.btn_add_done).performClick();
        assertEquals("Please verify mobile number by sending otp!", toast());

        // The owner's own mobile passes the lookup and the OTP but is refused at Done. The member
        // list stays empty because the earlier mobile also failed.
        type(dialog, R.id.et_mobile, "9876543210");
        waitFor(() -> "Ravi".equals(text(dialog.getWindow().getDecorView(), R.id.et_full_name)));
        dialog.findViewById(R.id.btn_sendotp).performClick();
        waitFor(() -> screen.otp != null);
        type(dialog, R.id.et_otp, sentOtp("9876543210"));
        dialog.findViewById(R.id.btn_add_done).performClick();
        assertEquals("Don't add yourself here! You will be auto added.", toast());
        assertEquals(0, screen.adapter.list.size());
    }
}
