/*
 * Shows and edits one user's profile for an admin, identified by the user_id extra in the starting
 * intent. onCreate binds the views, loads the stored details through getDetails and setData, and
 * wires the Next button to validate name, email and state before saveData posts the form and
 * reloads it. Location comes from MyLocation, and each fix is stored in latitude and longitude.
 * Tapping v_location, or a fix arriving while isGetLocation is true, reverse-geocodes those
 * coordinates and fills address, city, pin code and state. Permission and location-settings
 * requests are made along the way.
 */
package com.brivafen.ownerji.Admin;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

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

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the form views, the last location fix, the pending-location flag and the target user id,
 * all read and written from the listeners and network callbacks set up in onCreate.
 */
public class AdminUserInfoActivity extends BaseActivity {


    Button btn_next;
    ArrayAdapter<String> adapter_state;
    AutoCompleteTextView at_state;
    EditText et_email, et_mobile, et_name, et_company_name, et_city, et_pincode, et_address, et_pan_no, et_aadhar_no;
    TextInputLayout til_email, til_name, til_company_name, til_city, til_pincode, til_address, til_pan_no, til_aadhar_no, til_state;
    static final String TAG = "PersonalInfo";
    View v_location;
    Geocoder coder;

    MyLocation myLocation = new MyLocation();

    /**
     * Both stay 0.0 until gotLocation runs. Every check in this class treats a fix as usable only
     * when both values are above zero, so before then a tap on v_location takes the settings or
     * permission branch instead.
     */
    private double latitude = 0.0, longitude = 0.0;

