/*
 * Part of the backend stand-in (see Backend): the endpoints of customers (issue 7). A customer
 * row keeps what save_customer was sent plus user_id (the owner), image, logo and status (1
 * active, 0 deleted); its dues are computed from its invoices and their valid payments whenever
 * it is read. Addresses and contact persons are rows of customer_addresses / customer_contacts.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves the customer screens: endpoints find rows through req.mine, wrapped by customer() for
 * customers, and each one that changes data first passes editor(), which reads the caller's role.
 * Deleting only sets status 0, and customer() then answers status:false for that row. Dues and the
 * open-invoice list both come from invoices() minus InvoiceApi.paid, recomputed on each read.
 * Adding or editing a customer also writes a log entry through Backend.log, with logData and links
 * supplying its data and ids.
 */
public class CustomerApi {
    /**
     * Columns a new customer copies from the request, and the same set logData copies into the log
     * entry.
     */
    private static final String[] FIELDS = {"name", "company_name", "email", "mobile", "pan_no", "gst_no"};
    private static final String[] ADDRESS_FIELDS = {"address", "pincode", "city", "state", "country", "mobile"};
    private static final String[] CONTACT_FIELDS = {"name", "mobile", "email", "designation", "department"};

    static void register(Backend b) {
        b.on("get_customer_list", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : req.mine("customers")) {
                // Deleted rows are skipped before the search, so withDues runs only for the
                // customers that will be listed.
                if (Json.i(row, "status") != 0 && req.matches(row, "name", "company_name", "mobile", "email")) {
                    rows.add(withDues(b, row));
                }
            }
            // Reversed before page(), so the first page starts from the end of the store's order.
            Collections.reverse(rows);
            JsonObject reply = Json.ok("Customer list", Json.array(req.page(rows)));
            // files() ends in "/", which is cut off here; get_customer_details sends the same URL
            // with the slash.
            reply.addProperty("imgbaseurl", b.files("customers").replaceAll("/$", ""));
            return reply;
        });
        b.on("get_customer_details", req -> {
            // customer() refuses a deleted row, so asking for a deleted customer's details gives
            // status:false.
            JsonObject reply = Json.ok("Customer details", withDues(b, customer(req, req.i("customer_id"))));
            reply.addProperty("imgbaseurl", b.files("customers"));
            return reply;
        });
        b.on("save_customer", req -> {
            editor(req);
            // A customer_id above 0 edits that customer; 0 or no customer_id adds a new one.
            if (req.has("customer_id") && req.i("customer_id") > 0) {
                JsonObject row = customer(req, req.i("customer_id"));
                // On an edit the name is checked only when it is sent, so leaving it out keeps the
                // old name while sending blanks is refused.
                if (req.has("name") && req.str("name").trim().isEmpty()) {
                    throw new Backend.Refused("Customer name is required");
                }
                // The keys listed after req.body are not copied, so an edit can't move the
                // customer to another owner, undelete it or replace its image and logo.
                Json.merge(row, req.body, "token", "created_by", "customer_id", "id", "user_id", "status",
                        "image", "logo", "created_at");
                // Rewritten through Json.i so type is kept as a number whatever form the request
                // sent it in.
                row.addProperty("type", Json.i(row, "type"));
                // Log type 13 marks an edit; an add logs type 12 below.
                b.log(req, 13, "Customer " + Json.str(row, "name") + " updated", logData(row), links(row));
                return Json.ok("Customer updated successfully");
            }
            // Only an add requires both name and mobile.
            if (req.str("name").trim().isEmpty() || req.str("mobile").trim().isEmpty()) {
                throw new Backend.Refused("Customer name and mobile number are required");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", req.owner());
            row.addProperty("type", req.i("type"));
            for (String field : FIELDS) {
                row.addProperty(field, req.str(field));
            }
            row.addProperty("image", "");
            row.addProperty("logo", "");
            row.addProperty("status", 1);
            row.addProperty("created_by", req.str("created_by"));
            // insert gives the row its id, which the log links and the reply read next.
            b.db.insert("customers", row);
            b.log(req, 12, "Customer " + Json.str(row, "name") + " added", logData(row), links(row));
            JsonObject reply = Json.ok("Customer added successfully");
            reply.addProperty("customer_id", Json.i(row, "id"));
            return reply;
        });
        b.on("delete_customer_status", req -> {
            editor(req);
            // The row stays in the store, and its invoices still exist; only customer() and the
            // list stop showing it.
            customer(req, req.i("customer_id")).addProperty("status", 0);
            return Json.ok("Customer deleted successfully");
        });
        // The request's file field is customer_image, but it is stored in the image column.
        b.on("upload_customer_image", req -> upload(b, req, "customer_image", "image"));
        b.on("upload_customer_logo", req -> upload(b, req, "logo", "logo"));
        b.on("get_customer_addresses", req -> {
            int id = Json.i(customer(req, req.i("customer_id")), "id");
            return Json.ok("Customer addresses",
                    Json.array(b.db.where("customer_addresses", r -> Json.i(r, "customer_id") == id)));
        });
        b.on("save_customer_address", req -> {
            editor(req);
            boolean update = req.has("address_id") && req.i("address_id") > 0;
            // An add always needs a non-blank address; an edit needs one only if it sends the
            // address key, so an edit without it passes and one sending spaces is refused.
            if ((!update || req.has("address")) && req.str("address").trim().isEmpty()) {
                throw new Backend.Refused("Address is required");
            }
            if (update) {
                // Edits find the address by its own id and don't check the customer's status or
                // the type.
                JsonObject row = req.mine("customer_addresses", req.i("address_id"));
                Json.merge(row, req.body, "token", "address_id", "id", "user_id", "customer_id", "created_at");
                row.addProperty("type", Json.i(row, "type"));
                return Json.ok("Address saved successfully");
            }
            // The customer is checked before the type, so a bad customer_id answers Customer not
            // found even when the type is also wrong.
            int customer = Json.i(customer(req, req.i("customer_id")), "id");
            if (req.i("type") != 1 && req.i("type") != 2) {
                throw new Backend.Refused("Address type must be billing or shipping");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", req.owner());
            row.addProperty("customer_id", customer);
            for (String field : ADDRESS_FIELDS) {
                row.addProperty(field, req.str(field));
            }
            row.addProperty("type", req.i("type"));
            b.db.insert("customer_addresses", row);
            return Json.ok("Address saved successfully");
        });
        b.on("get_customer_contacts", req -> {
            int id = Json.i(customer(req, req.i("customer_id")), "id");
            return Json.ok("Customer contacts",
                    Json.array(b.db.where("customer_contacts", r -> Json.i(r, "customer_id") == id)));
        });
        b.on("save_customer_contact", req -> {
            editor(req);
            if (req.has("contact_id") && req.i("contact_id") > 0) {
                JsonObject row = req.mine("customer_contacts", req.i("contact_id"));
                Json.merge(row, req.body, "token", "contact_id", "id", "user_id", "customer_id", "created_at");
                // Any value other than 1, such as 2 or a blank, is stored as 0.
                row.addProperty("enable_cc", Json.i(row, "enable_cc") == 1 ? 1 : 0);
                return Json.ok("Contact saved successfully");
            }
            // Here the customer is checked before name and mobile, the other way round from the
            // address check.
            int customer = Json.i(customer(req, req.i("customer_id")), "id");
            if (req.str("name").trim().isEmpty() || req.str("mobile").trim().isEmpty()) {
                throw new Backend.Refused("Contact name and mobile number are required");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user_id", req.owner());
            row.addProperty("customer_id", customer);
            for (String field : CONTACT_FIELDS) {
                row.addProperty(field, req.str(field));
            }
            row.addProperty("enable_cc", req.i("enable_cc") == 1 ? 1 : 0);
            b.db.insert("customer_contacts", row);
            return Json.ok("Contact saved successfully");
        });
        b.on("get_customer_invoice", req -> {
            JsonObject customer = customer(req, req.i("customer_id"));
            List<JsonObject> open = new ArrayList<>();
            for (JsonObject invoice : invoices(b, Json.i(customer, "id"))) {
                double paid = InvoiceApi.paid(b, Json.i(invoice, "id"));
                // Only invoices with something left to pay are listed: total 500 with 500 paid is
                // left out, and so is 600 paid, since the result is negative.
                if (Json.d(invoice, "total") - paid > 0) {
                    open.add(asInvoice(invoice, customer, paid));
                }
            }
            Collections.reverse(open);
            return Json.ok("Open invoices", Json.array(req.page(open)));
        });
    }

    /**
     * Refuses a change by a user whose role can only view customers (customer_access below 2).
     */
    private static void editor(Req req) {
        JsonObject role = req.backend.db.get("roles", Json.i(req.user(), "role_id"));
        // Only exactly 2 passes, so a role with customer_access 3 is refused too, as is a user
        // whose role_id has no row.
        if (role == null || Json.i(role, "customer_access") != 2) {
            throw new Backend.Refused("You have not access!");
        }
    }

    /**
     * One of the owner's customers that is not deleted, or status:false.
     */
    private static JsonObject customer(Req req, int id) {
        JsonObject row = req.mine("customers", id);
        if (Json.i(row, "status") == 0) {
            throw new Backend.Refused("Customer not found");
        }
        return row;
    }

    private static JsonObject upload(Backend b, Req req, String field, String column) throws Exception {
        editor(req);
        JsonObject row = customer(req, req.i("customer_id"));
        Req.Upload file = req.file(field);
        // A file part sent with no bytes is refused the same as no file at all.
        if (file == null || file.bytes.length == 0) {
            throw new Backend.Refused("Please select an image");
        }
        // The column holds only the stored name (a nanoTime prefix plus the cleaned file name)
        // within the customers folder that imgbaseurl points to.
        row.addProperty(column, b.store(file, "customers"));
        return Json.ok(column.equals("logo") ? "Logo uploaded successfully" : "Image uploaded successfully");
    }

    /**
     * The customer's invoices that count for dues: not proforma, not deleted (status 0).
     */
    private static List<JsonObject> invoices(Backend b, int customer) {
        return b.db.where("invoices", r -> Json.i(r, "customer_id") == customer && Json.i(r, "is_proforma") != 1
                && !(r.has("status") && Json.i(r, "status") == 0));
    }

    /**
     * A copy of the customer with due_total, and the part of it of invoices dated this month
     * (due_this_month) and before it (due_previous_month).
     */
    static JsonObject withDues(Backend b, JsonObject customer) {
        // The first seven characters give a year-month key, so comparing strings orders months
        // correctly.
        String month = Json.today().substring(0, 7);
        double total = 0, thisMonth = 0, before = 0;
        for (JsonObject invoice : invoices(b, Json.i(customer, "id"))) {
            // An overpaid invoice gives a negative due, which lowers the totals.
            double due = Json.d(invoice, "total") - InvoiceApi.paid(b, Json.i(invoice, "id"));
            String invoiceMonth = Json.str(invoice, "invoice_date");
            // A date shorter than seven characters becomes "", which sorts before any month, so
            // its due goes into due_previous_month; invoices dated after this month count only in
            // due_total.
            invoiceMonth = invoiceMonth.length() >= 7 ? invoiceMonth.substring(0, 7) : "";
            total += due;
            if (invoiceMonth.equals(month)) {
                thisMonth += due;
            } else if (invoiceMonth.compareTo(month) < 0) {
                before += due;
            }
        }
        JsonObject row = customer.deepCopy();
        row.addProperty("type", Json.i(customer, "type"));
        row.addProperty("due_total", Json.money(total));
        row.addProperty("due_this_month", Json.money(thisMonth));
        row.addProperty("due_previous_month", Json.money(before));
        return row;
    }

    /**
     * An invoice as the app's Invoice model reads it: whole numbers as ints, amounts as money,
     * paid_amount and the customer's name, mobile and email joined in.
     */
    private static JsonObject asInvoice(JsonObject invoice, JsonObject customer, double paid) {
        JsonObject row = invoice.deepCopy();
        for (String key : new String[]{"id", "customer_id", "series_id", "order_id", "is_proforma", "status"}) {
            row.addProperty(key, Json.i(invoice, key));
        }
        row.addProperty("total", Json.money(Json.d(invoice, "total")));
        row.addProperty("paid_amount", Json.money(paid));
        // These overwrite any invoice fields of the same names.
        row.addProperty("name", Json.str(customer, "name"));
        row.addProperty("mobile", Json.str(customer, "mobile"));
        row.addProperty("email", Json.str(customer, "email"));
        return row;
    }

    private static JsonObject logData(JsonObject customer) {
        JsonObject data = new JsonObject();
        for (String field : FIELDS) {
            data.addProperty(field, Json.str(customer, field));
        }
        return data;
    }

    /**
     * Backend.log copies these keys into the log row, so the entry keeps the customer's name and
     * mobile as they were at the time.
     */
    private static JsonObject links(JsonObject customer) {
        JsonObject links = new JsonObject();
        links.addProperty("customer_id", Json.i(customer, "id"));
        links.addProperty("customer_name", Json.str(customer, "name"));
        links.addProperty("customer_mobile", Json.str(customer, "mobile"));
        return links;
    }
}
