/*
 * Tests the bank account screens reached from the profile. These cover the list, the add and edit
 * form that looks up the bank and branch from the IFSC code, and the detail screen with its logo
 * and default switch. bank() seeds rows in which status 2 marks the default account and 1 any
 * other, as the list's primary badge shows. Each flow opens a screen, catches the next one with
 * next(), drives it, and returns its result with handBack() before checking the screen below and
 * the stored rows.
 */
package com.brivafen.ownerji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.Expenses.OwnerBase;
import com.brivafen.ownerji.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import server.Json;

/**
 * Jobs 72-74: list the bank accounts, add or edit one (the IFSC code names the bank and its
 * branch), see one with its bank's logo and make it the default; an owner has one default account.
 */
public class BankTest extends OwnerBase {

    /**
     * Seeds a bank row with a fixed branch and holder, an empty beneficiary and logo URL, and the
     * given status. Later assertions read the status back from the returned object.
     */
    JsonObject bank(String name, String account, String ifsc, int status) {
        return put("banks", "account_number", account, "ifsc", ifsc, "bank_name", name, "branch_name", "Fort",
                "holder_name", "Ravi Kumar", "beneficiary_name", "", "status", status, "img_url", "");
    }

    static void fill(BankAccountActivity add, String account, String ifsc, String holder) {
        type(add, R.id.et_account_number, account);
        type(add, R.id.et_ifsc_code, ifsc);
        type(add, R.id.et_holder_name, holder);
        // settle() lets the lookup triggered by the IFSC code finish before the bank name is
        // checked.
        settle();
    }

    @Test
    public void listsTheBankAccountsFromTheProfile() {
        bank("HDFC Bank", "50100012345678", "HDFC0000001", 2);
        bank("State Bank of India", "30012345678", "SBIN0000300", 1);
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.menu_bank_accounts);
        BankListActivity list = open(BankListActivity.class, next(profile));

