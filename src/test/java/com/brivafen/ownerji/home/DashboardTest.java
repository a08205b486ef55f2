/*
 * Robolectric tests that seed an owner's invoices, expenses, setup rows and roles into backend.db,
 * log in, and check what the home dashboard shows and which screens it starts. The static helpers
 * insert rows through the backend. The date constants are cut from Json.today() so that rows fall
 * inside or outside the day, month and year tabs. Tests create the owner first, then log in and
 * open the home with the inherited HomeTest helpers. They then click views and check the started
 * Intent with next() and assertOpens().
 */
package com.brivafen.ownerji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivafen.ownerji.Expenses.AddExpenseActivity;
import com.brivafen.ownerji.Expenses.ExpenseHomeActivity;
import com.brivafen.ownerji.Invoice.AddInvoiceActivity;
import com.brivafen.ownerji.Order.ServiceMasterListActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Reminder.ReminderHomeActivity;
import com.brivafen.ownerji.customer.AddCustomerActivity;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.warehouse.AddShortWh1Activity;
import com.brivafen.ownerji.warehouse.WarehouseListActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;
import server.AuthApi;
import server.Json;

/**
 * Jobs 7-10: the owner's dashboard, its pending setup cards, quick add and shortcuts.
 */
public class DashboardTest extends HomeTest {
    /**
     * Dates are yyyy-MM-dd strings: the first four characters are the year and the first eight are
     * the year-month prefix with its dash. For THIS_MONTH, a today ending in -01 gives the same
     * month's -02, and any other day gives -01.
     */
    static final String TODAY = Json.today();
    static final String YEAR = TODAY.substring(0, 4);
    /**
     * Another day of this month and another month of this year.
     */
    static final String THIS_MONTH = TODAY.substring(0, 8) + (TODAY.endsWith("-01") ? "02" : "01");
    /**
     * Another month of the same year: -02-10 when today is in January, otherwise -01-10. It lands
     * in the year tab but not the month tab.
     */
    static final String THIS_YEAR = YEAR + (TODAY.startsWith("-01-", 4) ? "-02-10" : "-01-10");
    /**
     * The last day of the previous year, so rows dated here must stay out of all three tabs.
     */
    static final String LAST_YEAR = (Integer.parseInt(YEAR) - 1) + "-12-31";

