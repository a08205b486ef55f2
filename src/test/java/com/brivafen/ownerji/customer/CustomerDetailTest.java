/*
 * Drives the customer detail screen through Robolectric. Each test seeds customers, invoices,
 * addresses or contacts with base-class helpers, opens the detail screen from a row of the
 * customers page, and works its Details tab. When the detail screen starts another screen, the
 * test catches the intent with next() or started(), opens it with open(), and drives it by typing
 * and clicking. It then hands the result back with finished() and polls with waitFor() until the
 * Details tab or the backend rows show the change. The three private helpers bundle the steps
 * shared by the address, contact and crop flows, and each consumes an intent that the given detail
 * activity started.
 */
package com.brivafen.ownerji.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SwitchCompat;

import com.brivafen.ownerji.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.AuthApi;
import server.Json;

/**
 * Jobs 42-47: a customer opened from the customers page shows its details, contacts and
 * addresses; its info, photo, logo, addresses and contact persons are changed from there, and it
 * is deleted from there.
 */
public class CustomerDetailTest extends CustomerAppTest {

    @Test
    public void aCustomerOpensOnItsDetailsContactsAndAddresses() {
        // The seeded invoices set the two dues. INV-1 for 1200, with 0 as its third argument,
        // shows as this month's due "1,200". INV-0 for 300.25, with 1, shows as previous dues,
        // printed as "300.2".
        JsonObject asha = customer("Asha", "9876500001");
        asha.addProperty("gst_no", "27ABCDE1234F1Z5");
        address(asha, 1, "12 Dock Road", "Mumbai");
        address(asha, 2, "Plot 7, MIDC", "Pune");
        contact(asha, "Kiran Rao", "919876511111", "kiran@example.com", 0);
        invoice(asha, "INV-1", 0, 1200, 0);
        invoice(asha, "INV-0", 1, 300.25, 0);

        CustomerDetailActivity detail = openDetail(customersPage(), 0);
        CustomerInfoFragment info = (CustomerInfoFragment) detail.fragments.get(0);
        // Contacts and addresses load after the screen opens, so the assertions wait until the one
        // contact row is inflated and the shipping address is set.
        waitFor(() -> info.contact_container.getChildCount() == 1 && info.shippingAddress != null);
        View v = info.getView();
        TabLayout tabs = detail.findViewById(R.id.tl);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Comments & History", tabs.getTabAt(2).getText());
        assertEquals("Asha", text(v, R.id.tv_customer_name));
        assertEquals("Asha Traders", text(v, R.id.tv_company_name));
        assertEquals("Business", text(v, R.id.tv_customer_type));
        assertEquals("27ABCDE1234F1Z5", text(v, R.id.tv_gst_no));
        assertEquals("9876500001", text(v, R.id.tv_number));
        assertEquals("asha@example.com", text(v, R.id.tv_email));
        assertEquals("1,200", text(v, R.id.tv_due_month));
        assertEquals("300.2", text(v, R.id.tv_previous_dues));
        // Each address line joins address, city, state, pincode and a mobile number with commas.
        // Here the state and pincode come from the seeding helper, and the mobile matches the
        // customer's.
        assertEquals("12 Dock Road, Mumbai, Maharashtra, 400001, 9876500001", text(v, R.id.tv_billing_address));
        assertEquals("Plot 7, MIDC, Pune, Maharashtra, 400001, 9876500001", text(v, R.id.tv_shipping_address));
        // Once a billing address exists, its add button is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.v_add_billing_address).getVisibility());
        View person = info.contact_container.getChildAt(0);
        assertEquals("Kiran Rao", text(person, R.id.tv_contact_name));
        // Designation and department, both set by the seeding helper, are shown together, keeping
        // the space before the closing bracket.
        assertEquals("Manager (Accounts )", text(person, R.id.tv_other));
        // The stored number already carries the 91 prefix, so display only adds a plus sign.
        assertEquals("+919876511111", text(person, R.id.tv_mobile));
    }

