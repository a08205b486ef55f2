/*
 * Collects one customer address, billing or shipping, through a form, and either hands it back to
 * the calling screen as intent extras or, when an "activity" extra is present, posts it to the
 * server. The "address_type" extra sets addressType, which drives the hints, whether the copy and
 * skip controls show, what the result carries and how many progress steps animate. A location fix
 * requested at start is kept in latitude and longitude. The location view reverse-geocodes that
 * fix into the fields, or asks for location settings or permission and sets isGetLocation so the
 * next fix fills the form. In edit mode, btn_next calls saveAddress, and checkSubmited closes the
 * screen once the server reports success.
 */
package com.brivafen.ownerji.customer;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.StrictMode;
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.MyLocation;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.CustomerAddress;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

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

public class CustomerAddressActivity extends BaseActivity {

    static final String TAG = "CustomerAddress";

    Button btn_next;
    TextView tv_title, tv_copy;
    View v_skip;
    RadioGroup rg_copy_address;
    EditText et_address, et_pincode, et_city, et_mobile;
    AutoCompleteTextView at_state;
    ArrayAdapter<String> adapter_state;
    TextInputLayout til_address, til_pincode, til_city, til_state, til_mobile;

    CustomerAddress customerAddress;
    com.brivafen.ownerji.utils.Process process;
    /**
     * Sized for the seven step lines and six step icons, though onCreate replaces both arrays with
     * the bound views before setNext reads them.
     */
    View[] progress_lines = new View[7];
    ImageView[] iv_progresses = new ImageView[6];
    View fl1;

