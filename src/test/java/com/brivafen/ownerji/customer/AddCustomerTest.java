/*
 * Tests drive the add-customer wizard as a user would. Each step screen is opened from the intent
 * its parent started and then filled in. Its result goes back through finished before the next
 * step's intent is read. One run completes every step and checks the saved rows, one stops at each
 * required-field check, and one skips every optional step. afterAnimations after each step lets
 * the parent start the next step before next reads it. Results are checked in backend.db rows and
 * on the customers page.
 */
package com.brivafen.ownerji.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.brivafen.ownerji.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import server.Json;

/**
 * The add-customer wizard from the customers page, step by step, then its checks of the
 * required fields.
 */
public class AddCustomerTest extends CustomerAppTest {

    @Test
    public void theWizardAddsACustomerWithAddressesContactPhotoAndLogo() throws Exception {
        // A 120×80 PNG written to the cache dir serves as both the logo and the photo.
        File picture = picture();
        // Both numbers belong to one name but use different formats, so the contact step must
        // strip "+91", brackets, spaces and dashes to reach ten digits.
        phoneBook.add("Kiran Rao", "+91 98765 11111");
        phoneBook.add("Kiran Rao", "(+91) 98765-22222");
        // With READ_CONTACTS granted, tapping the contact card starts the picker directly, and no
        // permission request is started instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        CustomerHomeFragment home = customersPage();
        home.v_add.performClick();
        // The add intent is kept so the wizard's own result can be handed back to nav at the end.
        Intent addIntent = next(nav);
        AddCustomerActivity add = open(AddCustomerActivity.class, addIntent);

        click(add, R.id.v_add_company_logo);
        Intent logoIntent = next(add);
        CustomerLogoActivity logo = open(CustomerLogoActivity.class, logoIntent);
        pickAndCrop(logo, picture);
        click(logo, R.id.btn_next);
        // finished asserts the logo step is finishing and replays its result code and intent to
        // add under the same request intent.
        finished(add, logoIntent, logo);
        afterAnimations();

        // No tap is needed here, because once the logo result is received and the animations have
        // run, the wizard starts the photo step by itself.
        Intent picIntent = next(add);
        CustomerPicActivity pic = open(CustomerPicActivity.class, picIntent);
        pickAndCrop(pic, picture);
        click(pic, R.id.btn_next);
        finished(add, picIntent, pic);
        afterAnimations();

        Intent infoIntent = next(add);
        AddCustomerInfoActivity info = open(AddCustomerInfoActivity.class, infoIntent);
        click(info, R.id.rb_business);
        type(info, R.id.et_full_name, "Asha Mehta");
        type(info, R.id.et_email, "asha@example.com");
        type(info, R.id.et_mobile, "9876500001");
        // Next is tapped before a company name is typed, so the business type's extra required
        // field shows its error and the step stays open.
        click(info, R.id.btn_next);
        assertEquals("Company Name required", ((TextInputLayout) info.findViewById(R.id.til_company_name)).getError());
        assertFalse(info.isFinishing());
        type(info, R.id.et_company_name, "Mehta Foods");
        type(info, R.id.et_pan_no, "ABCDE1234F");
        type(info, R.id.et_gst_no, "27ABCDE1234F1Z5");
        click(info, R.id.btn_next);
        finished(add, infoIntent, info);
        afterAnimations();

        Intent billingIntent = next(add);
        // One address screen serves both kinds, and the address_type extra tells it which one it
        // is.
        assertEquals("billing", billingIntent.getStringExtra("address_type"));
        CustomerAddressActivity billing = open(CustomerAddressActivity.class, billingIntent);
        type(billing, R.id.et_address, "12 Dock Road");
        type(billing, R.id.et_pincode, "400001");
        type(billing, R.id.et_city, "Mumbai");
        ((AutoCompleteTextView) billing.findViewById(R.id.at_state)).setText("Maharashtra", false);
        type(billing, R.id.et_mobile, "9876500001");
        // Answering yes makes the billing address serve as shipping too, so no shipping step opens
        // and the contact step comes next.
        click(billing, R.id.rb_yes);
        click(billing, R.id.btn_next);
        finished(add, billingIntent, billing);
        afterAnimations();

        Intent contactIntent = next(add);
        CustomerContactActivity contact = open(CustomerContactActivity.class, contactIntent);
        click(contact, R.id.cv_contact);
        Intent pick = started(contact, Intent.ACTION_PICK);
        shadowOf(contact).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PhoneBook.picked(1)));
        assertEquals("Kiran Rao", text(contact.getWindow().getDecorView(), R.id.et_contact_name));
        // The prefix and spaces are dropped, so "+91 98765 11111" becomes "9876511111".
        assertEquals("9876511111", text(contact.getWindow().getDecorView(), R.id.et_contact_mobile));
        click(contact, R.id.cv_contact);
        shadowOf(contact).receiveResult(started(contact, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(PhoneBook.picked(2)));
        // A second pick replaces the mobile, and "(+91) 98765-22222" becomes "9876522222".
        assertEquals("9876522222", text(contact.getWindow().getDecorView(), R.id.et_contact_mobile));
        type(contact, R.id.et_designation, "Manager");
        type(contact, R.id.et_department, "Accounts");
        click(contact, R.id.btn_next);
        finished(add, contactIntent, contact);
        afterAnimations();

        // Save shows a confirmation dialog, and the test waits until its positive button exists
        // before tapping it.
        click(add, R.id.btn_next);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.v_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.v_positive).performClick();
        assertEquals("customer", shadowOf(add).getResultIntent().getStringExtra("from"));
        finished(nav, addIntent, add);
        // The customers page reloads after the wizard returns, and its list is read once
        // refreshing stops.
        waitFor(() -> !home.srl.isRefreshing());
        assertEquals(List.of("Asha Mehta"), texts(home.recyclerView, R.id.tv_customer));

        JsonObject customer = backend.db.rows("customers").get(0);
        assertEquals("Mehta Foods", Json.str(customer, "company_name"));
        // Type 1 follows from rb_business, while the individual choice in the next test gives 2.
        assertEquals(1, Json.i(customer, "type"));
        assertEquals("27ABCDE1234F1Z5", Json.str(customer, "gst_no"));
        assertTrue(Json.str(customer, "image").endsWith(".jpg"));
        assertTrue(Json.str(customer, "logo").endsWith(".jpg"));
        List<JsonObject> addresses = backend.db.rows("customer_addresses");
        assertEquals(2, addresses.size());
        for (JsonObject address : addresses) {
            assertEquals(Json.i(customer, "id"), Json.i(address, "customer_id"));
            assertEquals("12 Dock Road", Json.str(address, "address"));
            assertEquals("Maharashtra", Json.str(address, "state"));
            assertEquals("India", Json.str(address, "country"));
        }
        // Billing is 1 and shipping is 2, so a sum of 3 proves one row of each and rules out two
        // copies of the same kind.
        assertEquals(3, Json.i(addresses.get(0), "type") + Json.i(addresses.get(1), "type"));
        JsonObject person = backend.db.rows("customer_contacts").get(0);
        assertEquals("Kiran Rao", Json.str(person, "name"));
        assertEquals("Accounts", Json.str(person, "department"));
        assertEquals(Json.i(customer, "id"), Json.i(person, "customer_id"));
    }

    @Test
    public void theWizardHoldsBackWhatMissesARequiredField() {
        login(MOBILE);
        // The wizard is opened directly after login, with no customers page behind it.
        AddCustomerActivity add = open(AddCustomerActivity.class);
        click(add, R.id.btn_next);
        // Next on an empty wizard only toasts and opens no step.
        assertEquals("Customer Type/Name/Email/Mobile required!", toast());

        click(add, R.id.v_add_customer_info);
        Intent infoIntent = next(add);
        AddCustomerInfoActivity info = open(AddCustomerInfoActivity.class, infoIntent);
        type(info, R.id.et_full_name, "Bala");
        click(info, R.id.btn_next);
        // Without a customer type the step toasts instead of checking fields.
        assertEquals("Select Customer Type", toast());
        click(info, R.id.rb_individul);
        click(info, R.id.btn_next);
        assertEquals("Email required", ((TextInputLayout) info.findViewById(R.id.til_email)).getError());
        type(info, R.id.et_email, "bala@example.com");
        type(info, R.id.et_mobile, "9876500002");
        click(info, R.id.btn_next);
        // The individual choice is returned to the parent as type 2.
        assertEquals(2, shadowOf(info).getResultIntent().getIntExtra("type", -1));
        finished(add, infoIntent, info);
        afterAnimations();

        Intent billingIntent = next(add);
        CustomerAddressActivity billing = open(CustomerAddressActivity.class, billingIntent);
        type(billing, R.id.et_address, "4 Mill Lane");
        // With no state chosen, the step still finishes, and the parent rejects the result with a
        // toast.
        click(billing, R.id.btn_next);
        finished(add, billingIntent, billing);
        assertEquals("Address & State required!", toast());
        afterAnimations();
        // After the rejection no app screen follows, while system intents are ignored by
        // assertNothingOpens.
        assertNothingOpens(add);

        click(add, R.id.v_add_contact);
        Intent contactIntent = next(add);
        CustomerContactActivity contact = open(CustomerContactActivity.class, contactIntent);
        type(contact, R.id.et_contact_name, "Kiran");
        click(contact, R.id.btn_next);
        // A contact name without a mobile keeps the step open with an error on the mobile field.
        assertEquals("Mobile Number required", ((TextInputLayout) contact.findViewById(R.id.til_contact_mobile)).getError());
        assertFalse(contact.isFinishing());
        // Nothing reaches the customers table while any step is incomplete.
        assertTrue(backend.db.rows("customers").isEmpty());
    }

    @Test
    public void skippedStepsAreLeftOutOfTheSave() {
        login(MOBILE);
        AddCustomerActivity add = open(AddCustomerActivity.class);
        click(add, R.id.v_add_company_logo);
        Intent logoIntent = next(add);
        CustomerLogoActivity logo = open(CustomerLogoActivity.class, logoIntent);
        // Skip finishes the logo step without a picture, and the wizard still moves on to the
        // photo step.
        click(logo, R.id.v_skip);
        finished(add, logoIntent, logo);
        afterAnimations();
        Intent picIntent = next(add);
        CustomerPicActivity pic = open(CustomerPicActivity.class, picIntent);
        click(pic, R.id.v_skip);
        finished(add, picIntent, pic);
        afterAnimations();

        Intent infoIntent = next(add);
        AddCustomerInfoActivity info = open(AddCustomerInfoActivity.class, infoIntent);
        click(info, R.id.rb_individul);
        type(info, R.id.et_full_name, "Bala");
        type(info, R.id.et_email, "bala@example.com");
        type(info, R.id.et_mobile, "9876500002");
        click(info, R.id.btn_next);
        finished(add, infoIntent, info);
        afterAnimations();
        Intent billingIntent = next(add);
        CustomerAddressActivity billing = open(CustomerAddressActivity.class, billingIntent);
        type(billing, R.id.et_address, "4 Mill Lane");
        ((AutoCompleteTextView) billing.findViewById(R.id.at_state)).setText("Gujarat", false);
        click(billing, R.id.btn_next);
        finished(add, billingIntent, billing);
        afterAnimations();

        Intent shippingIntent = next(add);
        assertEquals("shipping", shippingIntent.getStringExtra("address_type"));
        CustomerAddressActivity shipping = open(CustomerAddressActivity.class, shippingIntent);
        click(shipping, R.id.v_skip);
        finished(add, shippingIntent, shipping);
        afterAnimations();
        Intent contactIntent = next(add);
        assertOpens(CustomerContactActivity.class, contactIntent);
        CustomerContactActivity contact = open(CustomerContactActivity.class, contactIntent);
        click(contact, R.id.v_skip);
        finished(add, contactIntent, contact);
        afterAnimations();

        click(add, R.id.btn_next);
        // The rows are read as soon as the dialog shows, without tapping its positive button, so
        // the save must already be stored by then.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.v_positive) != null);
        JsonObject customer = backend.db.rows("customers").get(0);
        assertEquals(2, Json.i(customer, "type"));
        // Skipped picture steps leave image and logo as empty strings rather than missing fields.
        assertEquals("", Json.str(customer, "image"));
        assertEquals("", Json.str(customer, "logo"));
        List<JsonObject> addresses = backend.db.rows("customer_addresses");
        assertEquals(1, addresses.size());
        // Only the billing row (type 1) is saved, because the skipped shipping step adds no
        // address.
        assertEquals(1, Json.i(addresses.get(0), "type"));
        assertEquals("Gujarat", Json.str(addresses.get(0), "state"));
        assertTrue(backend.db.rows("customer_contacts").isEmpty());
    }

    static File picture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        // A fresh TYPE_INT_RGB image is all black, and the file is overwritten on every call.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", picture);
        return picture;
    }

    /**
     * Picks the picture from the gallery in a wizard's picture step and crops it.
     */
    static void pickAndCrop(Activity step, File picture) {
        // vgal starts the gallery path, which asks for content with ACTION_GET_CONTENT.
        click(step, R.id.vgal);
        afterAnimations();
        Intent pick = started(step, Intent.ACTION_GET_CONTENT);
        shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picture result makes the step start the cropper, whose intent is read next.
        Intent crop = next(step);
        UCropActivity cropper = open(UCropActivity.class, crop);
        ViewGroup content = cropper.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        finished(step, crop, cropper);
    }
}
