/*
 * Exercises the expense screens against the test backend: vendors, expenses and payments are
 * seeded through put, screens are opened and driven by clicks and typing, and each child screen's
 * result is handed back to the screen that started it. The payable amount shown anywhere is the
 * expense amount minus the sum of its payments, and the tests check it against seeded numbers.
 * After opening an editor, a test calls settle() so its asynchronous loads finish before fields
 * are typed into. The last tests pin edge cases: overpayment refused by both the screen and the
 * backend, a bare decimal point, a view-only access level and a cancelled camera capture.
 */
package com.brivafen.ownerji.Expenses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Reminder.ReminderActivity;
import com.brivafen.ownerji.db.AppPreference;
import com.google.android.material.textfield.TextInputLayout;
import org.robolectric.shadows.ShadowDialog;
import com.brivafen.ownerji.model.Expense;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import server.Json;

/**
 * Jobs 63-68: browse, add, see, edit and pay expenses, and set a reminder for one; then the rule
 * they rest on, that payments never exceed the expense.
 */
public class ExpenseTest extends OwnerBase {
    /**
     * The exact toast text that the add, edit and payment screens show when payments would exceed
     * the expense; the assertions compare against it verbatim.
     */
    static final String OVERPAID = "Paid amount should not more than expense amount.";

    /**
     * Seeds an active vendor with empty email and address and returns the stored row, whose id the
     * expense builder reads.
     */
    JsonObject vendor(String name, String mobile) {
        return put("vendors", "name", name, "mobile", mobile, "email", "", "address", "", "status", 1);
    }

    /**
     * Amount and date are stored as strings, the date as yyyy-MM-dd, and the vendor is linked by
     * the id of the row the vendor builder returned.
     */
    JsonObject expense(JsonObject vendor, String amount, String date, String subject) {
        return put("expenses", "vendor_id", Json.i(vendor, "id"), "amount", amount, "expense_date", date,
                "invoice_ref", "B-1", "subject", subject, "note", "", "doc", "", "status", 1);
    }

    /**
     * Copies the expense's own vendor_id so the payment and the expense always name the same
     * vendor. Mode, date and status are fixed values.
     */
    JsonObject payment(JsonObject expense, String amount) {
        return put("expense_payments", "expense_id", Json.i(expense, "id"), "vendor_id", Json.i(expense, "vendor_id"),
                "payment_mode", 1, "amount_paid", amount, "payment_date", "2024-03-20", "ref_no", "", "note", "",
                "doc", "", "status", 1);
    }

    /**
     * The text must be the vendor's name, a space, then the mobile number. With the filter
     * argument false, setText fills the field without opening the suggestion dropdown.
     */
    static void chooseVendor(AddExpenseActivity add, String text) {
        ((AutoCompleteTextView) add.findViewById(R.id.at_vendor)).setText(text, false);
    }

    static void choosePaymentMode(ExpensePaymentActivity pay, String mode) {
        ((AutoCompleteTextView) pay.findViewById(R.id.at_payment_mode)).setText(mode, false);
    }

    /**
     * The expense screen that a tap on the only listed expense opens.
     */
    ExpenseInfoActivity openListedExpense() {
        // Waits for exactly one expense row, so callers must seed a single expense before calling
        // this.
        ExpenseHomeActivity home = open(ExpenseHomeActivity.class);
        row(rows(home, R.id.rv, 1), 0).performClick();
        Intent info = next(home);
        assertOpens(ExpenseInfoActivity.class, info);
        return open(ExpenseInfoActivity.class, info);
    }