    Geocoder coder;
    MyLocation myLocation = new MyLocation();
    View v_location;
    /**
     * 0.0 means no fix yet; every check in this class treats a fix as usable only when both
     * latitude and longitude are above zero.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Set when the user asks to fill the form before a fix is available; the next fix with
     * positive coordinates clears it and fills the fields. Fixes that arrive while it is false
     * only update latitude and longitude.
     */
    boolean isGetLocation = false;
    /**
     * Stays -1 unless the "address_type" extra is "billing" (1) or "shipping" (2), compared
     * without regard to case. With -1 the skip view shows but does nothing, and no "address_type"
     * extra is put in the result.
     */
    int addressType = -1;


    ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Shared by the start-up request, the settings-return callback and the location tap, so every
     * fix lands in the same handler.
     */
    MyLocation.LocationResult locationResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_address);

        // Turns off StrictMode's checks on the main thread, so disk or network use there raises no
        // violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        process = new com.brivafen.ownerji.utils.Process(this);

        btn_next = findViewById(R.id.btn_next);
        tv_title = findViewById(R.id.tv_title);
        tv_copy = findViewById(R.id.tv_copy);
        v_skip = findViewById(R.id.v_skip);
        fl1 = findViewById(R.id.fl1);
        rg_copy_address = findViewById(R.id.rg_copy_address);

        et_address = findViewById(R.id.et_address);
        et_pincode = findViewById(R.id.et_pincode);
        et_city = findViewById(R.id.et_city);
        et_mobile = findViewById(R.id.et_mobile);
        at_state = findViewById(R.id.at_state);
        v_location = findViewById(R.id.v_location);

        til_address  = findViewById(R.id.til_address);
        til_pincode  = findViewById(R.id.til_pincode);
        til_city  = findViewById(R.id.til_city);
        til_state  = findViewById(R.id.til_state);
        til_mobile  = findViewById(R.id.til_mobile);


        progress_lines = new View[]{
                findViewById(R.id.progress1),
                findViewById(R.id.progress2),
                findViewById(R.id.progress3),
                findViewById(R.id.progress4),
                findViewById(R.id.progress5),
                findViewById(R.id.progress6),
                findViewById(R.id.progress7)
        };

        iv_progresses = new ImageView[]{
                findViewById(R.id.iv_progress1),
                findViewById(R.id.iv_progress2),
                findViewById(R.id.iv_progress3),
                findViewById(R.id.iv_progress4),
                findViewById(R.id.iv_progress5),
                findViewById(R.id.iv_progress6)
        };

        // The dropdown offers only C.states; the next-button handler later clears any typed state
        // not in that array.
        adapter_state = new ArrayAdapter<>(this, R.layout.item_atv, R.id.tv, C.states);
        at_state.setAdapter(adapter_state);
        Utility.setDropDown(at_state);

       // Any "activity" value sets edit mode further down, which applies the same label and title;
       // this check applies them only for "edit".
       if (getIntent() != null && getIntent().hasExtra("activity") && getIntent().getStringExtra("activity").equals("edit")) {
           btn_next.setText("Save");
           tv_title.setText("Update Customer's Address");
       }

        // For shipping, only the address hint changes; billing keeps the layout's default hints.
        if(getIntent().getStringExtra("address_type").equalsIgnoreCase("billing")) {
            addressType = 1;
        }
        else if(getIntent().getStringExtra("address_type").equalsIgnoreCase("shipping")) {
            addressType = 2;

            til_address.setHint("Shipping address");
            et_address.setHint("Enter shipping address");
        }
        // Prefills the form from a CustomerAddress passed as a serializable extra; without it the
        // fields stay empty, and the id defaults to one that saveAddress does not send.
        customerAddress = (CustomerAddress) getIntent().getSerializableExtra("address");
        if(customerAddress != null) {
            // A value equal to the text "null" is treated as empty, so a literal "null" from the
            // server never reaches the form.
            if (!TextUtils.isEmpty(customerAddress.address) && !customerAddress.address.equalsIgnoreCase("null")) {
                et_address.setText(customerAddress.address);
            }
            if (!TextUtils.isEmpty(customerAddress.pincode) && !customerAddress.pincode.equalsIgnoreCase("null")) {
                et_pincode.setText(customerAddress.pincode);
            }
            if (!TextUtils.isEmpty(customerAddress.city) && !customerAddress.city.equalsIgnoreCase("null")) {
                et_city.setText(customerAddress.city);
            }
            if (!TextUtils.isEmpty(customerAddress.mobile) && !customerAddress.mobile.equalsIgnoreCase("null")) {
                et_mobile.setText(customerAddress.mobile);
            }

            if (!TextUtils.isEmpty(customerAddress.state) && !customerAddress.state.equalsIgnoreCase("null")) {
                at_state.setText(customerAddress.state, false);
            }
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check state
                if (!TextUtils.isEmpty(at_state.getText().toString()) &&
                        !Arrays.asList(C.states).contains(at_state.getText().toString())) {
                    at_state.setText("");
                }
                 // Edit mode depends only on the extra being present, whatever its value.
                 if (getIntent() != null && getIntent().hasExtra("activity")) {
                    CustomerAddress myAddress = null;

                    // A blank address line means nothing is built or saved, with no message; the
                    // other fields may be empty and are sent as empty strings.
                    if (!TextUtils.isEmpty(et_address.getText().toString())) {
                        myAddress = new CustomerAddress();
                        myAddress.address = et_address.getText().toString();
                        myAddress.city = et_city.getText().toString();
                        myAddress.state = at_state.getText().toString();
                        myAddress.mobile = et_mobile.getText().toString();
                        myAddress.pincode = et_pincode.getText().toString();
                        myAddress.country = "India";
                        myAddress.type = addressType;
                        // Carries the existing id so saveAddress sends it as "address_id"; without
                        // a positive id that key is left out.
                        if (customerAddress != null && customerAddress.id > 0) {
                            myAddress.id = customerAddress.id;
                        }
                    }

                     if (myAddress != null) {
                        saveAddress(myAddress);
                    }
                } else {
                    Intent mIntent = new Intent();
                    // The copy flag is added only for billing with "yes" checked; otherwise the
                    // caller gets no "copy" extra.
                    if (addressType == 1) {
                        mIntent.putExtra("address_type", "billing");
                        if (rg_copy_address.getCheckedRadioButtonId() == R.id.rb_yes)
                            mIntent.putExtra("copy", true);
                    }
                    if (addressType == 2) {
                        mIntent.putExtra("address_type", "shipping");
                    }
                    // All five texts are returned as they stand, empty ones included, and the
                    // screen closes with RESULT_OK.
                    mIntent.putExtra("address", et_address.getText().toString());
                    mIntent.putExtra("pincode", et_pincode.getText().toString());
                    mIntent.putExtra("city", et_city.getText().toString());
                    mIntent.putExtra("state", at_state.getText().toString());
                    mIntent.putExtra("mobile", et_mobile.getText().toString());
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        });

        // Billing shows the copy question and keeps the skip view's space without showing it;
        // shipping and an unset type show skip and remove the copy controls.
        if(addressType == 1) {
            v_skip.setVisibility(View.INVISIBLE);
            tv_copy.setVisibility(View.VISIBLE);
            rg_copy_address.setVisibility(View.VISIBLE);
        } else {
            v_skip.setVisibility(View.VISIBLE);
            tv_copy.setVisibility(View.GONE);
            rg_copy_address.setVisibility(View.GONE);
        }

        // Runs after the type-based block, so edit mode always wins: the copy controls, skip view
        // and fl1 are hidden whatever the address type.
        if (getIntent() != null && getIntent().hasExtra("activity")) {
            rg_copy_address.setVisibility(View.GONE);
            tv_copy.setVisibility(View.GONE);
            v_skip.setVisibility(View.INVISIBLE);
            btn_next.setText("Save");
            tv_title.setText("Update Customer's Address");
            fl1.setVisibility(View.GONE);
        }
        v_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping is honoured only for shipping; the result carries an empty "skip" extra
                // and no address fields.
                if(addressType == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("address_type", "shipping");
                    intent.putExtra("skip", "");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Each field hides its error once it has text and shows its end icon past a minimum length
        // (see setTextListener).
        setTextListener(et_address, til_address);
        setTextListener(et_pincode, til_pincode);
        setTextListener(et_city, til_city);
        setTextListener(at_state, til_state);
        setTextListener(et_mobile, til_mobile);

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.scale_repeat);

        // The repeating scale animation on the location view runs from creation on.
        v_location.startAnimation(shake);

        coder = new Geocoder(this);

        // Whatever result code the location settings screen returns, a new fix is requested; with
        // isGetLocation set by the tap, that fix fills the form.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.e("akmresultcode", result.getResultCode() +"");
                        myLocation.getLocation( CustomerAddressActivity.this, locationResult);
                    }
                });
        // Stores every fix, then fills the form only when the user asked for it, the flag is
        // cleared first so one fix fills the fields once.
        locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                try {
                    // A null location throws here and is caught below, leaving latitude and
                    // longitude unchanged.
                    Log.e("akmlocation", location.toString() +"");
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    if (isGetLocation && latitude > 0 && longitude > 0) {
                        isGetLocation = false;
                        Geocoder coder = new Geocoder(CustomerAddressActivity.this, Locale.getDefault());
                        // The first geocoder result is used; a null or empty list leaves the form
                        // unchanged.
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

                                    // Drops country, PIN, state, city and district from the first
                                    // address line to leave the street part. For example, "12 MG Road,
                                    // Indiranagar, Bengaluru, Karnataka 560038, India" becomes "12 MG
                                    // Road, Indiranagar, ,  , ", and the steps below turn that into
                                    // "12 MG Road, Indiranagar".
                                    address = address.replace(country == null ? "" : country, "").replace(areaPin == null ? "" : areaPin, "").replace(state == null ? "" : state, "");
                                    // City and district are removed only when non-empty, since
                                    // replacing an empty string would insert the replacement
                                    // between every character.
                                    if (!TextUtils.isEmpty(city))
                                        address = address.replace(city, "");
                                    if (!TextUtils.isEmpty(district))
                                        address = address.replace(district, "");
                                    // One pass only, so three spaces become two, not one.
                                    address = address.replace("  ", " ");

                                    // Drops each " ," left where a part was removed, then trims;
                                    // in the example, "Indiranagar, , , " becomes "Indiranagar,"
                                    // and the check below removes that one trailing comma.
                                    String address1 = address.replace(" ,", "").trim(); //Address line 1
                                    // check if ends with ','
                                    if (address1.endsWith(","))
                                        address1 = address1.substring(0, address1.length() - 1);

                                    Log.d(TAG, "Current Address " + addressList.get(0).getAdminArea());
                                    Log.d(TAG, "Area Pin Code: " + areaPin + " Land Mark: " + landmark + " City: " + city + " State: " + state + " Country: " + country);

                                    et_address.setText(address1);
                                    // The district is the city fallback when the geocoder gives no
                                    // locality.
                                    if (!TextUtils.isEmpty(city)) {
                                        et_city.setText(city);
                                    } else {
                                        et_city.setText(district);
                                    }
                                    et_pincode.setText(areaPin);

                                    // match state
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
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // Both coarse and fine permission must be granted before the start-up fix is requested;
        // otherwise both are requested with request code 100.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(this, locationResult);
        } else {
            // You can directly ask for the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
        v_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a fix already stored, the form is filled at once from it, using the same
                // cleanup and state matching as the fix callback.
                if(latitude > 0 && longitude > 0) {
                    Log.e("akmlocation", latitude +"  "+longitude);
                    Geocoder coder = new Geocoder(CustomerAddressActivity.this, Locale.getDefault());
                    MyLocation.getAddresses(coder, latitude, longitude, addressList -> {
                        try {
                            if(addressList != null && addressList.size()>0) {
                                String areaPin = addressList.get(0).getPostalCode();
                                String address = addressList.get(0).getAddressLine(0);
                                String landmark = addressList.get(0).getFeatureName();
                                String country = addressList.get(0).getCountryName();
                                String city = addressList.get(0).getLocality();
                                String state = addressList.get(0).getAdminArea();
                                String district = addressList.get(0).getSubAdminArea();

                                // Same removal of country, PIN and state as in the fix callback,
                                // with a null part replaced by "", which leaves the text
                                // unchanged.
                                address = address.replace(country == null ? "" : country, "").replace(areaPin == null ? "" : areaPin, "").replace(state == null ? "" : state, "");
                                if (!TextUtils.isEmpty(city))
                                    address = address.replace(city, "");
                                if (!TextUtils.isEmpty(district))
                                    address = address.replace(district, "");

                                address = address.replace("  ", " ");
                                String address1 = address.replace(" ,", "").trim(); //Address line 1
                                // check if ends with ','
                                if (address1.endsWith(","))
                                    address1 = address1.substring(0, address1.length() - 1);

                                Log.d(TAG, "Current Address222 " + addressList.get(0).getAdminArea());
                                Log.d(TAG, "Area Pin Code: " + areaPin + " Land Mark: " + landmark + " City: " + city + " State: " + state + " Country: " + country);

                                et_address.setText(address1);
                                if(!TextUtils.isEmpty(city))
                                    et_city.setText(city);
                                else
                                    et_city.setText(district);
                                et_pincode.setText(areaPin);

                                // match state
                                if (!ArrayUtils.contains(C.states, state)) {
                                    for (int i = 0; i < C.states.length; i++) {
                                        if(addressList.get(0).getAddressLine(0).toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
                                            at_state.setText(C.states[i], false);
                                            break;
                                        }
                                    }
                                } else {
                                    at_state.setText(state, false);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                }
                else {
                    // Location services off: opens the system location settings and sets
                    // isGetLocation, so the fix requested on return fills the form.
                    if(!MyLocation.isLocationEnabled(CustomerAddressActivity.this)) {
                        Toast.makeText(CustomerAddressActivity.this, "Please On Location Services", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activityResultLauncher.launch(intent);

                        isGetLocation = true;
                    } else {
                        // Location on but no fix yet: requests one and marks it for filling when
                        // permissions are granted, otherwise requests both permissions with code
                        // 100.
                        if (ActivityCompat.checkSelfPermission(CustomerAddressActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CustomerAddressActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            myLocation.getLocation(CustomerAddressActivity.this, locationResult);
                            isGetLocation = true;
                            Utility.showToast( "Wait few second to get location!", false);
                        } else {
                            ActivityCompat.requestPermissions(CustomerAddressActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION}, 100);

                        }
                        // This toast is shown in both branches above whenever services are on but
                        // no fix is stored yet.
                        Toast.makeText(CustomerAddressActivity.this, "Location not found, Try after few seconds", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        setNext();
    }

    /**
     * Over 1000 ms, scales the first three step lines from 0 to 1 and, for shipping, the fourth
     * too; at the end, the matching step icons switch to the checked drawable. Billing therefore
     * shows three completed steps and shipping four.
     */
    public void setNext() {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animator runs from 0.0f to 1.0f, so this value is a scale factor from none
                // to full width.
                float animProgress = (float) animation.getAnimatedValue();
                progress_lines[0].setScaleX(animProgress);
                progress_lines[1].setScaleX(animProgress);
                progress_lines[2].setScaleX(animProgress);
                if(addressType == 2)
                    progress_lines[3].setScaleX(animProgress);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv_progresses[0].setImageResource(R.drawable.svg_checked);
                iv_progresses[1].setImageResource(R.drawable.svg_checked);
                iv_progresses[2].setImageResource(R.drawable.svg_checked);
                if(addressType == 2)
                    iv_progresses[3].setImageResource(R.drawable.svg_checked);
            }
        });
        anim.start();
    }

    /**
     * Attaches a watcher that hides the layout's error once the field has any text and shows the
     * end icon only past a length threshold. For example, a mobile entry of "98765" (5 characters)
     * hides the icon, while "9876543210" (10) shows it; any other field shows it from 2
     * characters.
     */
    public void setTextListener(final EditText et, final TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(et.getText().length() > 0)
                    til.setErrorEnabled(false);
                // Matching by view id means only the mobile field uses the 10-character threshold.
                if(et.getId() == et_mobile.getId()) {
                    til.setEndIconVisible(et.getText().length() >= 10);
                } else {
                    til.setEndIconVisible(et.getText().length() >= 2);
                }
            }
        });
    }

    /**
     * Sends an asynchronous GET for the given PIN to the public postal PIN code service through
     * the shared Retrofit client. The reply is read as a JSON array whose first object has
     * "Status" and "PostOffice".
     */
    public void getAddressByPIN(Context context, String pincode) {
        String url = "https://api.postalpincode.in/pincode/" + pincode;
        GetRetrofitData service = RetrofitClient.getInstance(context).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getGetBodyResponse(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // When the body is null, the string() call below throws and the catch prints
                    // the error, with no message to the user.
                    assert response.body() != null;
                    String res = response.body().string();
                    Log.e(TAG, "response: "+ res);

                    // Only the first element of the returned array is checked.
                    JSONObject jsonObject = new JSONArray(res).getJSONObject(0);
                    // Any status other than the exact text "Success" shows the invalid-PIN toast.
                    if(jsonObject.getString("Status").equals("Success")) {
                        JSONArray postJsonArray = jsonObject.optJSONArray("PostOffice");
                        assert postJsonArray != null;
                        if (postJsonArray.length() > 0) {
                            // Fields are read from the first post office only; a missing key
                            // throws and is caught below.
                            JSONObject postJsonObject = postJsonArray.getJSONObject(0);
                            String pin = postJsonObject.getString("Pincode");
                            String city = postJsonObject.getString("District");
                            String state = postJsonObject.getString("State");
                            String country = postJsonObject.getString("Country");
                        }
                    } else {
                        Utility.showToast("!Please enter a valid pincode", false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Builds a JSON body from the session token, the address and the "customer_id" extra (-1 when
     * absent), then posts it to the "save_customer_address" endpoint. The reply decides whether
     * the screen closes (checkSubmited) or the progress view is just hidden.
     */
    public void saveAddress(CustomerAddress customerAddress) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            // "address_id" is sent only for a positive id, so a new address has no such key.
            if(customerAddress.id > 0)
                jsonObject.put("address_id", customerAddress.id);
            jsonObject.put("customer_id", getIntent().getIntExtra("customer_id", -1));
            jsonObject.put("type", customerAddress.type);
            jsonObject.put("address", customerAddress.address);
            jsonObject.put("pincode", customerAddress.pincode);
            jsonObject.put("city", customerAddress.city);
            jsonObject.put("state", customerAddress.state);
            jsonObject.put("country", customerAddress.country);
            jsonObject.put("mobile", customerAddress.mobile);
        } catch ( Exception ex) {
            // A failing put is printed and the request is still sent with whatever keys were
            // already added.
            ex.printStackTrace();
        }
        // mask the session token before logging the request
        Log.e(TAG, "request: "+jsonObject.toString().replaceAll("\"token\":\"[^\"]*\"", "\"token\":\"***\""));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (jsonObject.toString()));
        Call<ResponseBody> call = RetrofitClient.getInstance(CustomerAddressActivity.this).create(GetRetrofitData.class).
                getPostBody("save_customer_address", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Starts false so any parsing failure or false status falls through to the branch
                // that keeps the form open.
                boolean saved = false;
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: "+ res);

                    JSONObject jsonObject = new JSONObject(res);
                    // Both branches show the server's message; only a true status closes the
                    // screen.
                    if(jsonObject.getBoolean("status")) {
                        saved = true;
                        Utility.showToast(jsonObject.getString("message"), false);
                    } else {
                        // error
                        Utility.showToast(jsonObject.getString("message"), false);
                    }

                } catch (Exception ex) {
                    // A missing body, invalid JSON or a missing "status" or "message" key lands
                    // here and shows the exception text as a toast.
                    ex.printStackTrace();
                    Utility.showToast( ex.toString(), false);
                } finally {
                    // The screen closes only when the server confirmed the save; otherwise the
                    // progress view is hidden and the form stays open.
                    if (saved) {
                        checkSubmited();
                    } else {
                        process.hide();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure hides the progress view and keeps the screen open.
                process.hide();
      // The server is not reached, so no server message is available and a fixed toast is shown.
      Utility.showToast( "Try latter", false);
            }
        });
    }

    /**
     * Hides the progress view and ends the activity with RESULT_OK and an empty intent. It is
     * called only after the server confirms the save.
     */
    public void checkSubmited() {
            process.hide();
            Utility.showToast( "Address updated successfully.", false);
             // The intent carries no extras, so in edit mode the caller learns only that the save
             // succeeded, not the saved values.
             Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
    }

    /**
     * Simply defers to the default back handling; the back arrow also routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
