/*
 * Runs the second screen of a short add-warehouse flow. It receives the first screen's text values
 * as intent extras and offers three card groups as single-choice pickers for availability, storage
 * type and construction type. When availability needs one, it also shows a date field. The card
 * click handlers store numeric codes in shared int fields that start at -1. The Next handler
 * checks those fields, the date field and network access, then starts AddShortWh3Activity. It
 * forwards every incoming value unchanged, plus the chosen codes and a reformatted date. Extra
 * contact, job and user values are read and forwarded only under the same C.isEmployee and
 * C.isAdmin checks.
 */
package com.brivafen.ownerji.warehouse;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

public class AddShortWh2Activity extends BaseActivity {
    private static String TAG = "WarehouseActivity";
    /**
     * These strings are read from the incoming intent in onCreate and written back out unchanged
     * on Next. A missing extra stays null and is forwarded as null.
     */
    String name,address,pincode,city,state,description,plot_no;
    String three_pl_person_name, three_pl_person_mobile_no, three_pl_person_email, three_pl_person_company_name;
    String broker_name, broker_mobile_no, broker_email ;
    String owner_name, owner_mobile_no, owner_email ;
    String other_person_name, other_person_mobile_no, other_person_email ;
    TextInputLayout til_from_date;
    TextInputEditText et_from_date;
    /**
     * The card and image arrays run in parallel: index i of a CardView array and of its ImageView
     * array must be the same option. The click loops index both with the same j and rely on equal
     * lengths. These initial arrays are replaced in onCreate.
     */
    CardView[] cv_wh_availability = new CardView[3];
    ImageView[] iv_wh_availability = new ImageView[3];
    CardView[] cv_storage_type = new CardView[3];
    ImageView[] iv_storage_type = new ImageView[3];
    CardView[] cv_construction_type = new CardView[2];
    ImageView[] iv_construction_type = new ImageView[2];
    /**
     * -1 means nothing chosen yet. Next reports an error while availability, storage_type or
     * construction_type is still -1, and it forwards job_id only when it is above 0.
     */
    int storage_type = -1, availability = -1, construction_type = -1, job_id=-1, job_location_id=-1, user_id=-1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_short_wh2);
        // The order of these findViewById calls sets each option's index, and that index is what
        // the click handlers turn into a code. Reordering the views changes the codes sent on.
        cv_wh_availability = new CardView[]{
                findViewById(R.id.cv_wh_ready),
                findViewById(R.id.cv_wh_available),
                findViewById(R.id.cv_wh_cunstruction) };
        iv_wh_availability =new  ImageView[]{
                findViewById(R.id.iv_wh_ready),
                findViewById(R.id.iv_wh_available),
                findViewById(R.id.iv_wh_cunstruction) };
        cv_storage_type = new CardView[]{
                findViewById(R.id.cv_storage_dry),
                findViewById(R.id.cv_storage_cold),
                findViewById(R.id.cv_storage_bonded) };
        iv_storage_type =new  ImageView[]{
                findViewById(R.id.iv_storage_dry),
                findViewById(R.id.iv_storage_cold),
                findViewById(R.id.iv_storage_bonded) };
        cv_construction_type = new CardView[]{
                findViewById(R.id.cv_rcc_concrete),
                findViewById(R.id.cv_peb_shed) };
        iv_construction_type =new  ImageView[]{
                findViewById(R.id.iv_rcc_concrete),
                findViewById(R.id.iv_peb_shed) };
        til_from_date = findViewById(R.id.til_from_date);
        et_from_date = findViewById(R.id.et_from_date);
        // The date field starts hidden. Its visibility doubles as the "date is required" flag
        // checked by Next, so it must be hidden whenever no date applies.
        til_from_date.setVisibility(View.GONE);
        et_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick cannot declare checked exceptions, so any exception from closing the
                // keyboard or opening the date picker is rethrown as an unchecked
                // RuntimeException.
                try {
                    Utility.closeKeyBoard(AddShortWh2Activity.this);
                    Utility.selectDate(AddShortWh2Activity.this, et_from_date);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

        for (int i=0; i < cv_wh_availability.length; i++){
            // The anonymous listener can only capture an effectively final local, and i keeps
            // changing. Each pass therefore copies i so that every card's listener remembers its
            // own index.
            int finalI1 = i;
            cv_wh_availability[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // All cards in the group are first reset to the unselected tint and icon, and
                    // then only the tapped one is highlighted. This keeps exactly one card in the
                    // group looking selected.
                    for (int j=0; j< cv_wh_availability.length; j++){
                        cv_wh_availability[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark2)));
                        iv_wh_availability[j].setImageDrawable(getResources().getDrawable(R.drawable.svg_unchecked2));
                        iv_wh_availability[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
                    }
                    cv_wh_availability[finalI1].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                    iv_wh_availability[finalI1].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                    iv_wh_availability[finalI1].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                    // The date is cleared on every availability tap. This stops a date picked
                    // under one option from being carried over and sent under another.
                    et_from_date.setText("");
                    // The code is the index plus one. Tapping the second card (index 1) gives 2,
                    // which shows the date field with the "Available From" hint, while index 2
                    // gives 3 with the readiness hint.
                    availability = finalI1+1; // 1 for ready , 2 for available from date , 3 for Cunstruction
                    if(availability == 2){
                        til_from_date.setVisibility(View.VISIBLE);
                        til_from_date.setHint("Available From");
                        et_from_date.setHint("Select from Date");
                    }
                    else if (availability == 3){
                        til_from_date.setVisibility(View.VISIBLE);
                        til_from_date.setHint("Expected Readiness Date");
                        et_from_date.setHint("Select readiness date");
                    }
                    else{
                        et_from_date.setText("");
                        // Hiding the field for "ready" also switches off the required-date check
                        // in Next.
                        til_from_date.setVisibility(View.GONE);
                    }
                }
            });
        }
        for (int i=0; i < cv_storage_type.length; i++){
            int finalI1 = i;
            cv_storage_type[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j=0; j< cv_storage_type.length; j++){
                        cv_storage_type[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark2)));
                        iv_storage_type[j].setImageDrawable(getResources().getDrawable(R.drawable.svg_unchecked2));
                        iv_storage_type[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
                    }
                    cv_storage_type[finalI1].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                    iv_storage_type[finalI1].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                    iv_storage_type[finalI1].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                    // Dry -> 3, Cold -> 2, Bonded -> 5
                    if(finalI1 == 0){
                        storage_type = 3;
                    }
                    if(finalI1 == 1){
                        storage_type = 2;
                    }
                    if(finalI1 == 2){
                        storage_type = 5;
                    }
                }
            });
        }
        for (int i=0; i < cv_construction_type.length; i++){
            int finalI1 = i;
            cv_construction_type[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j=0; j< cv_construction_type.length; j++){
                        cv_construction_type[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark2)));
                        iv_construction_type[j].setImageDrawable(getResources().getDrawable(R.drawable.svg_unchecked2));
                        iv_construction_type[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
                    }
                    cv_construction_type[finalI1].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                    iv_construction_type[finalI1].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                    iv_construction_type[finalI1].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                    // Construction codes run in reverse of the card order: index 0 stores 2 and
                    // index 1 stores 1.
                    if (finalI1 == 0){
                        construction_type = 2;  // "RCC Concrete/Godown"
                    }
                    else if (finalI1 == 1){
                        construction_type = 1;  // "PEB Shed / Shader"
                    }
                }
            });
        }
        // getStringExtra returns null when an extra is absent, so a field stays null if the
        // previous screen did not send it.
        name = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");
        pincode = getIntent().getStringExtra("pincode");
        city = getIntent().getStringExtra("city");
        state = getIntent().getStringExtra("state");
        description = getIntent().getStringExtra("description");
        plot_no = getIntent().getStringExtra("plot_no");
        // The same C.isEmployee condition guards forwarding in the Next handler. Both places must
        // stay in step, or values read here are never sent on, or unread nulls are sent on.
        if (C.isEmployee(this)) {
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
            // Job ids are read only when job_id is present. Both default to -1, and Next forwards
            // them only when job_id is above 0, so a job_id of 0 or -1 is treated as no job.
            if(getIntent().hasExtra("job_id")){
                job_id = getIntent().getIntExtra("job_id", -1);
                job_location_id = getIntent().getIntExtra("job_location_id", -1);
            }
        }
        if (C.isAdmin(this)) {
            // user_id keeps -1 when the extra is missing and is forwarded as -1 under the same
            // C.isAdmin check.
            user_id = getIntent().getIntExtra("user_id", -1);
        }
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // err collects one newline-prefixed message per failed check for a single toast.
                // isAllOk tracks only the missing-date case, which is shown inline on the date
                // field instead.
                String err = "";
                boolean isAllOk = true;
                if(availability == -1)
                    err = err + "\nSelect warehouse availability type";
                if(storage_type == -1)
                    err = err + "\nSelect warehouse storage type";
                if(construction_type == -1)
                    err = err + "\nSelect warehouse construction type";
                if (!Utility.isNetworkAvailable(AddShortWh2Activity.this))
                    err = err + "\n" + getResources().getString(R.string.internet_warning);
                // A date is required only while the field is visible, which means availability is
                // 2 or 3.
                if(til_from_date.getVisibility() == View.VISIBLE && TextUtils.isEmpty(et_from_date.getText().toString())){
                    til_from_date.setError("Date required");
                    til_from_date.setErrorEnabled(true);
                    isAllOk = false;
                }
                // Both checks must pass before moving on. If only the date is missing, err stays
                // empty, no toast appears and the user sees just the inline "Date required" error.
                if(err.equalsIgnoreCase("") && isAllOk){
                    Intent i = new Intent(AddShortWh2Activity.this, AddShortWh3Activity.class);
                    if (C.isEmployee(AddShortWh2Activity.this)) {
                        i.putExtra("three_pl_person_name", three_pl_person_name);
                        i.putExtra("three_pl_person_mobile_no", three_pl_person_mobile_no);
                        i.putExtra("three_pl_person_email", three_pl_person_email);
                        i.putExtra("three_pl_person_company_name", three_pl_person_company_name);
                        i.putExtra("broker_name", broker_name);
                        i.putExtra("broker_mobile_no", broker_mobile_no);
                        i.putExtra("broker_email", broker_email);
                        i.putExtra("owner_name", owner_name);
                        i.putExtra("owner_mobile_no", owner_mobile_no);
                        i.putExtra("owner_email", owner_email);
                        i.putExtra("other_person_name", other_person_name);
                        i.putExtra("other_person_mobile_no", other_person_mobile_no);
                        i.putExtra("other_person_email", other_person_email);
                        // A job_id of 0 or below means no job, so neither job extra is added and
                        // the next screen sees them as absent.
                        if(job_id >0){
                            i.putExtra("job_id", job_id);
                            i.putExtra("job_location_id", job_location_id);
                        }
                    }
                    if (C.isAdmin(AddShortWh2Activity.this))
                        i.putExtra("user_id", user_id);
                    i.putExtra("name", name);
                    i.putExtra("address", address);
                    i.putExtra("pincode", pincode);
                    i.putExtra("city", city);
                    i.putExtra("state", state);
                    i.putExtra("description", description);
                    i.putExtra("plot_no", plot_no);
                    i.putExtra("storage_type", storage_type);
                    i.putExtra("availability", availability);
                    i.putExtra("construction_type", construction_type);
                    // The date text is read as dd-MM-yyyy and sent as yyyy-MM-dd, with day, month
                    // and year reordered so the year comes first. Availability 2 and 3 send the
                    // same extra. Otherwise an empty string is sent, so available_from is always
                    // present.
                    if(availability == 2 && !TextUtils.isEmpty(et_from_date.getText().toString()))
                        i.putExtra("available_from", Utility.convertDate(et_from_date.getText().toString(), "dd-MM-yyyy","yyyy-MM-dd"));
                    else if(availability == 3 && !TextUtils.isEmpty(et_from_date.getText().toString()))
                        i.putExtra("available_from", Utility.convertDate(et_from_date.getText().toString(), "dd-MM-yyyy","yyyy-MM-dd"));
                    else
                        i.putExtra("available_from", "");
                    startActivity(i);

                }
                else if(!TextUtils.isEmpty(err)){
                    Utility.showToast(err, true);
                }
            }
        });
        // Attaches the watcher that clears the "Date required" error once the date field gets
        // text.
        setTextListener(et_from_date, til_from_date);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The watcher clears the layout's error as soon as the field has any text. It shows the end
     * icon only when the text is at least 2 characters long; the error is not set again when the
     * field is emptied.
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
                // For example, a length of 1 hides the end icon and a length of 2 or more shows
                // it.
                til.setEndIconVisible (et.getText().length() <2 ? false : true) ;
            }
        });
    }

}
