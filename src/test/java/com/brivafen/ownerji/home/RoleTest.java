/*
 * Checks that roles made or edited on RoleActivity are stored in backend.db with their access
 * levels. It also checks that they reach the role list, the member screen and a member's next
 * login. Tests build on TeamBase's owner, role and member helpers and its ACCESS column list. The
 * screen that asked for a role sees it only after the test delivers RESULT_OK back with
 * receiveResult.
 */
package com.brivafen.ownerji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.brivafen.ownerji.R;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.RoleModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import server.Json;

/**
 * Each test first logs in as the owner, so every role it makes belongs to that owner.
 */
public class RoleTest extends TeamBase {

    /** The team's roles entry, a new role with a name and its levels, shown in the list. */
    @Test
    public void ownerDefinesARoleThatTheListShows() {
        owner("Ravi", "9876543210");
        login("9876543210");
        SubUserListActivity team = open(SubUserListActivity.class, new Intent(app, SubUserListActivity.class));
        click(team, R.id.vrole);
        Intent roles = next(team);
        assertOpens(RoleListActivity.class, roles);
        RoleListActivity list = open(RoleListActivity.class, roles);
        click(list, R.id.cv_add);
        Intent add = next(list);
        assertOpens(RoleActivity.class, add);

        RoleActivity screen = open(RoleActivity.class, add);
        // An empty name is refused before anything is sent.
        click(screen, R.id.btn_next);
        assertEquals("Name required!", ((TextInputLayout) screen.findViewById(R.id.til_role)).getError().toString());
        type(screen, R.id.et_role, "Accountant");
        // Only these three levels are chosen; every other level stays 0.
        click(screen, R.id.rb_customer2);
        click(screen, R.id.rb_invoice1);
        click(screen, R.id.rb_log2);
        click(screen, R.id.btn_next);
        // Saving is asynchronous, so the test waits until the screen closes itself.
        waitFor(screen::isFinishing);

        JsonObject role = backend.db.where("roles", r -> "Accountant".equals(Json.str(r, "role_name"))).get(0);
        // Levels are read in ACCESS order: customer is index 1, invoice 2 and the log 10. The
        // three clicks give 2, 1 and 2, and every other index stays 0.
        int[] levels = new int[ACCESS.length];
        for (int i = 0; i < ACCESS.length; i++) {
            levels[i] = Json.i(role, ACCESS[i]);
        }
        assertEquals(Arrays.toString(new int[]{0, 2, 1, 0, 0, 0, 0, 0, 0, 0, 2}), Arrays.toString(levels));
        // The list reloads only when the add screen's result comes back.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, new Intent());
        // The list now has one row, and its first row names the new role.
        assertEquals("Accountant", text(row(rows(list, 1), 0), R.id.tv_name));
    }

    /**
     * A role opened from the list shows its levels; the levels saved reach its member's next
     * session.
     */
    @Test
    public void editingARoleChangesTheLevelsItsMembersGet() {
        JsonObject owner = owner("Ravi", "9876543210");
        // The seeded role has invoice level 1 and customer level 2, which the screen must show
        // checked.
        JsonObject accountant = role(owner, "Accountant", 0, 2, 1, 0, 0, 1, 1, 2, 2, 1, 1);
        member(owner, "Meena", "9811111111", accountant);
        login("9876543210");
        RoleListActivity list = open(RoleListActivity.class, new Intent(app, RoleListActivity.class));
        row(rows(list, 1), 0).performClick();
        Intent edit = next(list);
        // The clicked row sends its role as the serializable "data" extra, with the backend row's
        // id.
        assertEquals(Json.i(accountant, "id"), ((RoleModel) edit.getSerializableExtra("data")).id);

        RoleActivity screen = open(RoleActivity.class, edit);
        assertEquals("Accountant", ((android.widget.EditText) screen.findViewById(R.id.et_role)).getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_invoice1)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_customer2)).isChecked());
        // Invoice goes from 1 to 2 and customer from 2 to 0, so both changes can be told apart
        // from the seeded levels.
        click(screen, R.id.rb_invoice2);
        click(screen, R.id.rb_customer0);
        click(screen, R.id.btn_next);
        waitFor(screen::isFinishing);
        // The owner still has one role, so saving an opened role updates it and adds none.
        assertEquals(1, backend.db.where("roles", r -> Json.i(r, "user_id") == Json.i(owner, "id")).size());

        // The member's next login reads the role's levels into AppPreference.
        login("9811111111");
        assertEquals(2, AppPreference.getInvoiceAccess(app));
        assertEquals(0, AppPreference.getCustomerAccess(app));
    }

    /** From the member screen, "+ role" opens a new role, and the role list offers it. */
    @Test
    public void aRoleAddedFromTheMemberScreenIsOfferedThere() {
        owner("Ravi", "9876543210");
        login("9876543210");
        SubuserActivity member = open(SubuserActivity.class, new Intent(app, SubuserActivity.class));
        // role_names is null until the member screen's role request is answered; an owner with no
        // roles gets an empty array.
        waitFor(() -> member.role_names != null);
        assertEquals(0, member.role_names.length);
        click(member, R.id.v_addrole);
        Intent add = next(member);
        assertOpens(RoleActivity.class, add);
        RoleActivity screen = open(RoleActivity.class, add);
        type(screen, R.id.et_role, "Store keeper");
        // A role saved with only a name is enough to be offered.
        click(screen, R.id.btn_next);
        waitFor(screen::isFinishing);

        // The member screen reloads its roles only when the result comes back.
        shadowOf(member).receiveResult(add, Activity.RESULT_OK, new Intent());
        waitFor(() -> member.role_names.length == 1);
        assertEquals("Store keeper", member.role_names[0]);
        assertFalse(member.isFinishing());
    }
}
