/*
 * Checks the invoice detail screen against invoices seeded straight into the tables: header,
 * lines, documents, payments and logs. It covers editing the header and a line and deleting a line
 * while the total follows, and totals recomputed from line figures. It also covers downloading and
 * sharing the PDF by mail and WhatsApp, a failed download's message, and adding a comment on the
 * logs tab. setUpOwner seeds a customer and two order types, and each test opens its invoice from
 * the invoices page.
 */
package com.brivafen.ownerji.Invoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.brivafen.ownerji.R;
import com.brivafen.ownerji.model.LogData;
import com.google.gson.JsonObject;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;

import server.Json;

/**
 * Jobs 53, 54, 56 and 59 on one invoice, and the totals and PDF download rules they rest on.
 */
public class InvoiceDetailTest extends InvoiceTestBase {

    /**
     * Seeded by setUpOwner; the order types also serve as the other-service lines of the invoices.
     */
    JsonObject kiran, forklift, fumigation;

    void setUpOwner() {
        kiran = customer("Kiran Logistics", "9811122233", "accounts@kiran.example");
        forklift = orderType("Forklift", 2, 4, "Hour");
        fumigation = orderType("Fumigation", 3, 3, "Sq.ft");
    }

    @Test
    public void openingAnInvoiceShowsItsHeaderLinesDocumentsPaymentsAndLogs() {
        setUpOwner();
        JsonObject store = warehouse("Bhiwandi Dry Store", "Maharashtra");
        // Both lines carry tax type 4, which is 18%: 10 × 500 = 5000 becomes 5900 and 1000 × 12 =
        // 12000 becomes 14160, so the total is 20060. The 1000 payment leaves 19060 due.
        JsonObject invoice = invoice(kiran, "2026-07-01", "2026-07-31", line(2, forklift, "10", "500", 4, 1),
                line(1, store, "1000", "12", 4, 1));
        JsonObject doc = new JsonObject();
        doc.addProperty("invoice_id", Json.i(invoice, "id"));
        doc.addProperty("file_name", "po.pdf");
        insert("invoice_docs", doc);
        pay(invoice, "1000");

        InvoiceDetailActivity detail = openDetail(invoicesPage(1), 0, new Intent[1]);
        InvoiceInfoFragment info = (InvoiceInfoFragment) detail.fragments.get(0);
        // The documents load separately from the header, so their list is awaited before any
        // check.
        waitFor(() -> info.pic_adapter.list.size() == 1);
        assertEquals("INVOICE : INV-001", detail.tv_title.getText().toString());
        assertEquals("Kiran Logistics", detail.tv_title2.getText().toString());
        assertEquals("20060.00", info.tv_total.getText().toString());
        assertEquals("₹  19060.00", info.tv_dues.getText().toString());
        assertEquals("2026-07-01", info.tv_invoice_date.getText().toString());
        assertEquals("27ABCDE1234F1Z5", info.tv_gst.getText().toString());
        assertEquals("Maharashtra", info.tv_supply_place.getText().toString());
        assertEquals("Thank you", info.tv_note.getText().toString());
        View booking = row(info.rv_services, 1);
        assertEquals("Space Booking", text(booking, R.id.tv_service_type));
        // A space-booking line names its warehouse as "WH", the warehouse id and its name, and
        // shows its quantity with the Sq.ft unit.
        assertEquals("WH" + Json.i(store, "id") + " Bhiwandi Dry Store", text(booking, R.id.tv_space));
        assertEquals("1000.00 Sq.ft", text(booking, R.id.tv_quantity));
        assertEquals("Forklift", text(row(info.rv_services, 0), R.id.tv_service_type));
        assertEquals("po.pdf", text(row(info.rv_doc, 0), R.id.tv_doc_name));
        assertTrue(info.pic_adapter.list.get(0).file_url.endsWith("/invoices/po.pdf"));

        InvoicePaymentsFragment payments = (InvoicePaymentsFragment) detail.fragments.get(1);
        waitFor(() -> payments.adapter.list.size() == 1);
        InvoiceLogsFragment logs = (InvoiceLogsFragment) detail.fragments.get(2);
        // Two logs are expected: the first has type 6 and the second is the creation message. The
        // creation log's detail text begins with the invoice number and total.
        waitFor(() -> logs.adapter.list.size() == 2);
        assertEquals(6, logs.adapter.list.get(0).log_type_id);
        assertEquals("Invoice INV-001 created", logs.adapter.list.get(1).message);
        assertTrue(text(row(logs.recyclerView, 1), R.id.tv_other_info).startsWith("Invoice No :  INV-001\nTotal ₹ :  20060.00"));
    }

