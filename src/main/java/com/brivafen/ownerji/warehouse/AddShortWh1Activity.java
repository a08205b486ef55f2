/*
 * Collects the first step of adding a warehouse: name, address, pin code, city, state and plot
 * number, plus role-specific inputs. Employees pick contact persons (3PL, broker, owner, other),
 * admins pick the owner from a server list, and other users choose whether to list on the
 * marketplace. onCreate wires the views and listeners, calls getUserList for the pickers and sets
 * up location, where MyLocation fixes and Geocoder lookups fill the address fields. On submit,
 * valid input is either forwarded as intent extras to AddShortWh2Activity or AddShortWh5Activity,
 * or saved at once by postData, which ends in showCongrates. The listeners share user_id,
 * latitude/longitude, isGetLocation, user_list and userAdapter.list, userNames and userIDs.
 */
package com.brivafen.ownerji.warehouse;

import android.Manifest;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.MyLocation;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.UserDetail;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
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
 * Role is never cached in a field: every branch asks C.isEmployee or C.isAdmin again, so the
 * onCreate setup, the submit checks and the request payloads all follow the same role test.
 */
public class AddShortWh1Activity extends BaseActivity {

    /**
     * Log tag used by the geocoding callbacks and by postData.
     */
    private static String TAG = "WarehouseActivity";
    TextInputLayout til_warehouse_name, til_warehouse_address, til_pin_code, til_city, til_state, til_plot_no, til_description, til_user;
    AutoCompleteTextView at_state;
    EditText et_city, et_pin_code, et_warehouse_address, et_warehousename, et_plot_no, et_description, et_search_user;
    MyLocation myLocation = new MyLocation();
    /**
     * Latitude and longitude start at 0, and every check below treats a value greater than zero as
     * a known fix. With latitude 18.5 and longitude 73.8 the stored fix is used; with 0 or any
     * negative coordinate the code acts as if no fix exists.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Set to true only when the user asks for a location and none is stored yet. The next callback
     * with positive coordinates fills the address fields and clears it, so later fixes just update
     * latitude and longitude.
     */
    boolean isGetLocation = false;
    Button btn_next;

    ArrayAdapter<String> adapter_state;
    ArrayAdapter<String> adapter_user;

    View v_location;

    /**
     * All three stay at -1 until set. Admin submission needs user_id > 0, and the job values are
     * forwarded only when job_id > 0.
     */
    int user_id = -1, job_id = -1, job_location_id = -1;
    AutoCompleteTextView at_user;

    RadioGroup rg_marketplace;

    View layout_marketplace, layout_user_admin, layout_contact;

    UserAdapter userAdapter;
    /**
     * Full user list from the server, kept unfiltered. userAdapter.list holds the filtered copy
     * that the search box rebuilds from this list.
     */
    ArrayList<UserDetail> user_list = new ArrayList<>();
    RecyclerView rv_user;
    View v_contact;
    private CoordinatorLayout bottomsheet_users;
    private BottomSheetBehavior bottomSheetBehavior_users;
    View vforeground;

    CheckBox cb_3pl, cb_broker, cb_owner, cb_other;

    EditText et_3pl_contact_name, et_3pl_mobile, et_3pl_contact_email, et_company_name, et_broker_contact_name, et_broker_contact_mobile, et_broker_contact_email, et_contact_name, et_contact_mobile, et_contact_email, et_other_name, et_other_mobile, et_other_email;
    TextInputLayout til_3pl_contact_name, til_3pl_mobile, til_3pl_contact_email, til_company_name, til_broker_contact_name, til_broker_contact_mobile, til_broker_contact_email, til_contact_name, til_contact_mobile, til_contact_email, til_other_name, til_other_mobile, til_other_email;
    View vcontainer_3pl, vcontainer_broker, vcontainer_owner, vcontainer_other;
    /**
     * A value of 1, read from the intent for employees, makes the warehouse name optional and
     * sends the flow to AddShortWh5Activity instead of AddShortWh2Activity.
     */
    int for_spot = -1;

    /**
     * Parallel arrays filled by getUserList for admins: userNames[i] and userIDs[i] describe the
     * same user, and the dropdown's item-click handler depends on that pairing.
     */
    int[] userIDs;
    String[] userNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before any findViewById below, or every lookup returns
        // null.
        setContentView(R.layout.activity_add_short_wh1);

        v_location = findViewById(R.id.v_location);
        til_warehouse_name = (TextInputLayout) findViewById(R.id.til_warehousename);
        til_warehouse_address = (TextInputLayout) findViewById(R.id.til_warehouse_address);
        til_pin_code = (TextInputLayout) findViewById(R.id.til_pin_code);
        til_city = (TextInputLayout) findViewById(R.id.til_city);
        til_state = (TextInputLayout) findViewById(R.id.til_state);
        til_plot_no = (TextInputLayout) findViewById(R.id.til_plot_no);
        til_description = (TextInputLayout) findViewById(R.id.til_description);
        at_state = (AutoCompleteTextView) findViewById(R.id.at_state);
        et_city = (EditText) findViewById(R.id.et_city);
        et_pin_code = (EditText) findViewById(R.id.et_pin_code);
        et_warehouse_address = (EditText) findViewById(R.id.et_warehouse_address);
        et_warehousename = (EditText) findViewById(R.id.et_warehousename);
        et_description = (EditText) findViewById(R.id.et_description);
        et_plot_no = (EditText) findViewById(R.id.et_plot_no);

