/*
 * Tests the Transactions and Comments & History tabs of the customer detail screen. The first test
 * seeds invoices, payments and contacts for two customers and filters the Transactions list. It
 * then follows each row action to the intent or popup it opens, and deletes an invoice. The second
 * test saves and edits a customer, checks the log entries this leaves, and adds, edits and deletes
 * a comment. bubbles() and entry() read the timeline, while numbers() reads invoice numbers
 * straight from the backend table.
 */
package com.brivafen.ownerji.customer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivafen.ownerji.Invoice.AddInvoiceActivity;
import com.brivafen.ownerji.Invoice.InvoiceDetailActivity;
import com.brivafen.ownerji.Payment.PaymentActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Reminder.ReminderActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.Json;

/**
 * Jobs 48-49: the Transactions tab lists the customer's invoices and leads to their screens; the
 * Comments & History tab shows what saving the customer left and takes comments.
 */
public class CustomerTabsTest extends CustomerAppTest {

    @Test
    public void transactionsListTheCustomersInvoicesAndLeadToTheirScreens() {
        JsonObject asha = customer("Asha", "9876500001");
        JsonObject open = invoice(asha, "INV-001", 0, 1000, 0);
        payment(open, 250, 1);
        payment(invoice(asha, "INV-002", 1, 500, 0), 500, 1);
        invoice(asha, "PRO-001", 0, 700, 1);
        // The other customer's invoice must stay out of this list; the two contacts feed the mail
        // check below.
        invoice(customer("Bala", "9876500002"), "INV-003", 0, 900, 0);
        contact(asha, "Kiran Rao", "9876511111", "kiran@example.com", 1);
        contact(asha, "Mohan", "9876511112", "mohan@example.com", 0);
        // The second customer was created last and is row 0, so position 1 opens the first.
        CustomerDetailActivity detail = openDetail(customersPage(), 1);
        ((TabLayout) detail.findViewById(R.id.tl)).getTabAt(1).select();
        // The tab is selected first, and the fragment's own refresh is awaited before its list is
        // read.
        CustomerInvoiceFragment transactions = (CustomerInvoiceFragment) detail.fragments.get(1);
        waitFor(() -> !transactions.srl.isRefreshing());
        // All three of this customer's invoices, proforma included, are listed newest first;
        // INV-003 belongs to the other customer.
        assertEquals(List.of("PRO-001", "INV-002", "INV-001"), texts(transactions.recyclerView, R.id.tv_invoice_no));

        // The invoice choice drops the proforma.
        transactions.rg_invoice_type.check(R.id.rb_invoice);
        waitFor(() -> !transactions.srl.isRefreshing());
        assertEquals(List.of("INV-002", "INV-001"), texts(transactions.recyclerView, R.id.tv_invoice_no));
        assertEquals(List.of("Paid", "Due"), texts(transactions.recyclerView, R.id.tv_due0));
        // For INV-001, 1000 less the 250 payment leaves 750.0, printed with one decimal.
        assertEquals("₹ 750.0", text(rows(transactions.recyclerView).get(1), R.id.tv_due));
        transactions.sp_paid.setSelection(1);
        // Selection 1 of the paid spinner leaves only the invoice with money still due.
        waitFor(() -> !transactions.srl.isRefreshing() && transactions.adapter.list.size() == 1);
        View row = rows(transactions.recyclerView).get(0);
        assertEquals("INV-001", text(row, R.id.tv_invoice_no));

        row.performClick();
        Intent opened = next(detail);
        assertOpens(InvoiceDetailActivity.class, opened);
        assertEquals(Json.i(open, "id"), opened.getIntExtra("invoice_id", -1));
        row.findViewById(R.id.vpay).performClick();
        Intent pay = next(detail);
        assertOpens(PaymentActivity.class, pay);
        // The payment screen receives the remaining due as the string "750.0", along with the
        // invoice number.
        assertEquals("750.0", pay.getStringExtra("due"));
        assertEquals("INV-001", pay.getStringExtra("invoice_no"));
        row.findViewById(R.id.vreminder).performClick();
        Intent remind = next(detail);
        assertOpens(ReminderActivity.class, remind);
        // The reminder opens for this customer with reminder_type 2.
        assertEquals(2, remind.getIntExtra("reminder_type", -1));
        assertEquals(Json.i(asha, "id"), remind.getIntExtra("customer_id", -1));
        // The add button starts a new invoice already tied to this customer.
        transactions.v_add.performClick();
        Intent add = next(detail);
        assertOpens(AddInvoiceActivity.class, add);
        assertEquals(Json.i(asha, "id"), add.getIntExtra("customer_id", -1));

        row.findViewById(R.id.vshare).performClick();
        // The share popup's mail choice addresses the customer and copies only the contact seeded
        // with 1 as its last argument.
        transactions.share_popup.getContentView().findViewById(R.id.cv_gmail).performClick();
        Intent mail = started(detail, Intent.ACTION_SEND);
        assertArrayEquals(new String[]{"asha@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"kiran@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("com.google.android.gm", mail.getPackage());

        row.findViewById(R.id.vdelete).performClick();
        // Deleting from the row's popup removes the invoice, and with the spinner filter still set
        // the list empties.
        transactions.my_popup.getContentView().findViewById(R.id.menu_delete_single).performClick();
        waitFor(() -> !transactions.srl.isRefreshing() && transactions.adapter.list.isEmpty());
        assertTrue(rows(transactions.recyclerView).isEmpty());
        // The deleted INV-001 is gone from the table, and the others keep their order.
        assertEquals(List.of("INV-002", "PRO-001", "INV-003"), numbers());
    }

    @Test
    public void commentsSitAmongWhatSavingTheCustomerLeftAndAreEditedAndDeleted() throws Exception {
        JsonObject asha = new JsonObject();
        asha.addProperty("type", 1);
        asha.addProperty("name", "Asha");
        asha.addProperty("email", "asha@example.com");
        asha.addProperty("mobile", "9876500001");
        asha.addProperty("gst_no", "27ABCDE1234F1Z5");
        // The customer is saved by a direct post rather than through the screen; this still leaves
        // the "added" log entry.
        post("save_customer", asha);
        CustomerHomeFragment home = customersPage();
        CustomerDetailActivity detail = openDetail(home, 0);
        CustomerInfoFragment info = (CustomerInfoFragment) detail.fragments.get(0);
        info.getView().findViewById(R.id.v_edit).performClick();
        Intent editIntent = next(detail);
        CustomerEditActivity edit = open(CustomerEditActivity.class, editIntent);
        type(edit, R.id.et_full_name, "Asha Mehta");
        click(edit, R.id.btn_next);
        // The edit leaves a second log entry carrying the new name.
        waitFor(edit::isFinishing);

        ((TabLayout) detail.findViewById(R.id.tl)).getTabAt(2).select();
        CustomerLogsFragment comments = (CustomerLogsFragment) detail.fragments.get(2);
        // The fragment's view may not exist until its tab is shown, so the wait checks it before
        // the refresh state.
        waitFor(() -> comments.getView() != null && !comments.srl.isRefreshing());
        assertEquals(List.of("Customer Asha added", "Customer Asha Mehta updated"), bubbles(comments));

        comments.et_message.setText("Promised to pay on Friday");
        comments.getView().findViewById(R.id.vsend).performClick();
        // Sending adds the comment as a third entry.
        waitFor(() -> comments.adapter.list.size() == 3);
        assertEquals("Promised to pay on Friday", bubbles(comments).get(2));

        // Position 0 is the newest entry, the comment, and long-pressing its own-message box opens
        // the edit and delete menu.
        entry(comments, 0).findViewById(R.id.box_me).performLongClick();
        comments.my_popup.getContentView().findViewById(R.id.menu_edit).performClick();
        assertEquals("Promised to pay on Friday", comments.et_message.getText().toString());
        comments.et_message.setText("Paid half on Friday");
        // Sending again while editing changes the comment's text, which is awaited below.
        comments.getView().findViewById(R.id.vsend).performClick();
        waitFor(() -> bubbles(comments).contains("Paid half on Friday"));

        entry(comments, 0).findViewById(R.id.box_me).performLongClick();
        comments.my_popup.getContentView().findViewById(R.id.menu_delete).performClick();
        // After the delete, only the two system entries remain.
        waitFor(() -> comments.adapter.list.size() == 2);
        assertFalse(bubbles(comments).contains("Paid half on Friday"));
    }

    /**
     * The texts of the timeline from the top (oldest) down: comments and system entries.
     */
    private static List<String> bubbles(CustomerLogsFragment comments) {
        // Adapter position 0 is the newest, so walking from the last position down yields oldest
        // first. Each row's text is read from its own-message box when that box is visible, and
        // otherwise from the other box.
        List<String> texts = new ArrayList<>();
        for (int i = comments.adapter.list.size() - 1; i >= 0; i--) {
            View row = entry(comments, i);
            boolean mine = row.findViewById(R.id.box_me).getVisibility() == View.VISIBLE;
            texts.add(((TextView) row.findViewById(mine ? R.id.tv_message_me : R.id.tv_message_other)).getText().toString());
        }
        return texts;
    }

    /**
     * The row of the timeline's entry at position (0 = the newest, at the bottom).
     */
    private static View entry(CustomerLogsFragment comments, int position) {
        // rows() is called so the list is laid out and the holder exists, since
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        rows(comments.recyclerView);
        return comments.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> numbers() {
        // Invoice numbers are read straight from the backend table, in its own order.
        List<String> numbers = new ArrayList<>();
        for (JsonObject invoice : backend.db.rows("invoices")) {
            numbers.add(Json.str(invoice, "invoice_no"));
        }
        return numbers;
    }
}
