/*
 * Shows a warehouse's basic details and contacts, taken from the warehouse object of the hosting
 * WhdetailActivity, lets the user switch into an edit mode, and posts the edited values to the
 * server as JSON. onCreateView binds every view, fills the address fields, wires the contact
 * checkboxes, the Edit/Save button and the location pin, then calls setEditShowMode so the fields
 * start disabled. The mode field drives setEditShowMode: the first button press switches to
 * CAN_EDIT, and the next press validates the form and calls postData. The MyLocation callback and
 * the pin click share latitude, longitude and isGetLocation, so a location fix either fills the
 * address at once or fills it when it arrives. After a successful save, postData writes the
 * address values back to the activity's warehouse and returns to show mode.
 */
package com.brivafen.ownerji.warehouse;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.MyLocation;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This fragment must be hosted by a WhdetailActivity. Almost every method casts requireActivity()
 * to that class and reads or writes its warehouse field, so any other host throws
 * ClassCastException on the first cast.
 */
public class WarehouseBasicInfoEdtFragment extends Fragment {
    /**
     * Log tag for the geocoded address output; it is the runtime simple class name, not a
     * constant.
     */
    String TAG = this.getClass().getSimpleName();
    AutoCompleteTextView at_state;
    ArrayAdapter<String> adapter_state;
    Button btn_next;
    EditText et_warehousename, et_pin_code, et_warehouse_address, et_city, et_plot_no, et_description;
    View vcontainer_owner, vcontainer_3pl, vcontainer_broker, vcontainer_other;
    TextInputLayout til_warehouse_name, til_warehouse_address, til_pin_code, til_city, til_state,til_plot_no,til_description;
    /**
     * Each checkbox owns one contact section (owner, 3PL, broker, other). Its checked state
     * decides whether the section's container is shown, whether its fields are validated on save,
     * and whether postData sends their text or empty strings.
     */
    CheckBox cb_owner, cb_3pl, cb_broker, cb_other;
    /**
     * Pin view that fills the address from the device location; setEditShowMode makes it visible
     * only in edit mode.
     */
    View v_location;

    TextInputLayout til_contact_name, til_contact_mobile, til_contact_email,
            til_3pl_contact_name, til_3pl_mobile, til_3pl_contact_email,
            til_broker_contact_name, til_broker_contact_mobile, til_broker_contact_email,
            til_other_name, til_other_mobile, til_other_email, til_company_name;

    EditText et_company_name, et_contact_name, et_contact_mobile, et_contact_email,
            et_3pl_contact_name, et_3pl_mobile, et_3pl_contact_email,
            et_broker_contact_name, et_broker_contact_mobile, et_broker_contact_email,
            et_other_name, et_other_mobile, et_other_email;
    /**
     * layout_contact wraps all four contact sections and is hidden for owners; v_contact is hidden
     * as soon as the view is built.
     */
    View layout_contact, v_contact;
    //Get Location
    MyLocation myLocation = new MyLocation();

    /**
     * Last fix delivered to locationResult. 0.0 means no fix yet, and both the pin click and the
     * auto-fill treat a fix as usable only when both values are above zero.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    Geocoder coder;
    /**
     * Single callback passed to every MyLocation.getLocation call, both at startup and after
     * returning from location settings, so all fixes land in the same latitude and longitude
     * fields.
     */
    MyLocation.LocationResult locationResult;
    /**
     * Set when the user asked for an address but no usable fix was at hand. The next usable fix
     * then fills the form and clears the flag, so each request fills the form once.
     */
    boolean isGetLocation = false;