    @Test
    public void editedInfoIsSavedAndShown() {
        customer("Asha", "9876500001");
        CustomerDetailActivity detail = openDetail(customersPage(), 0);
        CustomerInfoFragment info = (CustomerInfoFragment) detail.fragments.get(0);

        // The edit screen is opened from the intent the detail screen started, and finished()
        // hands its result back so the Details tab can show the new values.
        info.getView().findViewById(R.id.v_edit).performClick();
        Intent editIntent = next(detail);
        CustomerEditActivity edit = open(CustomerEditActivity.class, editIntent);
        assertEquals("Asha Traders", text(edit.getWindow().getDecorView(), R.id.et_company_name));
        type(edit, R.id.et_full_name, "Asha Mehta");
        type(edit, R.id.et_email, "asha.mehta@example.com");
        // Choosing individual is what makes the stored type 2, checked at the end.
        click(edit, R.id.rb_individul);
        click(edit, R.id.btn_next);
        waitFor(edit::isFinishing);
        assertEquals("Customer updated successfully", toast());
        finished(detail, editIntent, edit);
        waitFor(() -> text(info.getView(), R.id.tv_customer_name).equals("Asha Mehta"));
        assertEquals("Individual", text(info.getView(), R.id.tv_customer_type));
        assertEquals("asha.mehta@example.com", text(info.getView(), R.id.tv_email));
        JsonObject row = backend.db.rows("customers").get(0);
        assertEquals(2, Json.i(row, "type"));
        // The update must leave the status at 1; a deleted customer's status becomes 0, as the
        // delete test shows.
        assertEquals(1, Json.i(row, "status"));
    }

    @Test
    public void aNewPhotoFromTheGalleryAndLogoFromTheCameraAreCroppedAndUploaded() throws Exception {
        customer("Asha", "9876500001");
        File picture = AddCustomerTest.picture();
        // The permission is granted first so the camera menu can start the capture intent that
        // started() looks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CustomerDetailActivity detail = openDetail(customersPage(), 0);
        CustomerInfoFragment info = (CustomerInfoFragment) detail.fragments.get(0);

        info.iv_edit_pic.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_gallery).performClick();
        // afterAnimations() lets the picker dialog finish before the started intent is looked up.
        afterAnimations();
        Intent pick = started(detail, Intent.ACTION_GET_CONTENT);
        // The gallery result carries the picture's file URI as its data; the crop screen follows
        // and crop() drives it.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(detail);
        waitFor(() -> "Image uploaded successfully".equals(toast()));

