/*
 * Lets the signed-in user view and edit a profile form, fill address fields from the device
 * location or a pin code lookup, and set a profile picture, logo and signature. Stored values from
 * AppPreference fill the form at once; getDetails then fetches the profile with the saved token,
 * writes it back to AppPreference and refills the form through setData and setImgData. Each image
 * goes from a camera or gallery pick launcher to UCrop, then to a crop launcher that shrinks the
 * file, previews it with Glide and uploads it right away. The Next button validates name, email
 * and state, posts the form with saveData, and on success calls getDetails(1), which refreshes the
 * stored profile and then closes the screen with RESULT_OK. The v_location click handler and the
 * locationResult callback share latitude, longitude and isGetLocation.
 */
package com.brivafen.ownerji.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.MyLocation;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.UserDetail;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.volley.InputStreamVolleyRequest;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds all form, image and location state for the profile screen. Every result launcher is
 * registered in onCreate, as the AndroidX result API requires registration before the activity is
 * started, so no launcher may be registered lazily from a click handler.
 */
public class PersonalInfoActivity extends BaseActivity {
    static final String TAG = "PersonalInfo";
    ImageView iv_pic, iv_logo, iv_sign;
    View v_location;
    EditText et_mobile, et_name, et_email, et_address, et_pincode, et_city, et_aadhar_no, et_pan_no, et_company_name;
    AutoCompleteTextView at_state;
    /**
     * Pick launchers start a camera capture or gallery pick. Each callback forwards the chosen
     * image to UCrop together with its own crop launcher, so picture, logo and signature results
     * never reach the wrong image view or upload call.
     */
    ActivityResultLauncher<Intent> picResultLauncher;
    ActivityResultLauncher<Intent> logoResultLauncher;
    ActivityResultLauncher<Intent> signResultLauncher;
    /**
     * Crop launchers receive UCrop's output. Each one stores the reduced file path in its own
     * file_path_* field, previews it and uploads it at once.
     */
    ActivityResultLauncher<Intent> cropPicResultLauncher;
    ActivityResultLauncher<Intent> cropLogoResultLauncher;
    ActivityResultLauncher<Intent> cropSignResultLauncher;
    /**
     * file_path_pic, file_path_logo and file_path_sign hold the last cropped and reduced file for
     * each image and stay empty until a crop succeeds. The upload methods only attach a file part
     * when the matching field is non-empty. file_path holds the camera output path set in
     * checkPermission; it is shared by all three pick launchers and is cleared after each OK pick
     * result.
     */
    String file_path_pic = "", file_path_logo = "", file_path_sign = "", file_path = "";
    TextInputLayout til_name, til_email, til_address, til_pincode, til_city, til_state, til_aadhar_no, til_pan_no,
            til_company_name;
    Button btn_next;
    View cam_pic, cam_logo, cam_sign;
    int REQ_PIC = 11;
    int REQ_LOGO = 33;
    ArrayAdapter<String> adapter_state;

    Geocoder coder;

    /**
     * Launcher for the system location settings screen; its callback starts a new location fetch
     * on return.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Callback passed to every myLocation.getLocation call. It is assigned in onCreate before the
     * first such call, which is why the startup fetch comes after its assignment.
     */
    MyLocation.LocationResult locationResult;
    MyLocation myLocation = new MyLocation();
    /**
     * A value of 0.0 means no fix yet. The checks below accept a fix only when both coordinates
     * are above zero, so a fix with either coordinate zero or negative is treated as missing.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Set when a tap on v_location found no usable fix. gotLocation fills the address fields only
     * while this is true and clears it before the lookup, so each such tap leads to at most one
     * fill.
     */
    boolean isGetLocation = false;