    //Edit or Show Mode
    public final String CAN_EDIT = "mode_edit";
    public final String ONLY_SHOW = "mode_show";
    /**
     * Starts in ONLY_SHOW, so fields are read-only until the button is pressed once; the button
     * handler and postData change it, and setEditShowMode applies it to the views.
     */
    public String mode = ONLY_SHOW;
    /**
     * Opens the system location settings. On return it asks MyLocation for a fix again so a
     * pending isGetLocation request can complete.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Builds the whole screen. The order matters: views are bound first, then filled from the
     * activity's warehouse, then listeners and location callbacks are registered, and
     * setEditShowMode runs last so the initial read-only state applies to views that already hold
     * their text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_warehouse_edit1, container, false);
        v_location = view.findViewById(R.id.v_location);
        til_warehouse_name = view.findViewById(R.id.til_warehousename);
        til_warehouse_address = view.findViewById(R.id.til_warehouse_address);
        til_pin_code = view.findViewById(R.id.til_pin_code);
        til_city = view.findViewById(R.id.til_city);
        til_state = view.findViewById(R.id.til_state);
        til_plot_no=view.findViewById(R.id.til_plot_no);
        til_description=view.findViewById(R.id.til_description);

        at_state = view.findViewById(R.id.at_state);

        et_city = view.findViewById(R.id.et_city);
        et_pin_code = view.findViewById(R.id.et_pin_code);
        et_warehouse_address = view.findViewById(R.id.et_warehouse_address);
        et_warehousename = view.findViewById(R.id.et_warehousename);
        et_plot_no=view.findViewById(R.id.et_plot_no);
        et_description=view.findViewById(R.id.et_description);

        layout_contact = view.findViewById(R.id.layout_contact);
        v_contact = view.findViewById(R.id.v_contact);
        v_contact.setVisibility(View.GONE);
        cb_3pl = view.findViewById(R.id.cb_3pl);
        cb_broker = view.findViewById(R.id.cb_broker);
        cb_owner = view.findViewById(R.id.cb_owner);
        cb_other = view.findViewById(R.id.cb_other);
        vcontainer_3pl = view.findViewById(R.id.vcontainer_3pl);
        vcontainer_broker = view.findViewById(R.id.vcontainer_broker);
        vcontainer_owner = view.findViewById(R.id.vcontainer_owner);
        vcontainer_other = view.findViewById(R.id.vcontainer_other);

        til_contact_name = view.findViewById(R.id.til_contact_name);
        til_contact_mobile = view.findViewById(R.id.til_contact_mobile);
        til_contact_email = view.findViewById(R.id.til_contact_email);
        til_company_name = view.findViewById(R.id.til_company_name);
        til_3pl_contact_name = view.findViewById(R.id.til_3pl_contact_name);
        til_3pl_mobile = view.findViewById(R.id.til_3pl_mobile);
        til_3pl_contact_email = view.findViewById(R.id.til_3pl_contact_email);
        til_broker_contact_name = view.findViewById(R.id.til_broker_contact_name);
        til_broker_contact_mobile = view.findViewById(R.id.til_broker_contact_mobile);
        til_broker_contact_email = view.findViewById(R.id.til_broker_contact_email);
        til_other_name = view.findViewById(R.id.til_other_name);
        til_other_mobile = view.findViewById(R.id.til_other_mobile);
        til_other_email = view.findViewById(R.id.til_other_email);

        et_contact_name = view.findViewById(R.id.et_contact_name);
        et_contact_mobile = view.findViewById(R.id.et_contact_mobile);
        et_contact_email = view.findViewById(R.id.et_contact_email);
        et_company_name = view.findViewById(R.id.et_company_name);
        et_3pl_contact_name = view.findViewById(R.id.et_3pl_contact_name);
        et_3pl_mobile = view.findViewById(R.id.et_3pl_mobile);
        et_3pl_contact_email = view.findViewById(R.id.et_3pl_contact_email);
        et_broker_contact_name = view.findViewById(R.id.et_broker_contact_name);
        et_broker_contact_mobile = view.findViewById(R.id.et_broker_contact_mobile);
        et_broker_contact_email = view.findViewById(R.id.et_broker_contact_email);
        et_other_name = view.findViewById(R.id.et_other_name);
        et_other_mobile = view.findViewById(R.id.et_other_mobile);
        et_other_email = view.findViewById(R.id.et_other_email);

        // The state dropdown shows C.states through the item_atv row layout and its tv text view;
        // the same array is used later to match geocoded states.
        adapter_state = new ArrayAdapter<>(requireContext(), R.layout.item_atv, R.id.tv, C.states);
        at_state.setAdapter(adapter_state);
        // Passing false as the second argument sets the text without filtering, so the dropdown
        // list does not pop open while the stored state is filled in.
        at_state.setText(((WhdetailActivity) requireActivity()).warehouse.state, false);

        et_warehousename.setText(((WhdetailActivity) requireActivity()).warehouse.name);
        et_warehouse_address.setText(((WhdetailActivity) requireActivity()).warehouse.address);
        et_pin_code.setText(((WhdetailActivity) requireActivity()).warehouse.pincode);
        et_city.setText(((WhdetailActivity) requireActivity()).warehouse.city);
        et_description.setText(((WhdetailActivity) requireActivity()).warehouse.description);
        // plot_no can hold the literal text "null" (any case); in that case, or when it is empty,
        // the field is left blank instead of showing the word. The concatenation with "" turns the
        // value into a String for setText.
        if (!TextUtils.isEmpty(((WhdetailActivity) requireActivity()).warehouse.plot_no) && !((WhdetailActivity) requireActivity()).warehouse.plot_no.equalsIgnoreCase("null"))
            et_plot_no.setText(""+((WhdetailActivity) requireActivity()).warehouse.plot_no);
        // The contact block and its checkbox listeners exist only when C.isOwner is false; for
        // owners the checkboxes get no listeners, and postData's contact branch depends on other
        // checks.
        if (C.isOwner(requireContext())) {
            layout_contact.setVisibility(View.GONE);
        } else {
            layout_contact.setVisibility(View.VISIBLE);
            // Each listener only toggles its section's container between VISIBLE and GONE. Because
            // setData later calls setChecked(true), these listeners also fire when saved contacts
            // are loaded.
            cb_3pl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        vcontainer_3pl.setVisibility(View.VISIBLE);
                    else
                        vcontainer_3pl.setVisibility(View.GONE);
                }
            });

            cb_broker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        vcontainer_broker.setVisibility(View.VISIBLE);
                    else
                        vcontainer_broker.setVisibility(View.GONE);
                }
            });

            cb_owner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        vcontainer_owner.setVisibility(View.VISIBLE);
                    else
                        vcontainer_owner.setVisibility(View.GONE);
                }
            });
            cb_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        vcontainer_other.setVisibility(View.VISIBLE);
                    else
                        vcontainer_other.setVisibility(View.GONE);
                }
            });
        }
        Utility.setDropDown(at_state);
        //Description is hidden for warehouses not listed on the marketplace
        if (((WhdetailActivity) requireActivity()).warehouse.for_marketplace==0){
            // Only the input is hidden when for_marketplace is 0; postData still sends whatever
            // text et_description holds.
            til_description.setVisibility(View.GONE);
        }
        //Switches to edit mode, or validates and saves
        btn_next = view.findViewById(R.id.btn_next);
        // One button serves two roles, chosen by mode. In ONLY_SHOW it unlocks editing; in
        // CAN_EDIT it validates and saves.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press only flips mode and re-runs setEditShowMode, which relabels the
                // button "Save", so nothing is posted until a second press.
                if (mode.equalsIgnoreCase(ONLY_SHOW)) {
                    //Change mode
                    mode = CAN_EDIT;
                    //Disable and enable
                    setEditShowMode();
                } else {
                    // The flag collects the results of every check instead of returning early, so
                    // all empty required fields get their error shown in one pass.
                    boolean isAllOk = true;
                    // A ticked 3PL section needs a name, a phone number and a company name; its
                    // email may stay empty. Unticked sections are not checked at all.
                    if (cb_3pl.isChecked()) {
                        if (TextUtils.isEmpty(et_3pl_contact_name.getText())) {
                            isAllOk = false;
                            til_3pl_contact_name.setError("Name required!");
                            til_3pl_contact_name.setErrorEnabled(true);
                        }
                        if (TextUtils.isEmpty(et_3pl_mobile.getText())) {
                            isAllOk = false;
                            til_3pl_mobile.setError("Phone Number required!");
                            til_3pl_mobile.setErrorEnabled(true);
                        }

                        if (TextUtils.isEmpty(et_company_name.getText())) {
                            isAllOk = false;
                            til_company_name.setError("Company name required!");
                            til_company_name.setErrorEnabled(true);
                        }

                    }
                    // Broker, owner and other sections each require only name and mobile; their
                    // emails are optional.
                    if (cb_broker.isChecked()) {
                        if (TextUtils.isEmpty(et_broker_contact_name.getText())) {
                            isAllOk = false;
                            til_broker_contact_name.setError("Name required!");
                            til_broker_contact_name.setErrorEnabled(true);
                        }
                        if (TextUtils.isEmpty(et_broker_contact_mobile.getText())) {
                            isAllOk = false;
                            til_broker_contact_mobile.setError("Phone Number required!");
                            til_broker_contact_mobile.setErrorEnabled(true);
                        }
                    }

                    if (cb_owner.isChecked()) {
                        if (TextUtils.isEmpty(et_contact_name.getText())) {
                            isAllOk = false;
                            til_contact_name.setError("Name required!");
                            til_contact_name.setErrorEnabled(true);
                        }
                        if (TextUtils.isEmpty(et_contact_mobile.getText())) {
                            isAllOk = false;
                            til_contact_mobile.setError("Phone Number required!");
                            til_contact_mobile.setErrorEnabled(true);
                        }

                    }
                    if (cb_other.isChecked()) {
                        if (TextUtils.isEmpty(et_other_name.getText())) {
                            isAllOk = false;
                            til_other_name.setError("Name required!");
                            til_other_name.setErrorEnabled(true);
                        }
                        if (TextUtils.isEmpty(et_other_mobile.getText())) {
                            isAllOk = false;
                            til_other_mobile.setError("Phone Number required!");
                            til_other_mobile.setErrorEnabled(true);
                        }
                    }
                    // The five address fields are required whatever the user role. Their errors
                    // are cleared later by the watchers added through setTextListener.
                    if (TextUtils.isEmpty(et_warehousename.getText())) {
                        isAllOk = false;
                        til_warehouse_name.setError("Warehouse Name required");
                        til_warehouse_name.setErrorEnabled(true);
                    }

                    if (TextUtils.isEmpty(et_warehouse_address.getText().toString())) {
                        isAllOk = false;
                        til_warehouse_address.setError("Warehouse Address required");
                        til_warehouse_address.setErrorEnabled(true);
                    }
                    if (TextUtils.isEmpty(et_pin_code.getText())) {
                        isAllOk = false;
                        til_pin_code.setError("PinCode required");
                        til_pin_code.setErrorEnabled(true);
                    }

                    if (TextUtils.isEmpty(et_city.getText())) {
                        isAllOk = false;
                        til_city.setError("City required");
                        til_city.setErrorEnabled(true);
                    }

                    if (TextUtils.isEmpty(at_state.getText())) {
                        isAllOk = false;
                        til_state.setError("State required");
                        til_state.setErrorEnabled(true);
                    }
                    // If any check failed, nothing is sent and mode stays CAN_EDIT, so the user
                    // can correct the fields and press Save again.
                    if (isAllOk)
                        postData();
                }
            }
        });
        coder = new Geocoder(requireContext());
       // The launcher has to be registered while the fragment is being created, before it is
       // started, which is why it is set up here and not inside the pin click.
       activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The result code is only logged. A fix is requested whatever the code,
                        // because leaving the settings screen with back normally reports a
                        // cancelled result even when location was switched on.
                        Log.e("akmresultcode", "" + result.getResultCode());
                        myLocation.getLocation(requireContext(), locationResult);
                    }
                });
        // Receives every fix: it always stores the coordinates, and it fills the form only while
        // isGetLocation is set.
        locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // Any exception, including one from a null location, is caught and only printed,
                // so a bad fix leaves the stored coordinates unchanged.
                try {
                    Log.e("akmlocation", "" + location.toString());
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // Example: the startup fetch with isGetLocation false stores, say, 12.9 and
                    // 77.6 and stops here. A later pin press then finds latitude > 0 and fills the
                    // form directly.
                    if (isGetLocation && latitude > 0 && longitude > 0) {
                        // The flag is cleared before the asynchronous geocoding so that a second
                        // fix arriving meanwhile does not start another fill.
                        isGetLocation = false;
                        Geocoder coder1 = new Geocoder(requireContext(), Locale.getDefault());
                        MyLocation.getAddresses(coder1, latitude, longitude, addressList -> {
                            try {
                                // Only the first geocoder result is used; an empty or null list
                                // leaves the form as it was.
                                if (addressList != null && addressList.size() > 0) {
                                    String areaPin = addressList.get(0).getPostalCode();
                                    String address = addressList.get(0).getAddressLine(0);
                                    String landmark = addressList.get(0).getFeatureName();
                                    String country = addressList.get(0).getCountryName();
                                    String city = addressList.get(0).getLocality();
                                    String state = addressList.get(0).getAdminArea();
                                    String district = addressList.get(0).getSubAdminArea();
                                    Log.d(TAG, "Current Address " + addressList.get(0).getAdminArea());
                                    Log.d(TAG, "Area Pin Code: " + areaPin
                                            + " Land Mark: " + landmark
                                            + " City: " + city
                                            + " State: " + state
                                            + " Country: " + country);

                                    // Writing to the address, city and pin fields also triggers
                                    // their TextWatchers, so errors shown earlier are cleared and
                                    // the end icons update.
                                    et_warehouse_address.setText(address);
                                    // When the locality is empty, the sub-admin area is used as
                                    // the city instead.
                                    if (!TextUtils.isEmpty(city))
                                        et_city.setText(city);
                                    else
                                        et_city.setText(district);
                                    et_pin_code.setText(areaPin);
                                    // If the geocoder's state is not an exact entry of C.states,
                                    // each entry is searched for, case-insensitively, inside the
                                    // address line, and the first match in array order wins. For
                                    // example, with an entry "Goa" and an address ending ", Goa
                                    // 403001", the dropdown is set to "Goa". If nothing matches,
                                    // the state field keeps its old text.
                                    if (!ArrayUtils.contains(C.states, state)) {
                                        for (int i = 0; i < C.states.length; i++) {
                                            if (address.toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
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

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // At startup a fix is fetched only if both coarse and fine permissions are granted. Since
        // isGetLocation is false here, that fix is only stored for a later pin press.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(requireContext(), locationResult);
        } else {
            //Request permission
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }

        // Pin press: with a stored fix the address is geocoded at once. Otherwise the code makes
        // sure location is on and permitted, and arms isGetLocation so the next fix fills the
        // form.
        v_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same geocode-and-fill steps as in locationResult, run from the coordinates
                // stored earlier; isGetLocation is not touched on this path.
                if (latitude > 0 && longitude > 0) {
                    Geocoder coder1 = new Geocoder(requireContext(), Locale.getDefault());
                    MyLocation.getAddresses(coder1, latitude, longitude, addressList -> {
                        try {
                            if (addressList != null && addressList.size() > 0) {
                                String areaPin = addressList.get(0).getPostalCode();
                                String address = addressList.get(0).getAddressLine(0);
                                String landmark = addressList.get(0).getFeatureName();
                                String country = addressList.get(0).getCountryName();
                                String city = addressList.get(0).getLocality();
                                String state = addressList.get(0).getAdminArea();
                                String district = addressList.get(0).getSubAdminArea();
                                Log.d(TAG, "Current Address222 " + addressList.get(0).getAdminArea());
                                Log.d(TAG, "Area Pin Code: " + areaPin
                                        + " Land Mark: " + landmark
                                        + " City: " + city
                                        + " State: " + state
                                        + " Country: " + country);

                                et_warehouse_address.setText(address);
                                if (!TextUtils.isEmpty(city))
                                    et_city.setText(city);
                                else
                                    et_city.setText(district);
                                et_pin_code.setText(areaPin);
                                if (!ArrayUtils.contains(C.states, state)) {
                                    for (int i = 0; i < C.states.length; i++) {
                                        if (address.toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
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
                } else {
                    // With location services off, the settings screen is opened and the method
                    // returns. The launcher's callback then requests a fix, and the flag set below
                    // makes that fix fill the form.
                    if (!MyLocation.isLocationEnabled(requireContext())) {
                        Toast.makeText(requireContext(), "Please On Location Services", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activityResultLauncher.launch(intent);
                        isGetLocation = true;
                        return;
                    }
                    // Both permissions must be granted before a fix is requested. Otherwise they
                    // are requested with request code 100 through the activity, so the result goes
                    // to the activity rather than to this fragment.
                    if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                        myLocation.getLocation(requireContext(), locationResult);
                        isGetLocation = true;
                        Utility.showToast("Wait few second to get location!", false);

                    } else {
                        //Request permission
                        ActivityCompat.requestPermissions(requireActivity(),
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                    }
                    // Reached on both branches above when services are on, so this message follows
                    // either the wait toast or the permission request.
                    Toast.makeText(requireContext(), "Location not found, Try after few seconds", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The scale_repeat animation runs on the pin so it draws attention whenever
        // setEditShowMode makes it visible.
        Animation shake = AnimationUtils.loadAnimation(requireContext(), R.anim.scale_repeat);
        v_location.startAnimation(shake);
        // Only the five required address fields get watchers; the pin code field gets the
        // six-character end-icon rule inside setTextListener.
        setTextListener(et_warehousename, til_warehouse_name);
        setTextListener(et_warehouse_address, til_warehouse_address);
        setTextListener(et_pin_code, til_pin_code);
        setTextListener(et_city, til_city);
        setTextListener(at_state, til_state);
        // Applies the initial ONLY_SHOW mode: fields are disabled, the pin is hidden and the
        // button reads "Edit".
        setEditShowMode();
        Utility.setCloseKeyboard(requireActivity(), view.findViewById(R.id.vparent));
        Utility.setCloseKeyboard(requireActivity(), at_state);

        return view;
    }

    /**
     * Refills all fields from the activity's warehouse, repeating the address part of onCreateView
     * and adding the contact sections, which onCreateView does not fill.
     */
    public void setData() {
        at_state.setText(((WhdetailActivity) requireActivity()).warehouse.state, false);

        et_warehousename.setText(((WhdetailActivity) requireActivity()).warehouse.name);
        et_warehouse_address.setText(((WhdetailActivity) requireActivity()).warehouse.address);
        et_pin_code.setText(((WhdetailActivity) requireActivity()).warehouse.pincode);
        et_city.setText(((WhdetailActivity) requireActivity()).warehouse.city);
        et_description.setText(((WhdetailActivity) requireActivity()).warehouse.description);
        if (!TextUtils.isEmpty(((WhdetailActivity) requireActivity()).warehouse.plot_no) && !((WhdetailActivity) requireActivity()).warehouse.plot_no.equalsIgnoreCase("null"))
            et_plot_no.setText(""+((WhdetailActivity) requireActivity()).warehouse.plot_no);

        if (C.isOwner(requireContext())) {
            layout_contact.setVisibility(View.GONE);
        } else {
            layout_contact.setVisibility(View.VISIBLE);

            // For non-owners, a section is ticked and filled only when its key field (3PL company
            // name, broker name, owner name, other person name) is not empty. Sections with an
            // empty key field are left as they are.
            if (!TextUtils.isEmpty(((WhdetailActivity) requireActivity()).warehouse.three_pl_person_company_name)) {
                cb_3pl.setChecked(true);
                vcontainer_3pl.setVisibility(View.VISIBLE);
                et_company_name.setText(((WhdetailActivity) requireActivity()).warehouse.three_pl_person_company_name);
                et_3pl_contact_name.setText(((WhdetailActivity) requireActivity()).warehouse.three_pl_person_name);
                et_3pl_mobile.setText(((WhdetailActivity) requireActivity()).warehouse.three_pl_person_mobile_no);
                et_3pl_contact_email.setText(((WhdetailActivity) requireActivity()).warehouse.three_pl_person_email);
            }

            if (!TextUtils.isEmpty(((WhdetailActivity) requireActivity()).warehouse.broker_name)) {
                cb_broker.setChecked(true);
                vcontainer_broker.setVisibility(View.VISIBLE);
                et_broker_contact_name.setText(((WhdetailActivity) requireActivity()).warehouse.broker_name);
                et_broker_contact_mobile.setText(((WhdetailActivity) requireActivity()).warehouse.broker_mobile_no);
                et_broker_contact_email.setText(((WhdetailActivity) requireActivity()).warehouse.broker_email);
            }

            if (!TextUtils.isEmpty(((WhdetailActivity) requireActivity()).warehouse.owner_name)) {
                cb_owner.setChecked(true);
                vcontainer_owner.setVisibility(View.VISIBLE);
                et_contact_name.setText(((WhdetailActivity) requireActivity()).warehouse.owner_name);
                et_contact_mobile.setText(((WhdetailActivity) requireActivity()).warehouse.owner_mobile_no);
                et_contact_email.setText(((WhdetailActivity) requireActivity()).warehouse.owner_email);
            }
            if (!TextUtils.isEmpty(((WhdetailActivity) requireActivity()).warehouse.other_person_name)) {
                cb_other.setChecked(true);
                vcontainer_other.setVisibility(View.VISIBLE);
                et_other_name.setText(((WhdetailActivity) requireActivity()).warehouse.other_person_name);
                et_other_mobile.setText(((WhdetailActivity) requireActivity()).warehouse.other_person_mobile_no);
                et_other_email.setText(((WhdetailActivity) requireActivity()).warehouse.other_person_email);
            }
        }


    }

