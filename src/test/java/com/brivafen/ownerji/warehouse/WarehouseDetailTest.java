/*
 * Drives the warehouse detail screen through Robolectric, using rows made by owner and warehouse
 * and reads of backend.db. Each test logs in by mobile number, opens WhdetailActivity and reaches
 * a page's view through tab. Edits follow one pattern: one tap on btn_next enters edit mode, the
 * widgets are changed, and a second tap saves. The test then checks the warehouse JsonObject it
 * holds, which it expects the save to update in place. The static tab and tap methods are reused
 * by WarehouseRulesTest.
 */
package com.brivafen.ownerji.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;

import server.Json;

/**
 * Jobs 34-36: a warehouse's tabs viewed and edited, its pictures and its documents.
 */
public class WarehouseDetailTest extends WarehouseBase {

    /**
     * Opens the detail screen for warehouse id with the for_marketplace extra and returns only
     * once isAdapterSet is true, because tab reads detail.fragments, which the tests treat as
     * filled from that point on.
     */
    WhdetailActivity detail(int id, int forMarketplace) {
        WhdetailActivity detail = open(WhdetailActivity.class, new Intent(app, WhdetailActivity.class)
                .putExtra("warehouse_id", id).putExtra("for_marketplace", forMarketplace));
        waitFor(() -> detail.isAdapterSet);
        return detail;
    }

    /**
     * The view of tab i, once the pager has made it.
     */
    static View tab(WhdetailActivity detail, int i) {
        // Selecting the page makes the pager create its fragment. The fragments list is indexed
        // like the tabs, so index i is the tab at position i.
        detail.viewPager.setCurrentItem(i);
        Fragment fragment = detail.fragments.get(i);
        // A fragment's view exists only after the pager attaches it, so reading it any earlier
        // would give null.
        waitFor(() -> fragment.getView() != null);
        // Laying out the whole window measures the new page, so the RecyclerView rows and
        // visibility checks that follow see bound children.
        layout(detail.getWindow().getDecorView());
        return fragment.getView();
    }

