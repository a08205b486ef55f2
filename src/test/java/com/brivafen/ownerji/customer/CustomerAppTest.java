package com.brivafen.ownerji.customer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.AppTest;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.home.NavigationActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.Json;

/**
 * Base of the customer screens' tests: an owner who logs in from the app's start and finds the
 * customers on page 1 of NavigationActivity, rows of the stand-in put in place for them, and a
 * phone book for the contact lookups of the WhatsApp and pick-a-contact paths. A tall screen lets
 * the lists show all their rows without scrolling.
 */
@Config(qualifiers = "w400dp-h1200dp")
public abstract class CustomerAppTest extends AppTest {
    protected static final String MOBILE = "9876543210";
    protected JsonObject owner;
    protected NavigationActivity nav;
    protected PhoneBook phoneBook;
    /**
     * The intent with which the customers page opened the detail screen last.
     */
    protected Intent detailIntent;

    @Before
    public void ownerAndPhoneBook() throws Exception {
        owner = owner("Ravi", MOBILE);
        phoneBook = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    protected CustomerHomeFragment customersPage() {
        return customersPage(MOBILE);
    }

    /**
     * Logs the user of mobile in, opens the home screen OtpActivity sends them to and goes to its
     * customers page by the bottom menu; returns the page once its list has loaded.
     */
    protected CustomerHomeFragment customersPage(String mobile) {
        nav = open(NavigationActivity.class, login(mobile));
        nav.btm_navigation.setSelectedItemId(R.id.menu_customer);
        CustomerHomeFragment page = null;
        for (Fragment fragment : nav.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomerHomeFragment) {
                page = (CustomerHomeFragment) fragment;
            }
        }
        CustomerHomeFragment home = page;
        waitFor(() -> !home.srl.isRefreshing());
        return home;
    }

