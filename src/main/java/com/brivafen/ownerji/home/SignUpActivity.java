/*
 * Runs the sign-up screen. It collects a name, mobile number and email, plus company and address
 * details when the user type calls for them, validates them, and posts them as JSON to
 * register_user, moving to the OTP screen when the reply has a true status. The address block can
 * be filled from the device location: each MyLocation fix is stored in the latitude and longitude
 * fields, and a tap on the location view reverse-geocodes it into address, city, pin code and
 * state. The isGetLocation flag links the two paths, so a fix that arrives after such a tap fills
 * the form, while any other fix only updates the coordinates. Per-field text watchers clear
 * validation errors and toggle each field's end icon as the user types.
 */
package com.brivafen.ownerji.home;

import android.Manifest;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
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
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.other.WebViewActivity;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen state lives in view references looked up once in onCreate and in the coordinate fields
 * shared by the location callback and the location view's click handler.
 */
public class SignUpActivity extends BaseActivity {

    private CheckBox cb_terms;
    TextInputLayout til_full_name, til_company_name, til_email, til_address, til_pincode, til_city, til_state, til_mobile;
    TextInputEditText et_full_name, et_company_name, et_email, et_address, et_pincode, et_city, et_mobile;
    AutoCompleteTextView at_state;
    View rl_address, v_location;
    Button bt_next;
    RadioGroup rg_user_type;
    TextView tv_terms;
    String TAG = "AddInfoActivity";

    MyLocation myLocation = new MyLocation();
    /**
     * Stays 0.00 until a fix arrives; both coordinates must be above zero before the code treats
     * them as a usable fix.
     */
    private double latitude = 0.00;
    private double longitude = 0.00;
    /**
     * Built in onCreate after the result launcher is registered; the launcher callback, the
     * start-up check and the click handler all pass it to MyLocation.getLocation, so it must be
     * set before any of them can run.
     */
    MyLocation.LocationResult locationResult;
    Geocoder coder;
    /**
     * Set true when a tap needs a location that is not yet known; the next positive fix fills the
     * form and clears it, so later fixes do not overwrite what the user typed.
     */
    boolean isGetLocation = false;
    /**
     * Registered in onCreate because AndroidX only accepts registration before the activity is
     * started; launching it opens the system location settings.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Backs the state drop-down with C.states, the same list used to accept or look up geocoded
     * and postal states.
     */
    ArrayAdapter<String> adapter_state;

    public SignUpActivity() throws JSONException {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);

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

        rl_address = findViewById(R.id.rl_address);

        bt_next = findViewById(R.id.btn_next);
        rg_user_type = findViewById(R.id.rg_user_type);
        v_location = findViewById(R.id.v_location);

        cb_terms = findViewById(R.id.term_check);
        tv_terms = findViewById(R.id.tv_terms);

