/*
 * Assembles a family group from members the user adds one at a time through a full-screen dialog,
 * then posts the whole group to the create_family_group endpoint. In the dialog, a 10-digit mobile
 * triggers a lookup: a matching account is added by reference, while an unmatched number asks for
 * name, email and address. Either way, the member is accepted only after the typed code equals the
 * OTP the server returned for that number. The adapter's list is the only store of chosen members
 * until Next turns it into JSON with the primary user placed first. Lookups, OTP sends and the
 * save all use the same Retrofit post-body call, with a progress dialog hidden in each callback.
 * Device location, once fixed, can fill the dialog's address fields through a Geocoder.
 */
package com.brivafen.ownerji.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.textfield.TextInputEditText;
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
import com.brivafen.ownerji.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddFamilyGroupActivity extends BaseActivity {

    /**
     * Log tag shared by the request and response logs and by the geocoding debug output.
     */
    static final String TAG = "CustomerContact";
    /**
     * Last OTP returned by send_otp or send_otp_without_user. It is cleared when a dialog opens
     * and on every mobile edit, so a code sent for an earlier number cannot verify the current
     * one.
     */
    String otp;
    Button btn_next;
    EditText et_family_name;
    /**
     * Its list is the working set of members: the dialog's Add button appends to it, rows delete
     * from it, and Next reads it.
     */
    MyAdapter adapter;
    SwipeRefreshLayout srl;
    RecyclerView recyclerView;
    ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Registers both activity-result launchers here because registration must happen before the
     * activity is started. It also starts a location fetch at once when both location permissions
     * are already granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        et_family_name = findViewById(R.id.et_family_name);
        btn_next = findViewById(R.id.btn_next);
        recyclerView = findViewById(R.id.rv);
        srl = findViewById(R.id.srl);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; Next refuses to submit until at least one member has been added.
        adapter = new MyAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe gesture reloads nothing; in every case the refreshing indicator is
                // simply cleared.
                if (!Utility.isNetworkAvailable(AddFamilyGroupActivity.this)) {
                    srl.setRefreshing(false);
                }
                srl.setRefreshing(false);
            }
        });
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                    }
                });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: empty member list first, then blank group name. The
                // request is built only when both pass.
                if (adapter.list.size() == 0) {
                    Utility.showToast("Please add any family user.", false);

                } else if (TextUtils.isEmpty(et_family_name.getText().toString())) {
                    Utility.showToast("Please enter family group name.", false);
                } else {
                    try {
                        // Resulting shape: {"token", "created_by", "family_name", "items": [...]}.
                        // The token is read from preferences for each submit, not cached.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("token", AppPreference.getTokenKey(AddFamilyGroupActivity.this));
                        jsonObject.put("created_by", AppPreference.getPrimaryUserID(AddFamilyGroupActivity.this));
                        jsonObject.put("family_name", et_family_name.getText().toString());
                        JSONArray jsonArray = new JSONArray();
                        jsonObject.put("items", jsonArray);
                        // The primary user always goes into items first with can_access 2. Every
                        // added member follows with can_access 0.
                        JSONObject jo = new JSONObject();
                        jo.put("user_id", AppPreference.getPrimaryUserID(AddFamilyGroupActivity.this));
                        jo.put("can_access", 2);
                        jsonArray.put(jo);
                        for (int i = 0; i < adapter.list.size(); i++) {
                            // An entry with sub_user_type 1 or more and a positive id is an
                            // existing account and is sent by user_id alone. Any other entry,
                            // including every typed-in member stored with sub_user_type 0, is sent
                            // with its full contact fields.
                            if (adapter.list.get(i).sub_user_type >= 1 && adapter.list.get(i).id > 0) {
                                JSONObject jo1 = new JSONObject();
                                jo1.put("user_id", adapter.list.get(i).id);
                                jo1.put("can_access", 0);
                                jsonArray.put(jo1);
                            } else {
                                JSONObject jo1 = new JSONObject();
                                jo1.put("name", adapter.list.get(i).name);
                                jo1.put("mobile", adapter.list.get(i).mobile);
                                jo1.put("email", adapter.list.get(i).email);
                                jo1.put("company_name", adapter.list.get(i).company_name);
                                jo1.put("address", adapter.list.get(i).address);
                                jo1.put("city", adapter.list.get(i).city);
                                jo1.put("state", adapter.list.get(i).state);
                                jo1.put("pin_code", adapter.list.get(i).pin_code);
                                jo1.put("can_access", 0);
                                jsonArray.put(jo1);
                            }
                        }
                        // The token is stripped by withoutKey before logging; the object passed to
                        // saveData still contains it.
                        Log.e("request_family_group", withoutKey(jsonObject.toString(), "token"));
                        saveData(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog();
            }
        });
        coder = new Geocoder(this);
        // Fires when the user comes back from the location settings screen, whatever the result
        // code, and starts a new fetch. It reads locationResult at that moment, so the fix goes to
        // the callback of the dialog opened most recently. isGetLocation was already set by the
        // click handler.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.e("akmresultcode", result.getResultCode() + "");
                        myLocation.getLocation(AddFamilyGroupActivity.this, locationResult);
                    }
                });
        // A fetch starts here only when both coarse and fine permissions are granted. Otherwise
        // both are requested with code 100 and no fetch is started from onCreate.
        if (ActivityCompat.checkSelfPermission(AddFamilyGroupActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(AddFamilyGroupActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(AddFamilyGroupActivity.this, locationResult);
        } else {
            ActivityCompat.requestPermissions(AddFamilyGroupActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
    }

    /**
     * Back, from the system or the toolbar icon, always finishes with RESULT_OK and an empty
     * intent. This is the same result a successful save sets.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }

    // JSON text for logging, with the given secret key left out
    private static String withoutKey(String json, String key) {
        // Parses into a new JSONObject, so the caller's object keeps the key. Example:
        // {"token":"t","a":1} with key token gives {"a":1}. A missing key changes nothing, and
        // text that is not a JSON object yields an empty string.
        try {
            JSONObject copy = new JSONObject(json);
            copy.remove(key);
            return copy.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends the assembled group. A true status finishes with RESULT_OK, and a false status toasts
     * the server's message. An unsuccessful HTTP reply has a null body, so reading it throws, and
     * the exception text is toasted. Text that is not JSON, or lacks status, takes the same path.
     * onFailure covers transport errors only.
     */
    public void saveData(JSONObject jsonObject) {
        Log.e(TAG, "request: " + withoutKey(jsonObject.toString(), "token"));
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(AddFamilyGroupActivity.this);
        process.show();
        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(AddFamilyGroupActivity.this).create(GetRetrofitData.class).getPostBody("create_family_group", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hidden before any parsing, so the progress dialog closes on every outcome,
                    // including exceptions.
                    process.hide();
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        Intent mIntent = new Intent();
                        setResult(RESULT_OK, mIntent);
                        finish();
                    } else {
                        Utility.showToast(jsonObject.getString("message"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Uses send_otp when the lookup matched an account (userDetail non-null) and
     * send_otp_without_user otherwise. The body carries only the mobile. On success the returned
     * code is kept in otp, which the dialog's OTP watcher compares against.
     */
    public void sendOTP(UserDetail userDetail, String mobile) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request holds only the mobile number, so it is logged whole.
        Log.e(TAG, "request: " + jsonObject.toString());
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        String url = "send_otp_without_user";
        if (userDetail != null)
            url = "send_otp";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);

        Call<ResponseBody> call = service.getPostBody(url, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    // The otp key is removed before the response is logged.
                    Log.e(TAG, "login response: " + withoutKey(res, "otp"));
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        Utility.showToast("OTP Send Successfully.", false);
                        // Storing otp does not re-check text already typed in the OTP field; the
                        // watcher compares only when that field next changes.
                        otp = jsonResponse.getString("otp");
                    } else {
                        Utility.showToast(jsonResponse.getString("message"), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only closes the progress dialog; otp keeps its previous
                // value, which stays null after any mobile edit.
                process.hide();

            }
        });
    }

    /**
     * Posts the mobile to get_user_bymobile and passes the parsed UserDetail to the listener, or
     * null when status is false. The server message is toasted after either case. On an exception
     * or a transport failure the listener is never called, so the dialog keeps the mode and
     * user_detail it already had.
     */
    public void getUserFromMobile(String mobile, ResponseListener responseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + jsonObject.toString());
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_user_bymobile", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "login response received");
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        // Gson maps the data object onto UserDetail fields by name.
                        UserDetail userDetail = new Gson().fromJson(jsonResponse.getJSONObject("data").toString(), UserDetail.class);
                        // Stored for the adapter, which loads existing members' pictures from this
                        // base plus "/" plus the image name. Example: base B and image p.jpg load
                        // B/p.jpg. Each lookup overwrites it.
                        imgbaseurl = jsonResponse.getString("imgbaseurl");
                        responseListener.onResponse(userDetail);
                    } else {
                        responseListener.onResponse(null);
                    }
                    Utility.showToast(jsonResponse.getString("message"), true);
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
     * Kept as a field so the Add and Cancel handlers can dismiss the dialog currently shown.
     */
    Dialog addDialog;
    Geocoder coder;
    String imgbaseurl;
    ActivityResultLauncher<Intent> activityResultLauncher;
    MyLocation.LocationResult locationResult;
    MyLocation myLocation = new MyLocation();

    /**
     * Zero means no fix yet. The click handler and the callback both act only when latitude and
     * longitude are each above zero.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Set when the user asks for the address to be filled from location. The next fix that
     * qualifies consumes it and resets it, so later fixes do not overwrite what the user typed.
     */
    boolean isGetLocation = false;

    /**
     * Builds a new full-screen, non-cancelable dialog for one member each time it is called.
     * user_detail is a one-element array so the anonymous listeners can share and replace the
     * looked-up account, where null means a new member. otp is reset so a code from an earlier
     * dialog cannot verify this one.
     */
    public void addDialog() {
        final UserDetail[] user_detail = {null};
        otp = null;
        addDialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        addDialog.setCancelable(false);
        addDialog.setContentView(R.layout.dialog_add_family);
        TextInputLayout tilFullName = addDialog.findViewById(R.id.til_full_name);
        TextInputLayout til_company_name = addDialog.findViewById(R.id.til_company_name);
        TextInputLayout til_email = addDialog.findViewById(R.id.til_email);
        TextInputLayout tilAddress = addDialog.findViewById(R.id.til_address);
        TextInputLayout tilPincode = addDialog.findViewById(R.id.til_pincode);
        TextInputLayout tilCity = addDialog.findViewById(R.id.til_city);
        TextInputLayout til_state = addDialog.findViewById(R.id.til_state);
        TextInputLayout tilMobile = addDialog.findViewById(R.id.til_mobile);

        TextInputEditText et_full_name = addDialog.findViewById(R.id.et_full_name);
        TextInputEditText et_company_name = addDialog.findViewById(R.id.et_company_name);
        TextInputEditText et_email = addDialog.findViewById(R.id.et_email);
        TextInputEditText et_address = addDialog.findViewById(R.id.et_address);
        TextInputEditText et_pincode = addDialog.findViewById(R.id.et_pincode);
        TextInputEditText et_city = addDialog.findViewById(R.id.et_city);
        AutoCompleteTextView at_state = addDialog.findViewById(R.id.at_state);
        TextInputEditText et_mobile = addDialog.findViewById(R.id.et_mobile);
        TextView tv_otphint = addDialog.findViewById(R.id.tv_otphint);
        TextView tv_status = addDialog.findViewById(R.id.tv_status);
        Button btn_sendotp = addDialog.findViewById(R.id.btn_sendotp);

        Button btn_add_done = addDialog.findViewById(R.id.btn_add_done);

        EditText et_otp = addDialog.findViewById(R.id.et_otp);
        ImageView iv_verified = addDialog.findViewById(R.id.iv_verified);
        View v_location = addDialog.findViewById(R.id.v_location);
        View rl_address = addDialog.findViewById(R.id.rl_address);
        View ll_pin_city = addDialog.findViewById(R.id.ll_pin_city);
        // The state field offers the entries of C.states as its dropdown choices.
        ArrayAdapter<String> adapter_state = new ArrayAdapter<>(this, R.layout.item_atv, R.id.tv, C.states);
        at_state.setAdapter(adapter_state);
        Utility.setDropDown(at_state);
        // Replaced with each dialog so that fixes fill the fields of the dialog currently open.
        // Each fix updates latitude and longitude even when no fill was requested, so a later
        // location click can use it without waiting.
        locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                try {
                    Log.e("akmlocation", location.toString() + "");
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    // The fill happens only when the user asked for it and the fix is positive;
                    // the flag is cleared first, so a second fix arriving during geocoding does
                    // not fill again.
                    if (isGetLocation && latitude > 0 && longitude > 0) {
                        isGetLocation = false;
                        Geocoder coder = new Geocoder(AddFamilyGroupActivity.this, Locale.getDefault());
                        // Strips the country, pin, state, city and district from the first address
                        // line, then tidies leftover separators. Example: "Main Rd, Areaville,
                        // Citytown, Statename 123456, Countryland" becomes "Main Rd, Areaville, ,
                        // , ", then "Main Rd, Areaville, " after removing " ,", and finally "Main
                        // Rd, Areaville" after trimming and dropping the trailing comma.
                        MyLocation.getAddresses(coder, latitude, longitude, addressList -> {
                            try {
                                // With no address for the fix, the form is left untouched and no
                                // message is shown.
                                if (addressList == null || addressList.size() <= 0) {
                                } else {
                                    String areaPin = addressList.get(0).getPostalCode();
                                    String address = addressList.get(0).getAddressLine(0);
                                    String landmark = addressList.get(0).getFeatureName();
                                    String country = addressList.get(0).getCountryName();
                                    String city = addressList.get(0).getLocality();
                                    String state = addressList.get(0).getAdminArea();
                                    String district = addressList.get(0).getSubAdminArea();
                                    if (!TextUtils.isEmpty(country))
                                        address = address.replace(country, "");
                                    if (!TextUtils.isEmpty(areaPin))
                                        address = address.replace(areaPin, "");
                                    if (!TextUtils.isEmpty(state))
                                        address = address.replace(state, "");
                                    if (!TextUtils.isEmpty(city))
                                        address = address.replace(city, "");
                                    if (!TextUtils.isEmpty(district))
                                        address = address.replace(district, "");
                                    address = address.replace("  ", " ");
                                    address = address.replace(" ,", "").trim();
                                    if (address.endsWith(","))
                                        address = address.substring(0, address.length() - 1);
                                    Log.d(TAG, "Current Address " + address);
                                    Log.d(TAG, "Area Pin Code: " + areaPin + " Land Mark: " + landmark + " City: " + city + " State: " + state + " Country: " + country);
                                    et_address.setText(address);
                                    // When the locality is empty, the city field falls back to the
                                    // sub-admin area, which may itself be null.
                                    if (!TextUtils.isEmpty(city))
                                        et_city.setText(city);
                                    else
                                        et_city.setText(district);
                                    et_pincode.setText(areaPin);
                                    // If the admin area is not exactly one of C.states, the first
                                    // entry whose lowercase form appears in the lowercase address
                                    // line is used. With no match, the state field keeps its text.
                                    // Passing false to setText keeps the dropdown from filtering
                                    // and opening.
                                    if (!ArrayUtils.contains(C.states, state)) {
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
        // The dialog opens in existing-account layout with the new-member fields hidden. The
        // lookup listener shows them when no account matches.
        til_company_name.setVisibility(View.GONE);
        til_email.setVisibility(View.GONE);
        rl_address.setVisibility(View.GONE);
        ll_pin_city.setVisibility(View.GONE);
        til_state.setVisibility(View.GONE);

        // When a fix is already held, it is geocoded at once with the same cleanup the callback
        // uses. Without a fix, three cases apply. If location services are off, settings opens and
        // isGetLocation is set so the fix started on return fills the form. If services are on and
        // both permissions are granted, a fetch starts with the flag set. Otherwise both
        // permissions are requested.
        v_location.setOnClickListener(v -> {
            if (latitude > 0 && longitude > 0) {

                Geocoder coder = new Geocoder(AddFamilyGroupActivity.this, Locale.getDefault());
                MyLocation.getAddresses(coder, latitude, longitude, addressList -> {
                    try {
                        if (addressList == null || addressList.size() <= 0) {
                        } else {
                            String areaPin = addressList.get(0).getPostalCode();
                            String address = addressList.get(0).getAddressLine(0);
                            String landmark = addressList.get(0).getFeatureName();
                            String country = addressList.get(0).getCountryName();
                            String city = addressList.get(0).getLocality();
                            String state = addressList.get(0).getAdminArea();
                            String district = addressList.get(0).getSubAdminArea();
                            if (!TextUtils.isEmpty(country))
                                address = address.replace(country, "");
                            if (!TextUtils.isEmpty(areaPin))
                                address = address.replace(areaPin, "");
                            if (!TextUtils.isEmpty(state))
                                address = address.replace(state, "");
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
                            if (!ArrayUtils.contains(C.states, state)) {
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
            } else {
                if (!MyLocation.isLocationEnabled(AddFamilyGroupActivity.this)) {
                    Toast.makeText(AddFamilyGroupActivity.this, "Please On Location Services", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activityResultLauncher.launch(intent);
                    isGetLocation = true;
                } else {
                    if (ActivityCompat.checkSelfPermission(AddFamilyGroupActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(AddFamilyGroupActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        myLocation.getLocation(AddFamilyGroupActivity.this, locationResult);
                        isGetLocation = true;
                        Utility.showToast("Wait few second to get location!", false);
                    } else {
                        ActivityCompat.requestPermissions(AddFamilyGroupActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);

                    }
                    // Shown in both branches where location services are on, whether a fetch was
                    // started or permissions were requested.
                    Toast.makeText(AddFamilyGroupActivity.this, "Location not found, Try after few seconds", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Stores the lookup result in user_detail[0]. That value decides which OTP endpoint
        // sendOTP uses and which branch the Add button takes. It also toggles the new-member
        // fields between hidden and shown.
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(UserDetail userDetail) {
                user_detail[0] = userDetail;
                if (userDetail != null) {
                    et_full_name.setText(userDetail.name);
                    tv_status.setText("Member already have ownerji account.\nSend otp to this mobile number to verify that you have authority to add this member to your family.");
                    til_company_name.setVisibility(View.GONE);
                    til_email.setVisibility(View.GONE);
                    rl_address.setVisibility(View.GONE);
                    ll_pin_city.setVisibility(View.GONE);
                    til_state.setVisibility(View.GONE);
                } else {
                    tv_status.setText("Member not have ownerji account\nPlease add member details..");
                    til_company_name.setVisibility(View.VISIBLE);
                    til_email.setVisibility(View.VISIBLE);
                    rl_address.setVisibility(View.VISIBLE);
                    ll_pin_city.setVisibility(View.VISIBLE);
                    til_state.setVisibility(View.VISIBLE);

                }
            }
        };


        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit cancels verification: otp is cleared and the tick hidden, so even
                // retyping the same number needs a fresh OTP.
                otp = null;
                iv_verified.setVisibility(View.GONE);
                // The lookup runs only at exactly 10 characters. At 9 or 11 nothing is fetched,
                // and user_detail keeps whatever the last lookup set.
                if (et_mobile.getText().toString().length() == 10) {
                    getUserFromMobile(et_mobile.getText().toString(), responseListener);
                    tv_otphint.setText("Send otp to " + et_mobile.getText().toString() + " and verify...");
                }
            }
        });

        et_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Verified only when the entry is exactly 6 characters and equals the stored otp,
                // ignoring case. While otp is null, equalsIgnoreCase returns false, so the tick
                // stays hidden.
                if (et_otp.getText().toString().length() == 6 && et_otp.getText().toString().equalsIgnoreCase(otp)) {
                    iv_verified.setVisibility(View.VISIBLE);
                } else {
                    iv_verified.setVisibility(View.GONE);
                }
            }
        });
        btn_sendotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same exact-10-character rule as the lookup.
                if (et_mobile.getText().toString().length() == 10) {
                    sendOTP(user_detail[0], et_mobile.getText().toString());
                } else {
                    Utility.showToast("Invalid mobile number", false);
                }
            }
        });
        btn_add_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New-member branch. It checks, in order, for a duplicate, an empty mobile, an
                // empty name, an invalid email, and verification. The duplicate test matches on
                // mobile or email against every listed member, including existing accounts.
                if (user_detail[0] == null) {
                    boolean isAvailable = false;
                    for (int i = 0; i < adapter.list.size(); i++) {
                        if (adapter.list.get(i).mobile.equalsIgnoreCase(et_mobile.getText().toString()) || adapter.list.get(i).email.equalsIgnoreCase(et_email.getText().toString())) {
                            isAvailable = true;
                            break;
                        }
                    }
                    if (isAvailable) {
                        Utility.showToast("Mobile number or Email already selected!", false);

                    } else if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                        Utility.showToast("Enter valid Mobile Number", false);
                    } else if (TextUtils.isEmpty(et_full_name.getText().toString())) {
                        Utility.showToast("Name required", false);
                    } else if (!Utility.isValidEmail(et_email.getText().toString())) {
                        Utility.showToast("Enter valid Email", false);

                    } else if (iv_verified.getVisibility() != View.VISIBLE) {
                        Utility.showToast("Please verify mobile number by sending otp!", false);
                    } else {
                        UserDetail userDetail = new UserDetail();
                        userDetail.mobile = et_mobile.getText().toString();
                        userDetail.name = et_full_name.getText().toString();
                        // When no company name is typed, the full name is used in its place.
                        if (!TextUtils.isEmpty(et_company_name.getText()))
                            userDetail.company_name = et_company_name.getText().toString();
                        else
                            userDetail.company_name = et_full_name.getText().toString();
                        userDetail.email = et_email.getText().toString();
                        userDetail.address = et_address.getText().toString();
                        userDetail.pin_code = et_pincode.getText().toString();
                        userDetail.city = et_city.getText().toString();
                        userDetail.state = at_state.getText().toString();
                        // Type 0 makes Next send full details and makes the adapter use the
                        // new-member row layout.
                        userDetail.sub_user_type = 0;
                        adapter.list.add(userDetail);
                        addDialog.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Existing-account branch. It rejects an account already listed by mobile or
                    // email, an unverified number, and the primary user.
                    boolean isAvailable = false;
                    for (int i = 0; i < adapter.list.size(); i++) {
                        if (adapter.list.get(i).mobile.equalsIgnoreCase(user_detail[0].mobile) || adapter.list.get(i).email.equalsIgnoreCase(user_detail[0].email)) {
                            isAvailable = true;
                            break;
                        }
                    }
                    if (isAvailable) {
                        Utility.showToast("This user already selected!", false);

                    } else if (iv_verified.getVisibility() != View.VISIBLE) {
                        Utility.showToast("Please verify mobile number by sending otp!", false);
                    } else if (AppPreference.getPrimaryUserID(AddFamilyGroupActivity.this).equals(user_detail[0].id + "")) {
                        Utility.showToast("Don't add yourself here! You will be auto added.", false);
                    } else {
                        // Type 1 selects the existing-member row and, together with a positive id,
                        // makes Next send only user_id.
                        user_detail[0].sub_user_type = 1;
                        adapter.list.add(user_detail[0]);
                        addDialog.dismiss();
                        adapter.notifyDataSetChanged();

                    }
                }
            }
        });


        // Cancel dismisses without adding anything. The next addDialog call resets user_detail and
        // otp.
        addDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog.dismiss();
            }
        });
        // The window background is replaced so the area outside the dialog's own layout is drawn
        // with this translucent colour.
        addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        addDialog.show();
    }

    /**
     * Receives the lookup result from getUserFromMobile, which is null when no account matches.
     */
    interface ResponseListener {
        void onResponse(UserDetail userDetail);
    }

    /**
     * Renders the shared member list. The view type comes straight from sub_user_type: 1 inflates
     * the existing-member row, and any other value inflates the new-member row.
     */
    public class MyAdapter extends RecyclerView.Adapter<com.brivafen.ownerji.home.AddFamilyGroupActivity.MyAdapter.MyViewHolder> {

        ArrayList<UserDetail> list;


        public MyAdapter(ArrayList<UserDetail> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(com.brivafen.ownerji.home.AddFamilyGroupActivity.MyAdapter.MyViewHolder holder, int position) {
            // Marks the holder as not recyclable, so views bound for one member are not reused for
            // another.
            holder.setIsRecyclable(false);
            UserDetail userDetail = list.get(position);
            holder.tv_name.setText(userDetail.name);
            holder.tv_mobile.setText(userDetail.mobile);
            // Existing members show name, mobile and an image when one is set. Others show
            // company, a combined address line and email. Example: address A, city B, state C and
            // mobile M give "A, B ,C, M".
            if (userDetail.sub_user_type == 1) {
                if (!TextUtils.isEmpty(userDetail.image)) {
                    Glide.with(AddFamilyGroupActivity.this).load(imgbaseurl + "/" + userDetail.image).into(holder.iv_pic);
                }
            } else {
                holder.tv_company_name.setText(userDetail.company_name);
                holder.tv_address.setText(userDetail.address + ", " + userDetail.city + " ," + userDetail.state + ", " + userDetail.mobile);
                holder.tv_email.setText(userDetail.email);
            }

            // Removes the position captured at bind time, then redraws every row, which binds each
            // remaining row again with its current position.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           list.remove(position);
                           notifyDataSetChanged();
                       }
                   }
            );

        }

        @Override
        public int getItemViewType(int position) {
            // Returning sub_user_type itself means onCreateViewHolder gets 0 for typed-in members
            // and 1 for accounts found by lookup.
            return list.get(position).sub_user_type;
        }

        @Override
        public com.brivafen.ownerji.home.AddFamilyGroupActivity.MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            com.brivafen.ownerji.home.AddFamilyGroupActivity.MyAdapter.MyViewHolder vh;
            if (viewType == 1) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_member_old, parent, false);
                vh = new com.brivafen.ownerji.home.AddFamilyGroupActivity.MyAdapter.MyViewHolder(view);
            } else {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_member_new, parent, false);
                vh = new com.brivafen.ownerji.home.AddFamilyGroupActivity.MyAdapter.MyViewHolder(view);
            }
            return vh;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView iv_pic;

            private TextView tv_name, tv_mobile;
            ImageView iv_delete;
            private TextView tv_company_name, tv_address, tv_email;

            /**
             * Looks up the row's views once, when the holder is created, for both row layouts.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);

                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_mobile = (TextView) itemView.findViewById(R.id.tv_mobile);
                iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);

                tv_company_name = (TextView) itemView.findViewById(R.id.tv_company_name);
                tv_address = (TextView) itemView.findViewById(R.id.tv_address);
                tv_email = (TextView) itemView.findViewById(R.id.tv_email);
            }
        }
    }
}
