/*
 * Walks the warehouse add flow as an owner, as an account that picks the owner, as an employee
 * working a job, and as an employee spotting a warehouse, then checks the stored warehouse and
 * image rows and the lists that show them. steps2to4 and step5 chain the shared screens, and each
 * step asserts which screen the previous one started before opening it. Step 1 differs by account
 * and by the intent extras job_id, job_location_id and for_spot. Stored rows are read through
 * stored(), which requires exactly one warehouses row with the given name, so each test uses its
 * own name.
 */
package com.brivafen.ownerji.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.Employee.EmployeeNavigationActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.home.NavigationActivity;
import com.brivafen.ownerji.model.Job;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

import server.Json;

/**
 * Jobs 30-33: a marketplace warehouse added in five steps by an owner, for an owner by an admin,
 * for a job by an employee, and spotted quickly by an employee.
 */
public class WarehouseAddTest extends WarehouseBase {

    /**
     * Steps 2 to 4 with the values every add test uses; returns the intent of step 5.
     */
    static Intent steps2to4(Intent step2) {
        assertOpens(AddShortWh2Activity.class, step2);
        AddShortWh2Activity wh2 = open(AddShortWh2Activity.class, step2);
        click(wh2, R.id.cv_wh_available);
        // The date is typed day first; the owner test reads it back stored year first.
        type(wh2, R.id.et_from_date, "01-12-2026");
        click(wh2, R.id.cv_storage_cold);
        click(wh2, R.id.cv_peb_shed);
        click(wh2, R.id.btn_next);

        Intent step3 = next(wh2);
        assertOpens(AddShortWh3Activity.class, step3);
        AddShortWh3Activity wh3 = open(AddShortWh3Activity.class, step3);
        // Total 10000 and available 2500 give the 25 percent the list's progress indicator shows
        // later.
        type(wh3, R.id.et_total_storage_space, "10000");
        type(wh3, R.id.et_available_storage_space, "2500");
        type(wh3, R.id.et_storage_height, "30");
        type(wh3, R.id.et_storage_clear_height, "28");
        type(wh3, R.id.et_price_rate, "18.5");
        type(wh3, R.id.et_dock_count, "4");
        type(wh3, R.id.et_plinth_height, "4");
        click(wh3, R.id.btn_next);

        Intent step4 = next(wh3);
        assertOpens(AddShortWh4Activity.class, step4);
        AddShortWh4Activity wh4 = open(AddShortWh4Activity.class, step4);
        // The cards clicked here and the power load typed below are read back by the owner test as
        // lighting_condition, other_details and power_load.
        click(wh4, R.id.cv_light3);
        click(wh4, R.id.cv_hydrant);
        type(wh4, R.id.et_tank_capacity, "5000");
        click(wh4, R.id.cv_cctv);
        ((SwitchCompat) wh4.findViewById(R.id.switch_electricity_connected)).setChecked(true);
        type(wh4, R.id.et_power_load, "50");
        click(wh4, R.id.btn_next);
        Intent step5 = next(wh4);
        assertOpens(AddShortWh5Activity.class, step5);
        return step5;
    }

    /**
     * Step 5: five pictures, Submit, OK; returns the intent of the home it opens.
     */
    Intent step5(Intent intent) throws Exception {
        AddShortWh5Activity wh5 = open(AddShortWh5Activity.class, intent);
        // The cover slot gets one cropped gallery picture and the entry-gate slot gets four, so
        // five image rows are expected.
        addFivePictures(wh5, wh5.getWindow().getDecorView());
        click(wh5, R.id.btn_next);
        // Every upload must be stored before the confirm dialog is answered.
        waitFor(() -> backend.db.rows("warehouse_images").size() == 5);
        confirm();
        Intent home = next(wh5);
        // The home intent must carry exactly these two flags, which start it in a new task after
        // clearing the one that held the add screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        return home;
    }

