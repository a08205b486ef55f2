/*
 * Creates invoices through the invoicing page in three ways: a new invoice with one space-booking
 * line and an attached document, a one-month invoice repeated monthly as a series with a line of
 * another service type, and a copy of an existing invoice. setUpOwner seeds a customer, a
 * warehouse and a GST detail row after owner() has run. addScreen and serviceScreen open those
 * screens and wait until their lists are loaded. generate confirms the final dialog and returns
 * the result to nav so the page reloads, and each test then checks the page rows and the stored
 * tables.
 */
package com.brivafen.ownerji.Invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivafen.ownerji.R;
import com.brivafen.ownerji.customer.AddCustomerActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import server.Json;

/**
 * Jobs 51, 52 and 55: creating an invoice with a document, a monthly series, and a copy of an
 * invoice.
 */
public class AddInvoiceTest extends InvoiceTestBase {

    /**
     * Set by setUpOwner and compared with the customer_id stored on the new invoice.
     */
    JsonObject kiran;

    void setUpOwner() {
        kiran = customer("Kiran Logistics", "9811122233", "accounts@kiran.example");
        warehouse("Bhiwandi Dry Store", "Maharashtra");
        JsonObject gst = new JsonObject();
        gst.addProperty("gst_no", "27AAACR1234Q1Z9");
        gst.addProperty("gst_code", "27");
        gst.addProperty("state", "Maharashtra");
        gst.addProperty("address", "Bhiwandi");
        gst.addProperty("status", 2);
        insert("gst_details", gst);
    }

    /**
     * The add screen opened from the invoices page, with its customers loaded.
     */
    AddInvoiceActivity addScreen(InvoicingHomeFragment page, Intent[] launched) {
        // The intent is handed out through a one-element array so the caller can later return the
        // add screen's result to the page with it.
        page.v_add.performClick();
        launched[0] = next(nav);
        assertOpens(AddInvoiceActivity.class, launched[0]);
        AddInvoiceActivity add = open(AddInvoiceActivity.class, launched[0]);
        // Picks made before the customer list and the GST flag are ready would meet empty
        // adapters, so both are awaited first.
        waitFor(() -> add.customerIDs != null && add.gst_available);
        return add;
    }

    /**
     * Opens the service screen from the add screen's tile and returns it with its lists loaded.
     */
    InvoiceItemActivity serviceScreen(AddInvoiceActivity add, Intent[] launched, boolean withTypes) {
        // The screen is started after a short delay, so the looper is idled before next(add) reads
        // the launched intent.
        add.v_add_invoice_item.performClick();
        idleFor(400);
        launched[0] = next(add);
        assertOpens(InvoiceItemActivity.class, launched[0]);
        InvoiceItemActivity item = open(InvoiceItemActivity.class, launched[0]);
        // space_list is static and must hold exactly the one seeded warehouse; withTypes says
        // whether other service types are expected, false when no order types were seeded and true
        // when they were.
        waitFor(() -> InvoiceItemActivity.space_list.length == 1 && item.service_types_other.isEmpty() != withTypes);
        return item;
    }