        RecyclerView rv = rows(list, R.id.rv, 2);
        assertEquals("HDFC Bank", text(row(rv, 0), R.id.tv_bank_name));
        assertEquals("50100012345678", text(row(rv, 0), R.id.tv_account_number));
        // Only the status-2 row shows the primary badge.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tv_primary).getVisibility());
        assertEquals("State Bank of India", text(row(rv, 1), R.id.tv_bank_name));
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.tv_primary).getVisibility());
        list.onBackPressed();
        // Backing out of the list returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void addsAnAccountNamedByItsIfscCodeAndEditsIt() {
        BankListActivity list = open(BankListActivity.class);
        rows(list, R.id.rv, 0);
        click(list, R.id.cv_add);
        Intent addIntent = next(list);
        BankAccountActivity add = open(BankAccountActivity.class, addIntent);

        fill(add, "50100012345678", "YESB0000262", "Ravi Kumar");
        assertEquals("Yes Bank", text(add, R.id.tv_bank_name));
        click(add, R.id.btn_next);
        // This lookup fills the bank name but leaves the branch empty, so the first save fails on
        // the branch until one is typed.
        assertEquals("Branch name required", ((TextInputLayout) add.findViewById(R.id.til_branch_name)).getError());
        type(add, R.id.et_branch_name, "Worli");
        click(add, R.id.btn_next);
        handBack(add, list, addIntent);

        View listed = row(rows(list, R.id.rv, 1), 0);
        assertEquals("YESB0000262", text(listed, R.id.tv_ifsc_code));
        JsonObject saved = backend.db.rows("banks").get(0);
        assertEquals("Yes Bank", Json.str(saved, "bank_name"));
        // The first account is saved as the default, with status 2.
        assertEquals(2, Json.i(saved, "status"));
        listed.performClick();
        Intent detailIntent = next(list);
        BankAccountDetailActivity detail = open(BankAccountDetailActivity.class, detailIntent);
        click(detail, R.id.v_edit);
        Intent editIntent = next(detail);
        BankAccountActivity edit = open(BankAccountActivity.class, editIntent);
        assertEquals("50100012345678", text(edit, R.id.et_account_number));
        // The lookup does not know this code, so no bank name is set, the save is refused, and the
        // stored IFSC stays unchanged.
        type(edit, R.id.et_ifsc_code, "QQQQ0000001");
        settle();
        click(edit, R.id.btn_next);
        assertEquals("Bank name required! please check ifsc code", toast());
        assertEquals("YESB0000262", Json.str(saved, "ifsc"));
        type(edit, R.id.et_ifsc_code, "HDFC0000001");
        settle();
        // A known code fills the branch field as well.
        assertEquals("SANDOZ HOUSE", text(edit, R.id.et_branch_name));
        type(edit, R.id.et_beneficiary_name, "Ravi Warehousing");
        click(edit, R.id.btn_next);
        handBack(edit, detail, editIntent);
        waitFor(detail::isFinishing);
        assertEquals("HDFC Bank", Json.str(saved, "bank_name"));
        assertEquals("Ravi Warehousing", Json.str(saved, "beneficiary_name"));
        // The edit updated the same row rather than adding one.
        assertEquals(1, backend.db.rows("banks").size());
    }

    @Test
    public void seesAnAccountAndMakesItTheDefault() {
        JsonObject hdfc = bank("HDFC Bank", "50100012345678", "HDFC0000001", 2);
        JsonObject sbi = bank("State Bank of India", "30012345678", "SBIN0000300", 1);
        JsonObject othersDefault = bank("ICICI Bank", "000401234567", "ICIC0000011", 2);
        // This is another owner's default account, given a different user id by adding 100, and it
        // must be left untouched.
        othersDefault.addProperty("user_id", Json.i(owner, "id") + 100);

        BankListActivity list = open(BankListActivity.class);
        row(rows(list, R.id.rv, 2), 1).performClick();
        Intent detailIntent = next(list);
        BankAccountDetailActivity detail = open(BankAccountDetailActivity.class, detailIntent);
        assertEquals("State Bank of India", text(detail, R.id.tv_bank_name));
        assertEquals("SBIN0000300", text(detail, R.id.tv_ifsc_code));
        ImageView logo = detail.findViewById(R.id.iv_bank);
        // The logo loads later, so the test waits for a bitmap whose top-left pixel is not
        // transparent.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0) != Color.TRANSPARENT);
        SwitchCompat makeDefault = detail.findViewById(R.id.switch_default);
        assertFalse(makeDefault.isChecked());
        makeDefault.setChecked(true);
        handBack(detail, list, detailIntent);

        // Turning the second account on demotes the old default to 1, while the other owner's
        // account keeps status 2, so each owner keeps one default.
        assertEquals(2, Json.i(sbi, "status"));
        assertEquals(1, Json.i(hdfc, "status"));
        assertEquals(2, Json.i(othersDefault, "status"));
        RecyclerView rv = rows(list, R.id.rv, 2);
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.tv_primary).getVisibility());
        row(rv, 1).performClick();
        SwitchCompat locked = open(BankAccountDetailActivity.class, next(list)).findViewById(R.id.switch_default);
        assertTrue(locked.isChecked());
        // The default's switch is shown on and disabled, so it cannot be turned off there.
        assertFalse(locked.isEnabled());
    }

    @Test
    public void onlyTheFirstAccountAddedBecomesTheDefault() {
        JsonObject hdfc = bank("HDFC Bank", "50100012345678", "HDFC0000001", 2);
        BankAccountActivity add = open(BankAccountActivity.class);
        fill(add, "30012345678", "SBIN0000300", "Ravi Kumar");
        assertEquals("State Bank of India", text(add, R.id.tv_bank_name));
        click(add, R.id.btn_next);
        waitFor(add::isFinishing);
        // With a default already present, the new account gets status 1 and the old one stays the
        // default.
        assertEquals(1, Json.i(backend.db.rows("banks").get(1), "status"));
        assertEquals(2, Json.i(hdfc, "status"));
    }
}
