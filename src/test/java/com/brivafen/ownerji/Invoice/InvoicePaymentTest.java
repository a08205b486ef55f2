/*
 * Checks payments received for an invoice: recording them from the pay button of the invoices
 * page, opening one read-only from the invoice's Payments tab and editing it, the balance on the
 * Info tab, and which payments count toward the due. Most tests start from setUpInvoice, whose
 * single line of 10 × 500 with tax type 4 totals 5900. Screens are opened from the intents the
 * previous screen started. Results are handed back with returnResult so the starting screen
 * reloads, and the test then waits for the reload to show the new amounts.
 */
package com.brivafen.ownerji.Invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.brivafen.ownerji.Payment.PaymentActivity;
import com.brivafen.ownerji.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import server.Json;

/**
 * Jobs 60 to 62: payments received for an invoice, and the dues they leave.
 */
public class InvoicePaymentTest extends InvoiceTestBase {

    /**
     * The invoice under test, as stored; it is set by setUpInvoice or by the test itself, and read
     * by pay and the request bodies.
     */
    JsonObject invoice;

    void setUpInvoice() {
        JsonObject kiran = customer("Kiran Logistics", "9811122233", "accounts@kiran.example");
        invoice = invoice(kiran, "2026-07-01", "2026-07-31", line(2, orderType("Forklift", 2, 4, "Hour"), "10", "500", 4, 1));
    }

    /**
     * Taps the pay button of the first row and keeps the started intent in launched[0], so the
     * result can later be handed back to nav. It then opens PaymentActivity from that intent.
     */
    PaymentActivity payScreen(InvoicingHomeFragment page, Intent[] launched) {
        row(page.recyclerView, 0).findViewById(R.id.vpay).performClick();
        launched[0] = next(nav);
        assertOpens(PaymentActivity.class, launched[0]);
        return open(PaymentActivity.class, launched[0]);
    }

    static EditText amount(PaymentActivity pay) {
        return pay.findViewById(R.id.et_amount_received);
    }

