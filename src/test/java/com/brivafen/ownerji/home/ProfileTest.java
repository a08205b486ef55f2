/*
 * Exercises the owner's profile screens: editing personal info, uploading the photo, logo and
 * signature, and the support, about and masters entries. Screens are reached by clicking through
 * home and profile, or opened directly after login. settle() follows each step that sends a
 * request, so the owner's backend row can be checked afterwards. choose() chains the picker result
 * into the crop screen and the crop result back into PersonalInfoActivity, which is the order the
 * screen needs to upload a picture.
 */
package com.brivafen.ownerji.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.brivafen.ownerji.Expenses.VendorListActivity;
import com.brivafen.ownerji.Order.ServiceMasterListActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.other.VideosActivity;
import com.brivafen.ownerji.utils.AnimAbout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import server.Json;

/**
 * Jobs 11, 12 and 17-19: the profile, its pictures, support, about and the masters.
 */
public class ProfileTest extends HomeTest {

    @Test
    public void editedProfileIsSavedAndShownAgain() {
        // The row that owner returns shows the saved edits later without being fetched again.
        JsonObject owner = owner("Ravi", "9876543210");
        NavigationActivity home = home(login("9876543210"));
        click(home, R.id.cv_user);
        ProfileActivity profile = open(ProfileActivity.class, next(home));
        click(profile, R.id.cv_user);
        PersonalInfoActivity info = open(PersonalInfoActivity.class, next(profile));
        // Waiting here lets the screen's own load fill the fields before the test types over them.
        settle();

        type(info, R.id.et_name, "Ravi Kumar");
        type(info, R.id.et_company_name, "Kumar Cold Storage");
        type(info, R.id.et_email, "ravi@example.com");
        type(info, R.id.et_city, "Pune");
        ((AutoCompleteTextView) info.findViewById(R.id.at_state)).setText("Maharashtra", false);
        // Saving sends the edits; settle then waits for the answer before the row is checked.
        click(info, R.id.btn_next);
        settle();

        // The info screen closes itself only after a successful save.
        assertTrue(info.isFinishing());
        assertEquals("Ravi Kumar", Json.str(owner, "name"));
        assertEquals("Kumar Cold Storage", Json.str(owner, "company_name"));
        assertEquals("Pune", Json.str(owner, "city"));
        // Each of these reopened screens must show the saved values: the profile, a reloaded home
        // screen and a new info screen.
        assertEquals("Ravi Kumar", text(open(ProfileActivity.class), R.id.tv_name));
        assertEquals("Ravi Kumar", text(home(new Intent(app, NavigationActivity.class)), R.id.tv_name));
        assertEquals("Kumar Cold Storage", text(open(PersonalInfoActivity.class), R.id.et_company_name));
    }

    @Test
    public void requiredFieldsLeftEmptyAreRefusedOnTheScreen() {
        JsonObject owner = owner("Ravi", "9876543210");
        login("9876543210");
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        settle();

        // Validation stops at the first bad field, so each click shows one error: name first, then
        // email, then state.
        type(info, R.id.et_name, "");
        click(info, R.id.btn_next);
        assertEquals("Name required", ((TextInputLayout) info.findViewById(R.id.til_name)).getError());
        type(info, R.id.et_name, "Ravi Kumar");
        click(info, R.id.btn_next);
        assertEquals("Email required", ((TextInputLayout) info.findViewById(R.id.til_email)).getError());
        type(info, R.id.et_email, "ravi@example.com");
        ((AutoCompleteTextView) info.findViewById(R.id.at_state)).setText("Atlantis", false);
        // With name and email filled, a state that is not in the list is still refused.
        click(info, R.id.btn_next);
        assertEquals("State invalid!", ((TextInputLayout) info.findViewById(R.id.til_state)).getError());
        settle();

        // The screen stays open and the backend row keeps the old name, so no refused attempt was
        // saved.
        assertFalse(info.isFinishing());
        assertEquals("Ravi", Json.str(owner, "name"));
    }

