/*
 * Checks the service type masters and the invoice line's choice of types, using types of several
 * owners, categories and statuses seeded straight into the store. The master list shows only the
 * owner's active types of one category, where category 2 is MHE and 3 is other services. The
 * invoice line also offers the shared types of user 0 and ends with a custom entry. The last test
 * adds an other-service type with a tax and a cropped gallery icon, then edits an MHE type and
 * checks both saves in the store.
 */
package com.brivafen.ownerji.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.Expenses.OwnerBase;
import com.brivafen.ownerji.Invoice.InvoiceItemActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.home.MasterActivity;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import server.Json;

/**
 * Jobs 70 and 71: browse the MHE and other service types, and add or edit one with its tax and
 * icon; the master lists the owner's own types, the invoice line also the shared ones, of one
 * category at a time.
 */
public class ServiceTypeTest extends OwnerBase {

    /**
     * Seeds a type for the given user, where 0 gives a shared type with auto_menual 2. The given
     * user id is written onto the returned row after put.
     */
    JsonObject type(int user, String name, int category, int status) {
        JsonObject type = put("order_types", "type_name", name, "category", category, "tax", "4", "hsn_code", "996719",
                "unit", "Hour", "icon", "", "auto_menual", user == 0 ? 2 : 3, "status", status);
        type.addProperty("user_id", user);
        return type;
    }

    void storeTypes() {
        int me = Json.i(owner, "id");
        // Only Forklift fits the MHE master: Stacker is shared, the crane belongs to another
        // owner, the pallet jack has status 0 and Loading is category 3.
        type(me, "Forklift", 2, 1);
        type(0, "Stacker", 2, 1);
        type(me, "Loading", 3, 1);
        type(me + 100, "Crane of another owner", 2, 1);
        type(me, "Old pallet jack", 2, 0);
    }

    @Test
    public void browsesTheOwnersMheAndOtherTypes() {
        storeTypes();
        MasterActivity masters = open(MasterActivity.class);
        click(masters, R.id.menu_service_master);
        ServiceMasterListActivity mhe = open(ServiceMasterListActivity.class, next(masters));
        View forklift = row(rows(mhe, R.id.rv, 1), 0);
        assertEquals("Forklift", text(forklift, R.id.tv_service_type));
        // Tax "4" is shown as gst 18%.
        assertEquals("gst 18%", text(forklift, R.id.tv_gst));

        click(mhe, R.id.rb_other);
        // Choosing Other opens a new list screen for category 3 instead of filtering in place.
        Intent otherIntent = next(mhe);
        assertEquals(3, otherIntent.getIntExtra("category", 0));
        ServiceMasterListActivity other = open(ServiceMasterListActivity.class, otherIntent);
        assertEquals("Loading", text(row(rows(other, R.id.rv, 1), 0), R.id.tv_service_type));
    }

    @Test
    public void theInvoiceLineOffersTheOwnersAndSharedActiveTypesOfEachCategory() {
        storeTypes();
        InvoiceItemActivity line = open(InvoiceItemActivity.class);
        settle();
        AutoCompleteTextView orderType = line.findViewById(R.id.at_order_type);
        AutoCompleteTextView serviceType = line.findViewById(R.id.at_service_type);
        // Position 1 of the order type list picks MHE types and position 2 other services. The
        // shared Stacker joins the owner's Forklift, while the inactive type and the other owner's
        // type stay out.
        orderType.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals(Arrays.asList("Forklift", "Stacker", "+ Add Custom MHE Type"), choices(serviceType));
        orderType.getOnItemClickListener().onItemClick(null, null, 2, 2);
        assertEquals(Arrays.asList("Loading", "+ Add Other Service Type"), choices(serviceType));
    }

    /**
     * Reads the drop-down adapter's items as strings, in adapter order.
     */
    static List<String> choices(AutoCompleteTextView view) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            out.add(String.valueOf(view.getAdapter().getItem(i)));
        }
        return out;
    }

    @Test
    public void addsAnOtherServiceWithTaxAndIconAndEditsAnMheType() throws Exception {
        ServiceMasterListActivity list = open(ServiceMasterListActivity.class,
                new Intent(app, ServiceMasterListActivity.class).putExtra("category", 3));
        // Category 3 starts with no rows, so the saved type becomes row 0 and the store's first
        // order type.
        rows(list, R.id.rv, 0);
        click(list, R.id.cv_add);
        Intent addIntent = next(list);
        ServiceMasterActivity add = open(ServiceMasterActivity.class, addIntent);
        assertEquals("Add Other Service", text(add, R.id.tv_title));
        type(add, R.id.et_service_name, "Loading");
        type(add, R.id.et_hsn_code, "996719");
        type(add, R.id.et_unit, "Ton");
        ((AutoCompleteTextView) add.findViewById(R.id.at_gst_type)).setText("gst 12%", false);

        // A blank 60×40 PNG written to the cache serves as the gallery pick, and it goes through
        // the cropper before the form has an icon.
        File icon = new File(app.getCacheDir(), "icon.png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", icon);
        click(add, R.id.tv_gallery);
        pick(add, started(add, Intent.ACTION_GET_CONTENT), icon);
        Intent crop = next(add);
        UCropActivity cropper = open(UCropActivity.class, crop);
        ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        handBack(cropper, add, crop);

        click(add, R.id.btn_next);
        handBack(add, list, addIntent);
        View listed = row(rows(list, R.id.rv, 1), 0);
        assertEquals("Loading", text(listed, R.id.tv_service_type));
        assertEquals("gst 12%", text(listed, R.id.tv_gst));
        JsonObject saved = backend.db.rows("order_types").get(0);
        assertEquals(3, Json.i(saved, "category"));
        assertEquals(3, Json.i(saved, "tax"));
        assertFalse(Json.str(saved, "icon").isEmpty());

        type(Json.i(owner, "id"), "Forklift", 2, 1);
        ServiceMasterListActivity mhe = open(ServiceMasterListActivity.class,
                new Intent(app, ServiceMasterListActivity.class).putExtra("category", 2));
        row(rows(mhe, R.id.rv, 1), 0).performClick();
        Intent editIntent = next(mhe);
        ServiceMasterActivity edit = open(ServiceMasterActivity.class, editIntent);
        // The title reads Add MHE Master even when an existing type opens for editing.
        assertEquals("Add MHE Master", text(edit, R.id.tv_title));
        assertEquals("Forklift", text(edit, R.id.et_service_name));
        type(edit, R.id.et_unit, "Day");
        click(edit, R.id.btn_next);
        handBack(edit, mhe, editIntent);
        // The edit changes the Forklift row, the second one stored, in place, so the count stays
        // at two.
        assertEquals("Day", Json.str(backend.db.rows("order_types").get(1), "unit"));
        assertEquals(2, backend.db.rows("order_types").size());
    }
}