    @Test
    public void browsesAllPaidAndUnpaidExpensesAndSearches() {
        JsonObject mehta = vendor("Mehta Traders", "9811111111");
        // Example: rent 1000 with 999.5 paid, cement 500 unpaid, and fuel 300 with 100 paid. The
        // newest row is fuel, dated 10-03-2024, payable 300 - 100 = 200.
        payment(expense(mehta, "1000", "2024-03-01", "Rent"), "999.5");
        expense(mehta, "500", "2024-03-05", "Cement");
        payment(expense(mehta, "300", "2024-03-10", "Fuel"), "100");

        ExpenseHomeActivity home = open(ExpenseHomeActivity.class);
        View newest = row(rows(home, R.id.rv, 3), 0);
        assertEquals("Mehta Traders", text(newest, R.id.tv_vendor));
        assertEquals("10-03-2024", text(newest, R.id.tv_date));
        assertEquals("₹ 200", text(newest, R.id.tv_payable));

        // Rent alone shows under the paid filter, while cement and fuel make up the two unpaid
        // rows. The search that follows matches part of a subject.
        click(home, R.id.rb_paid);
        assertEquals("Rent", text(row(rows(home, R.id.rv, 1), 0), R.id.tv_subject));
        click(home, R.id.rb_unpaid);
        rows(home, R.id.rv, 2);
        click(home, R.id.rb_all);
        rows(home, R.id.rv, 3);
        type(home, R.id.et_search, "ceme");
        click(home, R.id.btn_search);
        assertEquals("Cement", text(row(rows(home, R.id.rv, 1), 0), R.id.tv_subject));
    }

    @Test
    public void addsAnExpenseWithANewVendorABillAndAPayment() throws Exception {
        ExpenseHomeActivity home = open(ExpenseHomeActivity.class);
        click(home, R.id.cv_add);
        Intent addIntent = next(home);
        AddExpenseActivity add = open(AddExpenseActivity.class, addIntent);

        click(add, R.id.cv_add_vendor);
        Intent vendorIntent = next(add);
        AddVendorActivity newVendor = open(AddVendorActivity.class, vendorIntent);
        type(newVendor, R.id.et_name, "Mehta Traders");
        type(newVendor, R.id.et_mobile, "9811111111");
        click(newVendor, R.id.btn_next);
        // The new vendor must be handed back before it can be chosen, and settle() lets the add
        // screen reload its vendor choices.
        handBack(newVendor, add, vendorIntent);
        settle();

        chooseVendor(add, "Mehta Traders 9811111111");
        type(add, R.id.et_amount, "1500");
        type(add, R.id.et_ref_no, "B-77");
        type(add, R.id.et_subject, "Forklift repair");
        type(add, R.id.et_note, "Hydraulics");
        pickThroughDialog(add, R.id.iv_document, file("bill.pdf", PDF));

        click(add, R.id.launch_payment);
        Intent payIntent = next(add);
        // The amount typed on the add screen, 1500, reaches the payment screen as the string
        // "1500.0".
        assertEquals("1500.0", payIntent.getStringExtra("amount"));
        ExpensePaymentActivity pay = open(ExpensePaymentActivity.class, payIntent);
        choosePaymentMode(pay, "UPI");
        type(pay, R.id.et_amount, "500");
        click(pay, R.id.btn_next);
        handBack(pay, add, payIntent);
        // The returned payment is held on the add screen as one row; it reaches the backend only
        // when the expense is saved.
        rows(add, R.id.rv, 1);

        click(add, R.id.btn_next);
        handBack(add, home, addIntent);
        JsonObject expense = backend.db.rows("expenses").get(0);
        assertEquals("1500", Json.str(expense, "amount"));
        // No date was typed, so the saved expense date is today.
        assertEquals(day(0, "yyyy-MM-dd"), Json.str(expense, "expense_date"));
        assertEquals("B-77", Json.str(expense, "invoice_ref"));
        assertEquals("Hydraulics", Json.str(expense, "note"));
        assertTrue(Json.str(expense, "doc").endsWith("bill.pdf"));
        JsonObject paid = backend.db.rows("expense_payments").get(0);
        assertEquals("500", Json.str(paid, "amount_paid"));
        // Choosing UPI is stored as payment_mode 2. The home row then shows 1500 - 500 = 1000,
        // with grouping, as "₹ 1,000".
        assertEquals(2, Json.i(paid, "payment_mode"));
        assertEquals("₹ 1,000", text(row(rows(home, R.id.rv, 1), 0), R.id.tv_payable));
    }

