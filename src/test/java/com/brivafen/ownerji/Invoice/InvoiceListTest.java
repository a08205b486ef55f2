/*
 * Drives the invoices page of the home screen after seeding customers, a service type, invoices
 * and payments in the backend's store and through its endpoints. It checks the rows, the paid and
 * unpaid filters, search, deletion of one invoice or a whole series with its payments, and the
 * numbers given to invoices. Each test sets up its own data before invoicesPage opens the page and
 * waits for the expected row count. After each tap, the test waits until the refresh ends and the
 * adapter holds the expected rows.
 */
package com.brivafen.ownerji.Invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brivafen.ownerji.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import server.Json;

/**
 * Jobs 50 and 57 on the invoices page of the home screen, and the invoice numbers it shows.
 */
public class InvoiceListTest extends InvoiceTestBase {

    @Test
    public void listShowsTotalsAndDuesFiltersPaidAndUnpaidAndSearches() {
        JsonObject forklift = orderType("Forklift", 2, 4, "Hour");
        JsonObject kiran = customer("Kiran Logistics", "9811122233", "accounts@kiran.example");
        JsonObject mehta = customer("Mehta Foods", "9822233344", "mehta@example.com");
        // Quantity 10 at rate 500 is 5000, and with tax type 4 the invoice total is 5900, so
        // paying 5900 settles it. Mehta's 4 × 250 comes to a total of 1000, and the payment of 400
        // leaves 600 due.
        pay(invoice(kiran, "2026-07-01", "2026-07-31", line(2, forklift, "10", "500", 4, 1)), "5900");
        pay(invoice(mehta, "2026-08-01", "2026-08-31", line(2, forklift, "4", "250", 1, 1)), "400");

        InvoicingHomeFragment page = invoicesPage(2);
        // Rows come newest first, so Mehta's August invoice, saved second and numbered INV-002, is
        // row 0, and its dates show as dd-MM-yyyy.
        View newest = row(page.recyclerView, 0);
        assertEquals("Mehta Foods", text(newest, R.id.tv_customer));
        assertEquals("INV-002", text(newest, R.id.tv_invoice_no));
        assertEquals("01-08-2026", text(newest, R.id.tv_date1));
        assertEquals("31-08-2026", text(newest, R.id.tv_date2));
        assertEquals("₹ 1000.0", text(newest, R.id.tv_total));
        assertEquals("₹ 600.0", text(newest, R.id.tv_due));
        View older = row(page.recyclerView, 1);
        assertEquals("₹ 5900.0", text(older, R.id.tv_total));
        // A fully paid invoice shows Paid in place of a due and hides its pay button.
        assertEquals("Paid", text(older, R.id.tv_due0));
        assertEquals(View.INVISIBLE, older.findViewById(R.id.vpay).getVisibility());

        // Each filter reloads the list, so the test waits for the refresh to end with the expected
        // rows instead of reading the adapter at once.
        page.getView().findViewById(R.id.rb_paid).performClick();
        waitFor(() -> !page.srl.isRefreshing() && page.adapter.list.size() == 1);
        assertEquals("INV-001", page.adapter.list.get(0).invoice_no);
        page.getView().findViewById(R.id.rb_unpaid).performClick();
        waitFor(() -> !page.srl.isRefreshing() && page.adapter.list.size() == 1
                && page.adapter.list.get(0).invoice_no.equals("INV-002"));

        page.getView().findViewById(R.id.rb_all).performClick();
        waitFor(() -> !page.srl.isRefreshing() && page.adapter.list.size() == 2);
        // Lower-case kiran still finds Kiran Logistics, so the search does not depend on letter
        // case.
        page.et_search.setText("kiran");
        page.btn_search.performClick();
        waitFor(() -> !page.srl.isRefreshing() && page.adapter.list.size() == 1
                && page.adapter.list.get(0).customer_name.equals("Kiran Logistics"));
    }

