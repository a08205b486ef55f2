/*
 * Third screen of a multi-step warehouse entry flow. It reads the values gathered on earlier
 * screens from the launching Intent, collects seven numeric storage fields, checks them when Next
 * is tapped, and starts AddShortWh4Activity with the old and new values as extras. Which contact,
 * job and user extras are read and passed on depends on C.isEmployee and C.isAdmin, tested once in
 * onCreate and again at submit. A text watcher on each field clears its error as soon as the field
 * gets text.
 */
package com.brivafen.ownerji.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

public class AddShortWh3Activity extends BaseActivity {

    private static String TAG = "WarehouseActivity";

    /**
     * Values from earlier screens, kept only so they can be forwarded unchanged to the next
     * screen.
     */
    String name;
    String address;
    String pincode;
    String city;
    String state;
    String description;
    String plot_no;

    /**
     * -1 matches the default given to getIntExtra below, so an absent extra leaves these at -1 and
     * -1 is forwarded.
     */
    int storage_type = -1;
    int availability = -1;
    int construction_type = -1;
    String available_from;

    /**
     * Filled only when C.isEmployee returns true; otherwise they stay null and are not put on the
     * outgoing Intent.
     */
    String three_pl_person_name;
    String three_pl_person_mobile_no;
    String three_pl_person_email;
    String three_pl_person_company_name;
    String broker_name;
    String broker_mobile_no;
    String broker_email;
    String owner_name;
    String owner_mobile_no;
    String owner_email;
    String other_person_name;
    String other_person_mobile_no;
    String other_person_email;

    /**
     * Each TextInputLayout wraps the edit text of the same suffix; errors and the end icon are set
     * on the layout, text is read from the edit text.
     */
    TextInputLayout til_total_storage_space, til_available_storage_space, til_storage_height, til_storage_clear_height, til_price_rate, til_dock_count, til_plinth_height;
    TextInputEditText et_total_storage_space, et_available_storage_space, et_storage_height, et_storage_clear_height, et_price_rate, et_dock_count, et_plinth_height;

    /**
     * -1 means no job; job_id is forwarded only when it is above zero.
     */
    int job_id = -1;
    int job_location_id = -1;
    int user_id = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls, which would otherwise find no views.
        setContentView(R.layout.activity_add_short_wh3);

        til_price_rate = findViewById(R.id.til_price_rate);
        til_total_storage_space = findViewById(R.id.til_total_storage_space);
        til_available_storage_space = findViewById(R.id.til_available_storage_space);
        til_storage_height = findViewById(R.id.til_storage_height);
        til_storage_clear_height = findViewById(R.id.til_storage_clear_height);
        til_dock_count = findViewById(R.id.til_dock_count);
        til_plinth_height = findViewById(R.id.til_plinth_height);

        et_total_storage_space = findViewById(R.id.et_total_storage_space);
        et_available_storage_space = findViewById(R.id.et_available_storage_space);
        et_storage_height = findViewById(R.id.et_storage_height);
        et_storage_clear_height = findViewById(R.id.et_storage_clear_height);
        et_price_rate = findViewById(R.id.et_price_rate);
        et_dock_count = findViewById(R.id.et_dock_count);
        et_plinth_height = findViewById(R.id.et_plinth_height);

        name = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");
        pincode = getIntent().getStringExtra("pincode");
        city = getIntent().getStringExtra("city");
        state = getIntent().getStringExtra("state");
        description = getIntent().getStringExtra("description");
        plot_no = getIntent().getStringExtra("plot_no");

        storage_type = getIntent().getIntExtra("storage_type", -1);
        availability = getIntent().getIntExtra("availability", -1);
        construction_type = getIntent().getIntExtra("construction_type", -1);
        available_from = getIntent().getStringExtra("available_from");

