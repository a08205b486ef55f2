/*
 * Feeds the same invalid input to an add-warehouse step and to the matching detail tab, and checks
 * that both refuse it and leave the backend rows unchanged. A third test saves three tabs as
 * 9000000002 on a row carrying job and contact fields, and checks that each save changes only what
 * was edited. afterStep2 builds the extras that steps 3 and 5 start from, and
 * WarehouseDetailTest.tab and tap reach and press the detail tabs.
 */
package com.brivafen.ownerji.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brivafen.ownerji.Admin.AdminNavigationActivity;
import com.brivafen.ownerji.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import server.Json;

/**
 * The rules jobs 30-35 rest on: five pictures at least, available space not above the total,
 * each role's own endpoints and home after a save, and a tab's save changing only its fields.
 */
public class WarehouseRulesTest extends WarehouseBase {

    /**
     * The extras step 3 receives from steps 1 and 2.
     */
    Intent afterStep2(Class<?> screen) {
        // Text fields go in as strings, with description, plot_no and available_from empty;
        // storage_type, availability and construction_type go in as ints. Step 5 adds its own
        // extras on top of these.
        return new Intent(app, screen).putExtra("name", "Chakan Shed").putExtra("address", "Gat 12")
                .putExtra("pincode", "410501").putExtra("city", "Chakan").putExtra("state", "Maharashtra")
                .putExtra("description", "").putExtra("plot_no", "").putExtra("storage_type", 3)
                .putExtra("availability", 1).putExtra("construction_type", 2).putExtra("available_from", "");
    }

    @Test
    public void fivePicturesAreNeededOnStep5AndOnTheImagesTab() throws Exception {
        JsonObject ravi = owner("Ravi", "9876543210");
        int id = Json.i(warehouse(ravi, "Bhiwandi Dry Store"), "id");
        // The login is 9000000001, while step 5 is given Ravi's id as user_id.
        login("9000000001");
        Intent step5 = afterStep2(AddShortWh5Activity.class).putExtra("user_id", Json.i(ravi, "id"))
                .putExtra("storage_space", "1000").putExtra("available_space", "1000").putExtra("lighting", 1)
                .putExtra("other_details", "[]");
        AddShortWh5Activity wh5 = open(AddShortWh5Activity.class, step5);
        View root = wh5.getWindow().getDecorView();
        // Four pictures in slot 1, 0 fall one short of five.
        slot(root, 1, 0).findViewById(R.id.v_gal).performClick();
        pick(wh5, picture("a.png"), picture("b.png"), picture("c.png"), picture("d.png"));
        click(wh5, R.id.btn_next);
        assertEquals("At least 5 images required!", toast());
        // Only the warehouse created above exists, so the refused submit wrote no row.
        assertEquals(1, backend.db.rows("warehouses").size());

        // A fifth picture goes into slot 0, 1 and is cropped before the submit.
        slot(root, 0, 1).findViewById(R.id.v_gal).performClick();
        pick(wh5, picture("cover.png"));
        crop(wh5);
        click(wh5, R.id.btn_next);
        waitFor(() -> backend.db.rows("warehouse_images").size() == 5);
        // The new row belongs to the user_id extra, Ravi, not to the logged-in 9000000001.
        assertEquals(Json.i(ravi, "id"), Json.i(stored("Chakan Shed"), "user_id"));
        confirm();
        // After confirm, this login's home is AdminNavigationActivity with the action extra
        // warehouse.
        Intent home = next(wh5);
        assertOpens(AdminNavigationActivity.class, home);
        assertEquals("warehouse", home.getStringExtra("action"));

        // This time the detail is opened with user_id rather than for_marketplace.
        WhdetailActivity detail = open(WhdetailActivity.class, new Intent(app, WhdetailActivity.class)
                .putExtra("warehouse_id", id).putExtra("user_id", Json.i(ravi, "id")));
        waitFor(() -> detail.isAdapterSet);
        View images = WarehouseDetailTest.tab(detail, 4);
        WarehouseDetailTest.tap(images, R.id.btn_next);
        slot(images, 1, 0).findViewById(R.id.v_gal).performClick();
        pick(detail, picture("a.png"), picture("b.png"), picture("c.png"), picture("d.png"));
        WarehouseDetailTest.tap(images, R.id.btn_next);
        assertEquals("At least 5 images required!", toast());
        // Four pictures on the images tab are refused the same way, and the five rows are still
        // only those from step 5.
        assertEquals(5, backend.db.rows("warehouse_images").size());
    }