        et_search_user = (EditText) findViewById(R.id.et_search_user);


        layout_marketplace = findViewById(R.id.layout_marketplace);
        rg_marketplace = (RadioGroup) findViewById(R.id.rg_marketplace);
        layout_user_admin = findViewById(R.id.layout_user_admin);
        til_user = (TextInputLayout) findViewById(R.id.til_user);
        at_user = (AutoCompleteTextView) findViewById(R.id.at_user);

        layout_contact = findViewById(R.id.layout_contact);
        v_contact = findViewById(R.id.v_contact);
        vforeground = findViewById(R.id.vforeground);

        cb_3pl = (CheckBox) findViewById(R.id.cb_3pl);
        cb_broker = (CheckBox) findViewById(R.id.cb_broker);
        cb_owner = (CheckBox) findViewById(R.id.cb_owner);
        cb_other = (CheckBox) findViewById(R.id.cb_other);

        vcontainer_3pl = findViewById(R.id.vcontainer_3pl);
        vcontainer_broker = findViewById(R.id.vcontainer_broker);
        vcontainer_owner = findViewById(R.id.vcontainer_owner);
        vcontainer_other = findViewById(R.id.vcontainer_other);

        til_contact_name = (TextInputLayout) findViewById(R.id.til_contact_name);
        til_contact_mobile = (TextInputLayout) findViewById(R.id.til_contact_mobile);
        til_contact_email = (TextInputLayout) findViewById(R.id.til_contact_email);
        til_company_name = (TextInputLayout) findViewById(R.id.til_company_name);
        til_3pl_contact_name = (TextInputLayout) findViewById(R.id.til_3pl_contact_name);
        til_3pl_mobile = (TextInputLayout) findViewById(R.id.til_3pl_mobile);
        til_3pl_contact_email = (TextInputLayout) findViewById(R.id.til_3pl_contact_email);
        til_broker_contact_name = (TextInputLayout) findViewById(R.id.til_broker_contact_name);
        til_broker_contact_mobile = (TextInputLayout) findViewById(R.id.til_broker_contact_mobile);
        til_broker_contact_email = (TextInputLayout) findViewById(R.id.til_broker_contact_email);
        til_other_name = (TextInputLayout) findViewById(R.id.til_other_name);
        til_other_mobile = (TextInputLayout) findViewById(R.id.til_other_mobile);
        til_other_email = (TextInputLayout) findViewById(R.id.til_other_email);

        et_contact_name = (EditText) findViewById(R.id.et_contact_name);
        et_contact_mobile = (EditText) findViewById(R.id.et_contact_mobile);
        et_contact_email = (EditText) findViewById(R.id.et_contact_email);
        et_company_name = (EditText) findViewById(R.id.et_company_name);
        et_3pl_contact_name = (EditText) findViewById(R.id.et_3pl_contact_name);
        et_3pl_mobile = (EditText) findViewById(R.id.et_3pl_mobile);
        et_3pl_contact_email = (EditText) findViewById(R.id.et_3pl_contact_email);
        et_broker_contact_name = (EditText) findViewById(R.id.et_broker_contact_name);
        et_broker_contact_mobile = (EditText) findViewById(R.id.et_broker_contact_mobile);
        et_broker_contact_email = (EditText) findViewById(R.id.et_broker_contact_email);
        et_other_name = (EditText) findViewById(R.id.et_other_name);
        et_other_mobile = (EditText) findViewById(R.id.et_other_mobile);
        et_other_email = (EditText) findViewById(R.id.et_other_email);

        bottomsheet_users = (CoordinatorLayout) findViewById(R.id.bottomsheet_users);

