/*
 * Part of the backend stand-in (see Backend): the endpoints of owner home, profile, settings and history (issue 4).
 * The dashboard's totals are summed from the owner's stored invoices, payments, expenses and
 * warehouses; the profile is updated with only the keys sent; the history is the owner's logs
 * table, where comments are written here and system entries by the other areas (Backend.log).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ProfileApi {
    /**
     * The profile fields that save_user_detail may change; mobile is never changed there.
     */
    static final String[] TEXT_FIELDS = {"name", "company_name", "email", "address", "city", "state", "pin_code",
            "aadhar_no", "pan_no", "inv_prefix"};
    static final String[] INT_FIELDS = {"show_qty", "show_rate", "inv_from"};

    static void register(Backend b) {
        b.on("get_dashboard_data", req -> dashboard(b, req));

        b.on("save_user_detail", req -> {
            JsonObject user = req.user();
            if (req.has("name") && req.str("name").trim().isEmpty()) {
                throw new Backend.Refused("Name required");
            }
            if (req.has("inv_from") && !req.str("inv_from").trim().matches("\\d+")) {
                throw new Backend.Refused("Invoice number from must be a number");
            }
            for (String key : TEXT_FIELDS) {
                if (req.has(key)) {
                    user.addProperty(key, req.str(key));
                }
            }
            for (String key : INT_FIELDS) {
                if (req.has(key)) {
                    user.addProperty(key, req.i(key));
                }
            }
            JsonObject data = new JsonObject();
            for (String key : new String[]{"name", "inv_prefix", "address"}) {
                data.addProperty(key, Json.str(user, key));
            }
            b.log(req, 19, "Profile updated", data, null);
            return Json.ok("Profile updated successfully");
        });

        upload(b, "upload_user_image", "user_image", "image", "Profile picture uploaded");
        upload(b, "upload_user_logo", "user_logo", "logo", "Company logo uploaded");
        upload(b, "upload_user_sign", "user_sign", "sign", "Signature uploaded");

        b.on("get_logs", req -> {
            int owner = req.owner();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : b.db.rows("logs")) {
                if (Json.i(row, "user_id") == owner
                        && (!req.has("customer_id") || Json.i(row, "customer_id") == req.i("customer_id"))
                        && (!req.has("invoice_id") || Json.i(row, "invoice_id") == req.i("invoice_id"))) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparingInt((JsonObject row) -> Json.i(row, "id")).reversed());
            JsonArray data = new JsonArray();
            for (JsonObject row : req.page(rows)) {
                JsonObject log = shown(b, row);
                JsonObject ref = Json.i(row, "ref_log_id") > 0 ? b.db.get("logs", Json.i(row, "ref_log_id")) : null;
                if (ref != null && Json.i(ref, "user_id") == owner) {
                    log.add("ref_log_data", shown(b, ref));
                }
                data.add(log);
            }
            return Json.ok("Logs", data);
        });

        b.on("save_log", req -> {
            JsonObject user = req.user();
            int owner = req.owner();
            JsonObject role = b.db.get("roles", Json.i(user, "role_id"));
            if (role == null || Json.i(role, "log_access") != 2) {
                throw new Backend.Refused("You have not access!");
            }
            if (req.str("comment").trim().isEmpty()) {
                throw new Backend.Refused("Comment required");
            }
            if (req.i("log_id") > 0) {
                JsonObject log = ownComment(req, req.i("log_id"));
                log.addProperty("comment", req.str("comment"));
                return Json.ok("Comment updated");
            }
            JsonObject log = new JsonObject();
            log.addProperty("user_id", owner);
            log.addProperty("log_type_id", 1);
            log.addProperty("comment", req.str("comment"));
            log.addProperty("message", "");
            log.addProperty("data", "");
            if (req.i("ref_log_id") > 0) {
                JsonObject ref = b.db.get("logs", req.i("ref_log_id"));
                if (ref == null || Json.i(ref, "user_id") != owner) {
                    throw new Backend.Refused("Log not found");
                }
                log.addProperty("ref_log_id", req.i("ref_log_id"));
            }
            for (String link : new String[]{"customer_id", "invoice_id"}) {
                if (req.i(link) > 0) {
                    log.addProperty(link, req.i(link));
                }
            }
            log.addProperty("created_by", Json.str(user, "name"));
            log.addProperty("created_by_id", Json.i(user, "id"));
            log.addProperty("status", 1);
            b.db.insert("logs", log);
            return Json.ok("Comment added");
        });

        b.on("delete_log", req -> {
            JsonObject log = ownComment(req, req.i("log_id"));
            b.db.delete("logs", row -> row == log);
            return Json.ok("Comment deleted");
        });
    }

    /**
     * An upload of the user's own picture, logo or signature: the file is kept under files/users,
     * which get_user_details sends as imgbaseurl, and its stored name goes into the user's field.
     */
    private static void upload(Backend b, String endpoint, String part, String field, String message) {
        b.on(endpoint, req -> {
            JsonObject user = req.user();
            Req.Upload file = req.file(part);
            if (file == null || file.bytes.length == 0) {
                throw new Backend.Refused("Please select a picture");
            }
            user.addProperty(field, b.store(file, "users"));
            return Json.ok(message);
        });
    }

    /**
     * A comment of the owner's history that this user wrote, or status:false.
     */
    private static JsonObject ownComment(Req req, int id) {
        JsonObject log = req.backend.db.get("logs", id);
        if (log == null || Json.i(log, "user_id") != req.owner() || Json.i(log, "log_type_id") != 1) {
            throw new Backend.Refused("Log not found");
        }
        if (Json.i(log, "created_by_id") != Json.i(req.user(), "id")) {
            throw new Backend.Refused("You can change only your own comments");
        }
        return log;
    }

    /**
     * A log row as get_logs sends it: every LogData key present, data as JSON text, and the
     * customer's name and mobile and the invoice's number joined in (the row's own, for a customer
     * or invoice since deleted).
     */
    private static JsonObject shown(Backend b, JsonObject row) {
        JsonObject log = row.deepCopy();
        for (String key : new String[]{"ref_log_id", "warehouse_id", "customer_id", "invoice_id", "payment_id"}) {
            log.addProperty(key, Json.i(row, key));
        }
        for (String key : new String[]{"message", "description", "comment", "created_by", "data"}) {
            log.addProperty(key, Json.str(row, key));
        }
        JsonObject invoice = b.db.get("invoices", Json.i(row, "invoice_id"));
        int customerId = Json.i(row, "customer_id") > 0 ? Json.i(row, "customer_id") : Json.i(invoice, "customer_id");
        JsonObject customer = b.db.get("customers", customerId);
        log.addProperty("customer_name", customer == null ? Json.str(row, "customer_name") : Json.str(customer, "name"));
        log.addProperty("customer_mobile", customer == null ? Json.str(row, "customer_mobile") : Json.str(customer, "mobile"));
        log.addProperty("invoice_no", invoice == null ? Json.str(row, "invoice_no") : Json.str(invoice, "invoice_no"));
        log.remove("ref_log_data");
        return log;
    }

    /**
     * get_dashboard_data: invoice totals (proforma ones left out) by invoice_date and expense
     * totals by expense_date for today, this month and this year, and the owner's overall totals.
     */
    private static JsonObject dashboard(Backend b, Req req) {
        int owner = req.owner();
        String today = Json.today();
        String month = today.substring(0, 7);
        String year = today.substring(0, 4);

        double[] invoiced = new double[4];
        int invoiceCount = 0;
        for (JsonObject invoice : kept(b, "invoices", owner)) {
            if (Json.i(invoice, "is_proforma") == 1) {
                continue;
            }
            invoiceCount++;
            add(invoiced, Json.str(invoice, "invoice_date"), Json.d(invoice, "total"), today, month, year);
        }
        double[] spent = new double[4];
        for (JsonObject expense : kept(b, "expenses", owner)) {
            add(spent, Json.str(expense, "expense_date"), Json.d(expense, "amount"), today, month, year);
        }
        double paid = 0;
        for (JsonObject payment : kept(b, "expense_payments", owner)) {
            paid += Json.d(payment, "amount_paid");
        }
        double received = 0;
        double receivedThisMonth = 0;
        for (JsonObject payment : kept(b, "payments", owner)) {
            if (Json.i(payment, "status") == 1) {
                received += Json.d(payment, "amount_received");
                if (Json.str(payment, "payment_date").startsWith(month)) {
                    receivedThisMonth += Json.d(payment, "amount_received");
                }
            }
        }
        double space = 0;
        List<JsonObject> warehouses = kept(b, "warehouses", owner);
        for (JsonObject warehouse : warehouses) {
            space += Json.d(warehouse, "total_storage");
        }
        double booked = 0;
        for (JsonObject invoice : kept(b, "invoices", owner)) {
            if (Json.i(invoice, "is_proforma") != 1 && Json.str(invoice, "from_date").compareTo(today) <= 0
                    && !Json.str(invoice, "to_date").isEmpty() && Json.str(invoice, "to_date").compareTo(today) >= 0) {
                for (JsonObject line : b.db.where("invoice_services",
                        r -> Json.i(r, "invoice_id") == Json.i(invoice, "id") && Json.i(r, "service_type") == 1)) {
                    booked += Json.d(line, "quantity");
                }
            }
        }

        JsonObject reply = Json.ok("Dashboard");
        reply.addProperty("total_expenses", Json.money(spent[0]));
        reply.addProperty("total_expenses_paid", Json.money(paid));
        reply.addProperty("total_invoice_amount", Json.money(invoiced[0]));
        reply.addProperty("total_payment", Json.money(received));
        reply.addProperty("total_payment_this_month", Json.money(receivedThisMonth));
        reply.addProperty("current_year_invoice_amount", Json.money(invoiced[3]));
        reply.addProperty("current_month_invoice_amount", Json.money(invoiced[2]));
        reply.addProperty("today_invoice_amount", Json.money(invoiced[1]));
        reply.addProperty("current_year_expense_amount", Json.money(spent[3]));
        reply.addProperty("current_month_expense_amount", Json.money(spent[2]));
        reply.addProperty("today_expense_amount", Json.money(spent[1]));
        reply.addProperty("total_invoice_count", invoiceCount);
        reply.addProperty("total_warehouse_count", warehouses.size());
        reply.addProperty("total_customer_count", kept(b, "customers", owner).size());
        reply.addProperty("total_space", Json.money(space));
        reply.addProperty("current_booked_space", Json.money(booked));
        return reply;
    }

    /**
     * The owner's rows of a table; of customers only the active ones (status 1, deleted 0).
     */
    private static List<JsonObject> kept(Backend b, String table, int owner) {
        return b.db.where(table, r -> Json.i(r, "user_id") == owner
                && !(table.equals("customers") && Json.i(r, "status") == 0));
    }

    /**
     * Adds an amount to the overall total [0] and to today [1], this month [2] and this year [3]
     * when its yyyy-MM-dd date falls in them.
     */
    private static void add(double[] totals, String date, double amount, String today, String month, String year) {
        totals[0] += amount;
        if (date.equals(today)) {
            totals[1] += amount;
        }
        if (date.startsWith(month)) {
            totals[2] += amount;
        }
        if (date.startsWith(year)) {
            totals[3] += amount;
        }
    }
}