    /**
     * findViewById gives null for an id that is not under root, so a wrong id fails here with a
     * NullPointerException instead of clicking nothing.
     */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void ownerViewsAndEditsTheTabsOfAWarehouse() {
        // Goes from the owner's list row into the detail screen, edits tabs 0 and 2, reloads to
        // see the saved values, then checks the single-page layout used for a warehouse that is
        // not on the marketplace.
        JsonObject ravi = owner("Ravi", "9876543210");
        JsonObject stored = warehouse(ravi, "Bhiwandi Dry Store");
        int id = Json.i(stored, "id");
        login("9876543210");
        // Ravi owns one warehouse, so the list is awaited with exactly one row before its first
        // child is clicked.
        WarehouseListActivity list = WarehouseListTest.loaded(new Intent(app, WarehouseListActivity.class), 1);
        ((RecyclerView) list.findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.btn_next).performClick();
        Intent open = next(list);
        assertOpens(WhdetailActivity.class, open);
        // The list must pass the row's id; -1 is only the default, so a missing extra fails here.
        assertEquals(id, open.getIntExtra("warehouse_id", -1));

        // for_marketplace is taken from the list's intent rather than fixed, so the detail opens
        // the way the list opens it.
        WhdetailActivity detail = detail(id, open.getIntExtra("for_marketplace", -1));
        // Six tabs, by the indexes used in these tests: 0 info 1, 1 info 2, 2 info 3, 3 amenities,
        // 4 images, 5 documents.
        assertEquals(6, ((TabLayout) detail.findViewById(R.id.tl)).getTabCount());
        View info1 = tab(detail, 0);
        assertEquals("Bhiwandi Dry Store", text(info1, R.id.et_warehousename));
        assertEquals("Edit", text(info1, R.id.btn_next));
        // btn_next toggles: the first tap enters edit mode and the second saves. Its label goes
        // back to Edit once the save is done.
        tap(info1, R.id.btn_next);
        ((EditText) info1.findViewById(R.id.et_warehousename)).setText("Bhiwandi Mega Store");
        tap(info1, R.id.btn_next);
        // stored is the same JsonObject the backend holds, so the rename shows in it without
        // another read.
        waitFor(() -> "Bhiwandi Mega Store".equals(Json.str(stored, "name")));
        waitFor(() -> "Edit".equals(text(info1, R.id.btn_next)));

        View info3 = tab(detail, 2);
        // 2500 is the available space of the row that warehouse creates.
        assertEquals("2500", text(info3, R.id.et_available_storage_space));
        tap(info3, R.id.btn_next);
        ((EditText) info3.findViewById(R.id.et_available_storage_space)).setText("4000");
        tap(info3, R.id.btn_next);
        waitFor(() -> Json.i(stored, "available_storage") == 4000);
        // Saving info 3 must leave other tabs' fields alone. The name from the tab 0 save stays,
        // and rate and other_details keep the values warehouse created.
        assertEquals("Bhiwandi Mega Store", Json.str(stored, "name"));
        assertEquals(18.5, Json.d(stored, "rate"), 0);
        assertEquals("[\"Hydrant\"]", Json.str(stored, "other_details"));

        // A fresh activity loads the row again, so these checks prove the values were saved and
        // not only left in the old widgets.
        WhdetailActivity again = detail(id, 1);
        assertEquals("Bhiwandi Mega Store", text(tab(again, 0), R.id.et_warehousename));
        assertEquals("4000", text(tab(again, 2), R.id.et_available_storage_space));

        JsonObject shed = warehouse(ravi, "Chakan Shed");
        // The row is changed in place, so the next load of it reports for_marketplace 0.
        shed.addProperty("for_marketplace", 0);
        WhdetailActivity small = detail(Json.i(shed, "id"), 0);
        // With for_marketplace 0 the tab strip is hidden, only one page is built, and that page
        // hides its description field.
        assertEquals(View.GONE, small.findViewById(R.id.tl).getVisibility());
        assertEquals(1, small.fragments.size());
        assertEquals(View.GONE, tab(small, 0).findViewById(R.id.til_description).getVisibility());
    }

    @Test
    public void info3AsksForAClearHeightGivenAsALoneDot() {
        JsonObject stored = warehouse(owner("Ravi", "9876543210"), "Bhiwandi Dry Store");
        login("9876543210");
        View info3 = tab(detail(Json.i(stored, "id"), 1), 2);
        // A lone dot is not empty text, yet it is not a number either; the field must still show
        // the required error.
        tap(info3, R.id.btn_next);
        ((EditText) info3.findViewById(R.id.et_storage_clear_height)).setText(".");
        tap(info3, R.id.btn_next);
        assertEquals("required", error(info3, R.id.til_storage_clear_height));
    }

    @Test
    public void amenitiesAskForAPowerLoadGivenAsALoneDot() {
        JsonObject stored = warehouse(owner("Ravi", "9876543210"), "Bhiwandi Dry Store");
        login("9876543210");
        View amenities = tab(detail(Json.i(stored, "id"), 1), 3);
        tap(amenities, R.id.btn_next);
        // The electricity switch is turned on first so that the power load field takes part in the
        // check.
        tap(amenities, R.id.switch_electricity_connected);
        ((EditText) amenities.findViewById(R.id.et_power_load)).setText(".");
        tap(amenities, R.id.btn_next);
        assertEquals("required", error(amenities, R.id.til_power_load));
    }

    @Test
    public void amenitiesUnselectedAfterLeavingTheTabAreNotSentAgain() {
        JsonObject stored = warehouse(owner("Ravi", "9876543210"), "Bhiwandi Dry Store");
        login("9876543210");
        WhdetailActivity detail = detail(Json.i(stored, "id"), 1);
        // The first visit builds the amenities tab. Jumping to tab 0 without animation and back
        // again is the round trip this test is about.
        tab(detail, 3);
        detail.viewPager.setCurrentItem(0, false);
        View amenities = tab(detail, 3);
        tap(amenities, R.id.btn_next);
        // The row starts with Hydrant in other_details, so this tap deselects it. The save must
        // then send an empty list, not the selection held from the first visit.
        tap(amenities, R.id.cv_hydrant);
        tap(amenities, R.id.btn_next);
        waitFor(() -> "Edit".equals(text(amenities, R.id.btn_next)));
        assertEquals("[]", Json.str(stored, "other_details"));
    }