        if(C.isEmployee(this)){
            three_pl_person_name = getIntent().getStringExtra("three_pl_person_name");
            three_pl_person_mobile_no = getIntent().getStringExtra("three_pl_person_mobile_no");
            three_pl_person_email = getIntent().getStringExtra("three_pl_person_email");
            three_pl_person_company_name = getIntent().getStringExtra("three_pl_person_company_name");
            broker_name = getIntent().getStringExtra("broker_name");
            broker_mobile_no = getIntent().getStringExtra("broker_mobile_no");
            broker_email = getIntent().getStringExtra("broker_email");
            owner_name = getIntent().getStringExtra("owner_name");
            owner_mobile_no = getIntent().getStringExtra("owner_mobile_no");
            owner_email = getIntent().getStringExtra("owner_email");
            other_person_name = getIntent().getStringExtra("other_person_name");
            other_person_mobile_no = getIntent().getStringExtra("other_person_mobile_no");
            other_person_email = getIntent().getStringExtra("other_person_email");

            // job_location_id is read only when a job_id extra exists, so the two travel together
            // or not at all.
            if(getIntent().hasExtra("job_id")){
                job_id = getIntent().getIntExtra("job_id", -1);
                job_location_id = getIntent().getIntExtra("job_location_id", -1);
            }
        }

        // A separate if, not else, so a context for which both C checks return true reads both the
        // contact extras and user_id.
        if(C.isAdmin(this)){
            user_id = getIntent().getIntExtra("user_id", -1);
        }

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No check returns early, so one tap marks every invalid field at once rather than
                // only the first.
                boolean isAllOK = true;

                // Fails on empty text, text that does not parse (NaN) or a value equal to zero;
                // "0.0" and "abc" both fail, "12.5" passes.
                if (TextUtils.isEmpty(et_total_storage_space.getText()) || Float.isNaN(parseOrNaN(et_total_storage_space.getText())) || parseOrNaN(et_total_storage_space.getText()) == 0) {
                    til_total_storage_space.setError("required");
                    til_total_storage_space.setErrorEnabled(true);
                    isAllOK = false;
                }

                // Unlike total space, zero is allowed here, so "0" passes and means no free space.
                if (TextUtils.isEmpty(et_available_storage_space.getText()) || Float.isNaN(parseOrNaN(et_available_storage_space.getText()))) {
                    til_available_storage_space.setError("required");
                    til_available_storage_space.setErrorEnabled(true);
                    isAllOK = false;
                }

                // If either value is NaN, the > comparison is false and no toast appears; the
                // field checks above have already failed that case. For available "150" and total
                // "100", 150 > 100 shows the toast.
                if(!TextUtils.isEmpty(et_total_storage_space.getText()) && !TextUtils.isEmpty(et_available_storage_space.getText())){
                    if(parseOrNaN(et_available_storage_space.getText()) > parseOrNaN(et_total_storage_space.getText())){
                        isAllOK = false;
                        Utility.showToast("Available space should not be greater than Total Space.", true);
                    }
                }

                // Same empty, unparsable or zero rule as total space.
                if (TextUtils.isEmpty(et_storage_clear_height.getText()) || Float.isNaN(parseOrNaN(et_storage_clear_height.getText())) || parseOrNaN(et_storage_clear_height.getText()) == 0) {
                    til_storage_clear_height.setError("required");
                    til_storage_clear_height.setErrorEnabled(true);
                    isAllOK = false;
                }

                if (TextUtils.isEmpty(et_storage_height.getText()) || Float.isNaN(parseOrNaN(et_storage_height.getText())) || parseOrNaN(et_storage_height.getText()) == 0) {
                    til_storage_height.setError("required");
                    til_storage_height.setErrorEnabled(true);
                    isAllOK = false;
                }

                if (TextUtils.isEmpty(et_price_rate.getText()) || Float.isNaN(parseOrNaN(et_price_rate.getText())) || parseOrNaN(et_price_rate.getText()) == 0) {
                    til_price_rate.setError("required");
                    til_price_rate.setErrorEnabled(true);
                    isAllOK = false;
                }

                // Dock count and plinth height are checked only for being non-empty; their text is
                // forwarded without parsing.
                if (TextUtils.isEmpty(et_dock_count.getText())) {
                    til_dock_count.setError("required");
                    til_dock_count.setErrorEnabled(true);
                    isAllOK = false;
                }

                if (TextUtils.isEmpty(et_plinth_height.getText())) {
                    til_plinth_height.setError("required");
                    til_plinth_height.setErrorEnabled(true);
                    isAllOK = false;
                }