        info.iv_edit_logo.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_camera).performClick();
        afterAnimations();
        Intent capture = started(detail, MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture intent names its target file in the "filepath" extra. The picture is copied
        // there and the result returns with no data, so the image must be read from that path.
        Files.copy(picture.toPath(), new File(capture.getStringExtra("filepath")).toPath());
        shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, null);
        crop(detail);
        waitFor(() -> "Logo uploaded successfully".equals(toast()));

        JsonObject row = backend.db.rows("customers").get(0);
        assertTrue(Json.str(row, "image").endsWith(".jpg"));
        assertTrue(Json.str(row, "logo").endsWith(".jpg"));
        // Photo and logo are uploaded separately and must end up with different stored file names.
        assertFalse(Json.str(row, "image").equals(Json.str(row, "logo")));
    }

    @Test
    public void billingAndShippingAddressesAreAddedAndEdited() {
        customer("Asha", "9876500001");
        CustomerDetailActivity detail = openDetail(customersPage(), 0);
        CustomerInfoFragment info = (CustomerInfoFragment) detail.fragments.get(0);

        // With no billing address yet, the add button is used. The state is set on the dropdown
        // without filtering, and pincode and mobile are left empty.
        CustomerAddressActivity billing = address(detail, info, R.id.v_add_billing_address);
        type(billing, R.id.et_address, "12 Dock Road");
        type(billing, R.id.et_city, "Mumbai");
        ((AutoCompleteTextView) billing.findViewById(R.id.at_state)).setText("Maharashtra", false);
        saved(detail, billing);
        waitFor(() -> info.billingAddress != null);
        // The two empty trailing parts keep their separators, so the line ends with ", , ".
        assertEquals("12 Dock Road, Mumbai, Maharashtra, , ", text(info.getView(), R.id.tv_billing_address));

        // Once the billing address exists, the edit button opens the same screen filled with it.
        CustomerAddressActivity edit = address(detail, info, R.id.v_edit_billing_address);
        assertEquals("12 Dock Road", text(edit.getWindow().getDecorView(), R.id.et_address));
        type(edit, R.id.et_city, "Navi Mumbai");
        type(edit, R.id.et_pincode, "400703");
        saved(detail, edit);
        waitFor(() -> text(info.getView(), R.id.tv_billing_address).contains("Navi Mumbai"));

        // The shipping address gets no state, so its line has three empty parts.
        CustomerAddressActivity shipping = address(detail, info, R.id.v_add_shipping_address);
        type(shipping, R.id.et_address, "Plot 7, MIDC");
        type(shipping, R.id.et_city, "Pune");
        saved(detail, shipping);
        waitFor(() -> info.shippingAddress != null);
        assertEquals("Plot 7, MIDC, Pune, , , ", text(info.getView(), R.id.tv_shipping_address));
        List<JsonObject> rows = backend.db.rows("customer_addresses");
        // Editing updated the billing row in place, so there are still two rows. The first holds
        // the new pincode, and the second, the shipping one, has type 2.
        assertEquals(2, rows.size());
        assertEquals("400703", Json.str(rows.get(0), "pincode"));
        assertEquals(2, Json.i(rows.get(1), "type"));

        CustomerAddressActivity blank = address(detail, info, R.id.v_edit_billing_address);
        // An address of only spaces counts as empty: saving shows a toast and the screen stays
        // open.
        type(blank, R.id.et_address, "   ");
        click(blank, R.id.btn_next);
        waitFor(() -> "Address is required".equals(toast()));
        assertFalse(blank.isFinishing());
    }

    @Test
    public void contactPersonsAreAddedEditedAndCopiedIntoMails() {
        customer("Asha", "9876500001");
        CustomerDetailActivity detail = openDetail(customersPage(), 0);
        CustomerInfoFragment info = (CustomerInfoFragment) detail.fragments.get(0);

        info.getView().findViewById(R.id.v_add_contact).performClick();
        afterAnimations();
        Intent addIntent = next(detail);
        CustomerContactActivity add = open(CustomerContactActivity.class, addIntent);
        type(add, R.id.et_contact_name, "Kiran Rao");
        type(add, R.id.et_contact_mobile, "9876511111");
        type(add, R.id.et_contact_email, "kiran@example.com");
        type(add, R.id.et_designation, "Manager");
        saved(detail, add);
        waitFor(() -> info.contact_container.getChildCount() == 1);
        View person = info.contact_container.getChildAt(0);
        // With no department yet, only the designation is shown.
        assertEquals("Manager", text(person, R.id.tv_other));

        person.findViewById(R.id.v_edit_contact).performClick();
        Intent editIntent = next(detail);
        CustomerContactActivity edit = open(CustomerContactActivity.class, editIntent);
        // The edit screen opens filled with the contact, so only the department is typed; the name
        // and department are checked in the stored row at the end.
        type(edit, R.id.et_department, "Accounts");
        saved(detail, edit);
        waitFor(() -> text(info.contact_container.getChildAt(0), R.id.tv_other).equals("Manager (Accounts )"));

        SwitchCompat cc = info.contact_container.getChildAt(0).findViewById(R.id.switch_active);
        // A new contact starts with CC off.
        assertFalse(cc.isChecked());
        cc.setChecked(true);
        JsonObject row = backend.db.rows("customer_contacts").get(0);
        // Toggling the switch alone, with no save button, must update the stored contact, so the
        // row is polled until enable_cc becomes 1.
        waitFor(() -> Json.i(row, "enable_cc") == 1);
        // Adding and editing left a single contact row rather than a second one.
        assertEquals(1, backend.db.rows("customer_contacts").size());
        assertEquals("Kiran Rao", Json.str(row, "name"));
        assertEquals("Accounts", Json.str(row, "department"));
    }

    @Test
    public void aDeletedCustomerLeavesTheList() {
        // Rows are listed newest first, so position 0, opened below, is the second customer, and
        // the first is the one that stays.
        customer("Asha", "9876500001");
        customer("Bala", "9876500002");
        CustomerHomeFragment home = customersPage();
        CustomerDetailActivity detail = openDetail(home, 0);
        CustomerInfoFragment info = (CustomerInfoFragment) detail.fragments.get(0);

        info.getView().findViewById(R.id.v_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button stays invisible until the dialog's animations end, so it is clicked
        // only after afterAnimations().
        assertEquals(View.INVISIBLE, confirm.findViewById(R.id.v_positive).getVisibility());
        afterAnimations();
        confirm.findViewById(R.id.v_positive).performClick();
        waitFor(detail::isFinishing);
        assertEquals("Customer deleted successfully", toast());
        // The detail screen was started from nav, so its result goes back there and the customers
        // page reloads.
        finished(nav, detailIntent, detail);
        waitFor(() -> !home.srl.isRefreshing());
        assertEquals(List.of("Asha"), texts(home.recyclerView, R.id.tv_customer));
        // Deleting keeps the row in the table and sets its status to 0; row 1 is the customer
        // opened at position 0.
        assertEquals(0, Json.i(backend.db.rows("customers").get(1), "status"));
    }

    @Test
    public void aTeamMemberWhoMayOnlyViewCustomersFindsNoWayToChangeThem() throws Exception {
        customer("Asha", "9876500001");
        // The member's role grants customer and log access, yet the member must see the customer
        // without any control to change it.
        JsonObject role = new JsonObject();
        role.addProperty("user_id", Json.i(owner, "id"));
        role.addProperty("role_name", "Viewer");
        role.addProperty("customer_access", 1);
        role.addProperty("log_access", 1);
        backend.db.insert("roles", role);
        JsonObject member = new JsonObject();
        member.addProperty("name", "Meena");
        member.addProperty("mobile", "9876543211");
        member.addProperty("user_type", 2);
        member.addProperty("sub_user_type", 2);
        member.addProperty("role_id", Json.i(role, "id"));
        member.addProperty("parent_user_id", Json.i(owner, "id"));
        AuthApi.newUser(backend, member);

        // The page is opened for the member's mobile number, and its add button must be hidden for
        // this role.
        CustomerHomeFragment home = customersPage("9876543211");
        assertEquals(View.GONE, home.v_add.getVisibility());
        CustomerDetailActivity detail = openDetail(home, 0);
        View info = detail.fragments.get(0).getView();
        // The edit, add-contact and edit-billing buttons are all hidden for this role.
        for (int id : new int[]{R.id.v_edit, R.id.v_add_contact, R.id.v_edit_billing_address}) {
            assertEquals(View.GONE, info.findViewById(id).getVisibility());
        }
        assertEquals("Asha", text(info, R.id.tv_customer_name));

        JsonObject rename = new JsonObject();
        rename.addProperty("token", Json.str(member, "token"));
        rename.addProperty("customer_id", Json.i(backend.db.rows("customers").get(0), "id"));
        rename.addProperty("name", "Someone else");
        // A direct save_customer post with the member's token is refused with this message, and
        // the stored name stays unchanged.
        assertEquals("You have not access!", Json.str(post("save_customer", rename), "message"));
        assertEquals("Asha", Json.str(backend.db.rows("customers").get(0), "name"));
    }

    /**
     * Opens the address screen that a button of the Details tab leads to.
     */
    private static CustomerAddressActivity address(CustomerDetailActivity detail, CustomerInfoFragment info, int button) {
        // afterAnimations() runs before next() so that the screen the click leads to has been
        // started.
        info.getView().findViewById(button).performClick();
        afterAnimations();
        return open(CustomerAddressActivity.class, next(detail));
    }

    /**
     * Saves an address or contact screen opened from the detail screen and hands its result back.
     */
    private static void saved(CustomerDetailActivity detail, Activity screen) {
        // A valid save finishes the screen. Its own intent is the one the detail screen started,
        // so it serves as the request when the result is handed back.
        click(screen, R.id.btn_next);
        waitFor(screen::isFinishing);
        finished(detail, screen.getIntent(), screen);
    }

    /**
     * Crops the picture of the crop screen that the detail screen opened and hands it back.
     */
    private static void crop(CustomerDetailActivity detail) {
        // The crop screen is the next intent the detail screen starts after a picture is chosen.
        Intent crop = next(detail);
        UCropActivity cropper = open(UCropActivity.class, crop);
        // The crop action is found by position, as the second child of the content root's first
        // child, so a change to the cropper's layout breaks this helper.
        ViewGroup content = cropper.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // Handing the cropper's result back lets the detail screen upload the cropped image;
        // callers then wait for the upload toast.
        finished(detail, crop, cropper);
    }
}
