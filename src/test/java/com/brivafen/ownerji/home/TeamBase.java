package com.brivafen.ownerji.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.AppTest;
import com.brivafen.ownerji.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.AuthApi;
import server.Json;

/**
 * Set-up of the team, role and family tests: rows the stand-in keeps, the OTP it sent, and the
 * rows a screen's list shows.
 */
public abstract class TeamBase extends AppTest {
    static final String[] ACCESS = {"warehouse_access", "customer_access", "invoice_access", "order_access",
            "service_master_access", "gst_access", "bank_account_access", "expense_access", "vendor_access",
            "reminder_access", "log_access"};

    /**
     * A role of the owner with the 11 access levels in ACCESS order.
     */
    static JsonObject role(JsonObject owner, String name, int... levels) {
        JsonObject role = new JsonObject();
        role.addProperty("user_id", Json.i(owner, "id"));
        role.addProperty("role_name", name);
        for (int i = 0; i < ACCESS.length; i++) {
            role.addProperty(ACCESS[i], levels[i]);
        }
        return backend.db.insert("roles", role);
    }

    /**
     * A team member of the owner with that role, stored as save_sub_user stores one.
     */
    static JsonObject member(JsonObject owner, String name, String mobile, JsonObject role) {
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        user.addProperty("mobile", mobile);
        user.addProperty("user_type", 2);
        user.addProperty("sub_user_type", 2);
        user.addProperty("parent_user_id", Json.i(owner, "id"));
        user.addProperty("role_id", Json.i(role, "id"));
        return AuthApi.newUser(backend, user);
    }

    /**
     * A family group made by creator (can_access 2) with the members (can_access 0); its code.
     */
    static String family(String name, JsonObject creator, JsonObject... members) {
        String code = "FAM-" + name;
        join(code, name, creator, 2);
        for (JsonObject member : members) {
            join(code, name, member, 0);
        }
        return code;
    }

    static JsonObject join(String code, String name, JsonObject user, int access) {
        JsonObject row = new JsonObject();
        row.addProperty("family_code", code);
        row.addProperty("family_name", name);
        row.addProperty("user_id", Json.i(user, "id"));
        row.addProperty("can_access", access);
        return backend.db.insert("family_members", row);
    }

    static JsonObject familyRow(String code, JsonObject user) {
        for (JsonObject row : backend.db.rows("family_members")) {
            if (code.equals(Json.str(row, "family_code")) && Json.i(row, "user_id") == Json.i(user, "id")) {
                return row;
            }
        }
        return null;
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static JsonObject userByMobile(String mobile) {
        for (JsonObject user : backend.db.rows("users")) {
            if (mobile.equals(Json.str(user, "mobile"))) {
                return user;
            }
        }
        return null;
    }

    /**
     * The last OTP the stand-in sent to the mobile (what the SMS brings), null when none.
     */
    static String sentOtp(String mobile) {
        String otp = null;
        for (JsonObject row : backend.db.rows("otps")) {
            if (mobile.equals(Json.str(row, "mobile"))) {
                otp = Json.str(row, "otp");
            }
        }
        return otp;
    }

    /**
     * Waits until the screen's list (R.id.rv) shows count rows, and returns it.
     */
    static RecyclerView rows(Activity a, int count) {
        RecyclerView rv = a.findViewById(R.id.rv);
        waitFor(() -> {
            layout(a.getWindow().getDecorView());
            return rv.getAdapter().getItemCount() == count
                    && rv.findViewHolderForAdapterPosition(count - 1) != null;
        });
        return rv;
    }

    /**
     * The class names of the screens the activity has started so far.
     */
    static List<String> started(Activity a) {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }
}