    MyLocation.LocationResult locationResult;
    ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Set to true when the user has asked for their location and no usable fix was at hand.
     * gotLocation fills the form only while it is true and clears it first, so later fixes update
     * the coordinates without overwriting anything typed since.
     */
    boolean isGetLocation = false;
    /**
     * Stays -1 when the intent has no user_id extra. That value is sent unchanged in both the load
     * and the update request.
     */
    int user_id = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_user_info);

        v_location = findViewById(R.id.v_location);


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

        // Read before getDetails is called at the end of onCreate, because that request sends it.
        user_id = getIntent().getIntExtra("user_id", -1);

        // The state dropdown suggests entries of C.states, each drawn with the item_atv layout's
        // tv view.
        adapter_state = new ArrayAdapter<>(this, R.layout.item_atv, R.id.tv, C.states);
        at_state.setAdapter(adapter_state);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks stop at the first failing field, so one tap shows at most one error.
                // The state must equal an entry of C.states exactly, because List.contains uses
                // equals. Text that differs from an entry only in letter case is therefore
                // rejected as invalid.
                if (Utility.isNetworkAvailable(AdminUserInfoActivity.this)) {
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
                        saveData();
                    }
                } else
                    Utility.showToast("Network not available", false);

            }
        });

        coder = new Geocoder(this);
        // Registered in onCreate because an activity result launcher must be registered before the
        // activity is started. Whatever result code the settings screen returns, a new location
        // request is made. isGetLocation was set before the launch, so that fix fills the form.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.e("akmresultcode", "" + result.getResultCode());
                myLocation.getLocation(AdminUserInfoActivity.this, locationResult);
            }
        });

        // Assigned after the launcher is created but before either uses it. Both the launcher
        // callback and the request below read the field at call time, so this order works.
        locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                try {
                    Log.e("akmlocation", "" + location.toString());
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // A fix that arrives without a pending request only updates latitude and
                    // longitude.
                    if (isGetLocation && latitude > 0 && longitude > 0) {
                        isGetLocation = false;
                        Geocoder coder = new Geocoder(AdminUserInfoActivity.this, Locale.getDefault());
                        // Only the first address returned is used. The list may be null or empty,
                        // and then nothing changes.
                        MyLocation.getAddresses(coder, latitude, longitude, addressList -> {
                            try {
                                if (addressList != null && addressList.size() > 0) {
                                    String areaPin = addressList.get(0).getPostalCode();
                                    String address = addressList.get(0).getAddressLine(0);
                                    String landmark = addressList.get(0).getFeatureName();
                                    String country = addressList.get(0).getCountryName();
                                    String city = addressList.get(0).getLocality();
                                    String state = addressList.get(0).getAdminArea();
                                    String district = addressList.get(0).getSubAdminArea();

                                    // Removes country, pin, state, city and district from the
                                    // address line to leave the street part. Take "Street 5, Town,
                                    // Region 12345, Land" with city Town, state Region, pin 12345
                                    // and country Land. The removals give "Street 5, ,  , ".
                                    // Collapsing the double space gives "Street 5, , , ". Dropping
                                    // each " ," gives "Street 5, ", which trims to "Street 5,".
                                    // The trailing comma is then cut, giving "Street 5".
                                    address = address.replace(country == null ? "" : country, "").replace(areaPin == null ? "" : areaPin, "").replace(state == null ? "" : state, "");
                                    if (!TextUtils.isEmpty(city))
                                        address = address.replace(city, "");
                                    if (!TextUtils.isEmpty(district))
                                        address = address.replace(district, "");
                                    address = address.replace("  ", " ");
                                    address = address.replace(" ,", "").trim();
                                    if (address.endsWith(","))
                                        address = address.substring(0, address.length() - 1);

                                    Log.d(TAG, "Current Address " + address);
                                    Log.d(TAG, "Area Pin Code: " + areaPin + " Land Mark: " + landmark + " City: "
                                            + city + " State: " + state + " Country: " + country);
                                    et_address.setText(address);
                                    // An empty locality falls back to the sub-admin area for the
                                    // city field.
                                    if (!TextUtils.isEmpty(city))
                                        et_city.setText(city);
                                    else
                                        et_city.setText(district);

                                    et_pincode.setText(areaPin);

                                    // A geocoder admin area not in C.states is not put in the field.
                                    // Instead the first list entry found in the address line,
                                    // compared case-insensitively, is used. If none is found, the
                                    // state field is left unchanged.
                                    if (!ArrayUtils.contains(C.states, state)) {
                                        // Fall back to the first known state whose name appears in the address
                                        for (int i = 0; i < C.states.length; i++) {
                                            if (addressList.get(0).getAddressLine(0).toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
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

        // At start-up a fix is requested as soon as both permissions are held, so coordinates may
        // already be stored when the user taps. isGetLocation is still false at this point, so
        // this fix does not touch the form. Otherwise both permissions are requested with request
        // code 100.
        if (ActivityCompat.checkSelfPermission(AdminUserInfoActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AdminUserInfoActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(AdminUserInfoActivity.this, locationResult);
        } else
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);


        v_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Log.e("geocoder", "" + Geocoder.isPresent());

                // There are three cases. With a stored fix, the address is looked up at once. With
                // location services off, the settings screen opens. With services on but no fix
                // yet, a fix is requested, or the permissions are requested if they are missing.
                if (latitude > 0 && longitude > 0) {

                    Geocoder coder = new Geocoder(AdminUserInfoActivity.this, Locale.getDefault());
                    // Same extraction and clean-up as the path in gotLocation, except that it runs
                    // regardless of isGetLocation and does not change it.
                    MyLocation.getAddresses(coder, latitude, longitude, addressList -> {
                        try {
                            if (addressList != null && addressList.size() > 0) {
                                String areaPin = addressList.get(0).getPostalCode();
                                String address = addressList.get(0).getAddressLine(0);
                                String landmark = addressList.get(0).getFeatureName();
                                String country = addressList.get(0).getCountryName();
                                String city = addressList.get(0).getLocality();
                                String state = addressList.get(0).getAdminArea();
                                String district = addressList.get(0).getSubAdminArea();

                                address = address.replace(country == null ? "" : country, "").replace(areaPin == null ? "" : areaPin, "").replace(state == null ? "" : state, "");
                                if (!TextUtils.isEmpty(city))
                                    address = address.replace(city, "");
                                if (!TextUtils.isEmpty(district))
                                    address = address.replace(district, "");
                                address = address.replace("  ", " ");
                                address = address.replace(" ,", "").trim();
                                if (address.endsWith(","))
                                    address = address.substring(0, address.length() - 1);

                                Log.d(TAG, "Current Address222 " + address);
                                Log.d(TAG, "Area Pin Code: " + areaPin + " Land Mark: " + landmark + " City: "
                                        + city + " State: " + state + " Country: " + country);
                                et_address.setText(address);
                                if (!TextUtils.isEmpty(city))
                                    et_city.setText(city);
                                else
                                    et_city.setText(district);

                                et_pincode.setText(areaPin);

                                // Same rule as the state lookup in gotLocation: an admin area
                                // outside C.states is replaced by the first entry found in the
                                // address line, or the field is left unchanged.
                                if (!ArrayUtils.contains(C.states, state)) {
                                    // Fall back to the first known state whose name appears in the address
                                    for (int i = 0; i < C.states.length; i++) {
                                        if (addressList.get(0).getAddressLine(0).toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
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


                } else if (!MyLocation.isLocationEnabled(AdminUserInfoActivity.this)) {
                    Toast.makeText(AdminUserInfoActivity.this, "Please On Location Services", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // launch returns before the settings screen reports back, so the flag set on
                    // the next line is already true when the result callback requests the fix.
                    activityResultLauncher.launch(i);
                    isGetLocation = true;
                } else {
                    if (ActivityCompat.checkSelfPermission(AdminUserInfoActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AdminUserInfoActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // The flag is set right after the request so that whichever fix
                        // gotLocation receives next fills the form.
                        myLocation.getLocation(AdminUserInfoActivity.this, locationResult);
                        isGetLocation = true;
                        Utility.showToast("Wait few second to get location!", false);
                    } else
                        ActivityCompat.requestPermissions(AdminUserInfoActivity.this, new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);

                    // This toast follows both inner branches, so when permissions are held it
                    // appears after the wait message.
                    Toast.makeText(AdminUserInfoActivity.this, "Location not found, Try after few seconds", Toast.LENGTH_LONG).show();
                }


            }
        });
        // scale_repeat runs on the location view from the moment the screen opens.
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.scale_repeat);
        v_location.startAnimation(myAnim);
        // Called last because it needs user_id read and the views bound, since setData writes into
        // them.
        getDetails();

        // Only the three fields validated by Next get watchers, so typing clears exactly the
        // errors that Next can set.
        setTextListener(at_state, til_state);
        setTextListener(et_name, til_name);
        setTextListener(et_email, til_email);
    }

    /**
     * Clears the field's error once it has any text, and shows the end icon as a validity hint.
     * The thresholds are 10 characters for mobile, 6 for pin code, a Utility.isValidEmail check
     * for email, and 2 for anything else. Fields are told apart by view id.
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
                // Any non-empty text clears the error, even when the value is still too short. For
                // example, one character in the name field hides "Name required", but the end icon
                // stays hidden until a second character is typed.
                if (et.getText().length() > 0)
                    til.setErrorEnabled(false);

                // The branch for each field is chosen by comparing view ids with the fields of
                // this activity, not by comparing the objects.
                if (et.getId() == et_mobile.getId())
                    til.setEndIconVisible(et.getText().length() >= 10);
                else if (et.getId() == et_pincode.getId())
                    til.setEndIconVisible(et.getText().length() >= 6);
                else if (et.getId() == et_email.getId()) {
                    til.setEndIconVisible(Utility.isValidEmail(et.getText().toString()));
                } else
                    til.setEndIconVisible(et.getText().length() >= 2);

            }
        });
    }


    /**
     * Posts the token and user_id as JSON to get_user_details_for_admin while the Process dialog
     * is shown. The dialog is hidden on both success and failure. When status is true, the data
     * object is mapped into UserDetail and passed to setData. A false status, a parse error or a
     * network failure leaves the form unchanged, and nothing is shown to the user.
     */
    public void getDetails() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(AdminUserInfoActivity.this));
            jsonObject.put("user_id", user_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "request: " + jsonObject.toString());

        Process process = new Process(AdminUserInfoActivity.this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        GetRetrofitData apiService = RetrofitClient.getInstance(AdminUserInfoActivity.this).create(GetRetrofitData.class);
        Call<ResponseBody> call = apiService.getPostBody("get_user_details_for_admin", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    // A response without a body makes this line throw. The catch below only logs
                    // the exception.
                    String res = response.body().string();
                    Log.e(TAG, "user response received");
                    JSONObject jsonResponse = new JSONObject(res);

                    if (jsonResponse.getBoolean("status")) {
                        UserDetail userDetail = new Gson().fromJson(jsonResponse.getJSONObject("data").toString(), UserDetail.class);
                        if (userDetail != null) {
                            setData(userDetail);
                        }
                    }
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

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Both the back arrow and the system back key end here, and they always return RESULT_OK with
     * an empty intent. The caller gets the same result whether or not anything was saved.
     */
    public void backPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only non-empty values overwrite a field, so blanks from the server keep any text already
     * there, such as geocoded values. The state is set with filtering off so that the dropdown
     * does not open. It is not checked against C.states here, but Next will reject it if it
     * matches no entry.
     */
    public void setData(UserDetail userDetail) {

        if (!TextUtils.isEmpty(userDetail.mobile))
            et_mobile.setText(userDetail.mobile);
        if (!TextUtils.isEmpty(userDetail.name))
            et_name.setText(userDetail.name);
        if (!TextUtils.isEmpty(userDetail.company_name))
            et_company_name.setText(userDetail.company_name);

        if (!TextUtils.isEmpty(userDetail.email))
            et_email.setText(userDetail.email);

        if (!TextUtils.isEmpty(userDetail.address))
            et_address.setText(userDetail.address);

        if (!TextUtils.isEmpty(userDetail.pin_code))
            et_pincode.setText(userDetail.pin_code);

        if (!TextUtils.isEmpty(userDetail.city))
            et_city.setText(userDetail.city);
        if (!TextUtils.isEmpty(userDetail.state))
            at_state.setText(userDetail.state, false);
        if (!TextUtils.isEmpty(userDetail.aadhar_no))
            et_aadhar_no.setText(userDetail.aadhar_no);
        if (!TextUtils.isEmpty(userDetail.pan_no))
            et_pan_no.setText(userDetail.pan_no);

    }

    /**
     * Sends every editable field as typed, with empty ones sent as empty strings, together with
     * the token and user_id. Mobile is shown in the form but is not part of this request. On
     * status true the server's message is shown and getDetails reloads the form so that it
     * reflects what was stored. On status false only the message is shown.
     */
    public void saveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(AdminUserInfoActivity.this));
            jsonObject.put("user_id", user_id);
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

        Process process = new Process(AdminUserInfoActivity.this);
        process.show();
        Log.e(TAG, "request: " + jsonObject.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData apiService = RetrofitClient.getInstance(AdminUserInfoActivity.this).create(GetRetrofitData.class);

        Call<ResponseBody> call = apiService.getPostBody("update_user_for_admin", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hidden before the body is read, so the dialog closes even when the parsing
                    // below fails.
                    process.hide();
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);

                    if (jsonObject.getBoolean("status")) {

                        Utility.showToast(jsonObject.getString("message"), false);
                        getDetails();


                    } else {
                        Utility.showToast(jsonObject.getString("message"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, including a missing message key, are shown to the user as the
                    // exception's text.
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
     * Requests a JSON array for the given pin code and reads its first object. Only when Status
     * equals "Success" are the first PostOffice entry's District and State used. The District
     * becomes the city, and the State is applied only if C.states contains it. Any other Status
     * shows the invalid-pincode toast. A network failure does nothing.
     */
    public void getAddressByPIN(String pincode) {
        String url = "https://api.postalpincode.in/pincode/" + pincode;
        GetRetrofitData service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getGetBodyResponse(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response.body() == null)
                        throw new AssertionError();
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONArray jsonArray = new JSONArray(res);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    if (jsonObject.getString("Status").equals("Success")) {

                        JSONArray postJsonArray = jsonObject.optJSONArray("PostOffice");
                        if (postJsonArray == null)
                            throw new AssertionError();
                        if (postJsonArray.length() > 0) {
                            JSONObject postJsonObject = postJsonArray.getJSONObject(0);
                            // The results are discarded, but both calls still require the Pincode
                            // and Country keys. If either is missing, a JSONException is thrown
                            // before the city or state is set, and the catch only logs it.
                            postJsonObject.getString("Pincode");
                            String city = postJsonObject.getString("District");
                            String state = postJsonObject.getString("State");
                            postJsonObject.getString("Country");

                            et_city.setText(city);
                            if (ArrayUtils.contains(C.states, state))
                                at_state.setText(state, false);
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
     * Opens a picker for content of any image type. The launcher passed in receives the chosen
     * URI, so its callback decides what happens next.
     */
    public void selectFile(ActivityResultLauncher<Intent> activityResultLauncher) {

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Granting temporary permission for the external app to use the URI.
        activityResultLauncher.launch(i);

    }

    /**
     * The URI is resolved to a file path only to get a MIME type from the path. The viewer is then
     * started on the original URI with read access granted. If no app can view the file, a toast
     * is shown. Any other exception, including one from new File when the path resolves to null,
     * is only logged.
     */
    public void openFile(Uri fileUri) {

        try {
            Log.e("uri open file", fileUri.toString());
            File file = new File(FileUtils.getPath(this, fileUri));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utility.showToast("Download application to open this file.", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
