/*
 * Part of the backend stand-in (see Backend): OTP login, sign-up and the user's details.
 * A user row keeps what register_user was sent plus id, token, is_active, role_id,
 * parent_user_id (its own id for an owner) and the invoice settings.
 */
package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

public class AuthApi {
    static final String[] ACCESS = {"warehouse_access", "customer_access", "invoice_access", "order_access",
            "service_master_access", "gst_access", "bank_account_access", "expense_access", "vendor_access",
            "reminder_access", "log_access"};
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        b.on("send_otp", req -> {
            JsonObject user = byMobile(b, req.str("mobile"));
            if (user == null) {
                return Json.fail("User not exits");
            }
            JsonObject reply = Json.ok(Json.i(user, "is_active") == 1 ? "OTP sent" : "Your account is not active");
            reply.addProperty("is_active", Json.i(user, "is_active"));
            // The reply keeps the code: the family and group dialogs check what is typed against
            // it, since their add requests carry no code for the server to check.
            reply.addProperty("otp", newOtp(b, req.str("mobile")));
            return reply;
        });
        b.on("send_otp_without_user", req -> {
            if (!req.str("mobile").matches("\\d{10}")) {
                return Json.fail("Incorrect mobile number");
            }
            JsonObject reply = Json.ok("OTP sent");
            reply.addProperty("otp", newOtp(b, req.str("mobile")));
            return reply;
        });
        b.on("verify_otp", req -> {
            JsonObject user = byMobile(b, req.str("mobile"));
            JsonObject otp = lastOtp(b, req.str("mobile"));
            if (user == null || otp == null || !Json.str(otp, "otp").equals(req.str("otp"))) {
                return Json.fail("Invalid OTP");
            }
            if (Json.i(user, "is_active") != 1) {
                return Json.fail("Your account is not active");
            }
            b.db.delete("otps", row -> row == otp);
            return Json.ok("Login successful", details(b, user));
        });
        b.on("register_user", req -> {
            if (req.str("name").trim().isEmpty() || !req.str("mobile").matches("\\d{10}")) {
                return Json.fail("Name and a 10 digit mobile number are required");
            }
            if (byMobile(b, req.str("mobile")) != null) {
                return Json.fail("This mobile number is already registered");
            }
            JsonObject user = new JsonObject();
            Json.merge(user, req.body, "token", "id");
            user.addProperty("user_type", 2);
            user.addProperty("sub_user_type", 1);
            user.addProperty("role_id", 1);
            newUser(b, user);
            // The code goes to the phone (here: the otps table), not into the reply.
            newOtp(b, req.str("mobile"));
            return Json.ok("Registered, OTP sent");
        });
        b.on("get_user_details", req -> {
            JsonObject user = req.user();
            int owner = Json.i(user, "parent_user_id");
            JsonObject reply = Json.ok("User details", details(b, user));
            reply.addProperty("imgbaseurl", b.files("users").replaceAll("/$", ""));
            reply.addProperty("bank_count", b.db.where("banks", r -> Json.i(r, "user_id") == owner).size());
            reply.addProperty("gst_count", b.db.where("gst_details", r -> Json.i(r, "user_id") == owner).size());
            reply.addProperty("customer_count", b.db.where("customers",
                    r -> Json.i(r, "user_id") == owner && Json.i(r, "status") != 0).size());
            reply.addProperty("warehouse_count", b.db.where("warehouses", r -> Json.i(r, "user_id") == owner).size());
            return reply;
        });
        b.on("get_user_bymobile", req -> {
            JsonObject user = byMobile(b, req.str("mobile"));
            if (user == null) {
                return Json.fail("Member not have ownerji account");
            }
            JsonObject reply = Json.ok("Member found", details(b, user));
            reply.addProperty("imgbaseurl", b.files("users").replaceAll("/$", ""));
            return reply;
        });
    }

    /**
     * Stores a new user with the defaults of a new account: active, its own token, an owner's
     * parent_user_id is its own id, invoice settings INV from 1 showing quantity and rate.
     */
    public static JsonObject newUser(Backend b, JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString());
        user.addProperty("is_active", 1);
        for (String key : new String[]{"name", "email", "mobile", "company_name", "address", "city", "state",
                "pin_code", "image", "logo", "sign", "pan_no", "aadhar_no"}) {
            if (!user.has(key) || user.get(key).isJsonNull()) {
                user.addProperty(key, "");
            }
        }
        user.addProperty("inv_prefix", "INV");
        user.addProperty("inv_from", 1);
        user.addProperty("show_qty", 1);
        user.addProperty("show_rate", 1);
        b.db.insert("users", user);
        if (!user.has("parent_user_id")) {
            user.addProperty("parent_user_id", Json.i(user, "id"));
        }
        return user;
    }

    /**
     * The user as verify_otp and get_user_details send it: its fields with the role's name and its
     * 11 access levels.
     */
    static JsonObject details(Backend b, JsonObject user) {
        JsonObject data = user.deepCopy();
        JsonObject role = b.db.get("roles", Json.i(user, "role_id"));
        data.addProperty("role_name", role == null ? "" : Json.str(role, "role_name"));
        for (String access : ACCESS) {
            data.addProperty(access, role == null ? 0 : Json.i(role, access));
        }
        int id = Json.i(user, "id");
        data.addProperty("warehouse_count", b.db.where("warehouses", r -> Json.i(r, "user_id") == id).size());
        return data;
    }

    static JsonObject byMobile(Backend b, String mobile) {
        for (JsonObject user : b.db.rows("users")) {
            if (!mobile.isEmpty() && mobile.equals(Json.str(user, "mobile"))) {
                return user;
            }
        }
        return null;
    }

    private static String newOtp(Backend b, String mobile) {
        String otp = String.format("%06d", RANDOM.nextInt(1_000_000));
        JsonObject row = new JsonObject();
        row.addProperty("mobile", mobile);
        row.addProperty("otp", otp);
        b.db.insert("otps", row);
        return otp;
    }

    private static JsonObject lastOtp(Backend b, String mobile) {
        JsonObject last = null;
        for (JsonObject row : b.db.rows("otps")) {
            if (mobile.equals(Json.str(row, "mobile"))) {
                last = row;
            }
        }
        return last;
    }
}
