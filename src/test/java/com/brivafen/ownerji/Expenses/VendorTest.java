/*
 * Drives the vendor master through its screens, starting with an empty list reached from the
 * masters menu. A vendor is added on the add screen, found in the list, then edited on the same
 * screen, and the list and the vendors table are checked. After each child screen finishes,
 * handBack passes its result to the list so the list reloads before the next count is awaited.
 */
package com.brivafen.ownerji.Expenses;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.brivafen.ownerji.R;
import com.brivafen.ownerji.home.MasterActivity;
import com.google.gson.JsonObject;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

import server.Json;

/**
 * The vendor master lists the vendors and adds and edits one.
 */
public class VendorTest extends OwnerBase {

    @Test
    public void addsListsAndEditsAVendorFromTheMasters() {
        MasterActivity masters = open(MasterActivity.class);
        click(masters, R.id.menu_vendor_master);
        VendorListActivity list = open(VendorListActivity.class, next(masters));
        rows(list, R.id.rv, 0);

        click(list, R.id.cv_add);
        Intent addIntent = next(list);
        AddVendorActivity add = open(AddVendorActivity.class, addIntent);
        type(add, R.id.et_name, "Mehta Traders");
        type(add, R.id.et_mobile, "98111");
        // A five-digit mobile is refused with the field error and the screen stays open, so the
        // same screen takes the corrected number.
        click(add, R.id.btn_next);
        assertEquals("Enter 10 digit mobile number", ((TextInputLayout) add.findViewById(R.id.til_mobile)).getError());
        type(add, R.id.et_mobile, "9811111111");
        type(add, R.id.et_email, "mehta@example.com");
        type(add, R.id.et_address, "Bhiwandi");
        click(add, R.id.btn_next);
        // handBack waits for the add screen to finish, then delivers its result to the list under
        // the intent that started it.
        handBack(add, list, addIntent);

        View listed = row(rows(list, R.id.rv, 1), 0);
        assertEquals("Mehta Traders", text(listed, R.id.tv_name));
        assertEquals("9811111111", text(listed, R.id.tv_mobile));
        // Tapping a row opens the same AddVendorActivity, this time filled in from the stored
        // vendor, as the email check shows.
        listed.performClick();
        Intent editIntent = next(list);
        AddVendorActivity edit = open(AddVendorActivity.class, editIntent);
        assertEquals("mehta@example.com", text(edit, R.id.et_email));
        type(edit, R.id.et_address, "Chakan");
        click(edit, R.id.btn_next);
        handBack(edit, list, editIntent);

        // The edit must change the existing row rather than add one: exactly one vendor row, owned
        // by the logged-in owner, now with the new address.
        settle();
        assertEquals("Chakan", text(row(rows(list, R.id.rv, 1), 0), R.id.tv_address));
        JsonObject vendor = backend.db.rows("vendors").get(0);
        assertEquals(Json.i(owner, "id"), Json.i(vendor, "user_id"));
        assertEquals(1, backend.db.rows("vendors").size());
    }
}
