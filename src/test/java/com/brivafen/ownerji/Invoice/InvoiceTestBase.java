package com.brivafen.ownerji.Invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;

import com.brivafen.ownerji.AppTest;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.home.NavigationActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.Json;

/**
 * Invoices of an owner, Ravi, who has a customer, a warehouse and an MHE service type: data set
 * up in the stand-in's store or through its endpoints, screens reached from the app's start.
 */
abstract class InvoiceTestBase extends AppTest {
    static final String MOBILE = "9876543210";
    JsonObject owner;
    NavigationActivity nav;

    JsonObject owner() {
        if (owner == null) {
            owner = owner("Ravi", MOBILE);
        }
        return owner;
    }

    int ownerId() {
        return Json.i(owner(), "id");
    }

    JsonObject insert(String table, JsonObject row) {
        row.addProperty("user_id", ownerId());
        return backend.db.insert(table, row);
    }

    JsonObject customer(String name, String mobile, String email) {
        JsonObject c = new JsonObject();
        c.addProperty("type", 1);
        c.addProperty("name", name);
        c.addProperty("company_name", name + " Pvt Ltd");
        c.addProperty("mobile", mobile);
        c.addProperty("email", email);
        c.addProperty("gst_no", "27ABCDE1234F1Z5");
        c.addProperty("pan_no", "");
        c.addProperty("image", "");
        c.addProperty("logo", "");
        c.addProperty("status", 1);
        return insert("customers", c);
    }

    JsonObject warehouse(String name, String state) {
        JsonObject w = new JsonObject();
        w.addProperty("name", name);
        w.addProperty("state", state);
        w.addProperty("wh_listing_type", 1);
        w.addProperty("total_storage", 20000);
        w.addProperty("available_storage", 20000);
        return insert("warehouses", w);
    }

    JsonObject orderType(String name, int category, int tax, String unit) {
        JsonObject t = new JsonObject();
        t.addProperty("type_name", name);
        t.addProperty("category", category);
        t.addProperty("tax", String.valueOf(tax));
        t.addProperty("hsn_code", "9987" + category + tax);
        t.addProperty("unit", unit);
        t.addProperty("icon", "");
        t.addProperty("auto_menual", 3);
        t.addProperty("status", 1);
        return insert("order_types", t);
    }

    /**
     * An endpoint of the stand-in called with the owner's token, as the app would call it.
     */
    JsonObject api(String endpoint, JsonObject body) {
        body.addProperty("token", Json.str(owner(), "token"));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl + endpoint)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A line of quantity × rate of a service type (2/3, an order type) or a warehouse (1).
     */
    static JsonObject line(int serviceType, JsonObject service, String quantity, String rate, int tax, int tds) {
        JsonObject line = new JsonObject();
        line.addProperty("service_type", serviceType);
        line.addProperty("service_id", Json.i(service, "id"));
        line.addProperty("quantity", quantity);
        line.addProperty("rate", rate);
        line.addProperty("discount_percent", "0");
        line.addProperty("discount_amount", "0");
        line.addProperty("hsn_code", Json.str(service, "hsn_code"));
        line.addProperty("tax_type", tax);
        line.addProperty("tds_type", tds);
        return line;
    }

    /**
     * An invoice saved through save_invoice for the period from..to (yyyy-MM-dd); its stored row.
     */
    JsonObject invoice(JsonObject customer, String from, String to, JsonObject... lines) {
        JsonObject body = new JsonObject();
        body.addProperty("customer_id", Json.i(customer, "id"));
        body.addProperty("from_date", from);
        body.addProperty("to_date", to);
        body.addProperty("invoice_date", from);
        body.addProperty("due_date", to);
        body.addProperty("supply_place", "Maharashtra");
        body.addProperty("gst_no", Json.str(customer, "gst_no"));
        body.addProperty("note", "Thank you");
        JsonArray items = new JsonArray();
        for (JsonObject line : lines) {
            items.add(line);
        }
        body.add("items", items);
        JsonObject reply = api("save_invoice", body);
        assertTrue(reply.toString(), reply.get("status").getAsBoolean());
        return backend.db.get("invoices", reply.get("invoice_id").getAsInt());
    }

    void pay(JsonObject invoice, String amount) {
        JsonObject body = new JsonObject();
        body.addProperty("invoice_id", Json.i(invoice, "id"));
        body.addProperty("customer_id", Json.i(invoice, "customer_id"));
        body.addProperty("payment_mode", 1);
        body.addProperty("amount_received", amount);
        body.addProperty("payment_date", Json.str(invoice, "invoice_date"));
        assertTrue(api("save_payment", body).get("status").getAsBoolean());
    }

    /**
     * Logs the owner in and brings the invoices page of the home screen to the front, with its
     * first page of invoices loaded.
     */
    InvoicingHomeFragment invoicesPage(int rows) {
        owner();
        nav = open(NavigationActivity.class, login(MOBILE));
        nav.btm_navigation.setSelectedItemId(R.id.menu_invoice);
        assertEquals(2, nav.viewPager.getCurrentItem());
        InvoicingHomeFragment page = null;
        for (Fragment f : nav.getSupportFragmentManager().getFragments()) {
            if (f instanceof InvoicingHomeFragment) {
                page = (InvoicingHomeFragment) f;
            }
        }
        InvoicingHomeFragment found = page;
        waitFor(() -> !found.srl.isRefreshing() && found.adapter.list.size() == rows);
        return page;
    }

    /**
     * Opens the invoice of the list's row at position and waits for its Info tab to load.
     */
    InvoiceDetailActivity openDetail(InvoicingHomeFragment page, int position, Intent[] launched) {
        row(page.recyclerView, position).performClick();
        launched[0] = next(nav);
        assertOpens(InvoiceDetailActivity.class, launched[0]);
        InvoiceDetailActivity detail = open(InvoiceDetailActivity.class, launched[0]);
        InvoiceInfoFragment info = (InvoiceInfoFragment) detail.fragments.get(0);
        waitFor(() -> !info.adapter.list.isEmpty() && info.tv_dues.getText().length() > 0);
        return detail;
    }

    /**
     * Picks item position of a drop-down as a tap on it does.
     */
    static void pick(AutoCompleteTextView view, int position) {
        view.setText(view.getAdapter().getItem(position).toString(), false);
        if (view.getOnItemClickListener() != null) {
            view.getOnItemClickListener().onItemClick(null, view, position, position);
        }
    }

    /**
     * Runs the main looper for a while (delayed posts such as the add-service tile's).
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Dialog dialog() {
        // Passes over the progress dialog (an AlertDialog) that shows while a request runs.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Hands the result an activity set back to the one that started it for a result.
     */
    static void returnResult(Activity from, Activity to, Intent launched) {
        shadowOf(to).receiveResult(launched, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