                // isAllOK stays true only if no check above cleared it.
                if (isAllOK) {
                    Intent intent = new Intent(AddShortWh3Activity.this, AddShortWh4Activity.class);

                    if(C.isEmployee(AddShortWh3Activity.this)){
                        intent.putExtra("three_pl_person_name", three_pl_person_name);
                        intent.putExtra("three_pl_person_mobile_no", three_pl_person_mobile_no);
                        intent.putExtra("three_pl_person_email", three_pl_person_email);
                        intent.putExtra("three_pl_person_company_name", three_pl_person_company_name);
                        intent.putExtra("broker_name", broker_name);
                        intent.putExtra("broker_mobile_no", broker_mobile_no);
                        intent.putExtra("broker_email", broker_email);
                        intent.putExtra("owner_name", owner_name);
                        intent.putExtra("owner_mobile_no", owner_mobile_no);
                        intent.putExtra("owner_email", owner_email);
                        intent.putExtra("other_person_name", other_person_name);
                        intent.putExtra("other_person_mobile_no", other_person_mobile_no);
                        intent.putExtra("other_person_email", other_person_email);

                        // A job_id of 0 or -1 is left off, so the next screen sees no job_id extra
                        // in that case.
                        if(job_id > 0){
                            intent.putExtra("job_id", job_id);
                            intent.putExtra("job_location_id", job_location_id);
                        }
                    }

                    if(C.isAdmin(AddShortWh3Activity.this)){
                        intent.putExtra("user_id", user_id);
                    }

                    intent.putExtra("name", name);
                    intent.putExtra("address", address);
                    intent.putExtra("pincode", pincode);
                    intent.putExtra("city", city);
                    intent.putExtra("state", state);
                    intent.putExtra("description", description);
                    intent.putExtra("plot_no", plot_no);

                    intent.putExtra("storage_type", storage_type);
                    intent.putExtra("availability", availability);
                    intent.putExtra("construction_type", construction_type);
                    intent.putExtra("available_from", available_from);

                    // Numbers are sent as the raw typed strings, not parsed floats; the extra keys
                    // differ from the view names, such as clear_height for the clear height field
                    // and storage_space for total space.
                    intent.putExtra("storage_height", et_storage_height.getText().toString());
                    intent.putExtra("clear_height", et_storage_clear_height.getText().toString());
                    intent.putExtra("storage_space", et_total_storage_space.getText().toString());
                    intent.putExtra("available_space", et_available_storage_space.getText().toString());
                    intent.putExtra("price_rate", et_price_rate.getText().toString());
                    intent.putExtra("dock_count", et_dock_count.getText().toString());
                    intent.putExtra("plinth_height", et_plinth_height.getText().toString());
                    // This activity is not finished here, so pressing back on the next screen
                    // returns to this one with its fields still filled.
                    startActivity(intent);
                }
            }
        });


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to the previous one.
                finish();
            }
        });

        // Each of the seven fields gets its own watcher tied to its own layout.
        setTextListener(et_total_storage_space, til_total_storage_space);
        setTextListener(et_available_storage_space, til_available_storage_space);
        setTextListener(et_storage_height, til_storage_height);
        setTextListener(et_storage_clear_height, til_storage_clear_height);
        setTextListener(et_dock_count, til_dock_count);
        setTextListener(et_price_rate, til_price_rate);
        setTextListener(et_plinth_height, til_plinth_height);
    }

    /**
     * Maps a NumberFormatException to NaN so callers can test a single value with Float.isNaN; NaN
     * also compares false with == 0 and >, which the checks above rely on. Float.parseFloat
     * accepts forms such as "1e3", giving 1000.
     */
    private static float parseOrNaN(CharSequence s) {
        try {
            return Float.parseFloat(s.toString());
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * Attaches a watcher that only acts after each edit; the before and on callbacks are empty.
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
                // Typing any character clears the error, but deleting back to empty does not
                // restore it; only the Next button sets errors again.
                if (et.getText().length() > 0) {
                    til.setErrorEnabled(false);
                }
                // The end icon shows from two characters on: "5" hides it, "50" shows it.
                til.setEndIconVisible(et.getText().length() >= 2);
            }
        });
    }
}