    /**
     * Binds views, registers every result launcher, wires the click handlers and the location
     * callback, starts a location fetch when permission is already granted, then fills the form
     * from stored values and asks the server for fresh ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        iv_pic = findViewById(R.id.iv_pic);
        iv_logo = findViewById(R.id.iv_logo);
        iv_sign = findViewById(R.id.iv_sign);
        v_location = findViewById(R.id.v_location);
        cam_pic = findViewById(R.id.cam_pic);
        cam_logo = findViewById(R.id.cam_logo);
        cam_sign = findViewById(R.id.cam_sign);
        til_name = findViewById(R.id.til_name);
        til_email = findViewById(R.id.til_email);
        til_address = findViewById(R.id.til_address);
        til_pincode = findViewById(R.id.til_pincode);
        til_city = findViewById(R.id.til_city);
        til_state = findViewById(R.id.til_state);
        til_aadhar_no = findViewById(R.id.til_aadhar_no);
        til_pan_no = findViewById(R.id.til_pan_no);
        til_company_name = findViewById(R.id.til_company_name);
        et_mobile = findViewById(R.id.et_mobile);
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        et_address = findViewById(R.id.et_address);
        et_pincode = findViewById(R.id.et_pincode);
        et_city = findViewById(R.id.et_city);
        et_aadhar_no = findViewById(R.id.et_aadhar_no);
        at_state = findViewById(R.id.at_state);
        et_pan_no = findViewById(R.id.et_pan_no);
        et_company_name = findViewById(R.id.et_company_name);
        btn_next = findViewById(R.id.btn_next);
        // Suggestions come from C.states, shown with the item_atv layout and its tv text view. The
        // Next button later accepts only text equal to one of these entries.
        adapter_state = new ArrayAdapter<String>(this, R.layout.item_atv, R.id.tv, C.states);
        at_state.setAdapter(adapter_state);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        // When a pick returns OK, a data URI, as returned by the gallery picker, is preferred;
        // without one, the camera output path saved in file_path is turned into a URI. Either goes
        // to UCrop with cropPicResultLauncher. That launcher is assigned later in onCreate, but
        // this callback only reads it when a result arrives, after onCreate has finished. Any
        // exception here is only logged and the crop step does not start.
        picResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if (result.getData() != null && result.getData().getData() != null) {
                                    UCrop.startCrop(PersonalInfoActivity.this, result.getData().getData(),
                                            cropPicResultLauncher);
                                } else if (!TextUtils.isEmpty(file_path)) {
                                    UCrop.startCrop(PersonalInfoActivity.this, FileUtils.getUri(PersonalInfoActivity.this,
                                            file_path), cropPicResultLauncher);
                                }
                                // Cleared after every OK result, even when the gallery URI was
                                // used, so an old camera path cannot be cropped on a later pick. A
                                // cancelled pick leaves it unchanged.
                                file_path = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Same flow as picResultLauncher, but sends the image to cropLogoResultLauncher. All three
        // pick launchers read and clear the same file_path.
        logoResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if (result.getData() != null && result.getData().getData() != null) {
                                    UCrop.startCrop(PersonalInfoActivity.this, result.getData().getData(),
                                            cropLogoResultLauncher);
                                } else if (!TextUtils.isEmpty(file_path)) {
                                    UCrop.startCrop(PersonalInfoActivity.this, FileUtils.getUri(PersonalInfoActivity.this,
                                            file_path), cropLogoResultLauncher);
                                }
                                file_path = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Same flow as picResultLauncher, sending the image to cropSignResultLauncher.
        signResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if (result.getData() != null && result.getData().getData() != null) {
                                    UCrop.startCrop(PersonalInfoActivity.this, result.getData().getData(),
                                            cropSignResultLauncher);
                                } else if (!TextUtils.isEmpty(file_path)) {
                                    UCrop.startCrop(PersonalInfoActivity.this, FileUtils.getUri(PersonalInfoActivity.this,
                                            file_path), cropSignResultLauncher);
                                }
                                file_path = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        cam_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImgDialog(PersonalInfoActivity.this, picResultLauncher);
            }
        });

        cam_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImgDialog(PersonalInfoActivity.this, logoResultLauncher);
            }
        });

        cam_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImgDialog(PersonalInfoActivity.this, signResultLauncher);
                // This hint toast shows at the same moment as the source dialog, before the user
                // has picked a camera or gallery.
                Utility.showToast("Please upload transparent background signature for better quality.", true);
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run only when a network is available, and they stop at the first failing
                // field: with name and email both empty, only the name error is shown on that tap.
                // The email is only checked for being non-empty here; Utility.isValidEmail drives
                // only the end icon.
                if (Utility.isNetworkAvailable(PersonalInfoActivity.this)) {
                    if (TextUtils.isEmpty(et_name.getText().toString())) {
                        til_name.setError("Name required");
                        til_name.setErrorEnabled(true);
                    } else if (TextUtils.isEmpty(et_email.getText().toString())) {
                        til_email.setError("Email required");
                        til_email.setErrorEnabled(true);
                    } else if (TextUtils.isEmpty(at_state.getText().toString()) || !Arrays.asList(C.states).contains(at_state.getText().toString())) {
                        til_state.setError("State invalid!");
                        til_state.setErrorEnabled(true);
                    } else {
                        // saveData posts the form and, on a true status, calls getDetails(1),
                        // which refreshes stored values and closes the screen.
                        saveData();
                    }
                } else {
                    Utility.showToast("Network not available", false);
                }
            }
        });

        coder = new Geocoder(this);

        // Runs when the user returns from the location settings screen. Whatever the result code,
        // it asks myLocation for a fix again, so a location service turned on there can be used;
        // isGetLocation, set when the settings screen was launched, lets that fix fill the form.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.e("akmresultcode", "" + result.getResultCode());
                        myLocation.getLocation(PersonalInfoActivity.this, locationResult);
                    }
                });

        // Stores every fix in latitude and longitude, even when no fill was asked for, so a later
        // tap on v_location can use it directly. Only when isGetLocation is set and both values
        // are above zero does it reverse-geocode and fill address, city, pin code and state.
        // Exceptions, such as a null location, are only logged.
        locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                try {
                    Log.e("akmlocation", "" + location.toString());
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    if (isGetLocation && latitude > 0 && longitude > 0) {
                        // Cleared before the lookup starts so further fixes do not trigger another
                        // fill of fields the user may be editing.
                        isGetLocation = false;
                        // A fresh Geocoder with the device's default locale is built for each
                        // lookup, so returned names are in that locale, which affects whether the
                        // admin area matches a C.states entry below.
                        Geocoder coder = new Geocoder(PersonalInfoActivity.this, Locale.getDefault());
                        MyLocation.getAddresses(coder, latitude, longitude, address -> {
                            try {
                                // Only the first returned address is used. A null or empty list
                                // leaves every field as it was.
                                if (address != null && address.size() > 0) {
                                    String area_pin = address.get(0).getPostalCode();
                                    String area = address.get(0).getAddressLine(0);
                                    String landmark = address.get(0).getFeatureName();
                                    String country = address.get(0).getCountryName();
                                    String city = address.get(0).getLocality();
                                    String state = address.get(0).getAdminArea();
                                    String district = address.get(0).getSubAdminArea();

                                    // Strip country, pin, state, city and district so only the street part remains
                                    area = area.replace(country == null ? "" : country, "").replace(area_pin == null ? "" : area_pin, "").replace(state == null ? "" : state, "");
                                    if (!TextUtils.isEmpty(city)) {
                                        area = area.replace(city, "");
                                    }
                                    if (!TextUtils.isEmpty(district)) {
                                        area = area.replace(district, "");
                                    }
                                    // Worked example: the line "12 MG Road, Indore, Madhya Pradesh
                                    // 452001, India" with country India, that pin, state Madhya
                                    // Pradesh and city Indore becomes "12 MG Road, ,  , " after
                                    // the removals above; null parts are mapped to an empty search
                                    // string, so nothing is removed for them. Collapsing double
                                    // spaces here gives "12 MG Road, , , ".
                                    area = area.replace("  ", " ");

                                    // Continuing the example, removing every " ," gives "12 MG
                                    // Road, " and trimming gives "12 MG Road,".
                                    area = area.replace(" ,", "").trim();
                                    // A single trailing comma is cut, which ends the example at
                                    // "12 MG Road".
                                    if (area.endsWith(",")) {
                                        area = area.substring(0, area.length() - 1);
                                    }
                                    Log.d(TAG, "Current Address " + area);
                                    Log.d(TAG, "Area Pin Code: " + area_pin + " Land Mark: " + landmark + " City: " + city + " State: " + state + " Country: " + country);

                                    et_address.setText(area);
                                    // When the locality is empty, the sub-admin area is used for
                                    // the city instead. If that is also null, setText clears the
                                    // field.
                                    if (!TextUtils.isEmpty(city)) {
                                        et_city.setText(city);
                                    } else {
                                        et_city.setText(district);
                                    }
                                    // A null postal code clears the pin code field.
                                    et_pincode.setText(area_pin);
                                    // If the admin area is not an exact entry of C.states, the first
                                    // entry in array order found case-insensitively in the address
                                    // line is used. If none matches, the state field keeps its
                                    // current text.
                                    if (!ArrayUtils.contains(C.states, state)) {
                                        for (int i = 0; i < C.states.length; i++) {
                                            if (address.get(0).getAddressLine(0).toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
                                                // setText with filter false fills the box without
                                                // opening the suggestion dropdown; the text watcher
                                                // on this field still fires and clears its error.
                                                at_state.setText(C.states[i], false);
                                                break;
                                            }
                                        }
                                    } else {
                                        at_state.setText(state, false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Both coarse and fine permissions must already be granted for this startup fetch;
        // otherwise both are requested with code 100 and no fetch starts here. Since isGetLocation
        // is still false, this fix is only stored in latitude and longitude and does not fill the
        // form until the user taps v_location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(this, locationResult);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }

        v_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("geocoder", "" + Geocoder.isPresent());
                // With a stored fix, the address is looked up at once and isGetLocation is left as
                // it is. The parsing and field filling repeat the steps in locationResult, so a
                // change to one copy should be made to the other as well.
                if (latitude > 0 && longitude > 0) {
                    Geocoder coder = new Geocoder(PersonalInfoActivity.this, Locale.getDefault());
                    MyLocation.getAddresses(coder, latitude, longitude, address -> {
                        try {
                            if (address != null && address.size() > 0) {
                                String area_pin = address.get(0).getPostalCode();
                                String area = address.get(0).getAddressLine(0);
                                String landmark = address.get(0).getFeatureName();
                                String country = address.get(0).getCountryName();
                                String city = address.get(0).getLocality();
                                String state = address.get(0).getAdminArea();
                                String district = address.get(0).getSubAdminArea();

                                area = area.replace(country == null ? "" : country, "").replace(area_pin == null ? "" : area_pin, "").replace(state == null ? "" : state, "");
                                if (!TextUtils.isEmpty(city)) {
                                    area = area.replace(city, "");
                                }
                                if (!TextUtils.isEmpty(district)) {
                                    area = area.replace(district, "");
                                }
                                area = area.replace("  ", " ");

                                area = area.replace(" ,", "").trim();
                                if (area.endsWith(",")) {
                                    area = area.substring(0, area.length() - 1);
                                }
                                Log.d(TAG, "Current Address222 " + area);
                                Log.d(TAG, "Area Pin Code: " + area_pin + " Land Mark: " + landmark + " City: " + city + " State: " + state + " Country: " + country);

                                et_address.setText(area);
                                if (!TextUtils.isEmpty(city)) {
                                    et_city.setText(city);
                                } else {
                                    et_city.setText(district);
                                }
                                et_pincode.setText(area_pin);
                                // Same state choice as in locationResult: the admin area itself
                                // when it is an exact entry, otherwise the first C.states entry
                                // found in the lowercased address line.
                                if (!ArrayUtils.contains(C.states, state)) {
                                    for (int i = 0; i < C.states.length; i++) {
                                        if (address.get(0).getAddressLine(0).toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
                                            at_state.setText(C.states[i], false);
                                            break;
                                        }
                                    }
                                } else {
                                    at_state.setText(state, false);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    // Without a usable fix, location services being off sends the user to the
                    // system settings. The flag is set so the fix fetched by
                    // activityResultLauncher's callback on return fills the form.
                    if (!MyLocation.isLocationEnabled(PersonalInfoActivity.this)) {
                        Toast.makeText(PersonalInfoActivity.this, "Please On Location Services", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activityResultLauncher.launch(intent);
                        isGetLocation = true;
                    } else {
                        // With services on, a fresh fetch starts only if both permissions are
                        // granted, and its fix fills the form through the flag. Otherwise the
                        // permissions are requested and nothing is fetched in this tap.
                        if (ActivityCompat.checkSelfPermission(PersonalInfoActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PersonalInfoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            myLocation.getLocation(PersonalInfoActivity.this, locationResult);
                            isGetLocation = true;
                            Utility.showToast("Wait few second to get location!", false);
                        } else {
                            ActivityCompat.requestPermissions(PersonalInfoActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                        }
                        // This toast follows either inner branch, since in both cases no fix is
                        // ready while the tap is handled.
                        Toast.makeText(PersonalInfoActivity.this, "Location not found, Try after few seconds", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        // Reads UCrop's output URI, resolves it to a file path and replaces that with the file
        // returned by FileUtils.getReducePic. Only when that file exists is it kept in
        // file_path_pic, shown in iv_pic and uploaded with uploadImage; otherwise a failure toast
        // is shown. A cancelled crop or a result without data does nothing and keeps the previous
        // image.
        cropPicResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                            final Uri resultUri = UCrop.getOutput(result.getData());
                            Log.e("akm_uri", resultUri.toString());
                            String path = FileUtils.getPath(PersonalInfoActivity.this, resultUri);
                            Log.e("akm_path", path);
                            path = FileUtils.getReducePic(PersonalInfoActivity.this, path);
                            if (new File(path).exists()) {
                                file_path_pic = path;
                                Glide.with(PersonalInfoActivity.this).load(file_path_pic).into(iv_pic);
                                uploadImage();
                            } else {
                                Utility.showToast("Something wrong!", false);
                            }
                        }
                    }
                });

        // Same as the picture crop, but keeps the reduced file in file_path_logo, shows it in
        // iv_logo and calls uploadLogo.
        cropLogoResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                            final Uri resultUri = UCrop.getOutput(result.getData());
                            Log.e("akm_uri", resultUri.toString());
                            String path = FileUtils.getPath(PersonalInfoActivity.this, resultUri);
                            Log.e("akm_path", path);
                            path = FileUtils.getReducePic(PersonalInfoActivity.this, path);
                            if (new File(path).exists()) {
                                file_path_logo = path;
                                Glide.with(PersonalInfoActivity.this).load(file_path_logo).into(iv_logo);
                                uploadLogo();
                            } else {
                                Utility.showToast("Something wrong!", false);
                            }
                        }
                    }
                });

        // Same as the picture crop, but keeps the reduced file in file_path_sign, shows it in
        // iv_sign and calls uploadSign.
        cropSignResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                            final Uri resultUri = UCrop.getOutput(result.getData());
                            Log.e("akm_uri", resultUri.toString());
                            String path = FileUtils.getPath(PersonalInfoActivity.this, resultUri);
                            Log.e("akm_path", path);
                            path = FileUtils.getReducePic(PersonalInfoActivity.this, path);
                            if (new File(path).exists()) {
                                file_path_sign = path;
                                Glide.with(PersonalInfoActivity.this).load(file_path_sign).into(iv_sign);
                                uploadSign();
                            } else {
                                Utility.showToast("Something wrong!", false);
                            }
                        }
                    }
                });

        Animation shake = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.scale_repeat);
        v_location.startAnimation(shake);

        // setData and setImgData run first, so stored values show before the network call returns.
        // getDetails(0) then refreshes them from the server without closing the screen.
        setData();
        setImgData();
        getDetails(0);
        // Listeners are attached after the first setData, so that fill does not fire them, while
        // the later refill from getDetails does. Only the state, name and email fields get a
        // listener.
        setTextListener(at_state, til_state);
        setTextListener(et_name, til_name);
        setTextListener(et_email, til_email);
    }

    /**
     * Clears the error once the field has any text. The error is re-enabled only by the Next
     * button. The end icon shows when the field looks complete: 10 characters for mobile, 6 for
     * pin code, a pass from Utility.isValidEmail for email, and 2 characters for anything else.
     */
    public void setTextListener(EditText et, TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et.getText().length() > 0) {
                    til.setErrorEnabled(false);
                }
                // The length rule is chosen by comparing view ids, so one watcher class serves
                // every field passed in.
                if (et.getId() == et_mobile.getId()) {
                    til.setEndIconVisible(et.getText().length() >= 10);
                } else if (et.getId() == et_pincode.getId()) {
                    til.setEndIconVisible(et.getText().length() >= 6);
                } else if (et.getId() == et_email.getId()) {
                    til.setEndIconVisible(Utility.isValidEmail(et.getText().toString()));
                } else {
                    til.setEndIconVisible(et.getText().length() >= 2);
                }
            }
        });
    }

    /**
     * Posts the saved token as JSON to get_user_details while a progress dialog is shown. On a
     * true status, the data object is both mapped to UserDetail with Gson and read directly for
     * parent id, role and access flags; everything is written to AppPreference, then the form and
     * images are refilled. from is 1 when called after a successful save, and then the screen
     * closes once the refresh is done; with 0 it stays open.
     */
    public void getDetails(int from) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + jsonObject.toString());
        Process process = new Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_user_details", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    // A null body, as Retrofit returns for an error response, throws here and
                    // lands in the catch; the progress dialog has already been hidden above.
                    String res = response.body().string();
                    Log.e(TAG, "user response received");
                    JSONObject jsonResponse = new JSONObject(res);
                    // A false status leaves stored values and the form unchanged, and the screen
                    // does not close even when from is 1.
                    if (jsonResponse.getBoolean("status")) {
                        UserDetail userDetail = new Gson().fromJson(jsonResponse.getJSONObject("data").toString(), UserDetail.class);
                        if (userDetail != null) {
                            // Text values come from the Gson-mapped UserDetail; a key missing from
                            // the JSON maps to a null field, which is stored as is.
                            AppPreference.setPhoneNumber(PersonalInfoActivity.this, userDetail.mobile);
                            AppPreference.setUserName(PersonalInfoActivity.this, userDetail.name);
                            AppPreference.setCompanyName(PersonalInfoActivity.this, userDetail.company_name);
                            AppPreference.setUserEmail(PersonalInfoActivity.this, userDetail.email);
                            AppPreference.setUserAddress(PersonalInfoActivity.this, userDetail.address);
                            AppPreference.setUserPinCode(PersonalInfoActivity.this, userDetail.pin_code);
                            AppPreference.setUserCity(PersonalInfoActivity.this, userDetail.city);
                            AppPreference.setUserState(PersonalInfoActivity.this, userDetail.state);
                            AppPreference.setUserAdhar(PersonalInfoActivity.this, userDetail.aadhar_no);
                            AppPreference.setUserPan(PersonalInfoActivity.this, userDetail.pan_no);

                            // The inv_* and show_* values are saved to AppPreference; this form
                            // has no fields for them.
                            AppPreference.setInvPrefix(PersonalInfoActivity.this, userDetail.inv_prefix);
                            AppPreference.setInvFrom(PersonalInfoActivity.this, userDetail.inv_from);
                            AppPreference.setInvQtyPrintable(PersonalInfoActivity.this, userDetail.show_qty);
                            AppPreference.setInvRatePrintable(PersonalInfoActivity.this, userDetail.show_rate);


                            // These keys are read with getInt and getString, which throw when a
                            // key is missing or of another type. The catch then skips every later
                            // setter, the refill of the form and the closing for from 1.
                            JSONObject jsonData = jsonResponse.getJSONObject("data");
                            AppPreference.setParentUserId(PersonalInfoActivity.this, jsonData.getInt("parent_user_id"));
                            AppPreference.setRoleName(PersonalInfoActivity.this, jsonData.getString("role_name"));
                            AppPreference.setWarehouseAccess(PersonalInfoActivity.this, jsonData.getInt("warehouse_access"));
                            AppPreference.setCustomerAccess(PersonalInfoActivity.this, jsonData.getInt("customer_access"));
                            AppPreference.setInvoiceAccess(PersonalInfoActivity.this, jsonData.getInt("invoice_access"));
                            AppPreference.setOrderAccess(PersonalInfoActivity.this, jsonData.getInt("order_access"));
                            AppPreference.setServiceMasterAccess(PersonalInfoActivity.this, jsonData.getInt("service_master_access"));
                            AppPreference.setGstAccess(PersonalInfoActivity.this, jsonData.getInt("gst_access"));
                            AppPreference.setBankAccess(PersonalInfoActivity.this, jsonData.getInt("bank_account_access"));
                            AppPreference.setExpenseAccess(PersonalInfoActivity.this, jsonData.getInt("expense_access"));
                            AppPreference.setVendorAccess(PersonalInfoActivity.this, jsonData.getInt("vendor_access"));
                            AppPreference.setReminderAccess(PersonalInfoActivity.this, jsonData.getInt("reminder_access"));
                            AppPreference.setLogAccess(PersonalInfoActivity.this, jsonData.getInt("log_access"));

                            // Image and logo are stored as full URLs built from imgbaseurl, a
                            // slash and the file name, so base "B" and image "p.jpg" give
                            // "B/p.jpg". An empty name keeps the URL stored before.
                            if (!TextUtils.isEmpty(userDetail.image)) {
                                AppPreference.setUserImage(PersonalInfoActivity.this, jsonResponse.getString("imgbaseurl") + "/" + userDetail.image);
                            }
                            if (!TextUtils.isEmpty(userDetail.logo)) {
                                AppPreference.setUserLogo(PersonalInfoActivity.this, jsonResponse.getString("imgbaseurl") + "/" + userDetail.logo);
                            }

                            setData();
                            setImgData();

                            if (from == 1) {
                                backPressed();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On failure only the dialog is hidden; the form keeps the stored values and the
            // screen stays open.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
            }
        });
    }

    /**
     * System back goes through backPressed as well, so it also returns RESULT_OK to the caller.
     */
    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Always reports RESULT_OK with an empty intent before finishing, whether or not anything was
     * saved; the back arrow, system back and a completed save after getDetails(1) all end here.
     */
    public void backPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Copies stored profile values into the fields, skipping any stored value that is empty so it
     * does not wipe text already in the field. The mobile field is filled here, but saveData does
     * not send it.
     */
    public void setData() {
        if (!TextUtils.isEmpty(AppPreference.getPhoneNumber(this))) {
            et_mobile.setText(AppPreference.getPhoneNumber(this));
        }
        if (!TextUtils.isEmpty(AppPreference.getUserName(this))) {
            et_name.setText(AppPreference.getUserName(this));
        }
        if (!TextUtils.isEmpty(AppPreference.getCompanyName(this))) {
            et_company_name.setText(AppPreference.getCompanyName(this));
        }
        if (!TextUtils.isEmpty(AppPreference.getUserEmail(this))) {
            et_email.setText(AppPreference.getUserEmail(this));
        }
        if (!TextUtils.isEmpty(AppPreference.getUserAddress(this))) {
            et_address.setText(AppPreference.getUserAddress(this));
        }
        if (!TextUtils.isEmpty(AppPreference.getUserPinCode(this))) {
            et_pincode.setText(AppPreference.getUserPinCode(this));
        }
        if (!TextUtils.isEmpty(AppPreference.getUserCity(this))) {
            et_city.setText(AppPreference.getUserCity(this));
        }
        if (!TextUtils.isEmpty(AppPreference.getUserState(this))) {
            at_state.setText(AppPreference.getUserState(this), false);
        }
        if (!TextUtils.isEmpty(AppPreference.getUserAdhar(this))) {
            et_aadhar_no.setText(AppPreference.getUserAdhar(this));
        }
        if (!TextUtils.isEmpty(AppPreference.getUserPan(this))) {
            et_pan_no.setText(AppPreference.getUserPan(this));
        }
    }

    /**
     * Loads the stored image, logo and signature URLs with Glide. An empty stored value leaves the
     * current image in place, such as a local preview set after a crop.
     */
    public void setImgData() {
        if (!TextUtils.isEmpty(AppPreference.getUserImage(this))) {
            Glide.with(this).load(AppPreference.getUserImage(this)).into(iv_pic);
        }
        if (!TextUtils.isEmpty(AppPreference.getUserLogo(this))) {
            Glide.with(this).load(AppPreference.getUserLogo(this)).into(iv_logo);
        }
        if (!TextUtils.isEmpty(AppPreference.getUserSign(this))) {
            Glide.with(this).load(AppPreference.getUserSign(this)).into(iv_sign);
        }
    }

    /**
     * Shows a full-screen themed dialog offering camera or gallery for the given launcher, which
     * decides where the picked image ends up. Each choice plays a shake animation and, 400 ms
     * later, starts the source and dismisses the dialog, so the animation can be seen before the
     * picker opens. The close view only dismisses the dialog.
     */
    public void selectImgDialog(Context context, ActivityResultLauncher activityResultLauncher) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_white));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_img);
        View vclose = dialog.findViewById(R.id.vclose);
        dialog.show();
        View menu_camera = dialog.findViewById(R.id.menu_camera);
        View menu_gallery = dialog.findViewById(R.id.menu_gallery);
        menu_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation shake = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.shake);
                menu_camera.startAnimation(shake);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Removes any still-pending post of this same runnable from the handler;
                        // the current run carries on.
                        handler.removeCallbacks(this);
                        checkPermission(activityResultLauncher);
                        dialog.dismiss();
                    }
                }, 400);
            }
        });
        menu_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation shake = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.shake);
                menu_gallery.startAnimation(shake);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        selectFile(activityResultLauncher);
                        dialog.dismiss();
                    }
                }, 400);
            }
        });
        vclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends a multipart form with the token and, when file_path_pic is set, the file bytes as the
     * user_image part to upload_user_image, then toasts the server's message. The part's file name
     * comes from FileUtils.getFileName. Parse errors, including a null body, are only logged, and
     * a network failure only hides the dialog.
     */
    public void uploadImage() {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("token", AppPreference.getTokenKey(this));
        if (!TextUtils.isEmpty(file_path_pic)) {
            builder.addFormDataPart("user_image", FileUtils.getFileName(file_path_pic), RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(file_path_pic)));
        }
        RequestBody multipartBody = builder.build();
        Process process = new Process(PersonalInfoActivity.this);
        process.show();
        Call<ResponseBody> call = RetrofitClient
                .getInstance(PersonalInfoActivity.this).create(GetRetrofitData.class)
                .getPostBody("upload_user_image", multipartBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    Utility.showToast(jsonObject.getString("message"), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
            }
        });
    }

    /**
     * Same as uploadImage, but sends file_path_logo as the user_logo part to upload_user_logo.
     */
    public void uploadLogo() {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("token", AppPreference.getTokenKey(this));
        if (!TextUtils.isEmpty(file_path_logo)) {
            builder.addFormDataPart("user_logo", FileUtils.getFileName(file_path_logo), RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(file_path_logo)));
        }
        RequestBody multipartBody = builder.build();
        Process process = new Process(PersonalInfoActivity.this);
        process.show();
        Call<ResponseBody> call = RetrofitClient
                .getInstance(PersonalInfoActivity.this).create(GetRetrofitData.class)
                .getPostBody("upload_user_logo", multipartBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    Utility.showToast(jsonObject.getString("message"), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
            }
        });
    }

    /**
     * Same as uploadImage, but sends file_path_sign as the user_sign part to upload_user_sign.
     */
    public void uploadSign() {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("token", AppPreference.getTokenKey(this));
        if (!TextUtils.isEmpty(file_path_sign)) {
            builder.addFormDataPart("user_sign", FileUtils.getFileName(file_path_sign), RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(file_path_sign)));
        }
        RequestBody multipartBody = builder.build();
        Process process = new Process(PersonalInfoActivity.this);
        process.show();
        Call<ResponseBody> call = RetrofitClient
                .getInstance(PersonalInfoActivity.this).create(GetRetrofitData.class)
                .getPostBody("upload_user_sign", multipartBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    Utility.showToast(jsonObject.getString("message"), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
            }
        });
    }


    /**
     * Posts the form fields with the token as JSON to save_user_detail; the mobile field is not
     * sent. On a true status it shows the server message and calls getDetails(1), which refreshes
     * stored values and closes the screen; on false it only shows the message and the screen stays
     * open for corrections.
     */
    public void saveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("name", et_name.getText().toString());
            jsonObject.put("company_name", et_company_name.getText().toString());
            jsonObject.put("email", et_email.getText().toString());
            jsonObject.put("address", et_address.getText().toString());
            jsonObject.put("city", et_city.getText().toString());
            jsonObject.put("state", at_state.getText().toString());
            jsonObject.put("pin_code", et_pincode.getText().toString());
            jsonObject.put("aadhar_no", et_aadhar_no.getText().toString());
            jsonObject.put("pan_no", et_pan_no.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Process process = new Process(PersonalInfoActivity.this);
        process.show();
        Log.e(TAG, "request: " + jsonObject.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(PersonalInfoActivity.this).create(GetRetrofitData.class).getPostBody("save_user_detail", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getBoolean("status")) {
                        Utility.showToast(jsonObject.getString("message"), false);
                        getDetails(1);
                    } else {
                        Utility.showToast(jsonObject.getString("message"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures, including a null body, are shown to the user as the
                    // exception text.
                    Utility.showToast(e.toString(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Looks up a pin code with a GET to the public pin code service at the URL built here, with
     * the pin as the last path segment. The reply is a JSON array whose first element carries
     * Status and PostOffice. On Success the first post office's District goes to the city field,
     * and its State goes to the state box only when it equals a C.states entry; any other status
     * shows an invalid pin toast. Network failures are ignored.
     */
    public void getAddressByPIN(String pincode) {
        String url = "https://api.postalpincode.in/pincode/" + pincode;
        GetRetrofitData service = RetrofitClient.getInstance(PersonalInfoActivity.this).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getGetBodyResponse(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        throw new AssertionError();
                    }
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    // Only the first element of the array is read, and below only its first post
                    // office.
                    JSONObject status = new JSONArray(res).getJSONObject(0);
                    if (status.getString("Status").equals("Success")) {
                        JSONArray postJsonArray = status.optJSONArray("PostOffice");
                        if (postJsonArray == null) {
                            throw new AssertionError();
                        }
                        if (postJsonArray.length() > 0) {
                            JSONObject jsonObject = postJsonArray.getJSONObject(0);
                            jsonObject.getString("Pincode");
                            String district = jsonObject.getString("District");
                            String state = jsonObject.getString("State");
                            jsonObject.getString("Country");
                            et_city.setText(district);
                            if (ArrayUtils.contains(C.states, state)) {
                                at_state.setText(state, false);
                            }
                        }
                    } else {
                        Utility.showToast("!Please enter a valid pincode", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Opens the system content picker for any image type. The chosen item's URI comes back as the
     * result data, which the pick launcher prefers over file_path.
     */
    public void selectFile(ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activityResultLauncher.launch(i);
    }

    /**
     * With camera permission granted, FileUtils.cameraProcess builds the capture intent, and its
     * filepath extra is saved to file_path before launch, so the pick callback can fall back to
     * that file when the result carries no data URI. Without permission it only requests CAMERA
     * with code 100 and launches nothing. Exceptions are only logged.
     */
    private void checkPermission(ActivityResultLauncher<Intent> activityResultLauncher) {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = FileUtils.cameraProcess(this);
                file_path = intent.getStringExtra("filepath");
                activityResultLauncher.launch(intent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void downloadFile(String file_url) {
        final String finalFile_url = file_url.replace("http://", "https://");
        Process process = new Process(PersonalInfoActivity.this);
        process.show();
        InputStreamVolleyRequest volley_request = new InputStreamVolleyRequest(Request.Method.POST, finalFile_url,
                new com.android.volley.Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        process.hide();
                        if (response != null) {
                            try {
                                // Save file
                                String name = FileUtils.getFileName(finalFile_url);
                                String myfolder = getExternalCacheDir().getAbsolutePath();
                                File f = new File(myfolder);
                                // mkdir creates only the last directory level. When it fails a
                                // toast names the folder, and the write below then throws into the
                                // catch.
                                if (!f.exists()) {
                                    if (!f.mkdir()) {
                                        Toast.makeText(PersonalInfoActivity.this, myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                File file = new File(myfolder, name);
                                FileOutputStream outputStream;
                                outputStream = new FileOutputStream(file.getAbsolutePath());
                                // The finally block closes the stream even when the write throws,
                                // and that exception still reaches the outer catch.
                                try {
                                    outputStream.write(response);
                                } finally {
                                    outputStream.close();
                                }

                                openFile(FileUtils.getUri(PersonalInfoActivity.this, file.getAbsolutePath()));

                            } catch (Exception e) {
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                process.hide();
                Log.e("error", "" + error);
            }
        }, null);

        volley_request.send(this);
    }


    /**
     * Resolves the URI to a path only to derive the MIME type from the file name, then asks the
     * system to view the URI with read access granted. When no app handles that type, a toast asks
     * the user to install one; other errors, such as a path that cannot be resolved, are only
     * logged.
     */
    public void openFile(Uri uri) {
        try {
            Log.e("uri open file", uri.toString());

            File file = new File(FileUtils.getPath(this, uri));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utility.showToast("Download application to open this file.", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