    @Test
    public void editingTheHeaderALineAndDeletingALineKeepTheTotalRight() {
        setUpOwner();
        JsonObject invoice = invoice(kiran, "2026-07-01", "2026-07-31", line(2, forklift, "10", "500", 4, 1),
                line(3, fumigation, "100", "20", 3, 1));
        Intent[] detailIntent = new Intent[1];
        InvoiceDetailActivity detail = openDetail(invoicesPage(1), 0, detailIntent);
        InvoiceInfoFragment info = (InvoiceInfoFragment) detail.fragments.get(0);
        // 5000 at 18% is 5900, and 100 × 20 = 2000 at tax type 3, 12%, is 2240, giving 8140.
        assertEquals("8140.00", info.tv_total.getText().toString());

        info.cv_edit.performClick();
        Intent editIntent = next(detail);
        InvoiceEditActivity edit = open(InvoiceEditActivity.class, editIntent);
        // The edit screen shows the due date day first, while the row keeps it year first and
        // unchanged, as checked after saving.
        assertEquals("31-07-2026", edit.et_due_date.getText().toString());
        edit.et_note.setText("Paid by cheque");
        edit.et_gst_no.setText("29ABCDE1234F1Z5");
        // After the GST number is changed to one starting 29, the place of supply reads Karnataka.
        assertEquals("Karnataka", edit.at_supply_place.getText().toString());
        edit.bt_next.performClick();
        waitFor(edit::isFinishing);
        returnResult(edit, detail, editIntent);
        waitFor(() -> info.tv_note.getText().toString().equals("Paid by cheque"));
        assertEquals("Karnataka", info.tv_supply_place.getText().toString());
        assertEquals("2026-07-31", Json.str(invoice, "due_date"));

        row(info.rv_services, 0).findViewById(R.id.vedit).performClick();
        Intent lineIntent = next(detail);
        assertEquals("INV-001", lineIntent.getStringExtra("invoice_number"));
        InvoiceItemUpdateActivity line = open(InvoiceItemUpdateActivity.class, lineIntent);
        line.et_qty.setText("12");
        // Quantity 12 gives 12 × 500 = 6000, plus 18%, so 7080; the invoice total becomes 7080 +
        // 2240 = 9320.
        assertEquals("7080.0", line.tv_total.getText().toString());
        line.btn_next.performClick();
        waitFor(line::isFinishing);
        returnResult(line, detail, lineIntent);
        waitFor(() -> info.tv_total.getText().toString().equals("9320.00"));

        // Deleting the second line needs the dialog's confirmation; only the forklift line
        // remains, and the stored total drops to its 7080.
        row(info.rv_services, 1).findViewById(R.id.vclose).performClick();
        dialog().findViewById(R.id.v_positive).performClick();
        waitFor(() -> info.adapter.list.size() == 1);
        assertEquals("Forklift", info.adapter.list.get(0).space_name);
        assertEquals("7080.00", Json.str(invoice, "total"));
        waitFor(() -> info.tv_total.getText().toString().equals("7080.00"));
    }

    @Test
    public void theTotalIsTheSumOfTheLinesWithTheirDiscountTaxAndTdsWhateverTheAppSent() {
        setUpOwner();
        JsonObject a = line(2, forklift, "10", "500", 4, 2);
        // The total and tax amount sent on this line are not what is shown, because the detail
        // recomputes them from quantity, rate and types.
        a.addProperty("total", "1");
        a.addProperty("tax_amount", "0");
        JsonObject b = line(3, fumigation, "3", "1000", 6, 1);
        b.addProperty("discount_percent", "5");
        b.addProperty("discount_amount", "1");
        invoice(kiran, "2026-07-01", "2026-07-31", a, b);

        InvoiceDetailActivity detail = openDetail(invoicesPage(1), 0, new Intent[1]);
        InvoiceInfoFragment info = (InvoiceInfoFragment) detail.fragments.get(0);
        // Line a: 5000 plus 18% tax of 900 minus the 194J 10% TDS of 500 gives 5400. Line b: 3000,
        // less the 5% discount of 150 (the sent discount amount of 1 is not used), is 2850; its
        // gst 28% of 798 makes 3648. Together they make 9048.
        assertEquals("9048.00", info.tv_total.getText().toString());
        View first = row(info.rv_services, 0);
        assertEquals("₹ 900.00", text(first, R.id.tv_tax2));
        assertEquals("194J 10%", text(first, R.id.tv_tds));
        assertEquals("₹ 500.00", text(first, R.id.tv_tds2));
        assertEquals("₹ 5400.00", text(first, R.id.tv_total));
        View second = row(info.rv_services, 1);
        assertEquals("5.00%", text(second, R.id.tv_discount));
        assertEquals("₹ 150.00", text(second, R.id.tv_discount2));
        assertEquals("gst 28%", text(second, R.id.tv_tax));
        assertEquals("₹ 798.00", text(second, R.id.tv_tax2));
        assertEquals("₹ 3648.00", text(second, R.id.tv_total));
    }