    @Test
    public void deletingAnInvoiceOrItsWholeSeriesTakesTheirPaymentsAlong() {
        JsonObject forklift = orderType("Forklift", 2, 4, "Hour");
        JsonObject kiran = customer("Kiran Logistics", "9811122233", "accounts@kiran.example");
        // Five invoices result: this one for May, the series from June up to its series_to_date in
        // August, and one kept for September. Because the page waits for 5 rows, the series makes
        // three invoices.
        JsonObject single = invoice(kiran, "2026-05-01", "2026-05-31", line(2, forklift, "1", "1000", 1, 1));
        pay(single, "300");
        JsonObject body = new JsonObject();
        body.addProperty("customer_id", Json.i(kiran, "id"));
        body.addProperty("from_date", "2026-06-01");
        body.addProperty("to_date", "2026-06-30");
        body.addProperty("invoice_date", "2026-06-01");
        body.addProperty("due_days", "10");
        body.addProperty("series_to_date", "2026-08-31");
        body.addProperty("supply_place", "Maharashtra");
        body.add("items", new com.google.gson.JsonArray());
        body.getAsJsonArray("items").add(line(2, forklift, "2", "1000", 1, 1));
        int seriesId = api("save_series_invoice", body).get("series_id").getAsInt();
        // The July invoice of the series is looked up by from_date in the store, since the reply
        // is read only for series_id.
        JsonObject july = backend.db.where("invoices", r -> Json.str(r, "from_date").equals("2026-07-01")).get(0);
        pay(july, "500");
        JsonObject kept = invoice(kiran, "2026-09-01", "2026-09-30", line(2, forklift, "1", "700", 1, 1));
        pay(kept, "100");

        InvoicingHomeFragment page = invoicesPage(5);
        // Row 4 is the oldest, the May invoice numbered INV-001, and its delete menu names it in
        // the title.
        row(page.recyclerView, 4).findViewById(R.id.vdelete).performClick();
        assertTrue(text(page.my_popup.getContentView(), R.id.tv_title).endsWith("INV-001"));
        page.my_popup.getContentView().findViewById(R.id.menu_delete_single).performClick();
        waitFor(() -> !page.srl.isRefreshing() && page.adapter.list.size() == 4);
        assertNull(backend.db.get("invoices", Json.i(single, "id")));
        // Two payments stay, July's 500 and September's 100, because the 300 went with the deleted
        // invoice.
        assertEquals(2, backend.db.rows("payments").size());

        // Row 1 is now the series' August invoice. Delete all removes every invoice of the series,
        // June's and July's too, and July's payment with them.
        row(page.recyclerView, 1).findViewById(R.id.vdelete).performClick();
        page.my_popup.getContentView().findViewById(R.id.menu_delete_all).performClick();
        waitFor(() -> !page.srl.isRefreshing() && page.adapter.list.size() == 1);
        assertEquals(Json.i(kept, "id"), page.adapter.list.get(0).id);
        assertTrue(backend.db.where("invoices", r -> Json.i(r, "series_id") == seriesId).isEmpty());
        assertEquals(1, backend.db.rows("payments").size());
        assertEquals(Json.i(kept, "id"), Json.i(backend.db.rows("payments").get(0), "invoice_id"));
    }

    @Test
    public void numbersFollowThePrefixAndCounterAndAreNotGivenOutTwice() {
        JsonObject forklift = orderType("Forklift", 2, 4, "Hour");
        JsonObject kiran = customer("Kiran Logistics", "9811122233", "accounts@kiran.example");
        // The prefix and counter are changed between saves, and each number in expected follows
        // the settings in force just before its save.
        owner().addProperty("inv_prefix", "WH");
        owner().addProperty("inv_from", 7);
        invoice(kiran, "2026-01-01", "2026-01-31", line(2, forklift, "1", "100", 1, 1));
        JsonObject deleted = invoice(kiran, "2026-02-01", "2026-02-28", line(2, forklift, "1", "100", 1, 1));
        JsonObject body = new JsonObject();
        body.addProperty("invoice_id", Json.i(deleted, "id"));
        api("delete_invoice_data", body);
        invoice(kiran, "2026-03-01", "2026-03-31", line(2, forklift, "1", "100", 1, 1));
        owner().addProperty("inv_from", 20);
        invoice(kiran, "2026-04-01", "2026-04-30", line(2, forklift, "1", "100", 1, 1));
        owner().addProperty("inv_prefix", "RK-");
        invoice(kiran, "2026-05-01", "2026-05-31", line(2, forklift, "1", "100", 1, 1));

        InvoicingHomeFragment page = invoicesPage(4);
        // Newest first: January gets WH-007 from inv_from 7, and February took WH-008, which is
        // not reused after its deletion, so March gets WH-009. April gets WH-020 once inv_from is
        // 20, and May gets RK-020 after the prefix change. A hyphen is put after WH but not added
        // again to RK-, and numbers are padded to three digits.
        String[] expected = {"RK-020", "WH-020", "WH-009", "WH-007"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(row(page.recyclerView, i), R.id.tv_invoice_no));
        }
    }
}