    /**
     * Inserts a non-proforma invoice with status 1 for the owner's id. The total is text, and
     * 2500.00 plus 500 must sum to 3,000, so the dashboard parses decimal strings.
     */
    static void invoice(JsonObject owner, String date, String total) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.i(owner, "id"));
        row.addProperty("invoice_date", date);
        row.addProperty("total", total);
        row.addProperty("is_proforma", 0);
        row.addProperty("status", 1);
        backend.db.insert("invoices", row);
    }

    /**
     * Expense counterpart of invoice(): expense_date and amount are what the dashboard sums per
     * period.
     */
    static void expense(JsonObject owner, String date, String amount) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.i(owner, "id"));
        row.addProperty("expense_date", date);
        row.addProperty("amount", amount);
        row.addProperty("status", 1);
        backend.db.insert("expenses", row);
    }

    /**
     * Inserts the smallest owner-keyed row with status 1 into any table and returns the stored
     * row; used to mark setup steps done so their pending cards go away.
     */
    static JsonObject ownerRow(String table, JsonObject owner) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.i(owner, "id"));
        row.addProperty("status", 1);
        return backend.db.insert(table, row);
    }

    /**
     * Worked numbers: income 2500.00 + 500 = 3,000 and expenses 1,000. The ring shows income's
     * share of both, 3000 / (3000 + 1000) × 100 = 75.
     */
    @Test
    public void todaysIncomeAgainstExpensesIsComputedFromStoredData() {
        JsonObject owner = owner("Ravi", "9876543210");
        invoice(owner, TODAY, "2500.00");
        invoice(owner, TODAY, "500");
        expense(owner, TODAY, "1000");
        NavigationActivity home = home(login("9876543210"));

        assertEquals("₹ 3,000", text(home, R.id.tv_income));
        assertEquals("₹ 1,000", text(home, R.id.tv_expenses));
        // Progress is a float value, so it is compared with a tolerance.
        assertEquals(75, ((CircularProgressIndicator) home.findViewById(R.id.circular_progress)).getProgress(), 0.001);
    }

    /**
     * Month tab: 1000 + 2000 = 3,000 income against 100 + 300 = 400 expenses, a share of 3000 /
     * 3400 = 88.235. Year tab: adding the 4,000 invoice gives 7,000 while expenses stay 400. Today
     * tab: 1000 / 1100 = 90.909.
     */
    @Test
    public void periodTabsSwitchBetweenTodayMonthAndYear() {
        JsonObject owner = owner("Ravi", "9876543210");
        invoice(owner, TODAY, "1000");
        invoice(owner, THIS_MONTH, "2000");
        invoice(owner, THIS_YEAR, "4000");
        // Rows dated last year check that no tab reaches past the current year.
        invoice(owner, LAST_YEAR, "8000");
        expense(owner, TODAY, "100");
        expense(owner, THIS_MONTH, "300");
        expense(owner, LAST_YEAR, "800");
        // A second owner's large invoice dated today; it must not appear in any of Ravi's totals.
        invoice(owner("Mala", "9876500000"), TODAY, "16000");
        NavigationActivity home = home(login("9876543210"));
        TabLayout tabs = home.findViewById(R.id.tl_duration);
        CircularProgressIndicator share = home.findViewById(R.id.circular_progress);

        // Tab indices as the asserted totals show them: 0 today, 1 month, 2 year.
        tabs.getTabAt(1).select();
        assertEquals("₹ 3,000", text(home, R.id.tv_income));
        assertEquals("₹ 400", text(home, R.id.tv_expenses));
        assertEquals(88.235, share.getProgress(), 0.001);

        tabs.getTabAt(2).select();
        assertEquals("₹ 7,000", text(home, R.id.tv_income));
        assertEquals("₹ 400", text(home, R.id.tv_expenses));

        // Returning to today last shows the totals are recomputed on each tab change, not kept
        // from the first load.
        tabs.getTabAt(0).select();
        assertEquals("₹ 1,000", text(home, R.id.tv_income));
        assertEquals("₹ 100", text(home, R.id.tv_expenses));
        assertEquals(90.909, share.getProgress(), 0.001);
    }

    @Test
    public void pendingCardsOpenTheirScreensAndGoOnceTheThingExists() {
        JsonObject owner = owner("Ravi", "9876543210");
        NavigationActivity home = home(login("9876543210"));
        RecyclerView cards = home.findViewById(R.id.rv_pendings);
        // RecyclerView creates view holders only during layout; without this pass
        // findViewHolderForAdapterPosition would return null.
        layout(home.getWindow().getDecorView());

        // Expected screens in card order; an owner with nothing set up must see exactly these five
        // cards.
        Class<?>[] screens = {PersonalInfoActivity.class, BankAccountActivity.class, GstMasterActivity.class,
                AddCustomerActivity.class, AddShortWh1Activity.class};
        assertEquals(screens.length, cards.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            // Clicking a card and then reading next() pairs each position with the screen it
            // starts.
            cards.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertOpens((Class<? extends Activity>) screens[i], next(home));
        }

        // Bank, GST and customer rows plus a sign on the owner clear four of the cards, so only
        // the warehouse card text should remain.
        ownerRow("banks", owner);
        ownerRow("gst_details", owner);
        ownerRow("customers", owner);
        owner.addProperty("sign", "sign.png");
        List<String> left = new ArrayList<>();
        // A new home is opened from a plain intent instead of a login, so the pending list is
        // built again from the changed data. The card texts are read straight from the adapter's
        // list.
        dashboard(home(new Intent(app, NavigationActivity.class))).pending_adapter.list.forEach(card -> left.add(card.text));
        assertEquals(List.of("Add\nWarehouse"), left);
    }

    @Test
    public void quickAddOpensEachAddScreenAndTheChosenTabOnReturn() {
        owner("Ravi", "9876543210");
        NavigationActivity home = home(login("9876543210"));
        // Map.of iterates in no fixed order; each loop pass reopens the quick-add dialog, so the
        // order does not matter.
        Map<Integer, Class<? extends Activity>> screens = Map.of(R.id.menu_add_customer, AddCustomerActivity.class,
                R.id.menu_add_warehouse, AddShortWh1Activity.class, R.id.menu_add_invoice, AddInvoiceActivity.class,
                R.id.menu_add_expense, AddExpenseActivity.class);
        // Started intents are kept per option so that results can later be delivered to the
        // matching request.
        Map<Integer, Intent> started = new java.util.HashMap<>();
        for (int option : screens.keySet()) {
            click(home, R.id.iv_add);
            // The quick-add menu is a dialog, so its option views are looked up on the latest
            // dialog.
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(option).performClick();
            // The add screen is expected only after the pending animation runs, and the dialog
            // must be dismissed by then.
            afterAnimation();
            started.put(option, next(home));
            assertOpens(screens.get(option), started.get(option));
            assertFalse(dialog.isShowing());
        }

        // A RESULT_OK carrying from=customer moves the pager to page 1, and from=invoice moves it
        // to page 2.
        shadowOf(home).receiveResult(started.get(R.id.menu_add_customer), Activity.RESULT_OK,
                new Intent().putExtra("from", "customer"));
        assertEquals(1, home.viewPager.getCurrentItem());
        shadowOf(home).receiveResult(started.get(R.id.menu_add_invoice), Activity.RESULT_OK,
                new Intent().putExtra("from", "invoice"));
        assertEquals(2, home.viewPager.getCurrentItem());
    }

    @Test
    public void quickAddStillOpensAfterTheHomeIsRecreated() {
        owner("Ravi", "9876543210");
        home(login("9876543210"));
        // After recreation the click goes to navigation.get(), the new instance, so the add
        // button's listener must be bound again for a dialog to show.
        navigation.recreate();
        settle();
        click(navigation.get(), R.id.iv_add);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shortcutsOpenTheirScreensAndCustomersGoesStraightToItsTab() {
        owner("Ravi", "9876543210");
        NavigationActivity home = home(login("9876543210"));
        List<Integer> pages = new ArrayList<>();
        // Records every page selection so the test can check that only the Customers shortcut
        // moves the pager.
        home.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pages.add(position);
            }
        });
        // Shortcut names mapped to screens. A grid item not listed here is still clicked; its
        // effect shows only in the page list and the bottom navigation.
        Map<String, Class<? extends Activity>> screens = Map.of("Warehouses", WarehouseListActivity.class,
                "Manage Master", MasterActivity.class, "Preferences", SettingActivity.class,
                "Manage Team", SubUserListActivity.class, "Manage Assets", ServiceMasterListActivity.class,
                "Reminders", ReminderHomeActivity.class, "Manage Users", GroupUserListActivity.class);

        GridView grid = home.findViewById(R.id.gv_quick_access);
        for (int i = 0; i < grid.getCount(); i++) {
            // getView with a null convertView inflates a fresh item view carrying the adapter's
            // click listener.
            View item = grid.getAdapter().getView(i, null, grid);
            String name = ((TextView) item.findViewById(R.id.tv)).getText().toString();
            item.performClick();
            if (screens.containsKey(name)) {
                Intent intent = next(home);
                assertOpens(screens.get(name), intent);
                if (name.equals("Manage Assets")) {
                    // Manage Assets opens the asset list with category 2 in its extras.
                    assertEquals(2, intent.getIntExtra("category", 0));
                }
            }
        }
        // Exactly one page change, to page 1, happens across all shortcut clicks, and the bottom
        // bar follows it.
        assertEquals(List.of(1), pages);
        assertEquals(R.id.menu_customer, home.btm_navigation.getSelectedItemId());

        // The invoice header view switches the pager to page 2 instead of starting an activity.
        click(home, R.id.v_invoice);
        assertEquals(2, home.viewPager.getCurrentItem());
        Map<Integer, Class<? extends Activity>> header = Map.of(R.id.cv_user, ProfileActivity.class,
                R.id.tv_account, GroupUserListActivity.class, R.id.v_expenses, ExpenseHomeActivity.class,
                R.id.vlogo, WarehouseListActivity.class);
        for (int view : header.keySet()) {
            click(home, view);
            assertOpens(header.get(view), next(home));
        }
        // The profile dropdown is a popup whose content shows the logged-in mobile.
        click(home, R.id.iv_dropdown_profile);
        assertEquals("9876543210", ((TextView) dashboard(home).profile_popup.getContentView()
                .findViewById(R.id.tv_mobile)).getText().toString());
    }

    @Test
    public void aTokenTheStandInRefusesLogsOut() {
        JsonObject owner = owner("Ravi", "9876543210");
        NavigationActivity home = home(login("9876543210"));
        // Changing the owner's token makes the backend refuse the session the app saved at login.
        owner.addProperty("token", "no-longer-valid");

        // The check runs on resume, so the pause/resume cycle is what surfaces the refusal. Login
        // must then start in a cleared task and the saved token must be blanked.
        navigation.pause().resume();
        Intent login = next(home);
        assertOpens(LoginActivity.class, login);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", AppPreference.getTokenKey(app));
    }

    @Test
    public void viewAccessHidesOrRefusesTheEditControls() {
        JsonObject owner = owner("Ravi", "9876543210");
        // Access levels as the assertions read them: 0 refuses even the list, 1 opens lists but
        // refuses adding and edit controls, and 2 allows adding.
        JsonObject role = new JsonObject();
        role.addProperty("user_id", Json.i(owner, "id"));
        role.addProperty("role_name", "Viewer");
        for (String access : new String[]{"warehouse_access", "customer_access", "invoice_access", "order_access",
                "service_master_access", "gst_access", "bank_account_access", "vendor_access", "reminder_access",
                "log_access"}) {
            role.addProperty(access, 1);
        }
        role.addProperty("expense_access", 2);
        // vendor_access was set to 1 in the loop; addProperty replaces it with 0.
        role.addProperty("vendor_access", 0);
        backend.db.insert("roles", role);
        JsonObject member = new JsonObject();
        member.addProperty("name", "Sunil");
        member.addProperty("mobile", "9876500001");
        member.addProperty("user_type", 2);
        member.addProperty("sub_user_type", 2);
        member.addProperty("role_id", Json.i(role, "id"));
        // The member is tied to the role by role_id and to the owner by parent_user_id, and logs
        // in with its own mobile.
        member.addProperty("parent_user_id", Json.i(owner, "id"));
        AuthApi.newUser(backend, member);
        NavigationActivity home = home(login("9876500001"));

        click(home, R.id.iv_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.menu_add_customer).performClick();
        // customer_access 1 refuses the customer option with a toast and the dialog stays open, so
        // the expense option is clicked on the same dialog.
        assertEquals("You have not access!", toast());
        dialog.findViewById(R.id.menu_add_expense).performClick();
        afterAnimation();
        assertOpens(AddExpenseActivity.class, next(home));

        // With view-only rights, settings, user logs and profile hide their edit controls instead
        // of refusing them.
        assertEquals(View.GONE, open(SettingActivity.class).findViewById(R.id.menu_inv_num_setup).getVisibility());
        assertEquals(View.GONE, open(UserLogsActivity.class).findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, open(ProfileActivity.class).findViewById(R.id.menu_subuser).getVisibility());
        MasterActivity masters = open(MasterActivity.class);
        // vendor_access 0 refuses the vendor master, while service_master_access 1 still opens its
        // list.
        click(masters, R.id.menu_vendor_master);
        assertEquals("You have not access!", toast());
        click(masters, R.id.menu_service_master);
        assertOpens(ServiceMasterListActivity.class, next(masters));
    }
}