    @Test
    public void photoLogoAndSignatureAreCroppedUploadedAndServedBack() throws Exception {
        JsonObject owner = owner("Ravi", "9876543210");
        login("9876543210");
        // Granting CAMERA up front lets the camera option go straight to the capture intent.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        File picture = new File(app.getCacheDir(), "picture.png");
        // A 120 by 80 RGB PNG in the cache directory serves as both the gallery pick and the
        // camera capture.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", picture);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        settle();

        choose(info, R.id.cam_pic, R.id.menu_gallery, picture);
        assertEquals("Profile picture uploaded", toast());
        choose(info, R.id.cam_logo, R.id.menu_gallery, picture);
        assertEquals("Company logo uploaded", toast());
        // The signature goes through the camera path, so both branches of choose are covered.
        choose(info, R.id.cam_sign, R.id.menu_camera, picture);
        assertEquals("Signature uploaded", toast());
        assertNotNull(((ImageView) info.findViewById(R.id.iv_sign)).getDrawable());

        // Reopening home reloads the session, so AppPreference holds the image URLs the backend
        // serves.
        home(new Intent(app, NavigationActivity.class));
        // Each URL must return the same bytes as the cropped file the screen kept in its file_path
        // field.
        assertArrayEquals(Files.readAllBytes(new File(info.file_path_pic).toPath()), fetch(AppPreference.getUserImage(app)));
        assertArrayEquals(Files.readAllBytes(new File(info.file_path_logo).toPath()), fetch(AppPreference.getUserLogo(app)));
        assertArrayEquals(Files.readAllBytes(new File(info.file_path_sign).toPath()), fetch(AppPreference.getUserSign(app)));
        assertFalse(Json.str(owner, "sign").isEmpty());
    }

    /**
     * Picks the picture from the gallery or takes it with the camera, crops it and waits for the
     * upload.
     */
    static void choose(PersonalInfoActivity info, int camera, int source, File picture) throws Exception {
        // The camera icon opens a dialog; source is the id of its gallery or camera option.
        click(info, camera);
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        // The option's 400 ms click animation must run before the picker intent is started.
        afterAnimation();
        Intent pick;
        Intent picked = null;
        // A gallery pick returns the file as the result's data Uri; a capture returns no data
        // because the camera writes into the filepath extra of its own intent.
        if (source == R.id.menu_gallery) {
            pick = started(info, Intent.ACTION_GET_CONTENT);
            picked = new Intent().setData(Uri.fromFile(picture));
        } else {
            pick = started(info, MediaStore.ACTION_IMAGE_CAPTURE);
            Files.copy(picture.toPath(), new File(pick.getStringExtra("filepath")).toPath());
        }
        // The picker's result is delivered by hand, since no real picker runs.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, picked);

        // After the picker result the screen starts the crop screen, and that is the next intent.
        Intent crop = next(info);
        UCropActivity cropper = open(UCropActivity.class, crop);
        // The second child of the crop screen's root layout is clicked as the control that
        // confirms the crop.
        ViewGroup content = cropper.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // The cropper's own result code and intent are passed back unchanged, and settle waits for
        // the upload that follows.
        shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settle();
    }

    /**
     * Reads the whole body at the URL; try-with-resources closes the stream even when reading
     * fails.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = URI.create(url).toURL().openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void supportDialsOrWritesToTheHelpdesk() {
        owner("Ravi", "9876543210");
        login("9876543210");
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.menu_support);
        HelpSupportActivity support = open(HelpSupportActivity.class, next(profile));

        // Each call entry starts a dial intent with its own number; dialing needs no permission,
        // unlike a direct call.
        click(support, R.id.v_call_jayanth);
        assertEquals("tel:5550100001", started(support, Intent.ACTION_DIAL).getDataString());
        click(support, R.id.v_call_ashish);
        assertEquals("tel:5550100002", started(support, Intent.ACTION_DIAL).getDataString());
        click(support, R.id.v_email_jayanth);
        // The email entry starts a SENDTO intent whose data is a mailto: address and which is
        // pinned to one mail package.
        Intent mail = started(support, Intent.ACTION_SENDTO);
        assertTrue(mail.getDataString().startsWith("mailto:support@helpdesk.example"));
        assertEquals("com.google.android.gm", mail.getPackage());
    }

    @Test
    public void aboutOpensFromTheProfileWithItsAnimation() {
        owner("Ravi", "9876543210");
        login("9876543210");
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.menu_about);
        VideosActivity about = open(VideosActivity.class, next(profile));

        // The about screen fills its container with an AnimAbout view as its first child.
        assertTrue(((ViewGroup) about.findViewById(R.id.container)).getChildAt(0) instanceof AnimAbout);
        click(about, R.id.iv_back);
        assertTrue(about.isFinishing());
    }

    @Test
    public void mastersOpenTheVendorAndServiceMasters() {
        owner("Ravi", "9876543210");
        login("9876543210");
        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.menu_masters);
        MasterActivity masters = open(MasterActivity.class, next(profile));

        click(masters, R.id.menu_vendor_master);
        assertOpens(VendorListActivity.class, next(masters));
        click(masters, R.id.menu_service_master);
        Intent services = next(masters);
        assertOpens(ServiceMasterListActivity.class, services);
        // The service master needs category 2; 0 is only the default for a missing extra.
        assertEquals(2, services.getIntExtra("category", 0));
    }
}
