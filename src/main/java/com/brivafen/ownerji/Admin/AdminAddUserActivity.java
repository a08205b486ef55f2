/*
 * Collects a new user's name, company, contact and address, checks the fields, and posts them as
 * JSON to the register_user endpoint, finishing with RESULT_OK when the server reports success.
 * Location fills the address: onCreate asks myLocation for a fix when both location permissions
 * are granted, locationResult stores latitude and longitude, and a tap on v_location
 * reverse-geocodes that fix into the address, city, pin code and state fields. With no fix held,
 * the tap opens location settings or asks for permissions and sets isGetLocation, so the next fix
 * fills the form by itself. A text watcher on each field clears its error and toggles its end icon
 * as the user types.
 */
package com.brivafen.ownerji.Admin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.MyLocation;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminAddUserActivity extends BaseActivity {

    String TAG = "AddInfoActivity";

    /**
     * Registered in onCreate, before the activity starts, as the Activity Result API requires. It
     * opens the location settings screen and asks for a fix again when the user comes back.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;

    TextInputEditText et_full_name, et_company_name, et_email, et_mobile, et_address, et_city, et_pincode;

    TextInputLayout til_full_name, til_company_name, til_email, til_mobile, til_pincode, til_address, til_city, til_state;

    AutoCompleteTextView at_state;

    Button bt_next;

    ArrayAdapter<String> adapter_state;

    View v_location;

    MyLocation myLocation = new MyLocation();
    /**
     * Assigned in onCreate after the launcher is registered. This order works because the field is
     * only read when a location request is made, which happens later.
     */
    MyLocation.LocationResult locationResult;

    Geocoder coder;
    /**
     * Holds the last fix from locationResult. The value 0.0 means no fix yet, and the code treats
     * a fix as usable only when both coordinates are above zero.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * Set when the user taps v_location while no fix is held. The next gotLocation fills the form
     * once and clears the flag, so later fixes only update the coordinates.
     */
    boolean isGetLocation = false;

    public AdminAddUserActivity() throws JSONException {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_adduser);

        til_full_name = findViewById(R.id.til_full_name);
        til_company_name = findViewById(R.id.til_company_name);
        til_email = findViewById(R.id.til_email);
        til_address = findViewById(R.id.til_address);
        til_pincode = findViewById(R.id.til_pincode);
        til_city = findViewById(R.id.til_city);
        til_state = findViewById(R.id.til_state);
        til_mobile = findViewById(R.id.til_mobile);

        et_full_name = findViewById(R.id.et_full_name);
        et_company_name = findViewById(R.id.et_company_name);
        et_email = findViewById(R.id.et_email);
        et_address = findViewById(R.id.et_address);
        et_pincode = findViewById(R.id.et_pincode);
        et_city = findViewById(R.id.et_city);
        at_state = findViewById(R.id.at_state);
        et_mobile = findViewById(R.id.et_mobile);
        bt_next = findViewById(R.id.btn_next);

        v_location=findViewById(R.id.v_location);

        // The drop-down is filled from C.states. The same array is later used to match geocoded
        // state names, so only names found in it reach at_state.
        adapter_state = new ArrayAdapter<>(this, R.layout.item_atv, R.id.tv, C.states);
        at_state.setAdapter(adapter_state);
        Utility.setDropDown(at_state);
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failing field, so each tap shows
                // at most one new error. City is never checked, and mobile only has to be
                // non-empty here.
                if (TextUtils.isEmpty(et_full_name.getText().toString())) {
                    til_full_name.setError("Name required");
                    til_full_name.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_company_name.getText().toString())) {
                    til_company_name.setError("Company Name required");
                    til_company_name.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                    til_mobile.setError("Enter valid Mobile Number");
                    til_mobile.setErrorEnabled(true);
                } else if (!Utility.isValidEmail(et_email.getText().toString())) {
                    til_email.setError("Enter valid Email");
                    til_email.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_address.getText().toString())) {
                    til_address.setError("Complete address required");
                    til_address.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_pincode.getText().toString())) {
                    til_pincode.setError("Pin code required");
                    til_pincode.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(at_state.getText().toString())) {
                    til_state.setError("State required");
                    til_state.setErrorEnabled(true);
                } else {
                    postData();
                }


            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminAddUserActivity.super.onBackPressed();
            }
        });

        // Every field gets a watcher, city included. at_state can be passed because
        // AutoCompleteTextView is an EditText.
        setTextListener(et_full_name, til_full_name);
        setTextListener(et_company_name, til_company_name);
        setTextListener(et_email, til_email);
        setTextListener(et_address, til_address);
        setTextListener(et_city, til_city);
        setTextListener(et_pincode, til_pincode);
        setTextListener(at_state, til_state);
        setTextListener(et_mobile, til_mobile);


        coder = new Geocoder(this);

        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The result code from the settings screen is only logged. A fix is
                        // requested again either way, and since isGetLocation was set when the
                        // screen was launched, that fix fills the form.
                        Log.e("akmresultcode",""+result.getResultCode());
                        myLocation.getLocation(AdminAddUserActivity.this, locationResult);
                    }
                });

        locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // Any failure in this callback, including a null location, is caught and only
                // printed.
                try {
                    Log.e("akmlocation",""+location.toString());
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    // The form is filled only when the user asked for it. Clearing the flag first
                    // stops a later fix from overwriting the user's edits.
                    if (isGetLocation && latitude > 0 && longitude>0){
                        isGetLocation=false;
                        Geocoder coder = new Geocoder(AdminAddUserActivity.this, Locale.getDefault());
                        // Only the first address returned is read, and each step inside is wrapped
                        // so a missing part only prints a stack trace.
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
                                    // Keep only the street part of the address line
                                    address = address.replace(country == null ? "" : country, "").replace(areaPin == null ? "" : areaPin, "").replace(state == null ? "" : state, "");

                                    // City and district can be null, and isEmpty covers that too.
                                    // This matters because replace with a null target throws,
                                    // which is also why the line above swaps null for an empty
                                    // string.
                                    if (!TextUtils.isEmpty(city))
                                        address = address.replace(city, "");
                                    if (!TextUtils.isEmpty(district))
                                        address = address.replace(district, "");
                                    // Example: the line "12 Main Road, Indore, Madhya Pradesh
                                    // 452001, India" with locality Indore becomes "12 Main Road, ,
                                    // , " after the removals above. It then collapses to "12 Main
                                    // Road, , , ", loses each " ," to give "12 Main Road, ", trims
                                    // to "12 Main Road," and drops the trailing comma to leave "12
                                    // Main Road".
                                    address = address.replace("  ", " ");
                                    address = address.replace(" ,", "").trim();
                                    if (address.endsWith(","))
                                        address = address.substring(0, address.length() - 1);
                                    Log.d(TAG, "Current Address " + address);
                                    Log.d(TAG, "Area Pin Code: " + areaPin + " Land Mark: " + landmark + " City: " + city + " State: " + state + " Country: " + country);

                                    et_address.setText(address);
                                    // When the geocoder gives no locality, the city falls back to
                                    // the sub-admin area (district).
                                    if (!TextUtils.isEmpty(city))
                                        et_city.setText(city);
                                    else
                                        et_city.setText(district);
                                    et_pincode.setText(areaPin);
                                    // A state name not found in C.states is matched instead by
                                    // scanning the full address line, ignoring case, for the first
                                    // entry of C.states it contains. The return leaves the lambda
                                    // at that match, and if nothing matches, at_state is left as
                                    // it was.
                                    if (!ArrayUtils.contains(C.states, state)) {
                                        for (int i = 0; i < C.states.length; i++) {
                                            if (addressList.get(0).getAddressLine(0).toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
                                                // Passing false sets the text without running the
                                                // adapter's filter, so the drop-down does not open.
                                                at_state.setText(C.states[i], false);
                                                return;
                                            }
                                        }
                                    } else {
                                        at_state.setText(state,false);
                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // At start-up only a silent fix is requested. isGetLocation is still false, so the
        // callback just stores the coordinates for a later tap.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(this, locationResult);
        } else {
            // Both permissions are requested together with request code 100. No fix is asked for
            // on this path.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
        v_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a stored fix, the tap geocodes it at once, using the same parsing, cleanup
                // and state matching as gotLocation above.
                if (latitude > 0 && longitude > 0) {
                    Geocoder coder = new Geocoder(AdminAddUserActivity.this, Locale.getDefault());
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
                                // Keep only the street part of the address line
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
                                Log.d(TAG, "Area Pin Code: " + areaPin + " Land Mark: " + landmark + " City: " + city + " State: " + state + " Country: " + country);

                                et_address.setText(address);
                                if (!TextUtils.isEmpty(city))
                                    et_city.setText(city);
                                else
                                    et_city.setText(district);
                                et_pincode.setText(areaPin);
                                // This is the same fallback as in gotLocation: the first entry of
                                // C.states found in the full address line wins, and the return
                                // ends the lambda.
                                if (!ArrayUtils.contains(C.states, state)) {
                                    for (int i = 0; i < C.states.length; i++) {
                                        if (addressList.get(0).getAddressLine(0).toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
                                            at_state.setText(C.states[i], false);
                                            return;
                                        }
                                    }
                                } else {
                                    at_state.setText(state,false);
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }else {
                    // With no fix yet and location services off, the user is sent to settings. The
                    // launcher callback then asks for a fix after they return.
                    if (!MyLocation.isLocationEnabled(AdminAddUserActivity.this)) {
                        Toast.makeText(AdminAddUserActivity.this, "Please On Location Services", Toast.LENGTH_LONG).show();
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activityResultLauncher.launch(myIntent);
                        // Setting the flag after launch still works, because the launcher callback
                        // only runs once the settings screen returns.
                        isGetLocation=true;
                    } else {
                        // With location on and both permissions granted, a fix is requested and
                        // the flag is set, so that fix fills the form when it arrives.
                        if (ActivityCompat.checkSelfPermission(AdminAddUserActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AdminAddUserActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            myLocation.getLocation(AdminAddUserActivity.this, locationResult);
                            isGetLocation=true;
                            Utility.showToast("Wait few second to get location!",false);
                        } else {
                            // Without permissions, only the request is made. The flag stays false,
                            // so a fix after the grant will not fill the form until the user taps
                            // again.
                            ActivityCompat.requestPermissions(AdminAddUserActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                        }
                        // This toast shows in both permission branches, after the request or the
                        // permission prompt.
                        Toast.makeText(AdminAddUserActivity.this, "Location not found, Try after few seconds", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        // When a "mobile" extra is given, it prefills the mobile field. The watcher is already
        // attached, so this setText also updates the mobile end icon.
        if (getIntent() != null && getIntent().hasExtra("mobile"))
            et_mobile.setText(getIntent().getStringExtra("mobile"));


        Animation animation = AnimationUtils.loadAnimation(AdminAddUserActivity.this, R.anim.scale_repeat);
        v_location.startAnimation(animation);

    }


    /**
     * The watcher acts only in afterTextChanged. It compares view ids against the mobile, pin code
     * and email fields to pick which rule sets the end icon.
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
                // Any non-empty text hides the error. Emptying the field does not bring it back;
                // errors only come from the next button's checks.
                if (et.getText().length() > 0)
                    til.setErrorEnabled(false);
                // Fields are told apart by view id. Mobile needs at least 10 characters, pin code
                // 6, email must pass isValidEmail, and every other field needs 2.
                if (et.getId() == et_mobile.getId())
                    til.setEndIconVisible(et.getText().length() >= 10);
                else if (et.getId() == et_pincode.getId())
                    til.setEndIconVisible(et.getText().length() >= 6);
                else if (et.getId() == et_email.getId())
                    til.setEndIconVisible(Utility.isValidEmail(et.getText().toString()));
                else
                    til.setEndIconVisible(et.getText().length() >= 2);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }



    /**
     * Builds the request from the current field text plus fixed values (user_type 2, sub_user_type
     * 1, role_id 1) and posts it to register_user. It expects the fields to be checked first, as
     * the next button does.
     */
    public void postData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", et_full_name.getText().toString());
            jsonObject.put("email", et_email.getText().toString());
            jsonObject.put("user_type", 2);
            jsonObject.put("sub_user_type", 1);
            jsonObject.put("role_id", 1);
            jsonObject.put("mobile", et_mobile.getText().toString());
            jsonObject.put("address", et_address.getText().toString());
            jsonObject.put("city", et_city.getText().toString());
            jsonObject.put("state", at_state.getText().toString());
            jsonObject.put("pin_code", et_pincode.getText().toString());
            jsonObject.put("company_name", et_company_name.getText().toString());

        } catch (Exception e) {
            // A failure while filling the object is only printed. The request is still sent with
            // whatever keys were put before it.
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + jsonObject.toString());

        // The progress dialog stays up until one of the two callbacks hides it.
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        // The body is the JSON text sent with a UTF-8 JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Call<ResponseBody> call = RetrofitClient.getInstance(this)
                .create(GetRetrofitData.class).getPostBody("register_user", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is hidden before parsing, so it closes even when the reply cannot be
                // read.
                process.hide();
                try {
                    // For a non-2xx reply Retrofit gives a null body, so this line throws. The
                    // catch below only prints the error.
                    String res = response.body().string();
                    Log.e(TAG, "login response: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // getBoolean throws if "status" is missing or not a boolean. True finishes the
                    // screen; false shows the server's "message".
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        // The result intent carries no extras, so the caller learns only that the
                        // request succeeded.
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        Utility.showToast(jsonResponse.getString("message"), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the dialog just closes; no message is shown.
                process.hide();
            }
        });
    }


    /**
     * Looks up a pin code at the postal pin code service in baseUrl, then fills city with the
     * district and sets the state only when it is an entry of C.states.
     */
    public void getAddressByPIN(String pincode) {
        String baseUrl = "https://api.postalpincode.in/pincode/";
        String requestUrl = baseUrl + pincode;
        GetRetrofitData service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);

        // The full request URL, not just a path, is passed to the service method.
        final Call<ResponseBody> call = service.getGetBodyResponse(requestUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null)
                        throw new AssertionError();
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    // The reply is a JSON array. Only its first object is read, and its "Status"
                    // must equal "Success" before any field is filled.
                    JSONArray jsonArray = new JSONArray(res);

                    JSONObject jsonObject = null;
                    jsonObject = jsonArray.getJSONObject(0);

                    if (jsonObject.getString("Status").equals("Success")) {

                        // Of the PostOffice entries only the first is used. Its District becomes
                        // the city.
                        JSONArray postJsonArray = jsonObject.optJSONArray("PostOffice");
                        if (postJsonArray == null)
                            throw new AssertionError();
                        if (postJsonArray.length() > 0) {
                            JSONObject postJsonObject = postJsonArray.getJSONObject(0);
                            String pinCode = postJsonObject.getString("Pincode");
                            String district = postJsonObject.getString("District");
                            String state = postJsonObject.getString("State");
                            String country = postJsonObject.getString("Country");
                            et_city.setText(district);
                            // The state must match an entry of C.states exactly. Otherwise
                            // at_state is left unchanged.
                            if (ArrayUtils.contains(C.states, state)) {
                                at_state.setText(state,false);
                            }
                        }
                    } else {
                        // Any other Status is treated as an invalid pin code.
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
}