        adapter_state = new ArrayAdapter<>(this, R.layout.item_atv, R.id.tv, C.states);
        at_state.setAdapter(adapter_state);
        Utility.setDropDown(at_state);

        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs even after one fails, so all invalid fields show their errors
                // at once; the terms box is looked at only when every field passes.
                boolean isAllOk = true;
                if (TextUtils.isEmpty(et_full_name.getText().toString())) {
                    //Full name required
                    til_full_name.setError("Name required");
                    til_full_name.setErrorEnabled(true);
                    isAllOk = false;
                }
                // Company name, address, pin code and state are required only while rb_user is
                // checked; with rb_employee or no option checked, only name, mobile and email are
                // validated.
                if (rg_user_type.getCheckedRadioButtonId() == R.id.rb_user && TextUtils.isEmpty(et_company_name.getText().toString())) {
                    til_company_name.setError("Company Name required");
                    til_company_name.setErrorEnabled(true);
                    isAllOk = false;
                }
                // Only an empty mobile field fails here, whatever its length.
                if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                    //Valid number required
                    til_mobile.setError("Enter valid Mobile Number");
                    til_mobile.setErrorEnabled(true);
                    isAllOk = false;
                }
                if (!Utility.isValidEmail(et_email.getText().toString())) {
                    //Valid email required
                    til_email.setError("Enter valid Email");
                    til_email.setErrorEnabled(true);
                    isAllOk = false;
                }
                if (rg_user_type.getCheckedRadioButtonId() == R.id.rb_user && TextUtils.isEmpty(et_address.getText().toString())) {
                    //Valid address required
                    til_address.setError("Complete address required");
                    til_address.setErrorEnabled(true);
                    isAllOk = false;
                }
                if (rg_user_type.getCheckedRadioButtonId() == R.id.rb_user && TextUtils.isEmpty(et_pincode.getText().toString())) {
                    //Pin code required
                    til_pincode.setError("Pin code required");
                    til_pincode.setErrorEnabled(true);
                    isAllOk = false;
                }
                if (rg_user_type.getCheckedRadioButtonId() == R.id.rb_user && TextUtils.isEmpty(at_state.getText().toString())) {
                    //State required
                    til_state.setError("State required");
                    til_state.setErrorEnabled(true);
                    isAllOk = false;
                }
                if (isAllOk) {
                    // At this point every field is valid, so an unticked terms box only produces a
                    // toast and nothing is posted.
                    if (!cb_terms.isChecked()) {
                        Utility.showToast("You need to agree our term & conditions", false);
                    } else {
                        postData();
                    }
                }
            }
        });
        rg_user_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switches the address block between the two user types; hiding does not clear the
                // fields, and postData still sends whatever text they hold.
                if (i == R.id.rb_user) {
                    til_company_name.setVisibility(View.VISIBLE);
                    rl_address.setVisibility(View.VISIBLE);

                    til_city.setVisibility(View.VISIBLE);
                    til_state.setVisibility(View.VISIBLE);
                    til_pincode.setVisibility(View.VISIBLE);
                } else if (i == R.id.rb_employee) {
                    til_company_name.setVisibility(View.GONE);
                    rl_address.setVisibility(View.GONE);

                    til_city.setVisibility(View.GONE);
                    til_state.setVisibility(View.GONE);
                    til_pincode.setVisibility(View.GONE);
                }
            }
        });

        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in WebViewActivity, passing the page address and screen
                // title as the url and title extras.
                Intent intent = new Intent(SignUpActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://sites.example/view/sampleapp/home");
                intent.putExtra("title", "Sampleapp terms & conditions");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpActivity.super.onBackPressed();
            }
        });

        // Each field gets its own watcher, and the layout passed with it is the one whose error
        // state and end icon that watcher controls.
        setTextListener(et_full_name, til_full_name);
        setTextListener(et_company_name, til_company_name);
        setTextListener(et_email, til_email);
        setTextListener(et_address, til_address);
        setTextListener(et_city, til_city);
        setTextListener(et_pincode, til_pincode);
        setTextListener(at_state, til_state);
        setTextListener(et_mobile, til_mobile);


        coder = new Geocoder(this);
        // Handles the return from the location settings screen. Whatever result code comes back,
        // it asks MyLocation for a fresh fix, and because the click handler set isGetLocation when
        // launching, that fix fills the form.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.e("akmresultcode", "" + result.getResultCode());
                        myLocation.getLocation(SignUpActivity.this, locationResult);
                    }
                });
        // Called by MyLocation with each fix; it stores the coordinates every time, and
        // reverse-geocodes only when isGetLocation is set and both coordinates are positive.
        locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                try {
                    //Got the location!
                    Date date = new Date();
                    date.setTime(location.getTime());
                    // The hh and aa pattern letters give a 12-hour time with an AM/PM marker; the
                    // formatted value only goes to the log.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
                    Log.e("akmlocation", formatter.format(date) + "     " + TimeZone.getDefault().toString());

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    if (isGetLocation && latitude > 0 && longitude > 0) {
                        // Cleared before geocoding, so a second fix arriving during the lookup
                        // does not start another fill.
                        isGetLocation = false;
                        Geocoder geocoder;
                        geocoder = new Geocoder(SignUpActivity.this, Locale.getDefault());
                        MyLocation.getAddresses(geocoder, latitude, longitude, addresses -> {
                            try {

                                // Only the first geocoder result is used; a null or empty list
                                // leaves the form untouched.
                                if (addresses != null && addresses.size() > 0) {
                                    String areaPinCode = addresses.get(0).getPostalCode();
                                    String address = addresses.get(0).getAddressLine(0);
                                    String landMark = addresses.get(0).getFeatureName();
                                    String country = addresses.get(0).getCountryName();
                                    String city = addresses.get(0).getLocality();
                                    String state = addresses.get(0).getAdminArea();
                                    String district = addresses.get(0).getSubAdminArea();

                                    if (!TextUtils.isEmpty(country)) address = address.replace(country, "");
                                    if (!TextUtils.isEmpty(areaPinCode)) address = address.replace(areaPinCode, "");
                                    if (!TextUtils.isEmpty(state)) address = address.replace(state, "");
                                    if (!TextUtils.isEmpty(city)) {
                                        address = address.replace(city, "");
                                    }
                                    if (!TextUtils.isEmpty(district)) {
                                        address = address.replace(district, "");
                                    }
                                    address = address.replace("  ", " ");

                                    address = address.replace(" ,", "").trim();
                                    if (address.endsWith(",")) {
                                        address = address.substring(0, address.length() - 1);
                                    }
                                    Log.d(TAG, "Current Address " + address);

                                    Log.d(TAG, "Area Pin Code: " + areaPinCode + " Land Mark: " + landMark + " City: " + city + " State: " + state + " Country: " + country);

                                    et_address.setText(address);
                                    // Falls back to the sub-admin area when the geocoder gives no
                                    // locality.
                                    if (!TextUtils.isEmpty(city)) {
                                        et_city.setText(city);
                                    } else {
                                        et_city.setText(district);
                                    }
                                    et_pincode.setText(areaPinCode);
                                    // A geocoded state that is not in C.states is matched by
                                    // scanning the raw address line, ignoring case, for the first
                                    // list entry it contains. The return ends the callback once a
                                    // match is written, and when nothing matches the state field
                                    // keeps its current text.
                                    if (!ArrayUtils.contains(C.states, state)) {
                                        for (int i = 0; i < C.states.length; i++) {
                                            if (addresses.get(0).getAddressLine(0).toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
                                                at_state.setText(C.states[i], false);
                                                return;
                                            }
                                        }
                                    } else
                                        at_state.setText(state, false);
                                }
                            } catch (Exception e) {
                                // A failure while reading the address is only printed, and any
                                // fields already set keep their new values.
                                e.printStackTrace();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failure here, such as a null location, is only printed, and the
                    // coordinates keep their last values.
                    e.printStackTrace();
                }
            }
        };

        // get location start
        if (ActivityCompat.checkSelfPermission(SignUpActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SignUpActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // You can use the API that requires the permission.
            myLocation.getLocation(SignUpActivity.this, locationResult);
        } else {
            // A fix is fetched at start only if both coarse and fine location are granted;
            // otherwise both permissions are requested under request code 100 and no fix is asked
            // for here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
        v_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored fix is geocoded straight away; without one, the user is sent to the
                // location settings, asked for permission, or told to wait for a fix.
                if (latitude > 0 && longitude > 0) {
                    Geocoder geocoder;
                    geocoder = new Geocoder(SignUpActivity.this, Locale.getDefault());
                    // Uses the same address parsing, cleanup and state lookup as locationResult,
                    // but runs on every tap whether or not isGetLocation is set.
                    MyLocation.getAddresses(geocoder, latitude, longitude, addresses -> {
                        try {

                            if (addresses != null && addresses.size() > 0) {
                                String areaPinCode = addresses.get(0).getPostalCode();
                                String address = addresses.get(0).getAddressLine(0);
                                String landMark = addresses.get(0).getFeatureName();
                                String country = addresses.get(0).getCountryName();
                                String city = addresses.get(0).getLocality();
                                String state = addresses.get(0).getAdminArea();
                                String district = addresses.get(0).getSubAdminArea();

                                if (!TextUtils.isEmpty(country)) address = address.replace(country, "");
                                if (!TextUtils.isEmpty(areaPinCode)) address = address.replace(areaPinCode, "");
                                if (!TextUtils.isEmpty(state)) address = address.replace(state, "");
                                if (!TextUtils.isEmpty(city)) {
                                    address = address.replace(city, "");
                                }
                                if (!TextUtils.isEmpty(district)) {
                                    address = address.replace(district, "");
                                }
                                address = address.replace("  ", " ");

                                address = address.replace(" ,", "").trim();
                                if (address.endsWith(",")) {
                                    address = address.substring(0, address.length() - 1);
                                }
                                Log.d(TAG, "Current Address222 " + address);

                                Log.d(TAG, "Area Pin Code: " + areaPinCode + " Land Mark: " + landMark + " City: " + city + " State: " + state + " Country: " + country);

                                et_address.setText(address);
                                if (!TextUtils.isEmpty(city)) {
                                    et_city.setText(city);
                                } else {
                                    et_city.setText(district);
                                }
                                et_pincode.setText(areaPinCode);
                                if (!ArrayUtils.contains(C.states, state)) {
                                    for (int i = 0; i < C.states.length; i++) {
                                        if (addresses.get(0).getAddressLine(0).toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
                                            at_state.setText(C.states[i], false);
                                            return;
                                        }
                                    }
                                } else
                                    at_state.setText(state, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    // With location services off, the settings screen is opened through the
                    // launcher, whose callback requests a fix once the user comes back.
                    if (!MyLocation.isLocationEnabled(SignUpActivity.this)) {
                        Toast.makeText(SignUpActivity.this, "Please On Location Services", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activityResultLauncher.launch(intent);
                        // Marks that the next positive fix, which can arrive only after the
                        // settings screen returns and a fix is requested, should fill the form.
                        isGetLocation = true;
                    } else {
                        if (ActivityCompat.checkSelfPermission(SignUpActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SignUpActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // Location services are on and permission is held, so a fix is
                            // requested and flagged to fill the form when it arrives.
                            myLocation.getLocation(SignUpActivity.this, locationResult);
                            isGetLocation = true;
                            Utility.showToast("Wait few second to get location!", false);
                        } else {
                            // Without permission nothing is fetched; the request uses the same
                            // code 100 as the start-up check.
                            ActivityCompat.requestPermissions(SignUpActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                        }
                        // Shown on both branches above, so after the wait toast when a fix has
                        // been requested.
                        Toast.makeText(SignUpActivity.this, "Location not found, Try after few seconds", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // When the caller supplies a mobile extra, it pre-fills the number field.
        if (getIntent() != null) {
            if (getIntent().hasExtra("mobile")) {
                et_mobile.setText(getIntent().getStringExtra("mobile"));
            }
        }
        // Starts the scale_repeat animation on the location view when the screen opens.
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.scale_repeat);
        v_location.startAnimation(myAnim);
    }

    /**
     * Attaches a watcher that clears the layout's error once the field has any text, and shows the
     * layout's end icon only when the content looks complete. Fields are told apart by view id, so
     * only et_mobile, et_pincode and et_email get their own thresholds.
     */
    public void setTextListener(EditText et, TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Deleting back to an empty field does not turn the error on again; only another
                // press of Next does.
                if (et.getText().length() > 0)
                    til.setErrorEnabled(false);
                // Thresholds are 10 characters for mobile, 6 for pin code, a valid address for
                // email and 2 for every other field; for example, a pin code of 4110 hides the
                // icon and 411001 shows it.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the registration JSON from the current field texts, hidden fields included, shows a
     * progress dialog and posts the request asynchronously; both callbacks hide the dialog before
     * doing anything else.
     */
    public void postData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", et_full_name.getText().toString());
            jsonObject.put("email", et_email.getText().toString());
            // user_type, sub_user_type and role_id are sent as fixed numbers whichever radio
            // option is checked.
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
            // A failed put is only printed, and the request still goes out with the keys added
            // before it.
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + jsonObject.toString());
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(SignUpActivity.this);
        process.show();

        // Sent as a raw JSON body with a UTF-8 content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        // register_user is passed to getPostBody as the endpoint argument.
        Call<ResponseBody> call = RetrofitClient.getInstance(SignUpActivity.this).create(GetRetrofitData.class).getPostBody("register_user", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                process.hide();
                try {
                    // For a non-2xx reply, Retrofit leaves body() null, so this line throws and
                    // the catch shows the generic failure toast.
                    String response = res.body().string();
                    // A backend may still put the OTP in the reply, so its body is not logged
                    Log.e(TAG, "login response received");
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws when status is missing or cannot be read as a boolean,
                    // which also lands in the catch.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        AppPreference.setPhoneNumber(SignUpActivity.this, et_mobile.getText().toString());
                        Intent intent = new Intent(SignUpActivity.this, OtpActivity.class);
                        // The code goes to the phone by SMS, and OtpActivity has the server check it.
                        intent.putExtra("otp", jsonObject.optString("otp"));
                        intent.putExtra("mode", "signup");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else {
                        // On a false status the server's message is shown; if message is missing,
                        // getString throws into the catch.
                        Utility.showToast(jsonObject.getString("message"), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast("Registration failed, please try again", false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures only hide the dialog and show the generic toast,
                // and the form keeps its contents.
                process.hide();
                Utility.showToast("Registration failed, please try again", false);
            }
        });
    }

    /**
     * Looks up a pin code with a GET to the full lookup address. On success it fills the city with
     * the first post office's district, and fills the state only when that state is in C.states.
     */
    public void getAddressByPIN(String pincode) {
        String url = "https://api.postalpincode.in/pincode/" + pincode;
        GetRetrofitData getData = RetrofitClient.getInstance(SignUpActivity.this).create(GetRetrofitData.class);
        Call<ResponseBody> call = getData.getGetBodyResponse(url);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body, as on a non-2xx reply, is turned into an error so that the
                    // catch below ends the handling.
                    if (response.body() == null) {
                        throw new AssertionError();
                    }
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    // The response is an array whose first object holds "Status" and a "PostOffice" array
                    JSONArray jsonArray = new JSONArray(res);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Any Status other than Success is treated as an invalid pin code.
                    if (jsonObject.getString("Status").equals("Success")) {
                        JSONArray postArray = jsonObject.optJSONArray("PostOffice");
                        if (postArray == null) {
                            throw new AssertionError();
                        }
                        // An empty PostOffice array leaves the form unchanged and shows no
                        // message.
                        if (postArray.length() > 0) {
                            JSONObject postObject = postArray.getJSONObject(0);

                            // Each getString throws JSONException when its key is missing, which
                            // ends the fill through the catch before any field is set.
                            postObject.getString("Pincode");
                            String PostalDistrict = postObject.getString("District");
                            String PostalState = postObject.getString("State");
                            postObject.getString("Country");

                            et_city.setText(PostalDistrict);
                            // A state outside C.states is not written, so this lookup only ever
                            // puts listed values into the drop-down.
                            if (ArrayUtils.contains(C.states, PostalState)) {
                                at_state.setText(PostalState, false);
                            }
                        }
                    } else {
                        Utility.showToast("!Please enter a valid pincode", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the fields as they are and shows nothing.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