    @Test
    public void ownerAddsAMarketplaceWarehouseInFiveSteps() throws Exception {
        JsonObject ravi = owner("Ravi", "9876543210");
        login("9876543210");
        AddShortWh1Activity wh1 = open(AddShortWh1Activity.class, new Intent(app, AddShortWh1Activity.class));
        fillBasic(wh1.getWindow().getDecorView(), "Chakan Mega Park");
        type(wh1, R.id.et_description, "Near the highway");
        // For an owner, step 1's button reads Next, because steps 2 to 5 follow.
        assertEquals("Next", text(wh1.getWindow().getDecorView(), R.id.btn_next));
        click(wh1, R.id.btn_next);

        Intent home = step5(steps2to4(next(wh1)));
        assertOpens(NavigationActivity.class, home);
        assertEquals("warehouse", home.getStringExtra("action"));

        JsonObject saved = stored("Chakan Mega Park");
        assertEquals(Json.i(ravi, "id"), Json.i(saved, "user_id"));
        // These are the stored codes for the cards clicked in steps 2 and 4.
        assertEquals(2, Json.i(saved, "storage_type"));
        assertEquals(2, Json.i(saved, "availability"));
        assertEquals("2026-12-01", Json.str(saved, "available_from"));
        assertEquals(1, Json.i(saved, "warehouse_type"));
        assertEquals(18.5, Json.d(saved, "rate"), 0);
        assertEquals(3, Json.i(saved, "lighting_condition"));
        // The amenities are stored as JSON array text holding both labels.
        assertEquals("[\"Hydrant\",\"CCTV\"]", Json.str(saved, "other_details"));
        assertEquals("50", Json.str(saved, "power_load"));
        // One image row of type 11 matches the single cover picture, and four of type 1 match the
        // gate pictures.
        assertEquals(1, backend.db.where("warehouse_images", r -> Json.i(r, "image_type") == 11).size());
        assertEquals(4, backend.db.where("warehouse_images", r -> Json.i(r, "image_type") == 1).size());

        WarehouseListActivity list = WarehouseListTest.loaded(new Intent(app, WarehouseListActivity.class), 1);
        View row = ((RecyclerView) list.findViewById(R.id.rv)).getChildAt(0);
        // 2500 of 10000 available shows as 25 on the indicator, and the amount is shown with a
        // thousands separator.
        assertEquals(25, (int) ((antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator)
                row.findViewById(R.id.circular_progress)).getProgress());
        assertEquals("2,500 sq.ft", text(row, R.id.tv_available));
        com.brivafen.ownerji.model.Warehouse shown = list.adapter.list.get(0);
        // The banner URL is the list's image base, the warehouse id and banner_img, and it must
        // serve a non-empty file.
        try (InputStream banner = new URL(list.imgbaseurl + shown.id + "/" + shown.banner_img).openStream()) {
            assertTrue(banner.readAllBytes().length > 0);
        }
        // banner_img is the name stored for the type 11 image, the cropped cover.
        assertEquals(Json.str(backend.db.where("warehouse_images", r -> Json.i(r, "image_type") == 11).get(0), "name"),
                shown.banner_img);
    }

    @Test
    public void adminAddsAWarehouseForTheOwnerPicked() throws Exception {
        owner("Anil", "9876511111");
        JsonObject kiran = owner("Kiran", "9876522222");
        // This account sees the owner picker on step 1 once the owner ids are loaded.
        login("9000000001");
        AddShortWh1Activity wh1 = open(AddShortWh1Activity.class, new Intent(app, AddShortWh1Activity.class));
        waitFor(() -> wh1.userIDs != null);
        assertEquals(View.VISIBLE, wh1.findViewById(R.id.til_user).getVisibility());
        // With rb_no chosen and no owner picked, Next is refused on the owner field.
        click(wh1, R.id.rb_no);
        click(wh1, R.id.btn_next);
        assertEquals("User Name required", error(wh1.getWindow().getDecorView(), R.id.til_user));

        AutoCompleteTextView owners = wh1.findViewById(R.id.at_user);
        owners.setText("Kir");
        // Typing the prefix filters the suggestions; only one of the two owners' names starts with
        // it.
        waitFor(() -> owners.getAdapter().getCount() == 1);
        owners.showDropDown();
        // The private mPopup field of AutoCompleteTextView is read by reflection to reach the
        // dropdown's ListView and click a row.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView shownOwners = ((ListPopupWindow) popup.get(owners)).getListView();
        shownOwners.performItemClick(shownOwners.getAdapter().getView(0, null, shownOwners), 0, 0);
        assertEquals(Json.i(kiran, "id"), wh1.user_id);

        fillBasic(wh1.getWindow().getDecorView(), "Kiran Cold Chain");
        click(wh1, R.id.btn_next);
        // With rb_no chosen, Next goes straight to a confirm dialog and the save, skipping steps 2
        // to 5.
        confirm();
        assertEquals(Json.i(kiran, "id"), Json.i(stored("Kiran Cold Chain"), "user_id"));
    }