    /**
     * Applies mode to the views: CAN_EDIT enables every input, shows the pin, relabels the button
     * "Save" and shows a toast. Any other value disables everything, hides the pin and shows
     * "Edit".
     */
    public void setEditShowMode() {
        boolean isEditable = false;
        //Enable and disable the view
        if (mode.equals(CAN_EDIT)) {
            btn_next.setText("Save");
            v_location.setVisibility(View.VISIBLE);
            isEditable = true;

            Utility.showToast("You can update information now.", false);
        } else {
            v_location.setVisibility(View.GONE);
            btn_next.setText("Edit");
        }
        // One flag drives every input, so a field added to the layout stays editable in show mode
        // unless it is added to this list.
        at_state.setEnabled(isEditable);
        et_warehousename.setEnabled(isEditable);
        et_warehouse_address.setEnabled(isEditable);
        et_pin_code.setEnabled(isEditable);
        et_warehousename.setEnabled(isEditable);
        et_city.setEnabled(isEditable);
        et_description.setEnabled(isEditable);
        et_plot_no.setEnabled(isEditable);
        cb_3pl.setEnabled(isEditable);
        cb_broker.setEnabled(isEditable);
        cb_owner.setEnabled(isEditable);
        cb_other.setEnabled(isEditable);
        et_contact_name.setEnabled(isEditable);
        et_contact_mobile.setEnabled(isEditable);
        et_contact_email.setEnabled(isEditable);
        et_company_name.setEnabled(isEditable);
        et_3pl_contact_name.setEnabled(isEditable);
        et_3pl_mobile.setEnabled(isEditable);
        et_3pl_contact_email.setEnabled(isEditable);
        et_broker_contact_name.setEnabled(isEditable);
        et_broker_contact_mobile.setEnabled(isEditable);
        et_broker_contact_email.setEnabled(isEditable);
        et_other_name.setEnabled(isEditable);
        et_other_mobile.setEnabled(isEditable);
        et_other_email.setEnabled(isEditable);
    }

