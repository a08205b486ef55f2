package com.brivafen.ownerji.warehouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.AppTest;
import com.brivafen.ownerji.R;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.Json;

/**
 * Helpers of the warehouse tests: stored warehouses, the add screens' forms, and pictures picked
 * from the gallery, the camera and the crop screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class WarehouseBase extends AppTest {

    /**
     * The stored warehouse of this name.
     */
    static JsonObject stored(String name) {
        List<JsonObject> rows = backend.db.where("warehouses", r -> name.equals(Json.str(r, "name")));
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /**
     * A marketplace warehouse of an owner, as the five add screens save it.
     */
    static JsonObject warehouse(JsonObject owner, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", Json.i(owner, "id"));
        row.addProperty("created_by", Json.i(owner, "id"));
        row.addProperty("name", name);
        row.addProperty("address", "Plot 7, MIDC");
        row.addProperty("plot_no", "7");
        row.addProperty("pincode", "411019");
        row.addProperty("city", "Pune");
        row.addProperty("state", "Maharashtra");
        row.addProperty("description", "Dry storage");
        row.addProperty("storage_type", 3);
        row.addProperty("availability", 1);
        row.addProperty("warehouse_type", 2);
        row.addProperty("total_storage", 10000);
        row.addProperty("available_storage", 2500);
        row.addProperty("storage_height", 30);
        row.addProperty("clear_height", "28");
        row.addProperty("rate", 18.5);
        row.addProperty("dock_count", 4);
        row.addProperty("dock_hight", "4");
        row.addProperty("lighting_condition", 2);
        row.addProperty("other_details", "[\"Hydrant\"]");
        row.addProperty("hydrant_tank_capacity", "5000");
        row.addProperty("office_area", "");
        row.addProperty("power_load", "");
        row.addProperty("for_marketplace", 1);
        row.addProperty("wh_listing_type", 1);
        return backend.db.insert("warehouses", row);
    }

    /**
     * Fills the basic fields of step 1 (or of the Info1 tab).
     */
    static void fillBasic(View form, String name) {
        ((TextView) form.findViewById(R.id.et_warehousename)).setText(name);
        ((TextView) form.findViewById(R.id.et_warehouse_address)).setText("Gat 12, Chakan Road");
        ((TextView) form.findViewById(R.id.et_pin_code)).setText("410501");
        ((TextView) form.findViewById(R.id.et_city)).setText("Chakan");
        ((TextView) form.findViewById(R.id.at_state)).setText("Maharashtra");
    }

    static String error(View root, int til) {
        CharSequence error = ((com.google.android.material.textfield.TextInputLayout) root.findViewById(til)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Clicks OK on the dialog in front.
     */
    static void confirm() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.v_positive) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.v_positive).performClick();
    }

    /**
     * A picture file of the gallery, camera or file picker.
     */
    File picture(String name) throws Exception {
        File file = new File(app.getExternalCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * The screen host just launched for a result (taken off both lists of started screens).
     */
    static Intent launched(Activity host) {
        shadowOf(host).getNextStartedActivity();
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    /**
     * Answers the picker that host just launched with these files: one as the data Uri, several
     * as ClipData.
     */
    void pick(Activity host, File... files) {
        Intent picker = launched(host);
        Intent data = new Intent();
        if (files.length == 1) {
            data.setData(Uri.fromFile(files[0]));
        } else {
            ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            data.setClipData(clip);
        }
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, data);
    }

    /**
     * Crops on the crop screen that host just opened and hands the result back.
     */
    static void crop(Activity host) {
        Intent intent = launched(host);
        assertEquals(UCropActivity.class.getName(), intent.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, intent).setup().get();
        buttons(crop.getWindow().getDecorView()).get(0).performClick();
        shadowOf(host).receiveResult(intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static List<Button> buttons(View view) {
        List<Button> found = new ArrayList<>();
        if (view instanceof Button) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * The picture slot at column col of heading row of a pictures list (C.getMainCat order).
     */
    static View slot(View root, int row, int col) {
        layout(root);
        layout(root);
        RecyclerView rv = root.findViewById(R.id.rv);
        GridView grid = rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.grid_view);
        return grid.getChildAt(col);
    }

    /**
     * Adds five pictures on a pictures list: the cover picked from the gallery and cropped, and
     * four entry-gate pictures picked at once.
     */
    void addFivePictures(Activity host, View root) throws Exception {
        slot(root, 0, 1).findViewById(R.id.v_gal).performClick();
        pick(host, picture("cover.png"));
        crop(host);
        slot(root, 1, 0).findViewById(R.id.v_gal).performClick();
        pick(host, picture("gate1.png"), picture("gate2.png"), picture("gate3.png"), picture("gate4.png"));
        layout(root);
    }
}
