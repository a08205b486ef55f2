/*
 * Robolectric tests that log in through the app with the admin's mobile and drive the admin home
 * screen, whose ViewPager holds the owners list at page 0 and the warehouses list at page 1. Data
 * is created in the test backend before home() is called, because the home screen loads its lists
 * as it opens. The helpers page, loaded, row and column read the rendered rows of a page after a
 * forced layout. Where the app starts another screen, the test reads the started intent and, when
 * needed, opens that screen itself and passes results back by hand.
 */
package com.brivafen.ownerji.Admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.brivafen.ownerji.AppTest;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.home.NavigationActivity;
import com.brivafen.ownerji.warehouse.AddShortWh1Activity;
import com.brivafen.ownerji.warehouse.WhdetailActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.AuthApi;
import server.Json;

/**
 * Jobs 85-90: the seeded admin's home, warehouse owners and warehouses, from the login on.
 */
public class AdminTest extends AppTest {

    /**
     * The owners page shows first; the bottom menu moves the pager in both directions.
     */
    @Test
    public void homeShowsOwnersAndWarehousesPages() {
        owner("Ravi Kumar", "9876543210");
        AdminNavigationActivity nav = home();
        ViewPager pager = nav.findViewById(R.id.viewPager);
        BottomNavigationView menu = nav.findViewById(R.id.btm_navigation);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(List.of("Ravi Kumar"), column(nav, 0, R.id.tv_user_name));

        menu.setSelectedItemId(R.id.menu_warehouse_list);
        assertEquals(1, pager.getCurrentItem());
        // Showing page 1 starts its list request; the test waits for it to be answered before
        // switching back.
        loaded(nav, 1);
        menu.setSelectedItemId(R.id.menu_users);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void ownersAreListedSearchedCalledAndMailed() {
        owner("Ravi Kumar", "9876543210");
        // owner returns the stored row itself, so adding the email here changes what the backend
        // serves.
        JsonObject sunita = owner("Sunita Rao", "9876500001");
        sunita.addProperty("email", "sunita@example.com");
        AdminNavigationActivity nav = home();
        // Owners are listed newest first, so the second one created comes first.
        assertEquals(List.of("Sunita Rao", "Ravi Kumar"), column(nav, 0, R.id.tv_user_name));

        ((EditText) page(nav, 0).findViewById(R.id.et_search)).setText("sunita");
        page(nav, 0).findViewById(R.id.btn_search).performClick();
        loaded(nav, 0);
        View row = row(nav, 0, 0);
        assertEquals(List.of("Sunita Rao"), column(nav, 0, R.id.tv_user_name));
        // The row shows the number with +91, while the dial intent below uses the bare number.
        assertEquals("+919876500001", text(row, R.id.tv_mobile));

        row.findViewById(R.id.tv_mobile).performClick();
        Intent dial = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500001", dial.getDataString());
        row.findViewById(R.id.tv_email).performClick();
        Intent mail = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The split drops any query part, such as a subject, after the address.
        assertEquals("mailto:sunita@example.com", mail.getDataString().split("\\?")[0]);
    }

    @Test
    public void adminRegistersAnOwnerWhoIsListedAndLogsIn() {
        owner("Ravi Kumar", "9876543210");
        AdminNavigationActivity nav = home();
        page(nav, 0).findViewById(R.id.cv_add).performClick();
        Intent addIntent = next(nav);
        assertOpens(AdminAddUserActivity.class, addIntent);
        AdminAddUserActivity add = open(AdminAddUserActivity.class, addIntent);
        type(add, R.id.et_full_name, "Meena Shah");
        // The first owner's mobile is entered on purpose to trigger the duplicate check later.
        type(add, R.id.et_mobile, "9876543210");
        type(add, R.id.et_email, "meena@example.com");
        type(add, R.id.et_address, "Plot 9, Chakan MIDC");
        type(add, R.id.et_pincode, "410501");
        type(add, R.id.et_city, "Pune");
        type(add, R.id.at_state, "Maharashtra");
        click(add, R.id.btn_next);
        // The empty company name is rejected on the form itself, before any request is sent.
        assertEquals("Company Name required", ((TextInputLayout) add.findViewById(R.id.til_company_name)).getError());

        type(add, R.id.et_company_name, "Shah Warehousing");
        click(add, R.id.btn_next);
        // The backend rejects the existing mobile, and the message arrives as a toast.
        waitFor(() -> "This mobile number is already registered".equals(toast()));
        type(add, R.id.et_mobile, "9876511111");
        click(add, R.id.btn_next);
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Robolectric does not pass results back on its own; delivering RESULT_OK makes the owners
        // page reload.
        shadowOf(nav).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
        loaded(nav, 0);
        assertEquals(List.of("Meena Shah", "Ravi Kumar"), column(nav, 0, R.id.tv_user_name));
        // The new owner's login leads to the owner home, not the admin one.
        assertOpens(NavigationActivity.class, login("9876511111"));
    }

    @Test
    public void adminViewsAndEditsAnOwner() {
        JsonObject ravi = owner("Ravi Kumar", "9876543210");
        AdminNavigationActivity nav = home();
        row(nav, 0, 0).findViewById(R.id.iv_edit).performClick();
        Intent infoIntent = next(nav);
        assertOpens(AdminUserInfoActivity.class, infoIntent);
        AdminUserInfoActivity info = open(AdminUserInfoActivity.class, infoIntent);
        // The fields are filled only after the screen's request returns, so the test waits for the
        // name.
        waitFor(() -> "Ravi Kumar".equals(value(info, R.id.et_name)));
        assertEquals("9876543210", value(info, R.id.et_mobile));
        assertEquals("Ravi Kumar Warehousing", value(info, R.id.et_company_name));

        type(info, R.id.et_company_name, "Kumar Logistics");
        type(info, R.id.et_email, "ravi@example.com");
        type(info, R.id.et_city, "Nashik");
        type(info, R.id.at_state, "Maharashtra");
        type(info, R.id.et_pan_no, "ABCDE1234F");
        click(info, R.id.btn_next);
        waitFor(() -> "User details updated".equals(toast()));
        // The update is checked on the stored row; the mobile must stay unchanged.
        assertEquals("Kumar Logistics", Json.str(ravi, "company_name"));
        assertEquals("Nashik", Json.str(ravi, "city"));
        assertEquals("ABCDE1234F", Json.str(ravi, "pan_no"));
        assertEquals("9876543210", Json.str(ravi, "mobile"));

        click(info, R.id.iv_back);
        // Going back reports RESULT_OK so the owners list can refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void ownersWarehousesAreListedAndOneIsAddedForThem() {
        JsonObject ravi = owner("Ravi Kumar", "9876543210");
        JsonObject sunita = owner("Sunita Rao", "9876500001");
        backend.db.insert("warehouses", warehouse(ravi, "Bhiwandi Dry Store", 0));
        backend.db.insert("warehouses", warehouse(sunita, "Chakan Shed", 0));
        AdminNavigationActivity nav = home();
        // Row 1 is the older owner because of newest-first order.
        row(nav, 0, 1).findViewById(R.id.v_warehouse).performClick();
        Intent listIntent = next(nav);
        assertOpens(AdminWhListActivity.class, listIntent);
        // The owner's id travels as user_id, defaulting to -1 if absent.
        assertEquals(Json.i(ravi, "id"), listIntent.getIntExtra("user_id", -1));
        AdminWhListActivity list = open(AdminWhListActivity.class, listIntent);
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.rv)).getAdapter().getItemCount() == 1);
        // RecyclerView makes no rows until it has been laid out.
        layout(list.getWindow().getDecorView());
        assertEquals("Bhiwandi Dry Store", text(((RecyclerView) list.findViewById(R.id.rv))
                .findViewHolderForAdapterPosition(0).itemView, R.id.tv_warehouse_name));

        click(list, R.id.cv_add);
        Intent add = next(list);
        assertOpens(AddShortWh1Activity.class, add);
        // The add screen receives the same owner id, so the warehouse is saved for that owner.
        assertEquals(Json.i(ravi, "id"), add.getIntExtra("user_id", -1));
        // The warehouse add screens save it for Ravi; back on the list it shows.
        backend.db.insert("warehouses", warehouse(ravi, "Bhiwandi Cold Store", 0));
        // Returning RESULT_OK makes the list reload and pick up the second warehouse.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, new Intent());
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.rv)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void allWarehousesAreBrowsedSearchedAndOpened() {
        JsonObject ravi = owner("Ravi Kumar", "9876543210");
        JsonObject sunita = owner("Sunita Rao", "9876500001");
        backend.db.insert("warehouses", warehouse(ravi, "Bhiwandi Dry Store", 0));
        // insert returns the stored row, from which the new id is taken.
        int chakan = Json.i(backend.db.insert("warehouses", warehouse(sunita, "Chakan Shed", 1)), "id");
        AdminNavigationActivity nav = home();
        ((BottomNavigationView) nav.findViewById(R.id.btm_navigation)).setSelectedItemId(R.id.menu_warehouse_list);
        loaded(nav, 1);
        List<String> names = column(nav, 1, R.id.tv_warehouse_name);
        // Sorted because the order of this page is not what is being checked.
        names.sort(null);
        assertEquals(List.of("Bhiwandi Dry Store", "Chakan Shed"), names);

        ((EditText) page(nav, 1).findViewById(R.id.et_search)).setText("chakan");
        page(nav, 1).findViewById(R.id.btn_search).performClick();
        loaded(nav, 1);
        assertEquals(List.of("Chakan Shed"), column(nav, 1, R.id.tv_warehouse_name));
        View row = row(nav, 1, 0);
        // Only the marketplace warehouse has space figures, 1000 total and 250 available.
        assertEquals("1000 sq.ft", text(row, R.id.tv_total_space));
        assertEquals("250 sq.ft", text(row, R.id.tv_available));

        row.findViewById(R.id.btn_next).performClick();
        Intent detail = next(nav);
        assertOpens(WhdetailActivity.class, detail);
        assertEquals(chakan, detail.getIntExtra("warehouse_id", -1));
        // The detail screen is told the warehouse is on the marketplace.
        assertEquals(1, detail.getIntExtra("for_marketplace", -1));
    }

    @Test
    public void warehouseSearchTappedBeforeTheListLoadsShowsOnlyMatches() {
        JsonObject ravi = owner("Ravi Kumar", "9876543210");
        backend.db.insert("warehouses", warehouse(ravi, "Bhiwandi Dry Store", 0));
        backend.db.insert("warehouses", warehouse(ravi, "Chakan Shed", 0));
        AdminNavigationActivity nav = home();
        ((BottomNavigationView) nav.findViewById(R.id.btm_navigation)).setSelectedItemId(R.id.menu_warehouse_list);
        ((EditText) page(nav, 1).findViewById(R.id.et_search)).setText("chakan");
        page(nav, 1).findViewById(R.id.btn_search).performClick();
        loaded(nav, 1);
        assertEquals(List.of("Chakan Shed"), column(nav, 1, R.id.tv_warehouse_name));
    }

    @Test
    public void ownersWarehousesSearchedWhileAPageLoadsShowOnlyMatches() {
        JsonObject ravi = owner("Ravi Kumar", "9876543210");
        backend.db.insert("warehouses", warehouse(ravi, "Bhiwandi Dry Store", 0));
        backend.db.insert("warehouses", warehouse(ravi, "Chakan Shed", 0));
        // The login is needed for the session; its returned intent is not used.
        login("9000000001");
        AdminWhListActivity list = open(AdminWhListActivity.class,
                new Intent(app, AdminWhListActivity.class).putExtra("user_id", Json.i(ravi, "id")));
        RecyclerView rv = list.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // A page request is running (as after a scroll) when the admin types a search.
        list.getWareHouseList();
        type(list, R.id.et_search, "chakan");
        // Both the page request and the search request must finish before the count is checked.
        waitFor(() -> !((SwipeRefreshLayout) list.findViewById(R.id.srl)).isRefreshing());
        // One row means the page answer did not add the unfiltered warehouses to the search
        // result.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void ownerListCountsEachOwnersWarehousesAndLeavesOutTeamAndStaff() {
        JsonObject ravi = owner("Ravi Kumar", "9876543210");
        owner("Sunita Rao", "9876500001");
        JsonObject member = new JsonObject();
        member.addProperty("name", "Team Member");
        member.addProperty("mobile", "9876522222");
        member.addProperty("user_type", 2);
        member.addProperty("sub_user_type", 2);
        member.addProperty("parent_user_id", Json.i(ravi, "id"));
        // A team member (sub_user_type 2 under a parent) is created alongside the owners.
        AuthApi.newUser(backend, member);
        backend.db.insert("warehouses", warehouse(ravi, "Bhiwandi Dry Store", 0));
        backend.db.insert("warehouses", warehouse(ravi, "Chakan Shed", 1));

        AdminNavigationActivity nav = home();
        assertEquals(List.of("Sunita Rao", "Ravi Kumar"), column(nav, 0, R.id.tv_user_name));
        // Counts follow newest-first order: the second owner has none, and the first has both
        // warehouses, whether or not they are on the marketplace.
        assertEquals(List.of("0", "2"), column(nav, 0, R.id.tv_total_warehouse));
        // The tv_add view stays hidden when owners are present.
        assertEquals(View.GONE, page(nav, 0).findViewById(R.id.tv_add).getVisibility());
    }

    @Test
    public void savedWarehouseRoutesToTheWarehousesPage() {
        login("9000000001");
        // The "warehouse" action opens the home screen on the warehouses page.
        Intent intent = new Intent(app, AdminNavigationActivity.class).putExtra("action", "warehouse");
        AdminNavigationActivity nav = open(AdminNavigationActivity.class, intent);
        assertEquals(1, ((ViewPager) nav.findViewById(R.id.viewPager)).getCurrentItem());
        // No further screen is started by that route.
        assertNull(shadowOf(nav).getNextStartedActivity());
    }

    /**
     * The admin logged in, on the home screen that OtpActivity opened, its owners loaded.
     */
    private AdminNavigationActivity home() {
        // The admin's mobile; the intent must target the admin home screen.
        Intent intent = login("9000000001");
        assertOpens(AdminNavigationActivity.class, intent);
        AdminNavigationActivity nav = open(AdminNavigationActivity.class, intent);
        // Waits for the owners page so callers start with its list loaded.
        loaded(nav, 0);
        return nav;
    }

    private static View page(AdminNavigationActivity nav, int index) {
        // Page 0 is owners and page 1 is warehouses.
        return nav.pages[index].getView();
    }

    /**
     * Waits until the page's list request has been answered.
     */
    private static void loaded(AdminNavigationActivity nav, int index) {
        SwipeRefreshLayout srl = page(nav, index).findViewById(R.id.srl);
        // The refresh indicator serves as the in-flight flag for the page's list request.
        waitFor(() -> !srl.isRefreshing());
    }

    private static View row(AdminNavigationActivity nav, int index, int position) {
        // The layout is redone on each call so that holders exist for the current adapter
        // contents.
        layout(nav.getWindow().getDecorView());
        RecyclerView rv = page(nav, index).findViewById(R.id.rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> column(AdminNavigationActivity nav, int index, int id) {
        RecyclerView rv = page(nav, index).findViewById(R.id.rv);
        List<String> out = new ArrayList<>();
        // One row per adapter position, each read after its own layout.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(text(row(nav, index, i), id));
        }
        return out;
    }

    private static String value(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A warehouse of the owner as the admin's add screens save it, listed on the marketplace
     * (1000 sq.ft, 250 free) or not.
     */
    private static JsonObject warehouse(JsonObject owner, String name, int forMarketplace) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.i(owner, "id"));
        row.addProperty("created_by", "1");
        row.addProperty("name", name);
        row.addProperty("address", "Plot 7, MIDC");
        row.addProperty("city", "Pune");
        row.addProperty("state", "Maharashtra");
        row.addProperty("pincode", "411001");
        row.addProperty("wh_listing_type", 1);
        row.addProperty("for_marketplace", forMarketplace);
        // Marketplace warehouses get 1000 total and 250 available; others get zeros, and the
        // warehouse list shows the marketplace ones as "1000 sq.ft" and "250 sq.ft".
        row.addProperty("total_storage", forMarketplace == 1 ? 1000 : 0);
        row.addProperty("available_storage", forMarketplace == 1 ? 250 : 0);
        row.addProperty("percentage", 0);
        row.addProperty("banner_img", "");
        // other_details is stored as a JSON array written as a string.
        row.addProperty("other_details", "[]");
        return row;
    }
}
