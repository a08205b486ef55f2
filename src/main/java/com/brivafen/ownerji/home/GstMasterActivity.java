/*
 * Collects a GST number, state and address, prefilling them from a serialized `GstDetail` passed
 * in the "data" extra, and posts them to the "save_gst_detail" endpoint. The state field is filled
 * in two ways: from the first two characters of the GST number, looked up by position across
 * `C.gst_codes` and `C.states`, and from reverse-geocoding the device location. Location fixes
 * arrive through `locationResult`, which always stores the coordinates. It only writes the address
 * and state fields while `isGetLocation` is set, which happens when the user taps the location
 * view before a fix exists. On a successful save the screen finishes with RESULT_OK and a "gst"
 * extra of true.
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
import android.widget.EditText;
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
import com.brivafen.ownerji.model.GstDetail;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import java.util.Arrays;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static java.util.Locale.ROOT;

public class GstMasterActivity extends BaseActivity {
    static final String TAG = "CustomerContact";

    Button btn_next;
    TextView tv_title,tv_title2;
    AutoCompleteTextView at_state;
    EditText et_gst_no,et_address;
    View v_location;
    /**
     * Stays null unless an existing record arrives in the intent; `saveData` sends "gst_detail_id"
     * only when this is non-null, so null means a new record.
     */
    GstDetail gstDetail = null;
    TextInputLayout til_address,til_state,til_gst_no;
    ArrayAdapter<String> adapter_state;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gst_master);
        btn_next = (Button) findViewById(R.id.btn_next);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        v_location = (View) findViewById(R.id.v_location);
        at_state = (AutoCompleteTextView) findViewById(R.id.at_state);
        et_gst_no = (EditText) findViewById(R.id.et_gst_no);
        et_address = (EditText) findViewById(R.id.et_address);

        til_address = (TextInputLayout) findViewById(R.id.til_address);
        til_state = (TextInputLayout) findViewById(R.id.til_state);
        til_gst_no = (TextInputLayout) findViewById(R.id.til_gst_no);

        // Each dropdown row uses the `tv` view inside `item_atv`, listing the `C.states` entries
        // in array order.
        adapter_state = new ArrayAdapter<>(this, R.layout.item_atv, R.id.tv, C.states);

        at_state.setAdapter(adapter_state);
        Utility.setDropDown(at_state);
        try {
            // Any failure while reading or casting the extra is caught below, leaving the fields
            // empty and `gstDetail` possibly still null.
            if (getIntent() != null && getIntent().hasExtra("data")) {
                gstDetail = (GstDetail) getIntent().getSerializableExtra("data");
                // A stored literal "null" is skipped and the field is left empty.
                if(!TextUtils.isEmpty(gstDetail.gst_no) && !gstDetail.gst_no.equalsIgnoreCase("null"))
                    et_gst_no.setText(gstDetail.gst_no);
                if(!TextUtils.isEmpty(gstDetail.address) && !gstDetail.address.equalsIgnoreCase("null"))
                    et_address.setText(gstDetail.address);
                if(!TextUtils.isEmpty(gstDetail.state) && !gstDetail.state.equalsIgnoreCase("null"))
                    at_state.setText(gstDetail.state,false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        coder = new Geocoder(this); // this is Geocoder object

        // The Activity Result API requires registering before the activity is started, which is
        // why this happens in `onCreate`. The callback ignores the result code and simply retries
        // the fetch after the user returns from the location settings screen.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        Log.e("akmresultcode", "" + result.getResultCode());
                        myLocation.getLocation(GstMasterActivity.this, locationResult);
                    }
                });

        // Every fix updates `latitude` and `longitude`, but the form changes only while a
        // user-triggered request is pending. The flag is cleared on the first usable fix, so later
        // fixes do not overwrite anything the user has since edited.
        locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                try {
                    Log.e("akmlocation", "" + location.toString());
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    // Only positive values of both coordinates count as a fix, since 0.0 is the
                    // "no fix yet" default.
                    if (isGetLocation && latitude > 0 && longitude > 0) {
                        isGetLocation = false;

                        Geocoder coder = new Geocoder(GstMasterActivity.this, Locale.getDefault());
                        MyLocation.getAddresses(coder, latitude, longitude, addresses -> {
                            try {
                                if (addresses != null && addresses.size() > 0) {
                                    String areaPin = addresses.get(0).getPostalCode();
                                    String address = addresses.get(0).getAddressLine(0);
                                    String landMark = addresses.get(0).getFeatureName();
                                    String country = addresses.get(0).getCountryName();
                                    String city = addresses.get(0).getLocality();
                                    String state = addresses.get(0).getAdminArea();
                                    String subAdmin = addresses.get(0).getSubAdminArea();
                                    Log.d(TAG, "Current Address " + addresses.get(0).getAdminArea());
                                    Log.d(TAG, "Area Pin Code: " + areaPin + " Land Mark: " + landMark + " City: " + city + " State: " + state + " Country: " + country);

                                    et_address.setText(address);

                                    // `ArrayUtils.contains` needs an exact match. If the
                                    // geocoder's admin area is not in the list, the address line
                                    // is scanned case-insensitively and the first listed state it
                                    // contains wins, so array order decides ties. For example, an
                                    // address line ending "..., kerala 682001" would select a
                                    // listed "Kerala". If nothing matches, the state field keeps
                                    // its previous value.
                                    if(!ArrayUtils.contains(C.states,state)){
                                        for (int i = 0; i < C.states.length; i++) {
                                            if(address.toLowerCase(ROOT).contains(C.states[i].toLowerCase(ROOT))) {
                                                at_state.setText(C.states[i],false);
                                                break;
                                            }
                                        }
                                    }
                                    else {
                                        at_state.setText(state,false);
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
        // At this point `isGetLocation` is false, so a fix obtained here only primes the
        // coordinates for a later tap. The 100 request code is shared with the tap handler's
        // permission request.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(this, locationResult);

        } else {
            ActivityCompat.requestPermissions(this,new String[]{  Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},100);
        }

        v_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // A stored fix is geocoded straight away, filling the form the same way as the
                 // location callback but without consulting `isGetLocation`.
                 if (latitude > 0 && longitude > 0) {

                     Geocoder coder = new Geocoder(GstMasterActivity.this, Locale.getDefault());
                     MyLocation.getAddresses(coder, latitude, longitude, addresses -> {
                         try {
                             if (addresses != null && addresses.size() > 0) {
                                 String areaPin = addresses.get(0).getPostalCode();
                                 String address = addresses.get(0).getAddressLine(0);
                                 String landMark = addresses.get(0).getFeatureName();
                                 String country = addresses.get(0).getCountryName();
                                 String city = addresses.get(0).getLocality();
                                 String state = addresses.get(0).getAdminArea();
                                 String subAdmin = addresses.get(0).getSubAdminArea();
                                 Log.d(TAG, "Current Address222 " + addresses.get(0).getAdminArea());
                                 Log.d(TAG, "Area Pin Code: " + areaPin + " Land Mark: " + landMark + " City: " + city + " State: " + state + " Country: " + country);

                                 et_address.setText(address);

                                 if(!ArrayUtils.contains(C.states,state)){
                                     for (int i = 0; i < C.states.length; i++) {
                                         if(address.toLowerCase(ROOT).contains(C.states[i].toLowerCase(ROOT))) {
                                             at_state.setText(C.states[i],false);
                                             break;
                                         }
                                     }
                                 }
                                 else {
                                     at_state.setText(state,false);
                                 }
                             }
                         } catch (Exception ex) {
                             ex.printStackTrace();
                         }
                     });

                 } else {
                     // The flag is set after the settings screen is launched. That way the fix
                     // requested in the launcher callback fills the form once the user comes back.
                     if (!MyLocation.isLocationEnabled(GstMasterActivity.this)) {
                         Toast.makeText(GstMasterActivity.this, "Please On Location Services",
                                 Toast.LENGTH_LONG).show();
                         Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                         activityResultLauncher.launch(intent);
                         isGetLocation = true;
                     } else {
                         if(ActivityCompat.checkSelfPermission(GstMasterActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                 ActivityCompat.checkSelfPermission(GstMasterActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                             myLocation.getLocation(GstMasterActivity.this, locationResult);
                             isGetLocation = true;
                             Utility.showToast("Wait few second to get location!",false);

                         } else {
                             ActivityCompat.requestPermissions(GstMasterActivity.this,new String[]{  Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},100);
                         }

                         // This toast follows both inner branches, appearing whether a fetch was
                         // started or permissions were requested.
                         Toast.makeText(GstMasterActivity.this, "Location not found, Try after few seconds",
                                 Toast.LENGTH_LONG).show();
                     }

                     return;
                 }
            }
        });

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_repeat);
        v_location.startAnimation(anim);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // Checks run in order and stop at the first failure: GST length, then a non-empty
                 // state, then the two-character prefix. Having at least 15 characters guarantees
                 // `substring(0,2)` below cannot throw. For example, a 15-character entry starting
                 // "99" is saved only if "99" is one of `C.gst_codes`. The address is never
                 // validated.
                 if(TextUtils.isEmpty(et_gst_no.getText().toString()) || et_gst_no.getText().toString().length() < 15){
                     til_gst_no.setError("GST number required");
                     til_gst_no.setErrorEnabled(true);
                 }
                 else if(TextUtils.isEmpty(at_state.getText().toString())){
                     til_state.setError("State required");
                     til_state.setErrorEnabled(true);
                 }
                 else if(!Arrays.asList(C.gst_codes).contains(et_gst_no.getText().toString().substring(0,2))){
                     Utility.showToast("check gst number!",false);
                 }
                 else{
                     saveData();
                 }
            }
        });

        setTextListener(et_gst_no,til_gst_no);
        setTextListener(at_state,til_state);
    }

    /**
     * Both coordinates stay 0.0 until a fix arrives, and the positive checks treat that value as
     * "no location yet".
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    ActivityResultLauncher<Intent> activityResultLauncher;
    MyLocation myLocation = new MyLocation();
    MyLocation.LocationResult locationResult;
    /**
     * Set when a tap asks for a fresh location and cleared by the first usable fix that fills the
     * form.
     */
    boolean isGetLocation = false;
    Geocoder coder;



    /**
     * Back also returns RESULT_OK, but without the "gst" extra. Callers can therefore tell a save
     * from a plain exit only by that extra.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Builds the request from the current field values and sends it asynchronously. "gst_code" is
     * the first two characters of the GST number, and "gst_detail_id" is added only when editing.
     * If any `put` throws, the request is still sent with whatever keys were added before the
     * failure.
     */
    public void saveData(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));
            if(gstDetail != null)
                jsonObject.put("gst_detail_id", gstDetail.id);
            jsonObject.put("gst_no", et_gst_no.getText().toString());
            jsonObject.put("state", at_state.getText().toString());
            jsonObject.put("gst_code", et_gst_no.getText().toString().substring(0,2));

            jsonObject.put("address", et_address.getText().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // the token is left out of the logged request
        String loggedRequest;
        try {
            // Round-tripping through a string gives a separate object, so removing the token here
            // leaves `jsonObject` unchanged for the actual request.
            JSONObject redacted = new JSONObject(jsonObject.toString());
            redacted.remove("token");
            loggedRequest = redacted.toString();
        } catch (Exception e) {
            loggedRequest = "";
        }
        Log.e(TAG, "request: " + loggedRequest);
        // The progress indicator is hidden in both `onResponse` and `onFailure`, so every outcome
        // dismisses it.
        Process process = new Process(this);
        process.show();

        // Uses the okhttp3 `create(MediaType, String)` overload, which sends the JSON text as a
        // UTF-8 body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient
                .getInstance(this)
                .create(GetRetrofitData.class)
                .getPostBody("save_gst_detail", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse( Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    process.hide();
                    // For a non-2xx HTTP status Retrofit leaves `body()` null. The resulting
                    // exception lands in the catch below, and its text is shown to the user.
                    String res = response.body().string();
                    Log.e(TAG , "response: "+ res);
                    JSONObject jsonObject = new JSONObject(res);
                    // A missing "status" key or unparseable text also throws into the catch. When
                    // the status is false, the server's "message" is shown and the screen stays
                    // open for another try.
                    boolean status = jsonObject.getBoolean("status");
                    if(status) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("gst" , true);
                        setResult(RESULT_OK, mIntent);
                        finish();
                    }
                    else
                        Utility.showToast(jsonObject.getString("message"), false);
                }
                catch (Exception e3){
                    e3.printStackTrace();
                    Utility.showToast(e3.toString(), false);
                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures only dismiss the progress indicator and show a toast; the
                // entered data stays in place.
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Attaches a watcher that clears the layout's error and toggles its end icon as text changes.
     * It is applied to the GST field and to the state field, which works because
     * `AutoCompleteTextView` is an `EditText`.
     */
    public void setTextListener(final EditText et, final TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = et.getText().length();


                // The error stays visible until at least two characters are present, so typing a
                // single character does not clear it.
                if (len > 1) {
                    til.setErrorEnabled(false);
                }
                // Fields are told apart by view id. The GST field shows its end icon only at 15 or
                // more trimmed characters, while other fields show it once any non-blank text
                // exists.
                if (et.getId() == et_gst_no.getId()) {
                    til.setEndIconVisible(et.getText().toString().trim().length() < 15 ? false : true);
                } else {
                    til.setEndIconVisible(et.getText().toString().trim().length() < 1 ? false : true);
                }


                // the first two digits of the GST number select the state
                if(et.getId() == et_gst_no.getId()){
                    try{
                        // With fewer than two characters, `substring` throws. An unknown prefix
                        // makes `indexOf` return -1 and the array access throw. Both cases are
                        // caught, leaving the state unchanged. Setting the state text also fires
                        // the state field's own watcher, which clears its error.
                        at_state.setText(C.states[Arrays.asList(C.gst_codes).indexOf(et_gst_no.getText().toString().substring(0,2))],false);
                    }
                     catch (Exception e3){
                    e3.printStackTrace();}
                }

            }
        });
    }
}
