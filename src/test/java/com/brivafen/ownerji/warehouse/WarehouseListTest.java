/*
 * Exercises WarehouseListActivity with rows made through owner and warehouse. One test reaches the
 * list from NavigationActivity, checks which rows each login sees, and checks how search filters
 * them. The other fills in the quick add form of AddShortWh1Activity and hands its result back to
 * the list so that the list shows the new row. loaded is static because WarehouseDetailTest uses
 * it to open the list.
 */
package com.brivafen.ownerji.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.R;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.home.NavigationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.Json;

/**
 * Jobs 28 and 29: the warehouse list of each role, and the quick add of a warehouse that is not
 * on the marketplace.
 */
public class WarehouseListTest extends WarehouseBase {

    /**
     * The window is laid out first so the RecyclerView has bound children, then tv_warehouse_name
     * is read from each one. Only attached children are read, so rows scrolled out of view would
     * be missed.
     */
    static List<String> names(Activity list) {
        View root = list.getWindow().getDecorView();
        layout(root);
        RecyclerView rv = list.findViewById(R.id.rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(text(rv.getChildAt(i), R.id.tv_warehouse_name));
        }
        return names;
    }

    static WarehouseListActivity loaded(Intent intent, int rows) {
        WarehouseListActivity list = open(WarehouseListActivity.class, intent);
        // The wait needs both conditions: exactly rows items in the adapter and srl no longer
        // refreshing. This keeps a list that is still loading from passing as an empty one.
        waitFor(() -> list.adapter.list.size() == rows && !list.srl.isRefreshing());
        return list;
    }

    @Test
    public void eachRoleListsItsWarehousesAndSearchesThem() {
        JsonObject ravi = owner("Ravi", "9876543210");
        JsonObject sunita = owner("Sunita", "9876500000");
        warehouse(ravi, "Bhiwandi Dry Store");
        warehouse(ravi, "Chakan Cold Store");
        warehouse(sunita, "Nashik Godown");

        // With the action extra set to warehouse, NavigationActivity starts the list, and next
        // returns that intent.
        Intent home = login("9876543210").putExtra("action", "warehouse");
        Intent listIntent = next(open(NavigationActivity.class, home));
        assertOpens(WarehouseListActivity.class, listIntent);
        WarehouseListActivity list = loaded(listIntent, 2);
        // Only Ravi's two rows appear, with the later-created one first.
        assertEquals(List.of("Chakan Cold Store", "Bhiwandi Dry Store"), names(list));

        ((EditText) list.findViewById(R.id.et_search)).setText("bhiw");
        // Search matches part of the name regardless of case, so bhiw finds Bhiwandi.
        assertEquals(List.of("Bhiwandi Dry Store"), names(list));
        ((EditText) list.findViewById(R.id.et_search)).setText("");
        assertEquals(2, names(list).size());

        // Preferences are cleared so the next login starts with no saved session. The login as
        // 9000000001 then sees all three warehouses, Sunita's included.
        AppPreference.clearAllSP(app);
        login("9000000001");
        assertEquals(3, names(loaded(new Intent(app, WarehouseListActivity.class), 3)).size());
    }

    @Test
    public void ownerQuickAddsAWarehouseNotForTheMarketplace() {
        JsonObject ravi = owner("Ravi", "9876543210");
        login("9876543210");
        WarehouseListActivity list = loaded(new Intent(app, WarehouseListActivity.class), 0);
        click(list, R.id.cv_add);
        Intent addIntent = next(list);
        assertOpens(AddShortWh1Activity.class, addIntent);
        AddShortWh1Activity add = open(AddShortWh1Activity.class, addIntent);
        View form = add.getWindow().getDecorView();

        click(add, R.id.rb_no);
        // Answering no to the marketplace question relabels the button Submit.
        assertEquals("Submit", text(form, R.id.btn_next));
        click(add, R.id.btn_next);
        assertEquals("Warehouse Name required", error(form, R.id.til_warehousename));
        assertEquals("City required", error(form, R.id.til_city));
        // With name and city empty, the form shows both errors and no row is written.
        assertTrue(backend.db.rows("warehouses").isEmpty());

        fillBasic(form, "Chakan Shed");
        ((EditText) add.findViewById(R.id.et_plot_no)).setText("12");
        // The name error clears once fillBasic types a name, before any submit.
        assertNull(error(form, R.id.til_warehousename));
        click(add, R.id.btn_next);
        waitFor(() -> !backend.db.rows("warehouses").isEmpty());
        JsonObject saved = stored("Chakan Shed");
        assertEquals(Json.i(ravi, "id"), Json.i(saved, "user_id"));
        // The quick add stores for_marketplace 0 and the typed plot number, and the row belongs to
        // the logged-in owner.
        assertEquals(0, Json.i(saved, "for_marketplace"));
        assertEquals("12", Json.str(saved, "plot_no"));

        confirm();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The form's result is handed to the list by hand, and the list must reload to show the
        // new row.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitFor(() -> list.adapter.list.size() == 1);
        assertEquals(List.of("Chakan Shed"), names(list));
    }
}