    @Test
    public void lightingSavedBeforeLeavingTheTabIsNotSentBackOld() {
        JsonObject stored = warehouse(owner("Ravi", "9876543210"), "Bhiwandi Dry Store");
        login("9876543210");
        WhdetailActivity detail = detail(Json.i(stored, "id"), 1);
        View amenities = tab(detail, 3);
        tap(amenities, R.id.btn_next);
        // Lighting 3 is picked and saved before the test leaves the tab.
        tap(amenities, R.id.cv_light3);
        tap(amenities, R.id.btn_next);
        waitFor(() -> Json.i(stored, "lighting_condition") == 3 && "Edit".equals(text(amenities, R.id.btn_next)));
        detail.viewPager.setCurrentItem(0, false);
        View again = tab(detail, 3);
        // Edit and then Save with no change: the tab must send the lighting it last saved, 3, and
        // not the value it loaded on its first visit.
        tap(again, R.id.btn_next);
        tap(again, R.id.btn_next);
        waitFor(() -> "Edit".equals(text(again, R.id.btn_next)));
        assertEquals(3, Json.i(stored, "lighting_condition"));
    }

    @Test
    public void imagesTabAddsPicturesFromGalleryAndCameraShowsAndOpensThem() throws Exception {
        JsonObject ravi = owner("Ravi", "9876543210");
        int id = Json.i(warehouse(ravi, "Bhiwandi Dry Store"), "id");
        login("9876543210");
        WhdetailActivity detail = detail(id, 1);
        // Tab 4 holds the pictures; Edit turns its button to Save before any slot is filled.
        View images = tab(detail, 4);
        tap(images, R.id.btn_next);
        assertEquals("Save", text(images, R.id.btn_next));

        // The gallery button of slot 1, 0 receives four pictures in one pick.
        slot(images, 1, 0).findViewById(R.id.v_gal).performClick();
        pick(detail, picture("gate1.png"), picture("gate2.png"), picture("gate3.png"), picture("gate4.png"));
        // CAMERA is granted first so that the tap leads to the capture intent checked below.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA);
        slot(images, 0, 1).findViewById(R.id.v_cam).performClick();
        Intent camera = launched(detail);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        File shot = picture("shot.png");
        // The capture intent names, in its filepath extra, the file the app will read. Moving
        // shot.png there puts a picture at that path, as a camera would.
        assertTrue(shot.renameTo(new File(camera.getStringExtra("filepath"))));
        // The camera result carries no data Intent, since the picture is already at the path.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        crop(detail);
        tap(images, R.id.btn_next);
        // Four gallery pictures plus one camera picture make five rows, the minimum that
        // WarehouseRulesTest enforces.
        waitFor(() -> backend.db.rows("warehouse_images").size() == 5);
        waitFor(() -> "Edit".equals(text(images, R.id.btn_next)));
        // Exactly one of the five rows may carry image_type 11.
        assertEquals(1, backend.db.where("warehouse_images", r -> Json.i(r, "image_type") == 11).size());

        // On a fresh load, slot 1, 0 shows its title and, outside edit mode, no close button.
        // Tapping its picture must start a viewer for an image MIME type.
        WhdetailActivity again = detail(id, 1);
        View gate = slot(tab(again, 4), 1, 0);
        assertEquals("Entry Gate", text(gate, R.id.tv_tital));
        assertEquals(View.GONE, gate.findViewById(R.id.vclose).getVisibility());
        gate.findViewById(R.id.iv1).performClick();
        assertTrue(started(again, Intent.ACTION_VIEW).getType().startsWith("image/"));
    }