    /**
     * A purchase order to attach, as a file the picker hands back.
     */
    File document() {
        // The file sits in the app's external cache directory; an IOException is rethrown
        // unchecked so tests need not declare it.
        try {
            File file = new File(app.getExternalCacheDir(), "po-77.pdf");
            Files.write(file.toPath(), "%PDF-1.4 purchase order".getBytes());
            return file;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The confirmation text must match message; its positive button finishes the add screen with
     * "from" set to "invoice", and that result goes back to nav.
     */
    void generate(AddInvoiceActivity add, Intent launched, String message) {
        add.bt_next.performClick();
        Dialog done = dialog();
        assertEquals(message, ((TextView) done.findViewById(R.id.tv)).getText().toString());
        done.findViewById(R.id.v_positive).performClick();
        assertTrue(add.isFinishing());
        assertEquals("invoice", shadowOf(add).getResultIntent().getStringExtra("from"));
        returnResult(add, nav, launched);
    }

    @Test
    public void ownerCreatesAnInvoiceWithASpaceBookingLineAndItIsNumberedAndListed() {
        owner();
        setUpOwner();
        InvoicingHomeFragment page = invoicesPage(0);
        Intent[] addIntent = new Intent[1];
        AddInvoiceActivity add = addScreen(page, addIntent);
        // Position 1 of the customer adapter is the add-customer row; tapping it must start
        // AddCustomerActivity, which this test goes no further with.
        View addRow = add.adapter_customer.getView(1, null, add.rv);
        assertEquals(View.VISIBLE, addRow.findViewById(R.id.v_add).getVisibility());
        addRow.findViewById(R.id.v_add).performClick();
        assertOpens(AddCustomerActivity.class, next(add));
        // Picking the first customer fills the field with name and mobile and copies the
        // customer's GST number.
        pick(add.at_customer, 0);
        assertEquals("Kiran Logistics 9811122233", add.at_customer.getText().toString());
        assertEquals("27ABCDE1234F1Z5", add.et_gst_no.getText().toString());
        add.et_ref_no.setText("PO-77");
        add.et_from_date.setText("01-07-2026");
        add.et_to_date.setText("31-07-2026");
        add.et_due_date.performClick();
        Dialog days = dialog();
        GridView grid = days.findViewById(R.id.grid_view);
        layout(grid.getRootView());
        // Cell 14 reads "15 days", so the grid's cells count from one day; the stored due date is
        // therefore 15 days after the from date.
        grid.getChildAt(14).findViewById(R.id.tv).performClick();
        assertEquals("15 days", add.et_due_date.getText().toString());

        Intent[] itemIntent = new Intent[1];
        InvoiceItemActivity item = serviceScreen(add, itemIntent, false);
        pick(item.at_order_type, 0);
        pick(item.at_space, 0);
        assertEquals("997212", item.et_hsn_sac.getText().toString());
        // A lone dot is typed first; the screen must survive it before the real quantity replaces
        // it.
        item.et_qty.setText(".");
        item.et_qty.setText("1000");
        item.et_rate.setText("12.5");
        item.et_discount_percent.setText("10");
        pick(item.at_tax_type, 3);
        pick(item.at_tds_type, 2);
        // 1000 × 12.5 = 12500, less the 10% discount gives 11250; adding 2025 tax and taking off
        // 225 TDS gives 13050.
        assertEquals("13050.0", item.tv_total.getText().toString());
        item.btn_next.performClick();
        returnResult(item, add, itemIntent[0]);
        assertEquals("13050.0", add.tv_total.getText().toString());
        assertEquals("Maharashtra", add.at_supply_place.getText().toString());
        assertEquals(View.VISIBLE, add.bt_next.getVisibility());

        // The document comes from the gallery option of the picture dialog; after the delayed
        // picker launch, the returned file shows as one entry in the docs grid.
        add.findViewById(R.id.cv_doc).performClick();
        dialog().findViewById(R.id.menu_gallery).performClick();
        idleFor(400);
        Intent picker = started(add, Intent.ACTION_GET_CONTENT);
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document())));
        assertEquals(1, ((GridView) add.findViewById(R.id.grid_view)).getAdapter().getCount());

        // The first invoice of the owner is numbered INV-001, and its list row shows the total
        // after a rupee sign.
        generate(add, addIntent[0], "Invoice generated successfully!");
        assertEquals(1, backend.db.rows("invoice_docs").size());
        waitFor(() -> !page.srl.isRefreshing() && page.adapter.list.size() == 1);
        View row = row(page.recyclerView, 0);
        assertEquals("INV-001", text(row, R.id.tv_invoice_no));
        assertEquals("₹ 13050.0", text(row, R.id.tv_total));