    @Test
    public void employeeAddsAWarehouseForAJobWithItsContacts() throws Exception {
        JsonObject ravi = owner("Ravi", "9876543210");
        login("9000000002");
        AddShortWh1Activity wh1 = open(AddShortWh1Activity.class, new Intent(app, AddShortWh1Activity.class)
                .putExtra("job_id", 101).putExtra("job_location_id", 1));
        View form = wh1.getWindow().getDecorView();
        // The job extras make step 1 show the contact section.
        assertEquals(View.VISIBLE, wh1.findViewById(R.id.layout_contact).getVisibility());
        // Next on the empty form stores no warehouse.
        click(wh1, R.id.btn_next);
        assertTrue(backend.db.rows("warehouses").isEmpty());

        waitFor(() -> wh1.userAdapter.list.size() == 1);
        click(wh1, R.id.v_contact);
        // A layout pass is needed so the contact list's first child exists before it is clicked.
        layout(form);
        ((RecyclerView) wh1.findViewById(R.id.rv_user)).getChildAt(0).performClick();
        // Marking the owner as contact fills the contact name from the owner picked in the list.
        click(wh1, R.id.cb_owner);
        assertEquals("Ravi", text(form, R.id.et_contact_name));
        click(wh1, R.id.cb_3pl);
        type(wh1, R.id.et_company_name, "Swift 3PL");
        type(wh1, R.id.et_3pl_contact_name, "Meena");
        type(wh1, R.id.et_3pl_mobile, "9811111111");
        fillBasic(form, "Bhiwandi Hub");
        click(wh1, R.id.btn_next);

        Intent home = step5(steps2to4(next(wh1)));
        assertOpens(EmployeeNavigationActivity.class, home);
        assertEquals("warehouse_job", home.getStringExtra("action"));
        JsonObject saved = stored("Bhiwandi Hub");
        assertEquals(101, Json.i(saved, "job_id"));
        assertEquals(1, Json.i(saved, "job_location_id"));
        // The owner's mobile and id come from the picked contact, and the unused broker is stored
        // as an empty name.
        assertEquals("9876543210", Json.str(saved, "owner_mobile_no"));
        assertEquals(Json.i(ravi, "id"), Json.i(saved, "user_id"));
        assertEquals("Swift 3PL", Json.str(saved, "three_pl_person_company_name"));
        assertEquals("", Json.str(saved, "broker_name"));

        // A Job with the same job and location ids limits the list to the warehouse stored for
        // that job.
        Job job = new Job();
        job.job_id = 101;
        job.job_location_id = 1;
        job.job_code = "JOB-101";
        assertEquals(List.of("Bhiwandi Hub"), WarehouseListTest.names(WarehouseListTest.loaded(
                new Intent(app, WarehouseListActivity.class).putExtra("job_data", job), 1)));
    }

    @Test
    public void employeeSpotsAWarehouseWithPicturesOnly() throws Exception {
        login("9000000002");
        // for_spot lets step 1 open step 5 directly, skipping steps 2 to 4 even with an empty
        // name.
        AddShortWh1Activity wh1 = open(AddShortWh1Activity.class, new Intent(app, AddShortWh1Activity.class)
                .putExtra("for_spot", 1));
        View form = wh1.getWindow().getDecorView();
        click(wh1, R.id.cb_other);
        type(wh1, R.id.et_other_name, "Guard");
        type(wh1, R.id.et_other_mobile, "9822222222");
        fillBasic(form, "");
        click(wh1, R.id.btn_next);

        Intent step5 = next(wh1);
        assertOpens(AddShortWh5Activity.class, step5);
        Intent home = step5(step5);
        assertOpens(EmployeeNavigationActivity.class, home);
        assertEquals("warehouse", home.getStringExtra("action"));
        // The empty name is unique in this test, so stored() finds the spotted warehouse by it.
        JsonObject saved = stored("");
        assertEquals(2, Json.i(saved, "wh_listing_type"));
        assertEquals(1, Json.i(saved, "for_marketplace"));
        assertEquals("Guard", Json.str(saved, "other_person_name"));

        WarehouseListActivity list = WarehouseListTest.loaded(new Intent(app, WarehouseListActivity.class), 1);
        layout(list.getWindow().getDecorView());
        View row = ((RecyclerView) list.findViewById(R.id.rv)).getChildAt(0);
        assertTrue(text(row, R.id.tv_warehouse_address).startsWith("Gat 12"));
        assertEquals(1, list.adapter.getItemViewType(0));
    }

    @Test
    public void adminPicksTheSecondOfTwoOwnersWithOneName() throws Exception {
        owner("Kiran", "9876511111");
        JsonObject second = owner("Kiran", "9876522222");
        login("9000000001");
        AddShortWh1Activity wh1 = open(AddShortWh1Activity.class, new Intent(app, AddShortWh1Activity.class));
        waitFor(() -> wh1.userIDs != null);
        AutoCompleteTextView owners = wh1.findViewById(R.id.at_user);
        owners.setText("Kir");
        // Both owners share a name, so the two dropdown rows differ only by position.
        waitFor(() -> owners.getAdapter().getCount() == 2);
        owners.showDropDown();
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView shown = ((ListPopupWindow) popup.get(owners)).getListView();
        shown.performItemClick(shown.getAdapter().getView(1, null, shown), 1, 1);
        // Clicking position 1 must give the second owner's id, so the pick is mapped by position
        // and not by name.
        assertEquals(Json.i(second, "id"), wh1.user_id);
    }

    @Test
    public void aLonePointAsRateIsMarkedRequired() {
        owner("Ravi", "9876543210");
        login("9876543210");
        AddShortWh3Activity wh3 = open(AddShortWh3Activity.class, new Intent(app, AddShortWh3Activity.class));
        type(wh3, R.id.et_total_storage_space, "10000");
        type(wh3, R.id.et_available_storage_space, "2500");
        type(wh3, R.id.et_storage_height, "30");
        type(wh3, R.id.et_storage_clear_height, "28");
        // A lone decimal point is not a number, so the rate field is marked required while the
        // other fields hold valid values.
        type(wh3, R.id.et_price_rate, ".");
        type(wh3, R.id.et_dock_count, "4");
        type(wh3, R.id.et_plinth_height, "4");
        click(wh3, R.id.btn_next);
        assertEquals("required", error(wh3.getWindow().getDecorView(), R.id.til_price_rate));
    }
}