    @Test
    public void documentsTabUploadsAadharBothSidesAndABillWithATaxReceipt() throws Exception {
        JsonObject ravi = owner("Ravi", "9876543210");
        int id = Json.i(warehouse(ravi, "Bhiwandi Dry Store"), "id");
        login("9876543210");
        WhdetailActivity detail = detail(id, 1);
        // Tab 5 lists the documents in a RecyclerView. Row 0 is Aadhar and row 3 holds the bill
        // and tax receipt.
        RecyclerView rows = tab(detail, 5).findViewById(R.id.rv);
        assertEquals("Aadhar", text(rows.getChildAt(0), R.id.tv_document));
        assertEquals("Electricity Bill/Tax Receipt", text(rows.getChildAt(3), R.id.tv_document));

        rows.getChildAt(0).findViewById(R.id.btn_next).performClick();
        Intent aadharIntent = next(detail);
        // The test opens DocDetailActivity2 itself from the intent the detail started, and later
        // hands its result back by hand.
        DocDetailActivity2 aadhar = open(DocDetailActivity2.class, aadharIntent);
        // The first btn_next click enables editing. The second, once both pictures are in, saves.
        click(aadhar, R.id.btn_next);
        type(aadhar, R.id.et_document_number, "123412341234");
        click(aadhar, R.id.v_gal);
        pick(aadhar, picture("front.png"));
        // v_gal fills the front image and v_gal2 the back.
        click(aadhar, R.id.v_gal2);
        pick(aadhar, picture("back.png"));
        click(aadhar, R.id.btn_next);
        // The test waits for the screen to finish before reading the row that its save writes.
        waitFor(aadhar::isFinishing);
        JsonObject saved = backend.db.where("warehouse_docs", r -> "aadhar".equals(Json.str(r, "document_type"))).get(0);
        assertEquals("123412341234", Json.str(saved, "document_number"));
        // documents holds both file names joined by a comma, with the back picture second and
        // marked -back in its name.
        String[] files = Json.str(saved, "documents").split(",");
        assertEquals(2, files.length);
        assertTrue(files[1].contains("-back"));

        // The result code and Intent recorded on the document screen are handed to the detail as
        // its activity result.
        shadowOf(detail).receiveResult(aadharIntent, shadowOf(aadhar).getResultCode(), shadowOf(aadhar).getResultIntent());
        // Each check lays out the window again, because the adapter's updated row is bound to its
        // child only during a layout pass.
        waitFor(() -> {
            layout(detail.getWindow().getDecorView());
            return "123412341234".equals(text(rows.getChildAt(0), R.id.tv_document_number));
        });
        // An uploaded row swaps btn_next for btn_uploaded.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.btn_uploaded).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.btn_next).getVisibility());

        rows.getChildAt(3).findViewById(R.id.btn_next).performClick();
        Intent billIntent = next(detail);
        DocDetailActivity2 bill = open(DocDetailActivity2.class, billIntent);
        click(bill, R.id.btn_next);
        click(bill, R.id.v_gal);
        pick(bill, picture("bill.png"));
        click(bill, R.id.v_gal2);
        pick(bill, picture("tax.png"));
        click(bill, R.id.btn_next);
        // Aadhar made one row and the bill screen adds two, one of them of document_type
        // property_tax, for three in all.
        waitFor(() -> backend.db.rows("warehouse_docs").size() == 3);
        assertEquals(1, backend.db.where("warehouse_docs", r -> "property_tax".equals(Json.str(r, "document_type"))).size());
        // This result carries an empty Intent, yet row 3 must still turn to uploaded.
        shadowOf(detail).receiveResult(billIntent, Activity.RESULT_OK, new Intent());
        waitFor(() -> {
            layout(detail.getWindow().getDecorView());
            return rows.getChildAt(3).findViewById(R.id.btn_uploaded).getVisibility() == View.VISIBLE;
        });
    }
}