        JsonObject invoice = backend.db.rows("invoices").get(0);
        assertEquals(Json.i(kiran, "id"), Json.i(invoice, "customer_id"));
        assertEquals("PO-77", Json.str(invoice, "ref_no"));
        assertEquals("2026-07-01", Json.str(invoice, "from_date"));
        // Dates are stored year first; the due date lies 15 days after the from date, as chosen in
        // the grid.
        assertEquals("2026-07-16", Json.str(invoice, "due_date"));
        assertEquals("27ABCDE1234F1Z5", Json.str(invoice, "gst_no"));
        JsonObject line = backend.db.rows("invoice_services").get(0);
        // The space booking line is stored with service type 1. Its tax and TDS amounts match the
        // worked total. The stored tax and TDS types are one above the positions picked: 3 becomes
        // 4 and 2 becomes 3.
        assertEquals(1, Json.i(line, "service_type"));
        assertEquals("2025.00", Json.str(line, "tax_amount"));
        assertEquals("225.00", Json.str(line, "tds_amount"));
        assertEquals("4", Json.str(line, "tax_type"));
        assertEquals("3", Json.str(line, "tds_type"));
    }

    @Test
    public void aOneMonthInvoiceRepeatsMonthlyAsASeriesWithAnOtherServiceLine() {
        owner();
        setUpOwner();
        // Seeding order types gives the service screen a non-empty list of other service types,
        // which serviceScreen is told to expect.
        orderType("Forklift", 2, 4, "Hour");
        orderType("Fumigation", 3, 3, "Sq.ft");
        InvoicingHomeFragment page = invoicesPage(0);
        Intent[] addIntent = new Intent[1];
        AddInvoiceActivity add = addScreen(page, addIntent);
        pick(add.at_customer, 0);
        add.et_from_date.setText("31-01-2026");
        add.et_to_date.setText("27-02-2026");
        // Before the series switch is on, the series start is already filled with the day after
        // the to date.
        assertEquals("28-02-2026", add.et_series_from_date.getText().toString());
        // Turning the switch on shows the series block; the series end date limits the run to
        // three invoices.
        add.sb_series.setChecked(true);
        assertEquals(View.VISIBLE, add.ll_series.getVisibility());
        add.et_series_to_date.setText("15-04-2026");
        // The due date is typed as the grid's text instead of being picked.
        add.et_due_date.setText("10 days");
        add.at_supply_place.setText("Maharashtra", false);

        Intent[] itemIntent = new Intent[1];
        InvoiceItemActivity item = serviceScreen(add, itemIntent, true);
        pick(item.at_order_type, 2);
        assertEquals(2, item.at_service_type.getAdapter().getCount());
        assertEquals("Fumigation", item.at_service_type.getAdapter().getItem(0));
        pick(item.at_service_type, 0);
        // Choosing the service type fills in its tax type, here gst 12%.
        assertEquals("gst 12%", item.at_tax_type.getText().toString());
        item.et_qty.setText("8");
        item.et_rate.setText("500");
        // 8 × 500 = 4000, plus 12% tax of 480, gives 4480.
        assertEquals("4480.0", item.tv_total.getText().toString());
        item.btn_next.performClick();
        returnResult(item, add, itemIntent[0]);

        // A series confirms with a different message from a single invoice.
        generate(add, addIntent[0], "Invoice created successfully!");
        waitFor(() -> !page.srl.isRefreshing() && page.adapter.list.size() == 3);
        List<JsonObject> invoices = backend.db.rows("invoices");
        int series = Json.i(invoices.get(0), "series_id");
        assertTrue(series > 0);
        // Each row holds number, from, to and due date. Each period starts the day after the
        // previous one ends, and each due date is 10 days after its from date.
        String[][] expected = {{"INV-001", "2026-01-31", "2026-02-27", "2026-02-10"},
                {"INV-002", "2026-02-28", "2026-03-30", "2026-03-10"},
                {"INV-003", "2026-03-31", "2026-04-29", "2026-04-10"}};
        for (int i = 0; i < 3; i++) {
            JsonObject invoice = invoices.get(i);
            assertEquals(series, Json.i(invoice, "series_id"));
            assertEquals(expected[i][0], Json.str(invoice, "invoice_no"));
            assertEquals(expected[i][1], Json.str(invoice, "from_date"));
            assertEquals(expected[i][2], Json.str(invoice, "to_date"));
            assertEquals(expected[i][3], Json.str(invoice, "due_date"));
            assertEquals("4480.00", Json.str(invoice, "total"));
            // Every invoice of the series shares one series id and the same total, and its list
            // row shows an indicator image.
            assertNotNull(((ImageView) row(page.recyclerView, i).findViewById(R.id.vindicator)).getDrawable());
        }
    }

    @Test
    public void copyOpensANewInvoicePrefilledFromTheOldOne() {
        owner();
        setUpOwner();
        JsonObject forklift = orderType("Forklift", 2, 4, "Hour");
        JsonObject fumigation = orderType("Fumigation", 3, 3, "Sq.ft");
        // The invoice being copied has two lines and gets number INV-001.
        JsonObject old = invoice(kiran, "2026-06-01", "2026-06-30", line(2, forklift, "10", "500", 4, 2),
                line(3, fumigation, "100", "20", 3, 1));
        InvoicingHomeFragment page = invoicesPage(1);
        row(page.recyclerView, 0).performClick();
        Intent detailIntent = next(nav);
        InvoiceDetailActivity detail = open(InvoiceDetailActivity.class, detailIntent);
        InvoiceInfoFragment info = (InvoiceInfoFragment) detail.fragments.get(0);
        // The copy button shows only once the lines have loaded; tapping it finishes the detail
        // screen and starts the add screen.
        waitFor(() -> info.cv_copy.getVisibility() == View.VISIBLE && info.adapter.list.size() == 2);
        info.cv_copy.performClick();
        assertTrue(detail.isFinishing());
        Intent copyIntent = next(detail);
        assertOpens(AddInvoiceActivity.class, copyIntent);

        AddInvoiceActivity add = open(AddInvoiceActivity.class, copyIntent);
        waitFor(() -> add.customerIDs != null && add.at_customer.getText().length() > 0);
        assertEquals("Kiran Logistics 9811122233", add.at_customer.getText().toString());
        assertEquals("Thank you", add.et_note.getText().toString());
        assertEquals("Maharashtra", add.at_supply_place.getText().toString());
        assertEquals(2, add.adapter.list.size());
        assertEquals("gst 18%", add.adapter.list.get(0).tax_type);
        // The add screen shows the total unformatted, so it is formatted to two decimals before
        // being compared with the old stored total.
        assertEquals(Json.str(old, "total"), String.format("%.2f", Float.parseFloat(add.tv_total.getText().toString())));
        add.et_from_date.setText("01-07-2026");
        add.et_to_date.setText("31-07-2026");
        add.et_due_date.setText("7 days");
        add.bt_next.performClick();
        dialog().findViewById(R.id.v_positive).performClick();

        // The copy is stored as a second invoice, INV-002, with the old total and a due date 7
        // days after its new from date. Its two lines are added beside the original two, giving
        // four line rows.
        JsonObject copy = backend.db.rows("invoices").get(1);
        assertEquals("INV-002", Json.str(copy, "invoice_no"));
        assertEquals(Json.str(old, "total"), Json.str(copy, "total"));
        assertEquals("2026-07-08", Json.str(copy, "due_date"));
        assertEquals(4, backend.db.rows("invoice_services").size());
    }
}