    @Test
    public void seesAnExpenseWithItsPaymentsAndOpensBillAndReceipt() throws Exception {
        JsonObject rent = expense(vendor("Mehta Traders", "9811111111"), "1000", "2024-03-01", "Rent");
        JsonObject paid = payment(rent, "400");
        upload("upload_expense_doc", "expense_id", rent, "bill.pdf", PDF);
        upload("upload_expense_payment_doc", "expense_payment_id", paid, "receipt.pdf", PDF);

        ExpenseInfoActivity info = openListedExpense();
        RecyclerView payments = rows(info, R.id.rv, 1);
        assertEquals("Mehta Traders", text(info, R.id.tv_vendor));
        // Payable is 1000 - 400 = 600. The payment row shows its amount with two decimals, while
        // the payable amount has none.
        assertEquals("₹ 600", text(info, R.id.tv_payable));
        assertEquals("₹ 400.00", text(row(payments, 0), R.id.tv_amount));

        // Each document tap must start an ACTION_VIEW. The bytes found in the external cache under
        // the row's doc name must equal the uploaded PDF, so the file was fetched before it was
        // shown.
        click(info, R.id.cv_doc);
        started(info, Intent.ACTION_VIEW);
        assertArrayEquals(PDF, Files.readAllBytes(new File(info.getExternalCacheDir(), Json.str(rent, "doc")).toPath()));
        row(payments, 0).findViewById(R.id.cv_payment_doc).performClick();
        started(info, Intent.ACTION_VIEW);
        assertArrayEquals(PDF, Files.readAllBytes(new File(info.getExternalCacheDir(), Json.str(paid, "doc")).toPath()));
    }

    @Test
    public void editsAnExpenseKeepingItsDate() {
        JsonObject rent = expense(vendor("Mehta Traders", "9811111111"), "1000", "2024-03-15", "Rent");
        ExpenseInfoActivity info = openListedExpense();
        click(info, R.id.cv_edit);
        Intent editIntent = next(info);
        AddExpenseActivity edit = open(AddExpenseActivity.class, editIntent);
        // The edit screen shows the stored date as dd-MM-yyyy, and saving must write it back
        // unchanged as yyyy-MM-dd, not as today.
        assertEquals("15-03-2024", text(edit, R.id.et_date));
        settle();

        type(edit, R.id.et_amount, "1200");
        type(edit, R.id.et_subject, "Rent for March");
        click(edit, R.id.btn_next);
        handBack(edit, info, editIntent);
        assertEquals("2024-03-15", Json.str(rent, "expense_date"));
        assertEquals("Rent for March", Json.str(rent, "subject"));
        settle();
        assertEquals("₹ 1,200", text(info, R.id.tv_expense));
    }