    /**
     * The phone's contacts, holding every number asked for.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Answers every query with one row whose id is 1, so any phone number the app looks up is
         * found; writes are ignored.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID});
            cursor.addRow(new Object[]{1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Opens the share popup of the first listed invoice and taps the given option in it.
     */
    void share(InvoicingHomeFragment page, int option) {
        row(page.recyclerView, 0).findViewById(R.id.vshare).performClick();
        page.share_popup.getContentView().findViewById(option).performClick();
    }

    @Test
    public void theInvoicePdfIsDownloadedOpenedMailedAndSentOnWhatsApp() throws Exception {
        setUpOwner();
        invoice(kiran, "2026-07-01", "2026-07-31", line(2, forklift, "10", "500", 4, 1));
        // Two contacts are stored, one with enable_cc 1 and one with 0; only the first should
        // appear in the mail's CC.
        for (int cc = 1; cc >= 0; cc--) {
            JsonObject contact = new JsonObject();
            contact.addProperty("customer_id", Json.i(kiran, "id"));
            contact.addProperty("name", "Ops " + cc);
            contact.addProperty("email", "ops" + cc + "@kiran.example");
            contact.addProperty("enable_cc", cc);
            insert("customer_contacts", contact);
        }
        // Registers Contacts under the contacts authority so the app's lookups reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        InvoicingHomeFragment page = invoicesPage(1);

        share(page, R.id.cv_download);
        // The download opens the file named after the invoice number; it is read back through the
        // content resolver and parsed as a real PDF.
        Intent view = started(nav, Intent.ACTION_VIEW);
        assertEquals("INV-001.pdf", view.getData().getLastPathSegment());
        byte[] pdf;
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            pdf = in.readAllBytes();
        }
        assertTrue(pdf.length > 10000);
        try (PDDocument document = Loader.loadPDF(pdf)) {
            String text = new PDFTextStripper().getText(document);
            // The text must hold the title with the number, the owner's business name, the
            // customer, the line's service and its 5900.00 total.
            assertTrue(text, text.contains("TAX INVOICE INV-001") && text.contains("Ravi Warehousing")
                    && text.contains("Kiran Logistics") && text.contains("Forklift") && text.contains("5900.00"));
        }

        share(page, R.id.cv_gmail);
        Intent mail = started(nav, Intent.ACTION_SEND);
        assertEquals("com.google.android.gm", mail.getPackage());
        // The mail goes to the customer's email, copies only the contact with CC enabled, and
        // attaches the downloaded file.
        assertArrayEquals(new String[]{"accounts@kiran.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"ops1@kiran.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals(view.getData(), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        share(page, R.id.cv_whatsapp);
        Intent whatsapp = started(nav, Intent.ACTION_SEND);
        // The chat id is 91 followed by the customer's mobile, and the message opens by greeting
        // the customer by name.
        assertEquals("919811122233@s.whatsapp.net", whatsapp.getStringExtra("jid"));
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).startsWith("Dear Kiran Logistics,"));
        assertEquals(view.getData(), whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aShortDownloadReplyIsShownAsTheServersMessage() {
        setUpOwner();
        JsonObject invoice = invoice(kiran, "2026-07-01", "2026-07-31", line(2, forklift, "1", "10", 1, 1));
        InvoicingHomeFragment page = invoicesPage(1);
        // The invoice is removed after the page has listed it, so the download gets a short error
        // reply. Its message is shown as a toast, and no PDF is left in the cache.
        backend.db.delete("invoices", r -> r == invoice);
        share(page, R.id.cv_download);
        waitFor(() -> "Invoice not found".equals(toast()));
        assertTrue(!new File(app.getExternalCacheDir(), "INV-001.pdf").exists());
    }

    @Test
    public void aCommentIsAddedOnTheLogsTab() {
        setUpOwner();
        invoice(kiran, "2026-07-01", "2026-07-31", line(2, forklift, "10", "500", 4, 1));
        InvoiceDetailActivity detail = openDetail(invoicesPage(1), 0, new Intent[1]);
        InvoiceLogsFragment logs = (InvoiceLogsFragment) detail.fragments.get(2);
        // A new invoice starts with its single creation log.
        waitFor(() -> logs.adapter.list.size() == 1);
        logs.et_message.setText("Customer asked for a copy");
        logs.getView().findViewById(R.id.vsend).performClick();
        waitFor(() -> logs.adapter.list.size() == 2);
        LogData comment = logs.adapter.list.get(0);
        // A comment is stored as log type 1 and goes to the top of the list. The input is cleared,
        // and the row shows the text in the own-message view.
        assertEquals(1, comment.log_type_id);
        assertEquals("Customer asked for a copy", comment.comment);
        assertEquals("", logs.et_message.getText().toString());
        assertEquals("Customer asked for a copy", text(row(logs.recyclerView, 0), R.id.tv_message_me));
    }
}