    @Test
    public void aPaymentIsRecordedWithTheDueFilledInUntilTheInvoiceIsPaid() {
        setUpInvoice();
        InvoicingHomeFragment page = invoicesPage(1);
        Intent[] launched = new Intent[1];
        PaymentActivity pay = payScreen(page, launched);
        // While nothing is paid, the amount is filled in with the whole due of 5900.
        assertEquals("5900.0", amount(pay).getText().toString());
        assertEquals("Customer :  Kiran Logistics", text(pay.getWindow().getDecorView(), R.id.tv_title2));
        AutoCompleteTextView invoiceNo = pay.findViewById(R.id.at_invoice_no);
        assertEquals("INV-001", invoiceNo.getText().toString());
        // When the screen comes from an invoice row the invoice is fixed, so its number field is
        // disabled.
        assertFalse(invoiceNo.isEnabled());
        pick(pay.findViewById(R.id.at_payment_mode), 1);
        // An empty amount is refused with an error on the field, and nothing is saved.
        amount(pay).setText("");
        pay.findViewById(R.id.btn_next).performClick();
        assertEquals("Amount required", ((TextInputLayout) pay.findViewById(R.id.til_amount_received)).getError());
        assertTrue(backend.db.rows("payments").isEmpty());

        amount(pay).setText("2000");
        ((EditText) pay.findViewById(R.id.et_ref_no)).setText("UTR123");
        pay.findViewById(R.id.btn_next).performClick();
        waitFor(pay::isFinishing);
        // The home screen reloads only once it receives the payment screen's result.
        returnResult(pay, nav, launched[0]);
        waitFor(() -> !page.srl.isRefreshing() && page.adapter.list.size() == 1
                && page.adapter.list.get(0).paid_amount.equals("2000.00"));
        // 5900 − 2000 leaves 3900 due, which the next pay screen offers as its amount.
        assertEquals("₹ 3900.0", text(row(page.recyclerView, 0), R.id.tv_due));

        pay = payScreen(page, launched);
        assertEquals("3900.0", amount(pay).getText().toString());
        pick(pay.findViewById(R.id.at_payment_mode), 0);
        pay.findViewById(R.id.btn_next).performClick();
        waitFor(pay::isFinishing);
        returnResult(pay, nav, launched[0]);
        waitFor(() -> !page.srl.isRefreshing() && page.adapter.list.size() == 1
                && page.adapter.list.get(0).paid_amount.equals("5900.00"));
        View row = row(page.recyclerView, 0);
        assertEquals("Paid", text(row, R.id.tv_due0));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.vpay).getVisibility());
        List<JsonObject> payments = backend.db.rows("payments");
        // The mode picked at position 1 is stored as "2". The second payment had no date set, so
        // it is dated today.
        assertEquals("2", Json.str(payments.get(0), "payment_mode"));
        assertEquals("UTR123", Json.str(payments.get(0), "ref_no"));
        assertEquals(Json.today(), Json.str(payments.get(1), "payment_date"));
    }

    @Test
    public void aPaymentOpensReadOnlyAndIsCorrectedAfterEdit() {
        setUpInvoice();
        // pay records 1000 in mode 1, which the payment screen shows as Cash, dated with the
        // invoice date 2026-07-01 shown as 01-07-2026.
        pay(invoice, "1000");
        Intent[] detailIntent = new Intent[1];
        InvoiceDetailActivity detail = openDetail(invoicesPage(1), 0, detailIntent);
        InvoicePaymentsFragment payments = (InvoicePaymentsFragment) detail.fragments.get(1);
        waitFor(() -> payments.adapter.list.size() == 1);
        // Tapping a listed payment opens it by payment_id instead of starting a new one.
        row(payments.recyclerView, 0).performClick();
        Intent launched = next(detail);
        assertTrue(launched.getIntExtra("payment_id", 0) > 0);
        PaymentActivity pay = open(PaymentActivity.class, launched);
        AutoCompleteTextView mode = pay.findViewById(R.id.at_payment_mode);
        waitFor(() -> amount(pay).getText().toString().equals("1000.00") && mode.getText().toString().equals("Cash"));
        assertEquals("01-07-2026", ((EditText) pay.findViewById(R.id.et_payment_date)).getText().toString());
        // Until Edit is tapped, the fields are disabled and the save button is hidden.
        assertFalse(amount(pay).isEnabled());
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.btn_next).getVisibility());

        pay.findViewById(R.id.cv_edit).performClick();
        assertTrue(amount(pay).isEnabled());
        amount(pay).setText("1500");
        // Position 3 of the mode list is Check and is stored as "4". The edit updates the one row
        // instead of adding a second.
        pick(mode, 3);
        pay.findViewById(R.id.btn_next).performClick();
        waitFor(pay::isFinishing);
        returnResult(pay, detail, launched);
        waitFor(() -> payments.adapter.list.size() == 1 && payments.adapter.list.get(0).amount_received.equals("1500.00"));
        assertEquals("Check", text(row(payments.recyclerView, 0), R.id.tv_payment_mode));
        assertEquals(1, backend.db.rows("payments").size());
        assertEquals("4", Json.str(backend.db.rows("payments").get(0), "payment_mode"));
    }

    @Test
    public void thePaymentsTabListsThePaymentsAndTheInfoTabTheBalance() {
        setUpInvoice();
        // 2000 through pay and 1400 through save_payment make 3400 received. That leaves 5900 −
        // 3400 = 2500 due, which the Info tab shows and detail.due holds.
        pay(invoice, "2000");
        JsonObject body = new JsonObject();
        body.addProperty("invoice_id", Json.i(invoice, "id"));
        body.addProperty("payment_mode", 6);
        body.addProperty("amount_received", "1400");
        body.addProperty("payment_date", "2026-07-10");
        body.addProperty("ref_no", "NEFT-9");
        api("save_payment", body);

        InvoiceDetailActivity detail = openDetail(invoicesPage(1), 0, new Intent[1]);
        InvoiceInfoFragment info = (InvoiceInfoFragment) detail.fragments.get(0);
        assertEquals("₹  2500.00", info.tv_dues.getText().toString());
        assertEquals(2500f, detail.due, 0.001);
        InvoicePaymentsFragment payments = (InvoicePaymentsFragment) detail.fragments.get(1);
        waitFor(() -> payments.adapter.list.size() == 2);
        View newest = row(payments.recyclerView, 0);
        // The list is newest first, and mode 6 shows as Bank Transfer. The date shown is today's,
        // not the 2026-07-10 sent as payment_date.
        assertEquals("1400.00", text(newest, R.id.tv_amount));
        assertEquals("Bank Transfer", text(newest, R.id.tv_payment_mode));
        assertEquals("Ref NO: NEFT-9", text(newest, R.id.tv_ref_no));
        assertEquals(Json.now().substring(0, 10), text(newest, R.id.tv_date));
        // With 2500 still due, the add button stays visible and passes the due and the invoice id
        // to the new payment screen.
        assertEquals(View.VISIBLE, payments.v_add.getVisibility());

        payments.v_add.performClick();
        Intent launched = next(detail);
        assertEquals("2500.0", launched.getStringExtra("due"));
        assertEquals(Json.i(invoice, "id"), launched.getIntExtra("invoice_id", 0));
    }

    @Test
    public void threeEqualPaymentsOfTheTotalHideTheAddButton() {
        JsonObject kiran = customer("Kiran Logistics", "9811122233", "accounts@kiran.example");
        // Tax type 1 adds nothing here, so 1 × 1000.20 totals 1000.20, and three payments of
        // 333.40 sum to exactly that. The add button must hide, so the due has to come out as zero
        // despite the decimal amounts.
        invoice = invoice(kiran, "2026-07-01", "2026-07-31", line(2, orderType("Forklift", 2, 1, "Hour"), "1", "1000.20", 1, 1));
        for (int i = 0; i < 3; i++) {
            pay(invoice, "333.40");
        }
        InvoiceDetailActivity detail = openDetail(invoicesPage(1), 0, new Intent[1]);
        InvoicePaymentsFragment payments = (InvoicePaymentsFragment) detail.fragments.get(1);
        waitFor(() -> payments.adapter.list.size() == 3);
        assertEquals(View.INVISIBLE, payments.v_add.getVisibility());
    }

    @Test
    public void onlyValidPaymentsCountAndNoMoreThanTheDueIsTaken() {
        setUpInvoice();
        // A payment with status 0 is put straight into the store, and only the 1000 paid
        // afterwards counts, leaving 4900 due.
        JsonObject cancelled = new JsonObject();
        cancelled.addProperty("invoice_id", Json.i(invoice, "id"));
        cancelled.addProperty("customer_id", Json.i(invoice, "customer_id"));
        cancelled.addProperty("payment_mode", "1");
        cancelled.addProperty("amount_received", "5900.00");
        cancelled.addProperty("payment_date", "2026-07-02");
        cancelled.addProperty("ref_no", "");
        cancelled.addProperty("status", 0);
        insert("payments", cancelled);
        pay(invoice, "1000");

        InvoicingHomeFragment page = invoicesPage(1);
        assertEquals("₹ 4900.0", text(row(page.recyclerView, 0), R.id.tv_due));
        PaymentActivity pay = payScreen(page, new Intent[1]);
        // 5000 is more than the 4900 due, so the save is refused with a toast. The screen stays
        // open, and the store keeps its two payments.
        amount(pay).setText("5000");
        pick(pay.findViewById(R.id.at_payment_mode), 0);
        pay.findViewById(R.id.btn_next).performClick();
        waitFor(() -> "Amount is more than the due ₹ 4900.00".equals(toast()));
        assertFalse(pay.isFinishing());
        assertEquals(2, backend.db.rows("payments").size());
    }
}