    @Test
    public void paysAnExpenseWithAReceiptAndEditsAPayment() throws Exception {
        JsonObject rent = expense(vendor("Mehta Traders", "9811111111"), "1000", "2024-03-01", "Rent");
        JsonObject first = payment(rent, "400");
        ExpenseHomeActivity home = open(ExpenseHomeActivity.class);
        row(rows(home, R.id.rv, 1), 0).findViewById(R.id.vpay).performClick();
        Intent payIntent = next(home);
        // With 400 of 1000 paid, the row's pay button passes the remaining 600 as "600.0". No
        // amount is typed on that screen, yet the expense ends with nothing payable.
        assertEquals("600.0", payIntent.getStringExtra("amount"));
        ExpensePaymentActivity pay = open(ExpensePaymentActivity.class, payIntent);
        choosePaymentMode(pay, "Cash");
        pickThroughDialog(pay, R.id.v_pic, file("receipt.pdf", PDF));
        click(pay, R.id.btn_next);
        handBack(pay, home, payIntent);

        View paidRow = row(rows(home, R.id.rv, 1), 0);
        // Once fully paid, the row hides its pay button. The receipt belongs to the second payment
        // row, index 1.
        assertEquals(View.GONE, paidRow.findViewById(R.id.vpay).getVisibility());
        assertEquals("₹ 0", text(paidRow, R.id.tv_payable));
        assertTrue(Json.str(backend.db.rows("expense_payments").get(1), "doc").endsWith("receipt.pdf"));

        paidRow.performClick();
        ExpenseInfoActivity info = open(ExpenseInfoActivity.class, next(home));
        row(rows(info, R.id.rv, 2), 0).findViewById(R.id.vedit).performClick();
        Intent editIntent = next(info);
        // The edit intent carries the 400 payment's own amount, and the field shows it without
        // decimals. Lowering it to 300 leaves 1000 - (300 + 600) = 100 payable.
        assertEquals("400.0", editIntent.getStringExtra("amount"));
        ExpensePaymentActivity edit = open(ExpensePaymentActivity.class, editIntent);
        settle();
        assertEquals("400", text(edit, R.id.et_amount));
        type(edit, R.id.et_amount, "300");
        click(edit, R.id.btn_next);
        handBack(edit, info, editIntent);
        assertEquals("300", Json.str(first, "amount_paid"));
        settle();
        assertEquals("₹ 100", text(info, R.id.tv_payable));
    }

    @Test
    public void remindsAboutAnExpense() {
        JsonObject rent = expense(vendor("Mehta Traders", "9811111111"), "1000", "2024-03-01", "Rent");
        ExpenseHomeActivity home = open(ExpenseHomeActivity.class);
        row(rows(home, R.id.rv, 1), 0).findViewById(R.id.vreminder).performClick();
        Intent remindIntent = next(home);
        assertOpens(ReminderActivity.class, remindIntent);
        ReminderActivity remind = open(ReminderActivity.class, remindIntent);
        // The reminder screen prefills its subject from the expense. The saved row links the
        // expense id and is stored with type 3.
        assertEquals("Expense : Rent", text(remind, R.id.et_subject));
        type(remind, R.id.et_note, "Pay the landlord");
        type(remind, R.id.et_date, day(1, "dd-MM-yyyy"));
        type(remind, R.id.et_time, "10:00 AM");
        click(remind, R.id.btn_next);
        waitFor(remind::isFinishing);

        JsonObject reminder = backend.db.rows("reminders").get(0);
        assertEquals(3, Json.i(reminder, "reminder_type"));
        assertEquals(Json.i(rent, "id"), Json.i(reminder, "expense_id"));
        // The typed 12-hour time "10:00 AM" is stored as "10:00", and the dd-MM-yyyy date is
        // stored as yyyy-MM-dd.
        assertEquals(day(1, "yyyy-MM-dd") + " 10:00", Json.str(reminder, "reminder_date") + " " + Json.str(reminder, "reminder_time"));
    }

