/*
 * Part of the backend stand-in (see Backend): the endpoints of invoices and payments (issue 8).
 * An invoice row keeps its header (customer_id, series_id, invoice_no, dates, ref_no, note, gst_no,
 * supply_place, is_proforma) and total, the sum of its lines (invoice_services), which are worked
 * out here from quantity, rate, discount and the tax and TDS types. Numbers come from the owner's
 * inv_prefix and a counter that starts at inv_from. paid_amount is the sum of the invoice's
 * payments with status 1, and the customer's name, mobile and e-mail are joined in under the keys
 * the app reads. invoice_download draws the invoice as a PDF with PDFBox.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class InvoiceApi {
    /**
     * GST % by tax_type id and TDS % by tds_type id (the app's utils/C).
     */
    static final Map<Integer, Double> TAX = Map.of(1, 0.0, 2, 5.0, 3, 12.0, 4, 18.0, 5, 24.0, 6, 28.0);
    static final Map<Integer, Double> TDS = Map.of(1, 0.0, 2, 10.0, 3, 2.0, 4, 10.0);
    static final String[] TAX_NAMES = {"", "no-gst 0%", "gst 5%", "gst 12%", "gst 18%", "gst 24%", "gst 28%"};
    static final String[] TDS_NAMES = {"", "No TDS 0%", "194J 10%", "194C 2%", "194I 10%"};
    /**
     * The font embedded in the PDF (a copy of Debian's DejaVu Sans Mono, free licence); it also
     * makes the file larger than the 10,000 bytes the app takes as a JSON error.
     */
    static final String FONT = "DejaVuSansMono.ttf";

    static void register(Backend b) {
        b.on("get_invoice_list", req -> {
            List<JsonObject> rows = new ArrayList<>();
            int type = req.has("type") ? req.i("type") : 1;
            for (JsonObject invoice : req.mine("invoices")) {
                JsonObject shown = shown(b, invoice);
                boolean paid = Json.d(shown, "paid_amount") >= Json.d(shown, "total");
                if ((req.i("customer_id") <= 0 || Json.i(invoice, "customer_id") == req.i("customer_id"))
                        && (!req.has("is_proforma") || Json.i(invoice, "is_proforma") == req.i("is_proforma"))
                        && (type == 2 ? paid : type != 3 || !paid)
                        && req.matches(shown, "invoice_no", "name", "mobile")) {
                    rows.add(shown);
                }
            }
            rows.sort(Comparator.comparingInt((JsonObject row) -> Json.i(row, "id")).reversed());
            return Json.ok("Invoice list", Json.array(req.page(rows)));
        });

        b.on("get_invoice_details", req -> Json.ok("Invoice details", shown(b, invoice(req, req.i("invoice_id")))));

        b.on("save_invoice", req -> {
            JsonObject user = editor(req);
            if (req.i("invoice_id") > 0) {
                JsonObject invoice = invoice(req, req.i("invoice_id"));
                LocalDate[] dates = dates(req, true);
                for (String key : new String[]{"ref_no", "note", "gst_no", "supply_place"}) {
                    if (req.has(key)) {
                        invoice.addProperty(key, req.str(key).trim());
                    }
                }
                invoice.addProperty("from_date", dates[0].toString());
                invoice.addProperty("to_date", dates[1].toString());
                invoice.addProperty("invoice_date", dates[2].toString());
                invoice.addProperty("due_date", dates[3].toString());
                log(req, 3, "Invoice " + Json.str(invoice, "invoice_no") + " updated", invoice, null);
                JsonObject reply = Json.ok("Invoice updated successfully");
                reply.addProperty("invoice_id", Json.i(invoice, "id"));
                return reply;
            }
            JsonObject customer = customer(req);
            LocalDate[] dates = dates(req, true);
            List<JsonObject> lines = lines(req);
            JsonObject invoice = create(req, user, customer, dates, 0, lines);
            log(req, 2, "Invoice " + Json.str(invoice, "invoice_no") + " created", invoice, null);
            JsonObject reply = Json.ok("Invoice created successfully");
            reply.addProperty("invoice_id", Json.i(invoice, "id"));
            reply.addProperty("invoice_no", Json.str(invoice, "invoice_no"));
            return reply;
        });

        b.on("save_series_invoice", req -> {
            JsonObject user = editor(req);
            JsonObject customer = customer(req);
            LocalDate[] first = dates(req, false);
            if (!first[0].plusMonths(1).minusDays(1).equals(first[1])) {
                throw new Backend.Refused("A series needs a period of one month");
            }
            LocalDate end = date(req, "series_to_date", "End date required!");
            if (end.isBefore(first[1].plusDays(1))) {
                throw new Backend.Refused("The series must end after the first invoice period");
            }
            if (!req.str("due_days").trim().matches("\\d+")) {
                throw new Backend.Refused("Due Date required");
            }
            int dueDays = req.i("due_days");
            List<JsonObject> lines = lines(req);
            JsonObject series = b.db.insert("invoice_series", new JsonObject());
            series.addProperty("user_id", req.owner());
            int seriesId = Json.i(series, "id");
            JsonObject firstInvoice = null;
            // Period k runs from from_date + k months to the day before from_date + k+1 months,
            // for each period that starts on or before the series' end date.
            for (int k = 0; !first[0].plusMonths(k).isAfter(end); k++) {
                LocalDate from = first[0].plusMonths(k);
                LocalDate[] dates = {from, first[0].plusMonths(k + 1).minusDays(1), first[2].plusMonths(k),
                        from.plusDays(dueDays)};
                List<JsonObject> copies = new ArrayList<>();
                lines.forEach(line -> copies.add(line.deepCopy()));
                JsonObject invoice = create(req, user, customer, dates, seriesId, copies);
                log(req, 17, "Series invoice " + Json.str(invoice, "invoice_no") + " created", invoice, null);
                if (firstInvoice == null) {
                    firstInvoice = invoice;
                }
            }
            JsonObject reply = Json.ok("Invoice created successfully");
            reply.addProperty("invoice_id", Json.i(firstInvoice, "id"));
            reply.addProperty("series_id", seriesId);
            return reply;
        });

        b.on("delete_invoice_data", req -> {
            editor(req);
            int owner = req.owner();
            List<JsonObject> invoices;
            if (req.i("series_id") > 0) {
                invoices = b.db.where("invoices",
                        r -> Json.i(r, "user_id") == owner && Json.i(r, "series_id") == req.i("series_id"));
            } else {
                invoices = List.of(invoice(req, req.i("invoice_id")));
            }
            if (invoices.isEmpty()) {
                throw new Backend.Refused("Invoice not found");
            }
            for (JsonObject invoice : invoices) {
                int id = Json.i(invoice, "id");
                JsonObject data = logData(b, invoice);
                data.addProperty("type", req.i("series_id") > 0 ? "Series invoice deleted" : "Invoice deleted");
                JsonObject links = new JsonObject();
                links.addProperty("customer_id", Json.i(invoice, "customer_id"));
                links.addProperty("invoice_no", Json.str(invoice, "invoice_no"));
                b.log(req, 16, "Invoice " + Json.str(invoice, "invoice_no") + " deleted", data, links);
                for (String table : new String[]{"invoice_services", "invoice_docs", "payments"}) {
                    b.db.delete(table, r -> Json.i(r, "invoice_id") == id);
                }
                b.db.delete("invoices", r -> r == invoice);
            }
            return Json.ok(invoices.size() == 1 ? "Invoice deleted" : invoices.size() + " invoices deleted");
        });

        b.on("get_invoice_services", req -> {
            JsonObject invoice = invoice(req, req.i("invoice_id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject line : b.db.where("invoice_services", r -> Json.i(r, "invoice_id") == Json.i(invoice, "id"))) {
                rows.add(shownLine(b, line));
            }
            return Json.ok("Invoice services", Json.array(rows));
        });

        b.on("save_invoice_services", req -> {
            editor(req);
            JsonObject line = line(req);
            JsonObject item = line.deepCopy();
            for (String key : new String[]{"hsn_code", "quantity", "rate", "discount_percent", "discount_amount",
                    "tax_type", "tds_type"}) {
                if (req.has(key)) {
                    item.add(key, req.body.get(key));
                }
            }
            if (req.has("discount_percent") && Json.d(req.body, "discount_percent") == 0) {
                item.addProperty("discount_amount", "0");
            }
            work(item);
            Json.merge(line, item);
            JsonObject invoice = b.db.get("invoices", Json.i(line, "invoice_id"));
            total(b, invoice);
            log(req, 3, "Service of invoice " + Json.str(invoice, "invoice_no") + " updated", invoice,
                    event("Service updated", line));
            return Json.ok("Invoice service updated");
        });

        b.on("delete_invoice_service", req -> {
            editor(req);
            JsonObject line = line(req);
            b.db.delete("invoice_services", r -> r == line);
            JsonObject invoice = b.db.get("invoices", Json.i(line, "invoice_id"));
            total(b, invoice);
            log(req, 3, "Service of invoice " + Json.str(invoice, "invoice_no") + " deleted", invoice,
                    event("Service deleted", line));
            return Json.ok("Invoice service deleted");
        });

        b.on("get_invoice_docs", req -> {
            JsonObject invoice = invoice(req, req.i("invoice_id"));
            JsonObject reply = Json.ok("Invoice documents", Json.array(
                    b.db.where("invoice_docs", r -> Json.i(r, "invoice_id") == Json.i(invoice, "id"))));
            reply.addProperty("docbaseurl", b.files("invoices").replaceAll("/$", ""));
            return reply;
        });

        b.on("upload_invoice_doc", req -> {
            editor(req);
            JsonObject invoice = invoice(req, req.i("invoice_id"));
            int count = 0;
            for (int i = 0; req.file("invoice_files[" + i + "]") != null; i++) {
                JsonObject doc = new JsonObject();
                doc.addProperty("invoice_id", Json.i(invoice, "id"));
                doc.addProperty("file_name", b.store(req.file("invoice_files[" + i + "]"), "invoices"));
                b.db.insert("invoice_docs", doc);
                count++;
            }
            if (count == 0) {
                throw new Backend.Refused("Please select a document");
            }
            return Json.ok("Documents uploaded");
        });

        b.on("invoice_download", req -> pdf(b, invoice(req, req.i("invoice_id"))));

        b.on("get_payment_list", req -> {
            int owner = req.owner();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject payment : b.db.rows("payments")) {
                if (Json.i(payment, "user_id") == owner
                        && (req.i("invoice_id") <= 0 || Json.i(payment, "invoice_id") == req.i("invoice_id"))
                        && (req.i("customer_id") <= 0 || Json.i(payment, "customer_id") == req.i("customer_id"))) {
                    rows.add(shownPayment(b, payment));
                }
            }
            rows.sort(Comparator.comparingInt((JsonObject row) -> Json.i(row, "id")).reversed());
            return Json.ok("Payment list", Json.array(req.page(rows)));
        });

        b.on("get_payment_details", req -> Json.ok("Payment details", shownPayment(b, req.mine("payments", req.i("payment_id")))));

        b.on("save_payment", req -> {
            editor(req);
            JsonObject payment = req.i("payment_id") > 0 ? req.mine("payments", req.i("payment_id")) : null;
            JsonObject invoice = invoice(req, payment != null ? Json.i(payment, "invoice_id") : req.i("invoice_id"));
            if (Json.i(invoice, "is_proforma") == 1) {
                throw new Backend.Refused("This is proforma invoice.");
            }
            if (!req.str("payment_mode").trim().matches("[1-6]")) {
                throw new Backend.Refused("Payment mode required");
            }
            double amount = amount(req.str("amount_received"), "Amount required");
            date(req, "payment_date", "Payment date required");
            double due = Json.d(invoice, "total") - paid(b, Json.i(invoice, "id"))
                    + (payment != null && Json.i(payment, "status") == 1 ? Json.d(payment, "amount_received") : 0);
            if (amount > due + 0.005) {
                throw new Backend.Refused("Amount is more than the due ₹ " + Json.money(due));
            }
            boolean created = payment == null;
            if (created) {
                payment = new JsonObject();
                payment.addProperty("user_id", req.owner());
                payment.addProperty("customer_id", Json.i(invoice, "customer_id"));
                payment.addProperty("invoice_id", Json.i(invoice, "id"));
                payment.addProperty("status", 1);
                payment.addProperty("created_by", Json.i(req.user(), "id"));
            }
            payment.addProperty("payment_mode", req.i("payment_mode"));
            payment.addProperty("amount_received", Json.money(amount));
            payment.addProperty("payment_date", req.str("payment_date").trim());
            payment.addProperty("ref_no", req.str("ref_no").trim());
            payment.addProperty("note", req.str("note").trim());
            if (created) {
                b.db.insert("payments", payment);
            }
            JsonObject data = new JsonObject();
            data.addProperty("amount_received", Json.money(amount));
            data.addProperty("invoice_no", Json.str(invoice, "invoice_no"));
            JsonObject links = new JsonObject();
            links.addProperty("customer_id", Json.i(invoice, "customer_id"));
            links.addProperty("invoice_id", Json.i(invoice, "id"));
            links.addProperty("payment_id", Json.i(payment, "id"));
            b.log(req, created ? 6 : 7, "Payment of ₹ " + Json.money(amount) + " " + (created ? "received" : "updated")
                    + " for invoice " + Json.str(invoice, "invoice_no"), data, links);
            JsonObject reply = Json.ok(created ? "Payment added successfully" : "Payment updated successfully");
            reply.addProperty("payment_id", Json.i(payment, "id"));
            return reply;
        });
    }

    /**
     * The token's user when its role may change invoices (invoice_access 2), else status:false.
     */
    static JsonObject editor(Req req) {
        JsonObject user = req.user();
        JsonObject role = req.backend.db.get("roles", Json.i(user, "role_id"));
        if (role == null || Json.i(role, "invoice_access") != 2) {
            throw new Backend.Refused("You have not access!");
        }
        return user;
    }

    static JsonObject invoice(Req req, int id) {
        JsonObject invoice = req.backend.db.get("invoices", id);
        if (invoice == null || Json.i(invoice, "user_id") != req.owner()) {
            throw new Backend.Refused("Invoice not found");
        }
        return invoice;
    }

    /**
     * The owner's active customer of customer_id, or status:false.
     */
    static JsonObject customer(Req req) {
        JsonObject customer = req.backend.db.get("customers", req.i("customer_id"));
        if (customer == null || Json.i(customer, "user_id") != req.owner() || Json.i(customer, "status") == 0) {
            throw new Backend.Refused("Select customer");
        }
        return customer;
    }

    /**
     * The line invoice_item_id of the owner's invoice invoice_id (when sent), or status:false.
     */
    static JsonObject line(Req req) {
        JsonObject line = req.backend.db.get("invoice_services", req.i("invoice_item_id"));
        if (line == null || (req.has("invoice_id") && Json.i(line, "invoice_id") != req.i("invoice_id"))) {
            throw new Backend.Refused("Invoice service not found");
        }
        invoice(req, Json.i(line, "invoice_id"));
        return line;
    }

    static LocalDate date(Req req, String key, String message) {
        try {
            return LocalDate.parse(req.str(key).trim());
        } catch (DateTimeParseException e) {
            throw new Backend.Refused(message);
        }
    }

    /**
     * from_date, to_date, invoice_date and (when withDue) due_date as the app's checks name them;
     * the period may not end before it starts.
     */
    static LocalDate[] dates(Req req, boolean withDue) {
        LocalDate from = date(req, "from_date", "Start Date required");
        LocalDate to = date(req, "to_date", "End Date required");
        if (to.isBefore(from)) {
            throw new Backend.Refused("To date must be greater than from date");
        }
        LocalDate invoiceDate = date(req, "invoice_date", "Invoice Date required");
        LocalDate due = withDue ? date(req, "due_date", "Due Date required") : null;
        if (req.str("supply_place").trim().isEmpty()) {
            throw new Backend.Refused("Place of supply required");
        }
        return new LocalDate[]{from, to, invoiceDate, due};
    }

    static double amount(String text, String message) {
        try {
            double value = Double.parseDouble(text.trim());
            if (value > 0 && !Double.isInfinite(value)) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new Backend.Refused(message);
    }

    /**
     * The lines of items, each with its service checked and its amounts worked out.
     */
    static List<JsonObject> lines(Req req) {
        JsonElement items = req.body.get("items");
        List<JsonObject> lines = new ArrayList<>();
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : items.getAsJsonArray()) {
                JsonObject line = item.getAsJsonObject().deepCopy();
                line.remove("id");
                int type = Json.i(line, "service_type");
                JsonObject service = type == 1 ? req.backend.db.get("warehouses", Json.i(line, "service_id"))
                        : req.backend.db.get("order_types", Json.i(line, "service_id"));
                if (type < 1 || type > 3 || service == null
                        || (type == 1 ? Json.i(service, "user_id") != req.owner()
                        : Json.i(service, "user_id") != req.owner() && Json.i(service, "user_id") != 0)) {
                    throw new Backend.Refused("Please select service type!");
                }
                work(line);
                lines.add(line);
            }
        }
        if (lines.isEmpty()) {
            throw new Backend.Refused("Please add invoice services!");
        }
        return lines;
    }

    /**
     * Works out a line: sub_total = quantity × rate; the discount from its percent (or, with no
     * percent, its amount); tax and TDS at their types' rates on what is left; total = sub_total −
     * discount + tax − TDS.
     */
    static void work(JsonObject line) {
        double quantity = amount(Json.str(line, "quantity"), "Please enter quantity!");
        double rate = amount(Json.str(line, "rate"), "Please enter rate amount per unit quantity!");
        int taxType = Json.str(line, "tax_type").isEmpty() ? 1 : Json.i(line, "tax_type");
        int tdsType = Json.str(line, "tds_type").isEmpty() ? 1 : Json.i(line, "tds_type");
        if (!TAX.containsKey(taxType) || !TDS.containsKey(tdsType)) {
            throw new Backend.Refused("Unknown tax or TDS type");
        }
        double subTotal = quantity * rate;
        double percent = Json.d(line, "discount_percent");
        double discount = percent > 0 ? subTotal * percent / 100 : Json.d(line, "discount_amount");
        if (discount < 0 || discount > subTotal) {
            throw new Backend.Refused("Discount must be between zero and the amount");
        }
        double basic = subTotal - discount;
        double tax = basic * TAX.get(taxType) / 100;
        double tds = basic * TDS.get(tdsType) / 100;
        line.addProperty("quantity", plain(quantity));
        line.addProperty("rate", Json.money(rate));
        line.addProperty("sub_total", Json.money(subTotal));
        line.addProperty("discount_percent", plain(Math.round(discount * 100 / subTotal * 100) / 100.0));
        line.addProperty("discount_amount", Json.money(discount));
        line.addProperty("tax_type", String.valueOf(taxType));
        line.addProperty("tax_amount", Json.money(tax));
        line.addProperty("tds_type", String.valueOf(tdsType));
        line.addProperty("tds_amount", Json.money(tds));
        line.addProperty("total", Json.money(basic + tax - tds));
        line.addProperty("hsn_code", Json.str(line, "hsn_code").trim());
        line.addProperty("status", 1);
    }

    static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * Stores a new invoice with the next number, its lines and their total.
     */
    static JsonObject create(Req req, JsonObject user, JsonObject customer, LocalDate[] dates, int seriesId,
                             List<JsonObject> lines) {
        Backend b = req.backend;
        JsonObject invoice = new JsonObject();
        invoice.addProperty("user_id", req.owner());
        invoice.addProperty("customer_id", Json.i(customer, "id"));
        invoice.addProperty("series_id", seriesId);
        invoice.addProperty("order_id", 0);
        invoice.addProperty("invoice_no", number(b, b.db.get("users", req.owner())));
        for (String key : new String[]{"ref_no", "gst_no", "supply_place", "note"}) {
            invoice.addProperty(key, req.str(key).trim());
        }
        invoice.addProperty("gst_type", "");
        invoice.addProperty("subject", "");
        invoice.addProperty("from_date", dates[0].toString());
        invoice.addProperty("to_date", dates[1].toString());
        invoice.addProperty("invoice_date", dates[2].toString());
        invoice.addProperty("due_date", dates[3].toString());
        invoice.addProperty("is_proforma", req.i("is_proforma") == 1 ? 1 : 0);
        invoice.addProperty("status", 1);
        invoice.addProperty("created_by", Json.i(user, "id"));
        b.db.insert("invoices", invoice);
        for (JsonObject line : lines) {
            line.addProperty("invoice_id", Json.i(invoice, "id"));
            b.db.insert("invoice_services", line);
        }
        total(b, invoice);
        return invoice;
    }

    /**
     * The owner's next invoice number: inv_prefix, a "-" unless the prefix ends in one, and at
     * least three digits of a counter kept per prefix that starts at inv_from, goes up by one per
     * invoice and jumps to inv_from when that is set higher. Numbers of deleted invoices are not
     * given out again.
     */
    static String number(Backend b, JsonObject owner) {
        String prefix = Json.str(owner, "inv_prefix").trim();
        JsonObject counter = null;
        for (JsonObject row : b.db.rows("invoice_counters")) {
            if (Json.i(row, "user_id") == Json.i(owner, "id") && Json.str(row, "prefix").equals(prefix)) {
                counter = row;
            }
        }
        if (counter == null) {
            counter = new JsonObject();
            counter.addProperty("user_id", Json.i(owner, "id"));
            counter.addProperty("prefix", prefix);
            counter.addProperty("last", 0);
            b.db.insert("invoice_counters", counter);
        }
        int next = Math.max(Math.max(1, Json.i(owner, "inv_from")), Json.i(counter, "last") + 1);
        counter.addProperty("last", next);
        return prefix + (prefix.isEmpty() || prefix.endsWith("-") ? "" : "-") + String.format("%03d", next);
    }

    /**
     * Sets the invoice's total to the sum of its lines.
     */
    static void total(Backend b, JsonObject invoice) {
        double total = 0;
        for (JsonObject line : b.db.where("invoice_services", r -> Json.i(r, "invoice_id") == Json.i(invoice, "id"))) {
            total += Json.d(line, "total");
        }
        invoice.addProperty("total", Json.money(total));
    }

    /**
     * What has been paid against an invoice: its valid payments (status 1).
     */
    static double paid(Backend b, int invoiceId) {
        double paid = 0;
        for (JsonObject payment : b.db.where("payments", r -> Json.i(r, "invoice_id") == invoiceId && Json.i(r, "status") == 1)) {
            paid += Json.d(payment, "amount_received");
        }
        return paid;
    }

    /**
     * An invoice as the app reads it: with paid_amount and the customer's name, mobile and email.
     */
    static JsonObject shown(Backend b, JsonObject invoice) {
        JsonObject shown = invoice.deepCopy();
        shown.addProperty("paid_amount", Json.money(paid(b, Json.i(invoice, "id"))));
        JsonObject customer = b.db.get("customers", Json.i(invoice, "customer_id"));
        for (String key : new String[]{"name", "mobile", "email"}) {
            shown.addProperty(key, Json.str(customer, key));
        }
        return shown;
    }

    /**
     * A line as the app reads it: a space booking named after its warehouse as the picker shows it (WarehouseApi.code, then its name)
     * in Sq.ft, other services after their order type with its unit.
     */
    static JsonObject shownLine(Backend b, JsonObject line) {
        JsonObject shown = line.deepCopy();
        if (Json.i(line, "service_type") == 1) {
            JsonObject warehouse = b.db.get("warehouses", Json.i(line, "service_id"));
            shown.addProperty("space_name", WarehouseApi.code(warehouse) + " " + Json.str(warehouse, "name"));
            shown.addProperty("unit", "Sq.ft");
            shown.addProperty("warehouse_state", Json.str(warehouse, "state"));
        } else {
            JsonObject type = b.db.get("order_types", Json.i(line, "service_id"));
            shown.addProperty("space_name", Json.str(type, "type_name"));
            shown.addProperty("unit", Json.str(type, "unit"));
        }
        return shown;
    }

    static JsonObject shownPayment(Backend b, JsonObject payment) {
        JsonObject shown = payment.deepCopy();
        shown.addProperty("invoice_no", Json.str(b.db.get("invoices", Json.i(payment, "invoice_id")), "invoice_no"));
        shown.addProperty("payment_mode", Json.str(payment, "payment_mode"));
        return shown;
    }

    static JsonObject logData(Backend b, JsonObject invoice) {
        JsonObject data = new JsonObject();
        JsonObject customer = b.db.get("customers", Json.i(invoice, "customer_id"));
        data.addProperty("invoice_no", Json.str(invoice, "invoice_no"));
        data.addProperty("customer", Json.str(customer, "name"));
        data.addProperty("customer_name", Json.str(customer, "name"));
        data.addProperty("total", Json.str(invoice, "total"));
        data.addProperty("from_date", Json.str(invoice, "from_date"));
        data.addProperty("to_date", Json.str(invoice, "to_date"));
        return data;
    }

    /**
     * What a type-3 entry shows about a changed line.
     */
    static JsonObject event(String type, JsonObject line) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        event.addProperty("quantity", Json.str(line, "quantity"));
        event.addProperty("total", Json.str(line, "total"));
        event.addProperty("discount_percent", Json.str(line, "discount_percent"));
        event.addProperty("tax_type", TAX_NAMES[Json.i(line, "tax_type")]);
        event.addProperty("tds_type", TDS_NAMES[Json.i(line, "tds_type")]);
        return event;
    }

    /**
     * A history entry about the invoice, linked to it and its customer.
     */
    static void log(Req req, int type, String message, JsonObject invoice, JsonObject extra) {
        JsonObject data = logData(req.backend, invoice);
        if (extra != null) {
            Json.merge(data, extra);
        }
        JsonObject links = new JsonObject();
        links.addProperty("customer_id", Json.i(invoice, "customer_id"));
        links.addProperty("invoice_id", Json.i(invoice, "id"));
        links.addProperty("invoice_no", Json.str(invoice, "invoice_no"));
        req.backend.log(req, type, message, data, links);
    }

    /**
     * The invoice as an A4 PDF: the owner's company, address and GSTIN, the customer, the dates,
     * one row per line with its tax and TDS, the total, what is paid and what is due, and the
     * owner's default bank account.
     */
    static byte[] pdf(Backend b, JsonObject invoice) throws IOException {
        JsonObject owner = b.db.get("users", Json.i(invoice, "user_id"));
        JsonObject customer = b.db.get("customers", Json.i(invoice, "customer_id"));
        JsonObject gst = preferred(b.db.where("gst_details", r -> Json.i(r, "user_id") == Json.i(owner, "id")));
        JsonObject bank = preferred(b.db.where("banks", r -> Json.i(r, "user_id") == Json.i(owner, "id")));
        List<String> text = new ArrayList<>();
        text.add("#" + (Json.str(owner, "company_name").isEmpty() ? Json.str(owner, "name") : Json.str(owner, "company_name")));
        text.add(String.join(", ", nonEmpty(Json.str(owner, "address"), Json.str(owner, "city"),
                Json.str(owner, "state"), Json.str(owner, "pin_code"))));
        text.add("Mobile: " + Json.str(owner, "mobile") + "   E-mail: " + Json.str(owner, "email"));
        if (gst != null) {
            text.add("GSTIN: " + Json.str(gst, "gst_no"));
        }
        text.add("");
        text.add("#" + (Json.i(invoice, "is_proforma") == 1 ? "PROFORMA INVOICE " : "TAX INVOICE ") + Json.str(invoice, "invoice_no"));
        text.add("Invoice date: " + Json.str(invoice, "invoice_date") + "   Due date: " + Json.str(invoice, "due_date"));
        text.add("Period: " + Json.str(invoice, "from_date") + " to " + Json.str(invoice, "to_date")
                + (Json.str(invoice, "ref_no").isEmpty() ? "" : "   Ref: " + Json.str(invoice, "ref_no")));
        text.add("Place of supply: " + Json.str(invoice, "supply_place"));
        text.add("");
        text.add("Bill to: " + Json.str(customer, "name") + (Json.str(customer, "company_name").isEmpty() ? ""
                : ", " + Json.str(customer, "company_name")));
        text.add("Mobile: " + Json.str(customer, "mobile") + "   E-mail: " + Json.str(customer, "email"));
        if (!Json.str(invoice, "gst_no").isEmpty()) {
            text.add("GSTIN: " + Json.str(invoice, "gst_no"));
        }
        text.add("");
        String row = "%-26s %-8s %9s %10s %9s %9s %9s %11s";
        text.add(String.format(row, "Service", "HSN/SAC", "Qty", "Rate", "Discount", "Tax", "TDS", "Amount"));
        for (JsonObject line : b.db.where("invoice_services", r -> Json.i(r, "invoice_id") == Json.i(invoice, "id"))) {
            JsonObject shown = shownLine(b, line);
            String name = (Json.i(line, "service_type") == 1 ? "Space: " : "") + Json.str(shown, "space_name");
            text.add(String.format(row, name.length() > 26 ? name.substring(0, 26) : name, Json.str(line, "hsn_code"),
                    Json.str(line, "quantity"), Json.str(line, "rate"), Json.str(line, "discount_amount"),
                    Json.str(line, "tax_amount"), Json.str(line, "tds_amount"), Json.str(line, "total")));
            text.add(String.format("   %s, %s", TAX_NAMES[Json.i(line, "tax_type")], TDS_NAMES[Json.i(line, "tds_type")]));
        }
        double paid = paid(b, Json.i(invoice, "id"));
        text.add("");
        text.add(String.format("%80s %17s", "Total (Rs.)", Json.str(invoice, "total")));
        text.add(String.format("%80s %17s", "Paid (Rs.)", Json.money(paid)));
        text.add(String.format("%80s %17s", "Due (Rs.)", Json.money(Json.d(invoice, "total") - paid)));
        if (!Json.str(invoice, "note").isEmpty()) {
            text.add("");
            text.add("Note: " + Json.str(invoice, "note"));
        }
        if (bank != null) {
            text.add("");
            text.add("Bank: " + Json.str(bank, "bank_name") + "   A/c " + Json.str(bank, "account_number")
                    + "   IFSC " + Json.str(bank, "ifsc") + "   " + Json.str(bank, "holder_name"));
        }
        try (PDDocument document = new PDDocument(); InputStream in = font()) {
            PDType0Font font = PDType0Font.load(document, in, false);
            PDPageContentStream page = null;
            float y = 0;
            for (String line : text) {
                if (page == null || y < 50) {
                    if (page != null) {
                        page.close();
                    }
                    PDPage next = new PDPage(PDRectangle.A4);
                    document.addPage(next);
                    page = new PDPageContentStream(document, next);
                    y = PDRectangle.A4.getHeight() - 50;
                }
                boolean title = line.startsWith("#");
                page.beginText();
                page.setFont(font, title ? 13 : 7.5f);
                page.newLineAtOffset(36, y);
                page.showText(printable(font, title ? line.substring(1) : line));
                page.endText();
                y -= title ? 18 : 11;
            }
            page.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    /**
     * The text with "?" for each character the font has no glyph for (e.g. other scripts).
     */
    static String printable(PDType0Font font, String text) {
        StringBuilder out = new StringBuilder();
        text.codePoints().forEach(c -> {
            String ch = new String(Character.toChars(c));
            try {
                font.encode(ch);
                out.append(ch);
            } catch (IOException | IllegalArgumentException e) {
                out.append('?');
            }
        });
        return out.toString();
    }

    /**
     * The default record (status 2), else the first, else null.
     */
    static JsonObject preferred(List<JsonObject> rows) {
        for (JsonObject row : rows) {
            if (Json.i(row, "status") == 2) {
                return row;
            }
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    static List<String> nonEmpty(String... parts) {
        List<String> out = new ArrayList<>();
        for (String part : parts) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    /**
     * The font, from the class path.
     */
    static InputStream font() throws IOException {
        return InvoiceApi.class.getResourceAsStream("/server/" + FONT);
    }
}