    /**
     * Calls an endpoint of the stand-in the way the app does, as the owner unless the body has
     * another token.
     */
    protected JsonObject post(String endpoint, JsonObject body) throws Exception {
        if (!body.has("token")) {
            body.addProperty("token", Json.str(owner, "token"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * Checks that no screen of the app has been started (system requests such as permission
     * dialogs don't count).
     */
    protected static void assertNothingOpens(Activity a) {
        for (Intent intent; (intent = shadowOf(a).getNextStartedActivity()) != null; ) {
            assertFalse(intent.toString(), intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(a.getPackageName()));
        }
    }

    /**
     * Hands what child finished with back to the parent that started it with request.
     */
    protected static void finished(Activity parent, Intent request, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Lets the screens' animations and delayed taps (shake, progress lines) run to their end.
     */
    protected static void afterAnimations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    /**
     * The rows a RecyclerView shows once the screen has been drawn again (collapsed rows left
     * out).
     */
    protected static List<View> rows(RecyclerView rv) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && row.getHeight() > 0) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The texts of one view of each row shown.
     */
    protected static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(rv)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * A customer of the owner, as save_customer stores one.
     */
    protected JsonObject customer(String name, String mobile) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.i(owner, "id"));
        row.addProperty("type", 1);
        row.addProperty("name", name);
        row.addProperty("company_name", name + " Traders");
        row.addProperty("email", name.toLowerCase() + "@example.com");
        row.addProperty("mobile", mobile);
        row.addProperty("pan_no", "");
        row.addProperty("gst_no", "");
        row.addProperty("image", "");
        row.addProperty("logo", "");
        row.addProperty("status", 1);
        return backend.db.insert("customers", row);
    }

    /**
     * A billing (1) or shipping (2) address of the customer, as save_customer_address stores one.
     */
    protected JsonObject address(JsonObject customer, int type, String address, String city) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.i(owner, "id"));
        row.addProperty("customer_id", Json.i(customer, "id"));
        row.addProperty("type", type);
        row.addProperty("address", address);
        row.addProperty("pincode", "400001");
        row.addProperty("city", city);
        row.addProperty("state", "Maharashtra");
        row.addProperty("country", "India");
        row.addProperty("mobile", Json.str(customer, "mobile"));
        return backend.db.insert("customer_addresses", row);
    }

    /**
     * A contact person of the customer, as save_customer_contact stores one.
     */
    protected JsonObject contact(JsonObject customer, String name, String mobile, String email, int cc) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.i(owner, "id"));
        row.addProperty("customer_id", Json.i(customer, "id"));
        row.addProperty("name", name);
        row.addProperty("mobile", mobile);
        row.addProperty("email", email);
        row.addProperty("designation", "Manager");
        row.addProperty("department", "Accounts");
        row.addProperty("enable_cc", cc);
        return backend.db.insert("customer_contacts", row);
    }

    /**
     * Opens the customer of the row at position from the customers page; returns the detail
     * screen once its Details tab has loaded the customer.
     */
    protected CustomerDetailActivity openDetail(CustomerHomeFragment home, int position) {
        rows(home.recyclerView).get(position).performClick();
        detailIntent = next(nav);
        CustomerDetailActivity detail = open(CustomerDetailActivity.class, detailIntent);
        waitFor(() -> detail.customer != null);
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /**
     * An invoice of the customer dated monthsAgo months back, as the invoice endpoints store one.
     */
    protected JsonObject invoice(JsonObject customer, String number, int monthsAgo, double total, int proforma) {
        LocalDate date = LocalDate.now().minusMonths(monthsAgo);
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.i(owner, "id"));
        row.addProperty("customer_id", Json.i(customer, "id"));
        row.addProperty("series_id", 0);
        row.addProperty("order_id", 0);
        row.addProperty("invoice_no", number);
        row.addProperty("invoice_date", date.toString());
        row.addProperty("from_date", date.withDayOfMonth(1).toString());
        row.addProperty("to_date", date.withDayOfMonth(date.lengthOfMonth()).toString());
        row.addProperty("due_date", date.plusDays(15).toString());
        row.addProperty("total", Json.money(total));
        row.addProperty("is_proforma", proforma);
        row.addProperty("status", 1);
        return backend.db.insert("invoices", row);
    }

    /**
     * A payment received against the invoice; status 1 is a valid one.
     */
    protected void payment(JsonObject invoice, double amount, int status) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.i(owner, "id"));
        row.addProperty("invoice_id", Json.i(invoice, "id"));
        row.addProperty("customer_id", Json.i(invoice, "customer_id"));
        row.addProperty("payment_date", Json.today());
        row.addProperty("payment_mode", 1);
        row.addProperty("amount_received", Json.money(amount));
        row.addProperty("status", status);
        backend.db.insert("payments", row);
    }

    /**
     * The phone's contacts: what Utility.saveContact inserts, what contactExists looks up and what
     * the contact picker hands back (content://com.android.contacts/data/<n>).
     */
    public static class PhoneBook extends ContentProvider {
        public final List<String[]> people = new ArrayList<>();
        private String pendingName = "";

        public void add(String name, String number) {
            people.add(new String[]{name, number});
        }

        /**
         * The Uri that the contact picker returns for person n (1-based).
         */
        public static Uri picked(int n) {
            return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, n);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID});
                for (int i = 0; i < people.size(); i++) {
                    if (people.get(i)[1].equals(uri.getLastPathSegment())) {
                        cursor.addRow(new Object[]{i + 1});
                    }
                }
                return cursor;
            }
            String[] person = people.get((int) ContentUris.parseId(uri) - 1);
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(Phone.NUMBER) ? person[1] : person[0];
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String kind = values.getAsString(ContactsContract.Data.MIMETYPE);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(kind)) {
                pendingName = values.getAsString(StructuredName.DISPLAY_NAME);
            }
            if (Phone.CONTENT_ITEM_TYPE.equals(kind)) {
                add(pendingName, values.getAsString(Phone.NUMBER));
            }
            return ContentUris.withAppendedId(uri, people.size() + 1);
        }

        @Override
        public String getType(Uri uri) {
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
}