    @Test
    public void paymentsNeverExceedTheExpense() {
        JsonObject mehta = vendor("Mehta Traders", "9811111111");
        // the add screen refuses payments above the amount typed
        AddExpenseActivity add = open(AddExpenseActivity.class);
        settle();
        chooseVendor(add, "Mehta Traders 9811111111");
        type(add, R.id.et_amount, "1500");
        click(add, R.id.launch_payment);
        Intent payIntent = next(add);
        ExpensePaymentActivity pay = open(ExpensePaymentActivity.class, payIntent);
        choosePaymentMode(pay, "Cash");
        // No amount is typed on the payment screen, which yields a 1500 payment. Lowering the
        // expense to 1000 then leaves it overpaid, and the save is refused.
        click(pay, R.id.btn_next);
        handBack(pay, add, payIntent);
        type(add, R.id.et_amount, "1000");
        click(add, R.id.btn_next);
        assertEquals(OVERPAID, toast());

        // the stand-in refuses a payment above what is due now, though the screen allowed it
        JsonObject rent = expense(mehta, "1000", "2024-03-01", "Rent");
        payment(rent, "400");
        // The screen is told 600 is due, but the 300 payment inserted next leaves only 1000 - 700
        // = 300 due when it submits, so the refusal here comes from the backend.
        ExpensePaymentActivity stale = open(ExpensePaymentActivity.class, new Intent(app, ExpensePaymentActivity.class)
                .putExtra("expense_id", Json.i(rent, "id")).putExtra("vendor_id", Json.i(mehta, "id"))
                .putExtra("amount", "600.0"));
        payment(rent, "300");
        choosePaymentMode(stale, "Cash");
        click(stale, R.id.btn_next);
        settle();
        assertEquals(OVERPAID, toast());

        // and an expense can't be edited below what is paid on it
        Expense paidExpense = new Gson().fromJson(rent, Expense.class);
        paidExpense.name = "Mehta Traders";
        paidExpense.mobile = "9811111111";
        // Editing the amount to 600, below the 700 already paid, is refused. The stored amount
        // stays 1000, and neither earlier refusal left an extra expense or payment behind.
        AddExpenseActivity edit = open(AddExpenseActivity.class, new Intent(app, AddExpenseActivity.class).putExtra("data", paidExpense));
        settle();
        type(edit, R.id.et_amount, "600");
        click(edit, R.id.btn_next);
        settle();
        assertEquals(OVERPAID, toast());
        assertEquals("1000", Json.str(rent, "amount"));
        assertEquals(1, backend.db.rows("expenses").size());
        assertEquals(2, backend.db.rows("expense_payments").size());
    }

    @Test
    public void aLonePointIsNoAmount() {
        vendor("Mehta Traders", "9811111111");
        AddExpenseActivity add = open(AddExpenseActivity.class);
        settle();
        chooseVendor(add, "Mehta Traders 9811111111");
        // A decimal point alone must be reported as a missing amount on the field, not parsed as a
        // number.
        type(add, R.id.et_amount, ".");
        click(add, R.id.btn_next);
        assertEquals("Amount required!", ((TextInputLayout) add.findViewById(R.id.til_amount)).getError().toString());
    }

    @Test
    public void aViewerCannotPayAnExpense() {
        expense(vendor("Mehta Traders", "9811111111"), "1000", "2024-03-01", "Rent");
        // Access level 1 is the one this test treats as view-only: the info screen hides its
        // add-payment card.
        AppPreference.setExpenseAccess(app, 1);
        ExpenseInfoActivity info = openListedExpense();
        settle();
        assertEquals(View.GONE, info.findViewById(R.id.cv_add).getVisibility());
    }

    @Test
    public void aCancelledCameraKeepsTheBill() throws Exception {
        vendor("Mehta Traders", "9811111111");
        // The camera permission is granted up front so the camera option goes straight to the
        // capture intent.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        AddExpenseActivity add = open(AddExpenseActivity.class);
        settle();
        chooseVendor(add, "Mehta Traders 9811111111");
        type(add, R.id.et_amount, "1500");
        pickThroughDialog(add, R.id.iv_document, file("bill.pdf", PDF));
        click(add, R.id.iv_document);
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_camera).performClick();
        settle();
        // Lets delayed main-looper work run before the capture intent is looked up and answered.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        // A cancelled capture returns no data. The bill picked earlier must stay attached and be
        // saved with the expense.
        shadowOf(add).receiveResult(started(add, MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        click(add, R.id.btn_next);
        waitFor(add::isFinishing);
        assertTrue(Json.str(backend.db.rows("expenses").get(0), "doc").endsWith("bill.pdf"));
    }
}
