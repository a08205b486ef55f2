/*
 * Checks the customers page against seeded backend rows: list order, dues and their colours, the
 * paid and unpaid filter, search, pull-to-refresh, and each row's call, WhatsApp and reminder
 * actions. Each test seeds rows and opens the page with customersPage(). It then reads the
 * rendered rows with rows() and texts(), or catches the intent a click starts with started().
 */
package com.brivafen.ownerji.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivafen.ownerji.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Jobs 38-40: the customers page lists the owner's customers with their dues, filters them by
 * paid / unpaid, searches, reloads, and calls, greets or reminds a customer from its row; and the
 * dues it shows are worked out from the invoices and their valid payments.
 */
public class CustomerListTest extends CustomerAppTest {

    @Test
    public void customersAreListedWithTheirDuesFilteredSearchedAndReloaded() throws Exception {
        JsonObject asha = customer("Asha", "9876500001");
        invoice(asha, "INV-1", 0, 1000, 0);
        JsonObject bala = customer("Bala", "9876500002");
        // The second customer's invoice is fully paid, so its due is 0 and it falls under the paid
        // filter.
        payment(invoice(bala, "INV-2", 1, 500, 0), 500, 1);
        customer("Chitra", "9876500003");

        CustomerHomeFragment home = customersPage();
        // Rows are listed newest first, and the third customer, with no invoices, shows a due of
        // 0.
        assertEquals(List.of("Chitra", "Bala", "Asha"), texts(home.recyclerView, R.id.tv_customer));
        assertEquals(List.of("₹  0", "₹  0", "₹  1,000"), texts(home.recyclerView, R.id.tv_due_month));

        home.rg_filter.check(R.id.rb_unpaid);
        assertEquals(List.of("Asha"), texts(home.recyclerView, R.id.tv_customer));
        home.rg_filter.check(R.id.rb_paid);
        // Paid means nothing is owed, so a customer without invoices counts as paid.
        assertEquals(List.of("Chitra", "Bala"), texts(home.recyclerView, R.id.tv_customer));
        home.rg_filter.check(R.id.rb_all);
        assertEquals(3, rows(home.recyclerView).size());

        // Search matches part of the name regardless of case, so "bal" finds "Bala".
        home.et_search.setText("bal");
        assertEquals(List.of("Bala"), texts(home.recyclerView, R.id.tv_customer));

        customer("Dev", "9876500004");
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection
        // and called to act like a pull. setRefreshing(true) comes first so waitFor() has a state
        // to see cleared.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        home.srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.srl)).onRefresh();
        waitFor(() -> !home.srl.isRefreshing());
        // A refresh clears the search and reloads, so the customer added after the page opened now
        // heads the list.
        assertEquals("", home.et_search.getText().toString());
        assertEquals(List.of("Dev", "Chitra", "Bala", "Asha"), texts(home.recyclerView, R.id.tv_customer));
    }