        // Employee setup: read job and spot extras, show the contact-person section, and wire the
        // user bottom sheet for picking a contact.
        if (C.isEmployee(this)) {

            // job_location_id is read only inside the job_id check, so a caller that passes it
            // without job_id leaves both at -1.
            if (getIntent().hasExtra("job_id")) {
                job_id = getIntent().getIntExtra("job_id", -1);
                job_location_id = getIntent().getIntExtra("job_location_id", -1);

            }

            if (getIntent().hasExtra("for_spot")) {

                for_spot = getIntent().getIntExtra("for_spot", -1);
            }

            layout_marketplace.setVisibility(View.GONE);
            layout_user_admin.setVisibility(View.GONE);
            layout_contact.setVisibility(View.VISIBLE);

            // bottomSheetBehavior_users is assigned further down in this branch. That works
            // because this click can only run after onCreate has returned.
            v_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetBehavior_users.setState(BottomSheetBehavior.STATE_EXPANDED);
                    vforeground.setVisibility(View.VISIBLE);
                }
            });

            // Each watcher clears its field's error once text is typed. For et_contact_mobile it
            // also looks the number up in user_list and fills the name and email.
            setTextListener(et_contact_name, til_contact_name);
            setTextListener(et_contact_mobile, til_contact_mobile);
            setTextListener(et_contact_email, til_contact_email);
            setTextListener(et_company_name, til_company_name);
            setTextListener(et_3pl_contact_name, til_3pl_contact_name);
            setTextListener(et_3pl_mobile, til_3pl_mobile);
            setTextListener(et_3pl_contact_email, til_3pl_contact_email);
            setTextListener(et_broker_contact_name, til_broker_contact_name);
            setTextListener(et_broker_contact_mobile, til_broker_contact_mobile);
            setTextListener(et_broker_contact_email, til_broker_contact_email);
            setTextListener(et_other_name, til_other_name);
            setTextListener(et_other_mobile, til_other_mobile);
            setTextListener(et_other_email, til_other_email);

            // Each checkbox only shows or hides its own input block. At submit the validation and
            // the extras depend on isChecked, not on the block's visibility.
            cb_3pl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        vcontainer_3pl.setVisibility(View.VISIBLE);
                    } else {
                        vcontainer_3pl.setVisibility(View.GONE);
                    }
                }
            });

            cb_broker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        vcontainer_broker.setVisibility(View.VISIBLE);
                    } else {
                        vcontainer_broker.setVisibility(View.GONE);
                    }
                }
            });

            cb_owner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        vcontainer_owner.setVisibility(View.VISIBLE);
                    } else {
                        vcontainer_owner.setVisibility(View.GONE);
                    }
                }
            });

            cb_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        vcontainer_other.setVisibility(View.VISIBLE);
                    } else {
                        vcontainer_other.setVisibility(View.GONE);
                    }
                }
            });

            //user list show for contact person.
            rv_user = (RecyclerView) findViewById(R.id.rv_user);
            LinearLayoutManager layoutManager3 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            rv_user.setLayoutManager(layoutManager3);
            // The adapter starts with an empty list, and getUserList fills it asynchronously when
            // the server replies.
            userAdapter = new UserAdapter(new ArrayList<>());
            rv_user.setAdapter(userAdapter);
            rv_user.setHasFixedSize(false);
            userAdapter.notifyDataSetChanged();
            getUserList();

            // The dimmed overlay acts as a tap-outside area: touching it hides the sheet and the
            // overlay together.
            vforeground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetBehavior_users.setState(BottomSheetBehavior.STATE_HIDDEN);
                    vforeground.setVisibility(View.GONE);
                }
            });

            // setHideable(true) has to come before setting STATE_HIDDEN, because a behavior that
            // cannot hide would not accept the hidden state.
            bottomSheetBehavior_users = BottomSheetBehavior.from(bottomsheet_users);
            bottomSheetBehavior_users.setHideable(true);
            bottomSheetBehavior_users.setState(BottomSheetBehavior.STATE_HIDDEN);

            findViewById(R.id.vclose_user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetBehavior_users.setState(BottomSheetBehavior.STATE_HIDDEN);
                    vforeground.setVisibility(View.GONE);
                }
            });

            // Keeps the overlay in step with the sheet when it is dragged shut or opened by
            // gesture, not only when it is changed through the click handlers.
            bottomSheetBehavior_users.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int i) {
                    if (i == BottomSheetBehavior.STATE_HIDDEN)
                        vforeground.setVisibility(View.GONE);
                    if (i == BottomSheetBehavior.STATE_EXPANDED)
                        vforeground.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSlide(@NonNull View view, float v) {

                }
            });


        } else {
            // Admins and other non-employees never use the contact sheet, so it is removed from
            // the layout.
            bottomsheet_users.setVisibility(View.GONE);

            if (C.isAdmin(AddShortWh1Activity.this)) {
                // Without a user_id extra the admin must pick the owner, so the picker is shown.
                // With the extra, the id is fixed and the picker is left as the layout declares
                // it. At submit, the visibility of til_user decides whether a missing owner shows
                // as a field error or as a toast.
                if (getIntent() == null || !getIntent().hasExtra("user_id")) {
                    til_user.setVisibility(View.VISIBLE);
                } else {
                    user_id = getIntent().getIntExtra("user_id", -1);
                }


                at_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        try {
                            // pos is a position in the filtered dropdown, so the tapped entry is
                            // found in userNames by identity, which getUserList builds in the same
                            // order as userIDs. The catch covers a tap before the arrays exist.
                            Object item = adapterView.getItemAtPosition(pos);
                            for (int i = 0; i < userNames.length; i++) {
                                if (userNames[i] == item) {
                                    user_id = userIDs[i];
                                    break;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                getUserList();

            } else {
                // Users who are neither employee nor admin save warehouses for themselves, so the
                // owner picker is removed.
                layout_user_admin.setVisibility(View.GONE);

            }

            layout_marketplace.setVisibility(View.VISIBLE);
            layout_contact.setVisibility(View.GONE);

            // Choosing rb_yes shows the description field and labels the button "Next", because
            // that path continues to another screen. Any other choice labels it "Submit", which
            // matches the postData branch of the click handler. btn_next is only assigned later,
            // but this listener fires on user input after onCreate.
            rg_marketplace.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if (rg_marketplace.getCheckedRadioButtonId() == R.id.rb_yes) {
                        til_description.setVisibility(View.VISIBLE);
                        btn_next.setText("Next");
                    } else {
                        til_description.setVisibility(View.GONE);
                        btn_next.setText("Submit");
                    }
                }
            });

            // For roles that are neither employee nor admin, onResponse parses the reply but
            // stores nothing, since both of its branches check the role.
            getUserList();
        }


        // State suggestions come from C.states. The same array is used below to match geocoded
        // states, so the dropdown and the auto-filled text agree.
        adapter_state = new ArrayAdapter<String>(this, R.layout.item_atv, R.id.tv, C.states);
        at_state.setAdapter(adapter_state);
        Utility.setDropDown(at_state);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every check below runs even after one fails, so all missing fields show their
                // errors at once instead of one per tap.
                boolean isAllOk = true;

                // An admin must have chosen an owner, either from the intent extra or from the
                // dropdown, so user_id of -1 or 0 blocks submission.
                if (C.isAdmin(AddShortWh1Activity.this) && user_id <= 0) {
                    if (til_user.getVisibility() == View.VISIBLE) {
                        til_user.setError("User Name required");
                        til_user.setErrorEnabled(true);
                    } else
                        Utility.showToast("Select Warehouse's owner name", true);
                    isAllOk = false;
                }

                // At least one contact category must be ticked. Each ticked category needs a name
                // and a mobile number, and 3PL also needs a company name. Email is never required.
                if (C.isEmployee(AddShortWh1Activity.this)) {
                    if (cb_3pl.isChecked() == false && cb_broker.isChecked() == false && cb_owner.isChecked() == false && cb_other.isChecked() == false) {
                        isAllOk = false;
                        Utility.showToast("Select warehouse person", true);
                    }

                    if (cb_3pl.isChecked()) {

                        if (TextUtils.isEmpty(et_3pl_contact_name.getText())) {
                            til_3pl_contact_name.setError("Name required!");
                            til_3pl_contact_name.setErrorEnabled(true);
                            isAllOk = false;
                        }

                        if (TextUtils.isEmpty(et_3pl_mobile.getText())) {
                            til_3pl_mobile.setError("Phone Number required!");
                            til_3pl_mobile.setErrorEnabled(true);
                            isAllOk = false;
                        }

                        if (TextUtils.isEmpty(et_company_name.getText())) {
                            til_company_name.setError("Company name required!");
                            til_company_name.setErrorEnabled(true);
                            isAllOk = false;
                        }
                    }

                    if (cb_broker.isChecked()) {

                        if (TextUtils.isEmpty(et_broker_contact_name.getText())) {
                            til_broker_contact_name.setError("Name required!");
                            til_broker_contact_name.setErrorEnabled(true);
                            isAllOk = false;
                        }

                        if (TextUtils.isEmpty(et_broker_contact_mobile.getText())) {
                            til_broker_contact_mobile.setError("Phone Number required!");
                            til_broker_contact_mobile.setErrorEnabled(true);
                            isAllOk = false;
                        }
                    }

                    if (cb_owner.isChecked()) {

                        if (TextUtils.isEmpty(et_contact_name.getText())) {
                            til_contact_name.setError("Name required!");
                            til_contact_name.setErrorEnabled(true);
                            isAllOk = false;
                        }

                        if (TextUtils.isEmpty(et_contact_mobile.getText())) {
                            til_contact_mobile.setError("Phone Number required!");
                            til_contact_mobile.setErrorEnabled(true);
                            isAllOk = false;
                        }
                    }

                    if (cb_other.isChecked()) {

                        if (TextUtils.isEmpty(et_other_name.getText())) {
                            til_other_name.setError("Name required!");
                            til_other_name.setErrorEnabled(true);
                            isAllOk = false;
                        }

                        if (TextUtils.isEmpty(et_other_mobile.getText())) {
                            til_other_mobile.setError("Phone Number required!");
                            til_other_mobile.setErrorEnabled(true);
                            isAllOk = false;
                        }
                    }
                }

                // With for_spot equal to 1 the name may be left empty. Otherwise it is required
                // like the address fields below.
                if (for_spot != 1 && TextUtils.isEmpty(et_warehousename.getText())) {
                    til_warehouse_name.setError("Warehouse Name required");
                    til_warehouse_name.setErrorEnabled(true);
                    isAllOk = false;
                }

                if (TextUtils.isEmpty(et_warehouse_address.getText().toString())) {
                    til_warehouse_address.setError("Warehouse Address required");
                    til_warehouse_address.setErrorEnabled(true);
                    isAllOk = false;
                }

                // Only emptiness is checked here. The 6-digit length shows only as the end icon in
                // setTextListener and does not block submission.
                if (TextUtils.isEmpty(et_pin_code.getText())) {
                    til_pin_code.setError("PinCode required");
                    til_pin_code.setErrorEnabled(true);
                    isAllOk = false;
                }

                if (TextUtils.isEmpty(et_city.getText())) {
                    til_city.setError("City required");
                    til_city.setErrorEnabled(true);
                    isAllOk = false;
                }

                if (TextUtils.isEmpty(at_state.getText())) {
                    til_state.setError("State required");
                    til_state.setErrorEnabled(true);
                    isAllOk = false;
                }

                if (isAllOk) {

                    // Employees always go to the next screen. Others go there only when rb_yes is
                    // checked. If "no" is checked, or nothing is checked (id -1), the warehouse is
                    // saved directly through postData.
                    if (C.isEmployee(AddShortWh1Activity.this) || rg_marketplace.getCheckedRadioButtonId() == R.id.rb_yes) {

                        Intent intent;

                        if (for_spot == 1) {
                            intent = new Intent(AddShortWh1Activity.this, AddShortWh5Activity.class);
                            intent.putExtra("for_spot", for_spot);

                        } else
                            intent = new Intent(AddShortWh1Activity.this, AddShortWh2Activity.class);

                        // These extra keys are what the next screens read back, so renaming one
                        // here breaks the hand-off unless the receiver changes too.
                        intent.putExtra("name", et_warehousename.getText().toString());
                        intent.putExtra("address", et_warehouse_address.getText().toString());
                        intent.putExtra("pincode", et_pin_code.getText().toString());
                        intent.putExtra("city", et_city.getText().toString());
                        intent.putExtra("state", at_state.getText().toString());
                        intent.putExtra("description", et_description.getText().toString());
                        intent.putExtra("plot_no", et_plot_no.getText().toString());

                        // Only admins forward user_id. By this point the validation above has made
                        // sure it is greater than zero.
                        if (C.isAdmin(AddShortWh1Activity.this)) {
                            intent.putExtra("user_id", user_id);
                        }

                        if (C.isEmployee(AddShortWh1Activity.this)) {

                            // For each unticked category the same keys are sent with empty
                            // strings, so the next screen always finds every contact key present.
                            if (cb_3pl.isChecked()) {
                                intent.putExtra("three_pl_person_name", et_3pl_contact_name.getText().toString());
                                intent.putExtra("three_pl_person_mobile_no", et_3pl_mobile.getText().toString());
                                intent.putExtra("three_pl_person_email", et_3pl_contact_email.getText().toString());
                                intent.putExtra("three_pl_person_company_name", et_company_name.getText().toString());

                            } else {
                                intent.putExtra("three_pl_person_name", "");
                                intent.putExtra("three_pl_person_mobile_no", "");
                                intent.putExtra("three_pl_person_email", "");
                                intent.putExtra("three_pl_person_company_name", "");

                            }

                            if (cb_broker.isChecked()) {
                                intent.putExtra("broker_name", et_broker_contact_name.getText().toString());
                                intent.putExtra("broker_mobile_no", et_broker_contact_mobile.getText().toString());
                                intent.putExtra("broker_email", et_broker_contact_email.getText().toString());

                            } else {
                                intent.putExtra("broker_name", "");
                                intent.putExtra("broker_mobile_no", "");
                                intent.putExtra("broker_email", "");

                            }

                            if (cb_owner.isChecked()) {
                                intent.putExtra("owner_name", et_contact_name.getText().toString());
                                intent.putExtra("owner_mobile_no", et_contact_mobile.getText().toString());
                                intent.putExtra("owner_email", et_contact_email.getText().toString());

                            } else {
                                intent.putExtra("owner_name", "");
                                intent.putExtra("owner_mobile_no", "");
                                intent.putExtra("owner_email", "");

                            }

                            if (cb_other.isChecked()) {
                                intent.putExtra("other_person_name", et_other_name.getText().toString());
                                intent.putExtra("other_person_mobile_no", et_other_mobile.getText().toString());
                                intent.putExtra("other_person_email", et_other_email.getText().toString());

                            } else {
                                intent.putExtra("other_person_name", "");
                                intent.putExtra("other_person_mobile_no", "");
                                intent.putExtra("other_person_email", "");

                            }

                            // Job ids are forwarded only when this screen was opened with a real
                            // job_id, which keeps -1 out of the next screen's extras.
                            if (job_id > 0) {
                                intent.putExtra("job_id", job_id);
                                intent.putExtra("job_location_id", job_location_id);
                            }

                        }

                        startActivity(intent);
                    } else {
                        postData();
                    }
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Same error clearing and end-icon behaviour as the contact fields, for the address fields
        // that every role fills in.
        setTextListener(et_warehousename, til_warehouse_name);
        setTextListener(et_warehouse_address, til_warehouse_address);
        setTextListener(et_pin_code, til_pin_code);
        setTextListener(et_city, til_city);
        setTextListener(at_state, til_state);

        // This field is set here, but both geocoding paths build their own Geocoder with the
        // default locale.
        coder = new Geocoder(this);

        // Opened after sending the user to the system location settings. The result code is only
        // logged, and a new location request starts on return whatever the user did there.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Log.e("akmresultcode", "" + result.getResultCode());
                myLocation.getLocation(AddShortWh1Activity.this, locationResult);
            }
        });

        // Each fix overwrites latitude and longitude. Only when isGetLocation is set, which
        // happens after a tap on v_location, is the fix reverse-geocoded into the form.
        locationResult = new MyLocation.LocationResult() {

            @Override
            public void gotLocation(Location location) {

                try {
                    Log.e("akmlocation", "" + location.toString());

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    // isGetLocation is cleared before the lookup starts, so a second fix arriving
                    // meanwhile does not start a second geocode.
                    if (isGetLocation && latitude > 0 && longitude > 0) {
                        isGetLocation = false;
                        Geocoder coder = new Geocoder(AddShortWh1Activity.this, Locale.getDefault());

                        // Only the first returned address is used. An empty or null list leaves
                        // the form unchanged.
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
                                    // Worked example: the line "Plot 4, MG Road, Pune, Maharashtra
                                    // 411001, India" with country India, pin 411001, state Maharashtra
                                    // and city Pune becomes "Plot 4, MG Road, ,  , " after the
                                    // removals. The cleanup below then reduces it to "Plot 4, MG
                                    // Road".
                                    address = address.replace(country == null ? "" : country, "").replace(areaPin == null ? "" : areaPin, "").replace(state == null ? "" : state, "");
                                    if (!TextUtils.isEmpty(city))
                                        address = address.replace(city, "");
                                    if (!TextUtils.isEmpty(district))
                                        address = address.replace(district, "");


                                    // Cleanup after the removals: double spaces are collapsed, "
                                    // ," pieces are dropped, the text is trimmed, and one trailing
                                    // comma is cut off.
                                    address = address.replace("  ", " ");
                                    address = address.replace(" ,", "");
                                    address = address.trim();
                                    if (address.endsWith(",")) {
                                        address = address.substring(0, address.length() - 1);
                                    }

                                    Log.d(TAG, "Current Address " + addressList.get(0).getAdminArea());
                                    Log.d(TAG, "Area Pin Code: " + areaPin + " Land Mark: " + landmark + " City: " + city
                                            + " State: " + state + " Country: " + country);

                                    // When the geocoder has no locality, the district (sub-admin
                                    // area) is used as the city.
                                    et_warehouse_address.setText(address);
                                    if (!TextUtils.isEmpty(city))
                                        et_city.setText(city);
                                    else
                                        et_city.setText(district);

                                    et_pin_code.setText(areaPin);
                                    // When the admin area exactly matches an entry of C.states, it
                                    // is used directly. Otherwise the untouched address line is
                                    // searched case-insensitively, and the first state name found
                                    // inside it wins. If none is found, the state field is left as
                                    // it was. Passing false to setText stops the dropdown from
                                    // opening.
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        // The startup fix only stores coordinates because isGetLocation is still false. The form
        // fills only after the user taps v_location. The permission request uses request code 100.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(AddShortWh1Activity.this, locationResult);

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }

        v_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored fix is reverse-geocoded right away, with the same stripping and state
                // matching as the location callback.
                if (latitude > 0 && longitude > 0) {

                    Geocoder coder = new Geocoder(AddShortWh1Activity.this, Locale.getDefault());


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

                                Log.d(TAG, "Current Address222 " + addressList.get(0).getAdminArea());
                                Log.d(TAG, "Area Pin Code: " + areaPin + " Land Mark: " + landmark + " City: " + city
                                        + " State: " + state + " Country: " + country);

                                // Same stripping as in the location callback: "Plot 4, MG Road, Pune,
                                // Maharashtra 411001, India" ends up as "Plot 4, MG Road".
                                address = address.replace(country == null ? "" : country, "").replace(areaPin == null ? "" : areaPin, "").replace(state == null ? "" : state, "");
                                if (!TextUtils.isEmpty(city))
                                    address = address.replace(city, "");
                                if (!TextUtils.isEmpty(district))
                                    address = address.replace(district, "");


                                address = address.replace("  ", " ");
                                address = address.replace(" ,", "");
                                address = address.trim();
                                if (address.endsWith(",")) {
                                    address = address.substring(0, address.length() - 1);
                                }

                                et_warehouse_address.setText(address);
                                if (!TextUtils.isEmpty(city))
                                    et_city.setText(city);
                                else
                                    et_city.setText(district);

                                et_pin_code.setText(areaPin);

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

                } else {
                    // With location services off, the settings screen is opened through the
                    // launcher. isGetLocation is set so that the fix requested on return fills the
                    // form.
                    if (!MyLocation.isLocationEnabled(AddShortWh1Activity.this)) {
                        Toast.makeText(AddShortWh1Activity.this, "Please On Location Services", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activityResultLauncher.launch(intent);
                        isGetLocation = true;
                    } else {
                        // With both permissions granted, a fix is requested and isGetLocation is
                        // set. Without them, permissions are requested and isGetLocation stays
                        // unchanged. The "Location not found" toast below appears in both cases.
                        if (ActivityCompat.checkSelfPermission(AddShortWh1Activity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AddShortWh1Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            myLocation.getLocation(AddShortWh1Activity.this, locationResult);
                            isGetLocation = true;
                            Utility.showToast("Wait few second to get location!", false);
                        } else {
                            ActivityCompat.requestPermissions(AddShortWh1Activity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                        }
                        Toast.makeText(AddShortWh1Activity.this, "Location not found, Try after few seconds", Toast.LENGTH_LONG).show();

                    }
                }
            }
        });

        // Filters the contact sheet. Two or more characters keep users whose name or mobile
        // contains the text, ignoring case; shorter text shows everyone. For example, "98" matches
        // the mobile 9876543210, while "9" lists the whole user_list.
        et_search_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The adapter's list is cleared and refilled in place, because the adapter keeps a
                // reference to that one list. user_list itself is never changed here.
                if (userAdapter.list != null) {
                    userAdapter.list.clear();
                }
                if (et_search_user.getText().toString().length() > 1) {
                    for (int i = 0; i < user_list.size(); i++) {
                        if (user_list.get(i).name.toLowerCase(Locale.ROOT).contains(et_search_user.getText().toString().toLowerCase(Locale.ROOT)) || user_list.get(i).mobile.toLowerCase(Locale.ROOT).contains(et_search_user.getText().toString().toLowerCase(Locale.ROOT))) {

                            userAdapter.list.add(user_list.get(i));
                        }
                    }
                } else {
                    userAdapter.list.addAll(user_list);
                }
                userAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Sends the session token to "warehouse_owner_user_list" and shows a progress dialog until the
     * reply. For employees it fills user_list and the contact sheet; for admins it builds the
     * owner dropdown. Any parse error is caught and leaves the earlier data in place.
     */
    public void getUserList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("warehouse_owner_user_list", requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    // On a non-2xx reply Retrofit gives a null body, so this throws and falls into
                    // the catch, and nothing is updated.
                    String res = response.body().string();
                    Log.e("response user short", res);
                    JSONObject jsonResponse = new JSONObject(res);

                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        if (C.isEmployee(AddShortWh1Activity.this)) {
                            Type listType = new TypeToken<List<UserDetail>>() {
                            }.getType();
                            // user_list is replaced with a new Gson-built list. The adapter gets
                            // its own copy through addAll, so later filtering cannot empty
                            // user_list.
                            user_list.clear();
                            user_list = (new Gson()).fromJson(jsonResponse.getJSONArray("data").toString(), listType);

                            userAdapter.list.clear();
                            userAdapter.list.addAll(user_list);
                            userAdapter.notifyDataSetChanged();
                        }

                        if (C.isAdmin(AddShortWh1Activity.this)) {

                            // Both arrays are sized to the reply. getInt and getString throw if
                            // any entry lacks "id" or "name", which abandons the whole dropdown
                            // build.
                            JSONArray jsonArray = jsonResponse.getJSONArray("data");
                            userNames = new String[jsonArray.length()];
                            userIDs = new int[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                userIDs[i] = jo.getInt("id");
                                userNames[i] = jo.getString("name");
                            }
                            // The adapter is backed by userNames itself. The item-click handler in
                            // onCreate compares the tapped item by identity against these same
                            // strings.
                            adapter_user = new ArrayAdapter<String>(AddShortWh1Activity.this, R.layout.item_atv, R.id.tv, userNames);
                            at_user.setAdapter(adapter_user);
                            Utility.setDropDown(at_user);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                t.printStackTrace();
            }
        });


    }

    /**
     * Saves the warehouse in one request for users who did not choose the marketplace. Only the
     * form's address fields and plot number are real input. Every other field is a fixed constant,
     * with zeros for the size, rate and dock values and an empty other_details array.
     */
    public void postData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));

            // user_id is added only for admins. For other roles the server gets created_by without
            // an owner id.
            if (C.isAdmin(AddShortWh1Activity.this)) {
                jsonObject.put("user_id", user_id);
            }

            jsonObject.put("name", et_warehousename.getText().toString());
            jsonObject.put("address", et_warehouse_address.getText().toString());
            jsonObject.put("pincode", et_pin_code.getText().toString());
            jsonObject.put("city", et_city.getText().toString());
            jsonObject.put("state", at_state.getText().toString());
            // Sent empty because the description field is visible only on the rb_yes path, and
            // that path never reaches postData.
            jsonObject.put("description", "");
            jsonObject.put("plot_no", et_plot_no.getText().toString());
            jsonObject.put("storage_type", 3);
            jsonObject.put("availability", 1);
            jsonObject.put("warehouse_type", 2);
            jsonObject.put("storage_height", 0);
            jsonObject.put("total_storage", 0);
            jsonObject.put("rate", 0);
            jsonObject.put("dock_count", 0);
            jsonObject.put("dock_hight", 0);
            jsonObject.put("wh_listing_type", 1);
            jsonObject.put("for_marketplace", 0);
            jsonObject.put("other_details", new JSONArray());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // log the request without the session token
        try {
            // The log copy is made through a toString round trip, so removing the token does not
            // touch the object that is actually sent.
            JSONObject logObject = new JSONObject(jsonObject.toString());
            logObject.remove("token");
            Log.e(TAG, "request add wh: " + logObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();

        // The endpoint depends on role: admins and employees use save_warehouse_for_admin, and
        // everyone else uses save_warehouse_partner.
        String url = "save_warehouse_partner";

        if (C.isAdmin(AddShortWh1Activity.this) || C.isEmployee(AddShortWh1Activity.this)) {
            url = "save_warehouse_for_admin";
        }

        okhttp3.RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        GetRetrofitData service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);

        Call<ResponseBody> call = service.getPostBody(url, requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response data: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    boolean status = jsonObject.getBoolean("status");
                    // A true status opens the success dialog. A false one shows the server's
                    // message field as a toast.
                    if (status) {
                        showCongrates(AddShortWh1Activity.this, "Congratulations! You have successfully added Warehouse.");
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
                // The progress dialog is hidden on network failure as well, so the screen does not
                // stay blocked.
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Shows a single-button dialog that cannot be cancelled. Tapping OK sets RESULT_OK with an
     * empty intent and closes this screen, so a caller that started it for a result sees the save
     * as successful.
     */
    public void showCongrates(Activity activity, String text) {

        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setText(text);

        final TextView tv_positive = (TextView) dialog.findViewById(R.id.v_positive);
        tv_positive.setText("OK");
        final TextView tv_negative = (TextView) dialog.findViewById(R.id.v_negative);
        // OK starts fully transparent and fades in over 2000 ms, but it is clickable from the
        // start.
        tv_positive.setAlpha((float) 0);
        tv_positive.setVisibility(View.VISIBLE);
        tv_positive.animate()
                .alpha(1)
                .setDuration(2000)
                .setListener(null);

        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The negative button of the shared dialog layout is hidden, which leaves OK as the only
        // way out.
        tv_negative.setVisibility(View.GONE);
        dialog.getWindow().setDimAmount(0.4f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Adds a watcher that clears the field's error once it holds text. It shows the end icon when
     * a pin code has exactly 6 characters, or when any other field has at least 2.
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
                if (et.getText().length() > 0) {
                    til.setErrorEnabled(false);
                }
                // Fields are compared by view id, so this watcher can tell the pin-code field
                // apart without extra parameters.
                if (et.getId() == et_pin_code.getId()) {
                    til.setEndIconVisible(et.getText().length() == 6);
                } else {
                    til.setEndIconVisible(et.getText().length() >= 2);
                }

                // When an employee types a full 10-character contact mobile, its name and email
                // are copied from the matching entry in user_list. The loop does not stop at the
                // first match, so if two users share the number the last one wins.
                if (C.isEmployee(AddShortWh1Activity.this)) {
                    if (et.getId() == et_contact_mobile.getId()) {
                        if (et_contact_mobile.getText().toString().length() == 10) {
                            for (int i1 = 0; i1 < user_list.size(); i1++) {
                                if (user_list.get(i1).mobile.toLowerCase(Locale.ROOT).equalsIgnoreCase(et_contact_mobile.getText().toString().toLowerCase(Locale.ROOT))) {

                                    et_contact_name.setText(user_list.get(i1).name);
                                    et_contact_email.setText(user_list.get(i1).email);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Built in onCreate and shared by the startup fetch, the settings-return callback and the
     * v_location click.
     */
    MyLocation.LocationResult locationResult;
    Geocoder coder;
    ActivityResultLauncher<Intent> activityResultLauncher;

    //Recycler
    public class UserAdapter extends RecyclerView.Adapter<UserAdapter.MyViewHolder> {
        /**
         * The filtered list that the search watcher and getUserList change directly, with
         * notifyDataSetChanged called after each change.
         */
        ArrayList<UserDetail> list;

        public UserAdapter(ArrayList<UserDetail> list) {
            // The caller's list is stored by reference, not copied. That is why the onCreate code
            // changes userAdapter.list directly instead of passing a new list.
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int pos) {
            holder.setIsRecyclable(true);
            UserDetail userDetail = list.get(pos);
            holder.tv_name.setText(userDetail.name);
            holder.tv_mobile.setText(userDetail.mobile);

            // Picking a user fills the owner contact fields and closes the sheet. The values are
            // sent only if cb_owner is ticked at submit.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    et_contact_name.setText(userDetail.name);
                    et_contact_mobile.setText(userDetail.mobile);
                    et_contact_email.setText(userDetail.email);
                    bottomSheetBehavior_users.setState(BottomSheetBehavior.STATE_HIDDEN);
                    vforeground.setVisibility(View.GONE);

                }
            });

        }

        @Override
        public int getItemViewType(int position) {
            // All rows use the same item_user_emp layout, so only one view type is reported.
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated against the parent for layout params but not attached, because
            // RecyclerView adds it itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_emp, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        /**
         * Holds the name and mobile views, looked up once per row view rather than on every bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_name, tv_mobile;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_mobile = (TextView) itemView.findViewById(R.id.tv_mobile);
            }
        }
    }
}
