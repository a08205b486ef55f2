/*
 * Part of the backend stand-in (see Backend): the endpoints of expenses, vendors, service types, bank accounts, GST and reminders (issue 9).
 * Expenses carry their vendor and the sum of their payments; bank accounts and GST registrations
 * keep one default (status 2) per owner; "ifsc/<code>" answers the IFSC lookup for the codes it knows;
 * the banks of the app's banknames.json get a placeholder logo (bank_logo.png).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ExpenseApi {
    static final String OVERPAID = "Paid amount should not more than expense amount.";

    /**
     * The branches the IFSC lookup knows, with the keys such a lookup answers.
     */
    static final String[][] BRANCHES = {
            {"SBIN0000300", "State Bank of India", "MUMBAI MAIN BRANCH", "MUMBAI SAMACHAR MARG, FORT, MUMBAI 400001",
                    "MUMBAI", "MUMBAI", "MAHARASHTRA", "400002002"},
            {"HDFC0000001", "HDFC Bank", "SANDOZ HOUSE", "SANDOZ HOUSE, DR ANNIE BESANT ROAD, WORLI, MUMBAI 400018",
                    "MUMBAI", "MUMBAI", "MAHARASHTRA", "400240002"},
            {"ICIC0000011", "ICICI Bank", "PUNE CAMP", "ICICI BANK LTD, SHOP NO 1, MOLEDINA ROAD, CAMP, PUNE 411001",
                    "PUNE", "PUNE", "MAHARASHTRA", "411229002"},
    };

    static void register(Backend b) {
        vendors(b);
        expenses(b);
        payments(b);
        orderTypes(b);
        banks(b);
        gst(b);
        reminders(b);
        b.on("ifsc", req -> {
            String code = req.path.substring(req.path.lastIndexOf('/') + 1).toUpperCase(Locale.ROOT);
            for (String[] branch : BRANCHES) {
                if (branch[0].equals(code)) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("IFSC", branch[0]);
                    reply.addProperty("BANKCODE", branch[0].substring(0, 4));
                    reply.addProperty("BANK", branch[1]);
                    reply.addProperty("BRANCH", branch[2]);
                    reply.addProperty("ADDRESS", branch[3]);
                    reply.addProperty("CITY", branch[4]);
                    reply.addProperty("DISTRICT", branch[5]);
                    reply.addProperty("STATE", branch[6]);
                    reply.addProperty("MICR", branch[7]);
                    // The four transfer flags are fixed to true for every branch in this stub,
                    // whereas the public IFSC lookup reports for each branch whether it supports
                    // NEFT, RTGS, IMPS and UPI.
                    reply.addProperty("NEFT", true);
                    reply.addProperty("RTGS", true);
                    reply.addProperty("IMPS", true);
                    reply.addProperty("UPI", true);
                    return reply;
                }
            }
            // Only the three codes in BRANCHES resolve in this stub, whereas the public IFSC
            // lookup knows every registered branch; here any other well-formed, real code still
            // gets the quoted Not Found string.
            return "\"Not Found\"".getBytes(StandardCharsets.UTF_8);
        });
    }

    // ---------------------------------------------------------------- vendors

    static void vendors(Backend b) {
        b.on("get_vendor_list", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject vendor : req.mine("vendors")) {
                if (Json.i(vendor, "status") != 0 && req.matches(vendor, "name", "mobile", "email")) {
                    rows.add(vendor);
                }
            }
            return Json.ok("Vendor list", Json.array(req.page(rows)));
        });
        b.on("save_vendor", req -> {
            String name = req.str("name").trim();
            String mobile = req.str("mobile").trim();
            if (name.isEmpty()) {
                throw new Backend.Refused("Vendor name required");
            }
            if (!mobile.isEmpty() && !mobile.matches("\\d{10}")) {
                throw new Backend.Refused("Enter a valid 10 digit mobile number");
            }
            int id = req.i("vendor_id");
            JsonObject vendor = id > 0 ? req.mine("vendors", id) : new JsonObject();
            for (JsonObject other : req.mine("vendors")) {
                if (other != vendor && !mobile.isEmpty() && mobile.equals(Json.str(other, "mobile"))) {
                    throw new Backend.Refused("A vendor with this mobile number already exists");
                }
            }
            for (String key : new String[]{"name", "mobile", "email", "address"}) {
                if (req.has(key) || id <= 0) {
                    vendor.addProperty(key, req.str(key).trim());
                }
            }
            if (id <= 0) {
                vendor.addProperty("user_id", req.owner());
                vendor.addProperty("status", 1);
                b.db.insert("vendors", vendor);
            }
            JsonObject reply = Json.ok(id > 0 ? "Vendor updated successfully" : "Vendor added successfully");
            reply.addProperty("vendor_id", Json.i(vendor, "id"));
            return reply;
        });
    }

    static JsonObject vendorOf(Req req, int id) {
        JsonObject vendor = req.backend.db.get("vendors", id);
        if (vendor == null || Json.i(vendor, "user_id") != req.owner() || Json.i(vendor, "status") == 0) {
            throw new Backend.Refused("Select a vendor");
        }
        return vendor;
    }

    // ---------------------------------------------------------------- expenses

    /**
     * Sum of the payments of an expense.
     */
    static double paid(Backend b, int expenseId, int except) {
        double sum = 0;
        for (JsonObject payment : b.db.rows("expense_payments")) {
            if (Json.i(payment, "expense_id") == expenseId && Json.i(payment, "id") != except
                    && Json.i(payment, "status") != 0) {
                sum += Json.d(payment, "amount_paid");
            }
        }
        return sum;
    }

    /**
     * An expense as the app reads it: with paid_amount, paid and its vendor's name, mobile and e-mail.
     */
    static JsonObject expenseView(Backend b, JsonObject expense) {
        JsonObject view = expense.deepCopy();
        double paid = paid(b, Json.i(expense, "id"), 0);
        view.addProperty("paid_amount", Json.money(paid));
        view.addProperty("paid", Json.d(expense, "amount") - paid < 1 ? 1 : 0);
        JsonObject vendor = b.db.get("vendors", Json.i(expense, "vendor_id"));
        for (String key : new String[]{"name", "mobile", "email"}) {
            view.addProperty(key, Json.str(vendor, key));
        }
        return view;
    }

    static String expenseFiles(Backend b) {
        return b.files("expenses").replaceAll("/$", "");
    }

    static void expenses(Backend b) {
        b.on("get_expenses", req -> {
            int type = req.i("type");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject expense : req.mine("expenses")) {
                JsonObject view = expenseView(b, expense);
                boolean paid = Json.i(view, "paid") == 1;
                if ((type == 2 && !paid) || (type == 3 && paid)) {
                    continue;
                }
                if (req.matches(view, "subject", "note", "invoice_ref", "name", "mobile", "email")) {
                    rows.add(view);
                }
            }
            rows.sort(Comparator.comparing((JsonObject e) -> Json.str(e, "expense_date"))
                    .thenComparing(e -> Json.i(e, "id")).reversed());
            JsonObject reply = Json.ok("Expense list", Json.array(req.page(rows)));
            reply.addProperty("imgbaseurl", expenseFiles(b));
            return reply;
        });
        b.on("get_expense_details", req -> {
            JsonObject reply = Json.ok("Expense details", expenseView(b, req.mine("expenses", req.i("expense_id"))));
            reply.addProperty("imgbaseurl", expenseFiles(b));
            return reply;
        });
        b.on("save_expense", req -> {
            int id = req.i("expense_id");
            JsonObject expense = id > 0 ? req.mine("expenses", id) : new JsonObject();
            if (id <= 0 || req.has("vendor_id")) {
                vendorOf(req, req.i("vendor_id"));
            }
            if ((id <= 0 || req.has("amount")) && req.d("amount") <= 0) {
                throw new Backend.Refused("Amount required!");
            }
            if ((id <= 0 || req.has("expense_date")) && !isDate(req.str("expense_date"))) {
                throw new Backend.Refused("Expense date required!");
            }
            List<JsonObject> items = new ArrayList<>();
            double paid = id > 0 ? paid(b, id, 0) : 0;
            if (id <= 0 && req.body.has("items") && req.body.get("items").isJsonArray()) {
                for (int i = 0; i < req.body.getAsJsonArray("items").size(); i++) {
                    JsonObject item = req.body.getAsJsonArray("items").get(i).getAsJsonObject();
                    checkPayment(item);
                    paid += Json.d(item, "amount_paid");
                    items.add(item);
                }
            }
            if (req.has("amount") && paid > req.d("amount")) {
                throw new Backend.Refused(OVERPAID);
            }
            if (req.has("vendor_id") || id <= 0) {
                expense.addProperty("vendor_id", req.i("vendor_id"));
            }
            for (String key : new String[]{"amount", "expense_date", "invoice_ref", "subject", "note"}) {
                if (req.has(key) || id <= 0) {
                    expense.addProperty(key, req.str(key).trim());
                }
            }
            if (id <= 0) {
                expense.addProperty("user_id", req.owner());
                expense.addProperty("doc", "");
                expense.addProperty("status", 1);
                b.db.insert("expenses", expense);
                for (JsonObject item : items) {
                    newPayment(req, expense, item);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("subject", Json.str(expense, "subject"));
            data.addProperty("amount", Json.str(expense, "amount"));
            b.log(req, id > 0 ? 9 : 8, id > 0 ? "Expense updated" : "Expense added", data, links(expense));
            JsonObject reply = Json.ok(id > 0 ? "Expense updated successfully" : "Expense added successfully");
            reply.addProperty("expense_id", Json.i(expense, "id"));
            return reply;
        });
        b.on("upload_expense_doc", req -> {
            JsonObject expense = req.mine("expenses", req.i("expense_id"));
            Req.Upload doc = req.file("doc");
            if (doc == null) {
                throw new Backend.Refused("Select a document");
            }
            expense.addProperty("doc", b.store(doc, "expenses"));
            return Json.ok("Document uploaded successfully");
        });
    }

    static JsonObject links(JsonObject expense) {
        JsonObject links = new JsonObject();
        links.addProperty("expense_id", Json.i(expense, "id"));
        return links;
    }

    static void checkPayment(JsonObject payment) {
        if (Json.d(payment, "amount_paid") <= 0) {
            throw new Backend.Refused("Amount required");
        }
        if (Json.i(payment, "payment_mode") < 1 || Json.i(payment, "payment_mode") > 6) {
            throw new Backend.Refused("Payment mode required");
        }
        if (!isDate(Json.str(payment, "payment_date"))) {
            throw new Backend.Refused("Date required!");
        }
    }

    static JsonObject newPayment(Req req, JsonObject expense, JsonObject sent) {
        JsonObject payment = new JsonObject();
        payment.addProperty("user_id", req.owner());
        payment.addProperty("expense_id", Json.i(expense, "id"));
        payment.addProperty("vendor_id", Json.i(expense, "vendor_id"));
        for (String key : new String[]{"payment_mode", "amount_paid", "payment_date", "ref_no", "note"}) {
            payment.addProperty(key, Json.str(sent, key));
        }
        payment.addProperty("doc", "");
        payment.addProperty("status", 1);
        payment.addProperty("added_by", Json.i(req.user(), "id"));
        return req.backend.db.insert("expense_payments", payment);
    }

    // ---------------------------------------------------------------- expense payments

    static void payments(Backend b) {
        b.on("get_expense_payment_list", req -> {
            int expenseId = Json.i(req.mine("expenses", req.i("expense_id")), "id");
            List<JsonObject> rows = b.db.where("expense_payments",
                    p -> Json.i(p, "expense_id") == expenseId && Json.i(p, "status") != 0);
            rows.sort(Comparator.comparing((JsonObject p) -> Json.str(p, "payment_date")).thenComparing(p -> Json.i(p, "id")));
            return Json.ok("Payment list", Json.array(req.page(rows)));
        });
        b.on("get_expense_payment_details", req -> {
            JsonObject reply = Json.ok("Payment details", req.mine("expense_payments", req.i("expense_payment_id")).deepCopy());
            reply.addProperty("imgbaseurl", expenseFiles(b));
            return reply;
        });
        b.on("save_expense_payment", req -> {
            int id = req.i("expense_payment_id");
            JsonObject payment = id > 0 ? req.mine("expense_payments", id) : null;
            JsonObject expense = req.mine("expenses", payment != null ? Json.i(payment, "expense_id") : req.i("expense_id"));
            checkPayment(req.body);
            if (paid(b, Json.i(expense, "id"), id) + req.d("amount_paid") > Json.d(expense, "amount")) {
                throw new Backend.Refused(OVERPAID);
            }
            if (payment == null) {
                payment = newPayment(req, expense, req.body);
            } else {
                for (String key : new String[]{"payment_mode", "amount_paid", "payment_date", "ref_no", "note"}) {
                    if (req.has(key)) {
                        payment.addProperty(key, req.str(key));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("amount_paid", Json.str(payment, "amount_paid"));
            data.addProperty("subject", Json.str(expense, "subject"));
            b.log(req, id > 0 ? 11 : 10, id > 0 ? "Expense payment updated" : "Expense payment added", data, links(expense));
            JsonObject reply = Json.ok(id > 0 ? "Payment updated successfully" : "Payment added successfully");
            reply.addProperty("expense_payment_id", Json.i(payment, "id"));
            return reply;
        });
        b.on("upload_expense_payment_doc", req -> {
            JsonObject payment = req.mine("expense_payments", req.i("expense_payment_id"));
            Req.Upload doc = req.file("doc");
            if (doc == null) {
                throw new Backend.Refused("Select a document");
            }
            payment.addProperty("doc", b.store(doc, "expenses"));
            return Json.ok("Document uploaded successfully");
        });
    }

    // ---------------------------------------------------------------- service (order) types

    /**
     * Whether a row's value of key is in the sent list (one value or "1,2,3"); true when nothing
     * was sent.
     */
    static boolean in(Req req, JsonObject row, String key) {
        if (!req.has(key)) {
            return true;
        }
        for (String value : req.str(key).split(",")) {
            try {
                if ((int) Double.parseDouble(value.trim()) == Json.i(row, key)) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // not a number: matches nothing
            }
        }
        return false;
    }

    static void orderTypes(Backend b) {
        b.on("get_order_types", req -> {
            int owner = req.owner();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject type : b.db.rows("order_types")) {
                int user = Json.i(type, "user_id");
                if ((user == owner || user == 0) && in(req, type, "category") && in(req, type, "auto_menual")
                        && in(req, type, "status")) {
                    rows.add(type);
                }
            }
            JsonObject reply = Json.ok("Service types", Json.array(rows));
            reply.addProperty("imgbaseurl", b.files("service_icons"));
            return reply;
        });
        b.on("save_order_type", req -> {
            int id = req.i("order_type_id");
            JsonObject type = id > 0 ? req.mine("order_types", id) : new JsonObject();
            if (req.str("type_name").trim().isEmpty()) {
                throw new Backend.Refused("Service Type Name required");
            }
            if (req.str("hsn_code").trim().isEmpty()) {
                throw new Backend.Refused("HSN code required");
            }
            if (id <= 0 && req.i("category") != 2 && req.i("category") != 3) {
                throw new Backend.Refused("Select MHE or other service");
            }
            if (req.has("tax") && (req.i("tax") < 1 || req.i("tax") > 6)) {
                throw new Backend.Refused("Select a tax type");
            }
            for (String key : new String[]{"type_name", "unit", "hsn_code", "tax"}) {
                if (req.has(key) || id <= 0) {
                    type.addProperty(key, req.str(key).trim());
                }
            }
            if (id <= 0) {
                type.addProperty("user_id", req.owner());
                type.addProperty("category", req.i("category"));
                type.addProperty("auto_menual", 3);
                type.addProperty("status", 1);
                type.addProperty("icon", "");
                type.addProperty("color", "");
                b.db.insert("order_types", type);
            }
            JsonObject reply = Json.ok(id > 0 ? "Service type updated successfully" : "Service type added successfully");
            reply.addProperty("order_type_id", Json.i(type, "id"));
            return reply;
        });
        b.on("save_service_icon", req -> {
            JsonObject type = req.mine("order_types", req.i("order_type_id"));
            Req.Upload icon = req.file("order_type_icon");
            if (icon == null) {
                throw new Backend.Refused("Select an icon");
            }
            type.addProperty("icon", b.store(icon, "service_icons"));
            return Json.ok("Icon uploaded successfully");
        });
    }

    // ---------------------------------------------------------------- bank accounts

    /**
     * Makes row the owner's only default (status 2) of a table.
     */
    static void makeDefault(Req req, String table, JsonObject row) {
        for (JsonObject other : req.mine(table)) {
            other.addProperty("status", other == row ? 2 : 1);
        }
    }

    static void banks(Backend b) {
        b.on("get_banks_list", req -> Json.ok("Bank accounts", Json.array(req.mine("banks"))));
        b.on("get_bank_details", req -> Json.ok("Bank account",
                req.mine("banks", req.has("bank_id") ? req.i("bank_id") : req.i("id")).deepCopy()));
        b.on("save_bank_detail", req -> {
            int id = req.i("bank_id");
            JsonObject bank;
            if (id > 0 && req.has("status") && !req.has("account_number")) {
                bank = req.mine("banks", id);
                if (req.i("status") == 2) {
                    makeDefault(req, "banks", bank);
                }
            } else {
                String account = req.str("account_number").trim();
                String ifsc = req.str("ifsc").trim().toUpperCase(Locale.ROOT);
                if (!account.matches("\\d{9,18}")) {
                    throw new Backend.Refused("Account number required");
                }
                if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
                    throw new Backend.Refused("IFSC code required");
                }
                for (String[] field : new String[][]{{"holder_name", "Account holder name required"},
                        {"bank_name", "Bank name required! please check ifsc code"}, {"branch_name", "Branch name required"}}) {
                    if (req.str(field[0]).trim().isEmpty()) {
                        throw new Backend.Refused(field[1]);
                    }
                }
                bank = id > 0 ? req.mine("banks", id) : new JsonObject();
                for (JsonObject other : req.mine("banks")) {
                    if (other != bank && account.equals(Json.str(other, "account_number"))
                            && ifsc.equals(Json.str(other, "ifsc"))) {
                        throw new Backend.Refused("This bank account is already added");
                    }
                }
                bank.addProperty("account_number", account);
                bank.addProperty("ifsc", ifsc);
                for (String key : new String[]{"holder_name", "bank_name", "branch_name", "beneficiary_name"}) {
                    bank.addProperty(key, req.str(key).trim());
                }
                if (id <= 0) {
                    bank.addProperty("user_id", req.owner());
                    bank.addProperty("status", req.mine("banks").isEmpty() ? 2 : 1);
                    bank.addProperty("img_url", "");
                    b.db.insert("banks", bank);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("account_number", Json.str(bank, "account_number"));
            data.addProperty("ifsc", Json.str(bank, "ifsc"));
            data.addProperty("status", Json.str(bank, "status"));
            b.log(req, id > 0 ? 21 : 20, id > 0 ? "Bank account updated" : "Bank account added", data, null);
            JsonObject reply = Json.ok(id > 0 ? "Bank account updated successfully" : "Bank account added successfully");
            reply.addProperty("bank_id", Json.i(bank, "id"));
            return reply;
        });
        // The banks are those of the app's banknames.json; each has the same placeholder logo.
        Set<String> banks = new HashSet<>();
        String logo;
        try (InputStream png = ExpenseApi.class.getResourceAsStream("/server/bank_logo.png")) {
            Json.resource("banknames.json").entrySet().forEach(bank -> banks.add(bank.getValue().getAsString()));
            logo = b.store(new Req.Upload("bank_logo.png", png.readAllBytes()), "banks");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.on("get_bank_name_and_icon", req -> {
            req.user();
            String name = req.str("bank_name").trim();
            if (!banks.contains(name)) {
                throw new Backend.Refused("No icon for " + name);
            }
            JsonObject data = new JsonObject();
            data.addProperty("bank_name", name);
            data.addProperty("large_logo", logo);
            data.addProperty("small_logo", logo);
            JsonObject reply = Json.ok("Bank icon", data);
            reply.addProperty("largeIconBaseUrl", b.fileUrl + "banks");
            reply.addProperty("smallIconBaseUrl", b.fileUrl + "banks");
            return reply;
        });
    }

    // ---------------------------------------------------------------- GST registrations

    static void gst(Backend b) {
        b.on("get_gst_detail_list", req -> Json.ok("GST details", Json.array(req.mine("gst_details"))));
        b.on("get_gst_details", req -> Json.ok("GST details",
                req.mine("gst_details", req.has("gst_detail_id") ? req.i("gst_detail_id") : req.i("id")).deepCopy()));
        b.on("save_gst_detail", req -> {
            int id = req.i("gst_detail_id");
            JsonObject gst;
            if (id > 0 && req.has("status") && !req.has("gst_no")) {
                gst = req.mine("gst_details", id);
                if (req.i("status") == 2) {
                    makeDefault(req, "gst_details", gst);
                }
            } else {
                String number = req.str("gst_no").trim().toUpperCase(Locale.ROOT);
                if (!number.matches("\\d{2}[A-Z]{5}\\d{4}[A-Z][1-9A-Z]Z[0-9A-Z]")) {
                    throw new Backend.Refused("check gst number!");
                }
                if (req.str("state").trim().isEmpty()) {
                    throw new Backend.Refused("State required");
                }
                gst = id > 0 ? req.mine("gst_details", id) : new JsonObject();
                for (JsonObject other : req.mine("gst_details")) {
                    if (other != gst && number.equals(Json.str(other, "gst_no"))) {
                        throw new Backend.Refused("This GST number is already added");
                    }
                }
                gst.addProperty("gst_no", number);
                gst.addProperty("gst_code", number.substring(0, 2));
                gst.addProperty("state", req.str("state").trim());
                gst.addProperty("address", req.str("address").trim());
                if (id <= 0) {
                    gst.addProperty("user_id", req.owner());
                    gst.addProperty("status", req.mine("gst_details").isEmpty() ? 2 : 1);
                    b.db.insert("gst_details", gst);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("gst_no", Json.str(gst, "gst_no"));
            data.addProperty("state", Json.str(gst, "state"));
            data.addProperty("status", Json.str(gst, "status"));
            b.log(req, id > 0 ? 23 : 22, id > 0 ? "GST detail updated" : "GST detail added", data, null);
            JsonObject reply = Json.ok(id > 0 ? "GST detail updated successfully" : "GST detail added successfully");
            reply.addProperty("gst_detail_id", Json.i(gst, "id"));
            return reply;
        });
    }

    // ---------------------------------------------------------------- reminders

    static boolean isDate(String date) {
        return parses(date, "yyyy-MM-dd");
    }

    static boolean parses(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setLenient(false);
        try {
            return text.length() == pattern.length() && format.parse(text) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The owner's reminders with a status in the sent list and, when both are sent, a date from
     * from_date to to_date, by date and time.
     */
    static List<JsonObject> reminders(Req req) {
        String from = req.str("from_date");
        String to = req.str("to_date");
        boolean range = !from.isEmpty() && !to.isEmpty();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject reminder : req.mine("reminders")) {
            String date = Json.str(reminder, "reminder_date");
            if (in(req, reminder, "status") && (!range || (date.compareTo(from) >= 0 && date.compareTo(to) <= 0))) {
                rows.add(reminder);
            }
        }
        rows.sort(Comparator.comparing((JsonObject r) -> Json.str(r, "reminder_date") + " " + Json.str(r, "reminder_time")));
        return rows;
    }

    static void reminders(Backend b) {
        b.on("get_reminder_list", req -> Json.ok("Reminders", Json.array(req.page(reminders(req)))));
        b.on("get_reminder_list_count", req -> {
            Map<String, Integer> counts = new TreeMap<>(Comparator.reverseOrder());
            for (JsonObject reminder : reminders(req)) {
                counts.merge(Json.str(reminder, "reminder_date"), 1, Integer::sum);
            }
            JsonArray data = new JsonArray();
            counts.forEach((date, count) -> {
                JsonObject day = new JsonObject();
                day.addProperty("date", date);
                day.addProperty("count", count);
                data.add(day);
            });
            return Json.ok("Reminder count", data);
        });
        b.on("save_reminder", req -> {
            int id = req.i("reminder_id");
            JsonObject reminder = id > 0 ? req.mine("reminders", id) : new JsonObject();
            int status = req.has("status") ? req.i("status") : 1;
            if (status < 1 || status > 3) {
                throw new Backend.Refused("Invalid status");
            }
            if (id > 0 && !req.has("subject")) {
                reminder.addProperty("status", status);
                return Json.ok(status == 1 ? "Reminder opened" : "Reminder marked as done");
            }
            if (req.str("subject").trim().isEmpty()) {
                throw new Backend.Refused("Subject required!");
            }
            if (!isDate(req.str("reminder_date")) || !parses(req.str("reminder_time"), "HH:mm")) {
                throw new Backend.Refused("Reminder date and time required!");
            }
            if (req.i("invoice_id") > 0) {
                req.mine("invoices", req.i("invoice_id"));
            }
            if (req.i("expense_id") > 0) {
                req.mine("expenses", req.i("expense_id"));
            }
            for (String key : new String[]{"subject", "data", "reminder_date", "reminder_time"}) {
                reminder.addProperty(key, req.str(key).trim());
            }
            reminder.addProperty("status", status);
            for (String key : new String[]{"reminder_type", "invoice_id", "customer_id", "expense_id"}) {
                if (req.has(key) || id <= 0) {
                    reminder.addProperty(key, req.has(key) ? req.i(key) : key.equals("reminder_type") ? 1 : 0);
                }
            }
            if (id <= 0) {
                reminder.addProperty("user_id", req.owner());
                b.db.insert("reminders", reminder);
            }
            JsonObject reply = Json.ok("Reminder saved successfully");
            reply.addProperty("reminder_id", Json.i(reminder, "id"));
            return reply;
        });
        b.on("delete_reminder", req -> {
            JsonObject reminder = req.mine("reminders", req.i("reminder_id"));
            b.db.delete("reminders", row -> row == reminder);
            return Json.ok("Reminder deleted successfully");
        });
    }
}