    @Test
    public void aRowDialsTheCustomerAndGreetsOnWhatsAppOnceTheContactIsSaved() {
        // The number is stored with the 91 prefix; dialling uses it without the prefix and
        // WhatsApp with it.
        customer("Asha", "919876500001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        CustomerHomeFragment home = customersPage();
        View row = rows(home.recyclerView).get(0);

        row.findViewById(R.id.vcall).performClick();
        assertEquals("tel:9876500001", started(nav, Intent.ACTION_DIAL).getDataString());

        row.findViewById(R.id.vwhatsapp).performClick();
        // The first WhatsApp tap saves the contact to the phone book, without the prefix, and asks
        // for a retry; only the second tap sends.
        assertEquals("Customer contact saved.\nPlease try again!", toast());
        assertEquals("9876500001", phoneBook.people.get(0)[1]);
        row.findViewById(R.id.vwhatsapp).performClick();
        Intent greeting = started(nav, Intent.ACTION_SEND);
        assertEquals("919876500001@s.whatsapp.net", greeting.getStringExtra("jid"));
        assertEquals("com.whatsapp", greeting.getPackage());
        assertEquals("Hi Asha\n", greeting.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theBellOfAnUnpaidCustomerListsEachOpenInvoiceByMailOrWhatsApp() {
        JsonObject asha = customer("Asha", "9876500001");
        // Outstanding here: INV-1 is 1500 less 500 paid, giving 1,000; INV-2 gives 2,000.5; INV-3
        // is paid off; and PRO-1, with 1 as its last argument, is left out. That makes a total of
        // 3,000.5.
        payment(invoice(asha, "INV-1", 1, 1500, 0), 500, 1);
        invoice(asha, "INV-2", 0, 2000.5, 0);
        payment(invoice(asha, "INV-3", 0, 300, 0), 300, 1);
        invoice(asha, "PRO-1", 0, 900, 1);
        // The phone book already holds the customer, so the WhatsApp choice sends at once.
        phoneBook.add("Asha", "9876500001");
        CustomerHomeFragment home = customersPage();
        View bell = rows(home.recyclerView).get(0).findViewById(R.id.vreminder);

        bell.performClick();
        waitFor(() -> home.share_popup != null && home.share_popup.isShowing());
        home.share_popup.getContentView().findViewById(R.id.cv_gmail).performClick();
        Intent mail = started(nav, Intent.ACTION_SENDTO);
        assertTrue(mail.getDataString().startsWith("mailto:asha@example.com?"));
        assertEquals("Hi Asha.\nYour payment of \nTotal - 3,000.5\n\nINV-2 - ₹2,000.5\nINV-1 - ₹1,000\nis still pending.\n"
                + "Please make payment as soon as possible.\n\nPowered by Ownerji.", mail.getStringExtra(Intent.EXTRA_TEXT));

        bell.performClick();
        waitFor(() -> home.share_popup.isShowing());
        home.share_popup.getContentView().findViewById(R.id.cv_whatsapp).performClick();
        Intent whatsapp = started(nav, Intent.ACTION_SEND);
        assertEquals("919876500001@s.whatsapp.net", whatsapp.getStringExtra("jid"));
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).startsWith("Payment Reminder\n\nHi Asha.\n"
                + "Your payment of \nTotal - 3,000.5\n\nINV-2 - ₹2,000.5\nINV-1 - ₹1,000\nis still pending."));
    }

    @Test
    public void duesCountTheValidPaymentsOfTheCustomersOwnInvoicesByMonth() {
        JsonObject asha = customer("Asha", "9876500001");
        JsonObject current = invoice(asha, "INV-1", 0, 1000, 0);
        // Only the payment made with 1 as its last argument counts, so this month's due is 1000 -
        // 300 = 700 and the 200 payment is ignored.
        payment(current, 300, 1);
        payment(current, 200, 0);
        // INV-2, with 2 as its third argument, lands in previous dues as 500, while PRO-1 is
        // counted nowhere.
        invoice(asha, "INV-2", 2, 500, 0);
        invoice(asha, "PRO-1", 0, 800, 1);
        JsonObject bala = customer("Bala", "9876500002");
        // Paying 450 on a 400 invoice gives a due of 0 and previous dues of -50.
        payment(invoice(bala, "INV-3", 1, 400, 0), 450, 1);
        owner("Other", "9876543299");
        JsonObject others = customer("Other's customer", "9876500009");
        // This customer is assigned to another user's id, so it must not appear on the owner's
        // page.
        others.addProperty("user_id", backend.db.rows("users").get(3).get("id").getAsInt());

        CustomerHomeFragment home = customersPage();
        List<View> rows = rows(home.recyclerView);
        assertEquals(List.of("Bala", "Asha"), texts(home.recyclerView, R.id.tv_customer));
        View unpaid = rows.get(1);
        assertEquals("₹  700", text(unpaid, R.id.tv_due_month));
        assertEquals("₹  500", text(unpaid, R.id.tv_previous_dues));
        int red = ContextCompat.getColor(app, R.color.colorRed);
        // An unpaid customer's name is red and the reminder bell shows; a paid one's name is green
        // and the bell is invisible but keeps its space.
        assertEquals(red, ((TextView) unpaid.findViewById(R.id.tv_customer)).getCurrentTextColor());
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.vreminder).getVisibility());

        View paid = rows.get(0);
        assertEquals("₹  0", text(paid, R.id.tv_due_month));
        assertEquals("₹  -50", text(paid, R.id.tv_previous_dues));
        int green = ContextCompat.getColor(app, R.color.colorGreen);
        assertEquals(green, ((TextView) paid.findViewById(R.id.tv_customer)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.vreminder).getVisibility());
    }
}