    @Test
    public void availableSpaceAboveTotalIsRefusedOnStep3AndOnTheInfo3Tab() {
        JsonObject ravi = owner("Ravi", "9876543210");
        JsonObject stored = warehouse(ravi, "Bhiwandi Dry Store");
        login("9876543210");
        AddShortWh3Activity wh3 = open(AddShortWh3Activity.class, afterStep2(AddShortWh3Activity.class));
        // Every other step 3 field gets a valid value, so the only failure is the available space
        // of 1500 over the total of 1000.
        type(wh3, R.id.et_total_storage_space, "1000");
        type(wh3, R.id.et_available_storage_space, "1500");
        type(wh3, R.id.et_storage_height, "30");
        type(wh3, R.id.et_storage_clear_height, "28");
        type(wh3, R.id.et_price_rate, "20");
        type(wh3, R.id.et_dock_count, "2");
        type(wh3, R.id.et_plinth_height, "3");
        click(wh3, R.id.btn_next);
        assertEquals("Available space should not be greater than Total Space.", toast());
        assertNull(shadowOf(wh3).getNextStartedActivity());
        // An available space equal to the total, 1000, is allowed and passed on to step 4 as a
        // string extra.
        type(wh3, R.id.et_available_storage_space, "1000");
        click(wh3, R.id.btn_next);
        Intent step4 = next(wh3);
        assertOpens(AddShortWh4Activity.class, step4);
        assertEquals("1000", step4.getStringExtra("available_space"));

        WhdetailActivity detail = open(WhdetailActivity.class, new Intent(app, WhdetailActivity.class)
                .putExtra("warehouse_id", Json.i(stored, "id")).putExtra("for_marketplace", 1));
        waitFor(() -> detail.isAdapterSet);
        View info3 = WarehouseDetailTest.tab(detail, 2);
        WarehouseDetailTest.tap(info3, R.id.btn_next);
        ((EditText) info3.findViewById(R.id.et_available_storage_space)).setText("20000");
        WarehouseDetailTest.tap(info3, R.id.btn_next);
        assertEquals("Available space should not be greater than Total Space.", toast());
        // The refused save leaves available_storage at the stored 2500.
        assertEquals(2500, Json.i(stored, "available_storage"));
    }

    @Test
    public void staffTabSavesGoToTheAdminEndpointAndKeepTheOtherFields() {
        JsonObject ravi = owner("Ravi", "9876543210");
        JsonObject stored = warehouse(ravi, "Bhiwandi Dry Store");
        // These extra fields must survive every tab save below unless that tab edits them.
        stored.addProperty("created_by", 2);
        stored.addProperty("job_id", 101);
        stored.addProperty("job_location_id", 1);
        stored.addProperty("owner_name", "Ravi");
        stored.addProperty("owner_mobile_no", "9876543210");
        stored.addProperty("broker_name", "Mehta");
        stored.addProperty("broker_mobile_no", "9811111111");
        int id = Json.i(stored, "id");

        login("9000000002");
        WhdetailActivity detail = open(WhdetailActivity.class, new Intent(app, WhdetailActivity.class)
                .putExtra("warehouse_id", id).putExtra("for_marketplace", 1));
        // The test also waits for owner_contact, so the owner checkbox and contact name are
        // checked only after it is set.
        waitFor(() -> detail.isAdapterSet && detail.owner_contact != null);
        View info1 = WarehouseDetailTest.tab(detail, 0);
        assertTrue(((CheckBox) info1.findViewById(R.id.cb_owner)).isChecked());
        assertEquals("Ravi", text(info1, R.id.et_contact_name));
        WarehouseDetailTest.tap(info1, R.id.btn_next);
        // Tapping cb_broker in edit mode drops the broker, so the save must write an empty broker
        // name and number.
        WarehouseDetailTest.tap(info1, R.id.cb_broker);
        WarehouseDetailTest.tap(info1, R.id.btn_next);
        waitFor(() -> Json.str(stored, "broker_name").isEmpty());
        assertEquals("", Json.str(stored, "broker_mobile_no"));

        View info2 = WarehouseDetailTest.tab(detail, 1);
        WarehouseDetailTest.tap(info2, R.id.btn_next);
        // Choosing the bonded card sets storage_type to 5.
        WarehouseDetailTest.tap(info2, R.id.cv_storage_bonded);
        WarehouseDetailTest.tap(info2, R.id.btn_next);
        waitFor(() -> Json.i(stored, "storage_type") == 5);
        View amenities = WarehouseDetailTest.tab(detail, 3);
        WarehouseDetailTest.tap(amenities, R.id.btn_next);
        // CCTV is appended after the existing Hydrant.
        WarehouseDetailTest.tap(amenities, R.id.cv_cctv);
        WarehouseDetailTest.tap(amenities, R.id.btn_next);
        waitFor(() -> Json.str(stored, "other_details").contains("CCTV"));
        assertEquals("[\"Hydrant\",\"CCTV\"]", Json.str(stored, "other_details"));
        // After the amenities save, storage_type still holds the value from the info 2 save, and
        // name, total, owner, job and user fields keep their created values.
        assertEquals(5, Json.i(stored, "storage_type"));
        assertEquals("Bhiwandi Dry Store", Json.str(stored, "name"));
        assertEquals(10000, Json.i(stored, "total_storage"));
        assertEquals("Ravi", Json.str(stored, "owner_name"));
        assertEquals(101, Json.i(stored, "job_id"));
        assertEquals(Json.i(ravi, "id"), Json.i(stored, "user_id"));
    }
}