    /**
     * Adds a watcher that clears the layout's error once the field holds text and toggles the
     * layout's end icon by length. Emptying the field again does not bring the error back; only
     * the save check sets it.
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
                if (et.getText().length() > 0)
                    til.setErrorEnabled(false);
                // The pin code counts as complete only at exactly six characters: "560001" shows
                // the icon, "56000" or "5600011" hides it. Every other watched field shows the
                // icon from two characters on, so "A" hides it and "Ab" shows it.
                if (et.getId() == et_pin_code.getId()) {
                    til.setEndIconVisible(et.getText().length() == 6);
                } else {
                    til.setEndIconVisible(et.getText().length() >= 2);
                }
            }
        });
    }


    /**
     * Builds the request JSON from the inputs and the activity's warehouse, logs a copy without
     * the token, shows Process, and posts to an endpoint chosen by role. On success it copies the
     * address values back into the warehouse and returns to show mode.
     */
    public void postData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // user_id is first the logged-in user, and for admins it is replaced by the activity's
            // user_id, because a second put with the same key overwrites the first; created_by
            // always stays the primary user id.
            jsonObject.put("user_id", AppPreference.getUserId(requireContext()));
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(requireContext()));
            if (C.isAdmin(requireContext())) {
                jsonObject.put("user_id", ((WhdetailActivity) requireActivity()).user_id);
            }
            jsonObject.put("warehouse_id", ((WhdetailActivity) requireActivity()).warehouse.id);
            jsonObject.put("name", et_warehousename.getText().toString());
            jsonObject.put("address", et_warehouse_address.getText().toString());
            jsonObject.put("pincode", et_pin_code.getText().toString());
            jsonObject.put("city", et_city.getText().toString());
            jsonObject.put("state", at_state.getText().toString());
            jsonObject.put("description", et_description.getText().toString());
            jsonObject.put("plot_no", et_plot_no.getText().toString());
            // The listing type is copied unchanged from the warehouse; this screen has no input
            // for it.
            jsonObject.put("wh_listing_type", ((WhdetailActivity) requireActivity()).warehouse.wh_listing_type);

            // Contact fields are sent only for employees and admins; the request for other roles
            // carries no contact keys at all.
            if (C.isEmployee(requireContext()) || C.isAdmin(requireContext())) {
                // An unticked section sends its contact empty, so the contact is removed.
                jsonObject.put("three_pl_person_name", cb_3pl.isChecked() ? et_3pl_contact_name.getText().toString() : "");
                jsonObject.put("three_pl_person_mobile_no", cb_3pl.isChecked() ? et_3pl_mobile.getText().toString() : "");
                jsonObject.put("three_pl_person_email", cb_3pl.isChecked() ? et_3pl_contact_email.getText().toString() : "");
                jsonObject.put("three_pl_person_company_name", cb_3pl.isChecked() ? et_company_name.getText().toString() : "");

                jsonObject.put("broker_name", cb_broker.isChecked() ? et_broker_contact_name.getText().toString() : "");
                jsonObject.put("broker_mobile_no", cb_broker.isChecked() ? et_broker_contact_mobile.getText().toString() : "");
                jsonObject.put("broker_email", cb_broker.isChecked() ? et_broker_contact_email.getText().toString() : "");

                jsonObject.put("owner_name", cb_owner.isChecked() ? et_contact_name.getText().toString() : "");
                jsonObject.put("owner_mobile_no", cb_owner.isChecked() ? et_contact_mobile.getText().toString() : "");
                jsonObject.put("owner_email", cb_owner.isChecked() ? et_contact_email.getText().toString() : "");

                jsonObject.put("other_person_name", cb_other.isChecked() ? et_other_name.getText().toString() : "");
                jsonObject.put("other_person_mobile_no", cb_other.isChecked() ? et_other_mobile.getText().toString() : "");
                jsonObject.put("other_person_email", cb_other.isChecked() ? et_other_email.getText().toString() : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Log the request without the token
        try {
            JSONObject loggedRequest = new JSONObject(jsonObject.toString());
            loggedRequest.remove("token");
            Log.e("request", loggedRequest.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Process dialog is hidden in both onResponse and onFailure, so every enqueued call
        // closes it.
        Process process = new Process(requireContext());
        process.show();
        //Post To API
        String url = "save_warehouse_partner";
        // Employees and admins post to save_warehouse_for_admin, all other roles to
        // save_warehouse_partner; the same JSON shape is used for both, apart from the contact
        // keys.
        if (C.isAdmin(requireContext()) || C.isEmployee(requireContext())) {
            url = "save_warehouse_for_admin";
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData service = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class);
        // url is passed as the endpoint path to getPostBody together with the JSON body; the call
        // is enqueued, so the screen stays usable while it runs.
        Call<ResponseBody> call = service.getPostBody(url, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    // The body can be read only once, so it is kept in res and parsed from there.
                    // Any exception while reading or parsing, including a missing body or a
                    // missing status key, lands in the catch below.
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // On status true the saved values are read back from the sent jsonObject, not
                    // from the server reply, and written into the activity's warehouse so a later
                    // setData shows them. Only the address fields are copied.
                    if (jsonResponse.getBoolean("status")) {
                        ((WhdetailActivity) requireActivity()).warehouse.name = jsonObject.getString("name");
                        ((WhdetailActivity) requireActivity()).warehouse.address = jsonObject.getString("address");
                        ((WhdetailActivity) requireActivity()).warehouse.pincode = jsonObject.getString("pincode");
                        ((WhdetailActivity) requireActivity()).warehouse.city = jsonObject.getString("city");
                        ((WhdetailActivity) requireActivity()).warehouse.state = jsonObject.getString("state");
                        ((WhdetailActivity) requireActivity()).warehouse.description = jsonObject.getString("description");
                        ((WhdetailActivity) requireActivity()).warehouse.plot_no = jsonObject.getString("plot_no");
                        Utility.showToast(jsonResponse.getString("message"), false);
                        // Returning to ONLY_SHOW disables the fields again and relabels the button
                        // "Edit".
                        mode = ONLY_SHOW;
                        setEditShowMode();
                    } else {
                        // On status false the server's message is shown and mode stays CAN_EDIT,
                        // so the same input can be edited and saved again.
                        Utility.showToast(jsonResponse.getString("message"), false);
                    }
                } catch (Exception e) {
                    // The exception text itself is shown to the user in the toast.
                    e.printStackTrace();
                    Utility.showToast(e.toString(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the dialog is closed and a fixed message is shown; mode
                // stays CAN_EDIT and nothing is retried.
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });

    }
}
