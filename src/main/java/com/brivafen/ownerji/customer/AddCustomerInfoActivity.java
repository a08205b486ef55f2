/*
 * Collects a customer's type (business or individual), name, company, email, mobile, PAN and GST
 * in a form prefilled from the launching intent's extras. The next button validates the required
 * fields and returns the values as result extras under the same keys with RESULT_OK, then
 * finishes. Text watchers clear a field's error once it holds text, and they toggle its end icon
 * using a rule chosen per field. A radio selection raises the checked button's elevation. On
 * creation, a one-second animation stretches the first two progress lines and then marks the first
 * two progress icons checked.
 */
package com.brivafen.ownerji.customer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

public class AddCustomerInfoActivity extends BaseActivity {

    Process process;
    RadioGroup rg_customer_type;
    RadioButton rb_business, rb_individul;
    TextInputLayout til_full_name, til_email, til_company_name, til_mobile, til_pan_no, til_gst_no;
    TextInputEditText et_full_name, et_email, et_company_name, et_mobile, et_pan_no, et_gst_no;
    Button bt_next;
    String customer_id = "";

    View[] progress_lines = new View[7];
    ImageView[] iv_progresses = new ImageView[6];
    static final String TAG = "CustomerData";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer_info);

        process = new Process(this);
        rg_customer_type = findViewById(R.id.rg_customer_type);

        til_full_name = findViewById(R.id.til_full_name);
        til_email = findViewById(R.id.til_email);
        til_company_name = findViewById(R.id.til_company_name);
        til_mobile = findViewById(R.id.til_mobile);
        til_pan_no = findViewById(R.id.til_pan_no);
        til_gst_no = findViewById(R.id.til_gst_no);

        et_full_name = findViewById(R.id.et_full_name);
        et_email = findViewById(R.id.et_email);
        et_company_name = findViewById(R.id.et_company_name);
        et_mobile = findViewById(R.id.et_mobile);
        et_pan_no = findViewById(R.id.et_pan_no);
        et_gst_no = findViewById(R.id.et_gst_no);
        bt_next = findViewById(R.id.btn_next);

        rb_business = findViewById(R.id.rb_business);
        rb_individul = findViewById(R.id.rb_individul);

        // These found views replace the placeholder arrays from the field declarations. setNext
        // reads indexes 0 and 1 of both arrays, so it has to run after these assignments.
        progress_lines = new View[]{
                findViewById(R.id.progress1), findViewById(R.id.progress2), findViewById(R.id.progress3),
                findViewById(R.id.progress4), findViewById(R.id.progress5), findViewById(R.id.progress6), findViewById(R.id.progress7)};

        iv_progresses = new ImageView[]{
                findViewById(R.id.iv_progress1), findViewById(R.id.iv_progress2), findViewById(R.id.iv_progress3),
                findViewById(R.id.iv_progress4), findViewById(R.id.iv_progress5), findViewById(R.id.iv_progress6)};

        // A missing type extra defaults to -1. Only 1 (business) and 2 (individual) check a radio
        // button; any other value leaves the group unchecked, and the next button then asks the
        // user to select a type.
        int type = getIntent().getIntExtra("type", -1);
        String name = getIntent().getStringExtra("name");
        String company_name = getIntent().getStringExtra("company_name");
        String email = getIntent().getStringExtra("email");
        String mobile = getIntent().getStringExtra("mobile");
        String pan_no = getIntent().getStringExtra("pan_no");
        String gst_no = getIntent().getStringExtra("gst_no");

        if (type == 1) {
            rb_business.setChecked(true);
        } else if (type == 2) {
            rb_individul.setChecked(true);
        }

        // getStringExtra returns null for a key the launcher did not send, so a fresh form and a
        // prefilled one go through the same calls.
        et_full_name.setText(name);
        et_company_name.setText(company_name);
        et_email.setText(email);
        et_mobile.setText(mobile);
        et_pan_no.setText(pan_no);
        et_gst_no.setText(gst_no);

        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first failing check in this chain is reported, so the user sees one
                // error per press. The checks test only for empty text, so a field holding spaces
                // passes. PAN and GST are never required, and company name is required only when
                // the business type is checked.
                if (rg_customer_type.getCheckedRadioButtonId() == -1) {
                    Utility.showToast("Select Customer Type", false);
                } else if (TextUtils.isEmpty(et_full_name.getText().toString())) {
                    til_full_name.setError("Name required");
                    til_full_name.setErrorEnabled(true);
                } else if (rg_customer_type.getCheckedRadioButtonId() == R.id.rb_business && TextUtils.isEmpty(et_company_name.getText().toString())) {
                    til_company_name.setError("Company Name required");
                    til_company_name.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_email.getText().toString())) {
                    til_email.setError("Email required");
                    til_email.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                    til_mobile.setError("Mobile number required");
                    til_mobile.setErrorEnabled(true);
                } else {

                    // The type codes here match the ones read in onCreate. Business becomes 1, and
                    // any other checked button becomes 2; an unchecked group cannot reach this
                    // branch.
                    Intent intent = new Intent();
                    if (rg_customer_type.getCheckedRadioButtonId() == R.id.rb_business) {
                        intent.putExtra("type", 1);
                    } else {
                        intent.putExtra("type", 2);
                    }
                    intent.putExtra("name", et_full_name.getText().toString());
                    intent.putExtra("company_name", et_company_name.getText().toString());
                    intent.putExtra("email", et_email.getText().toString());
                    intent.putExtra("mobile", et_mobile.getText().toString());
                    intent.putExtra("pan_no", et_pan_no.getText().toString());
                    intent.putExtra("gst_no", et_gst_no.getText().toString());
                    // The result must be set before finish so that it is delivered to the
                    // launching activity.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Leaving through the back icon finishes without setting a result, so the caller receives
        // the default canceled result and no data.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each field gets its own watcher. The watcher compares view ids to pick the end-icon
        // rule, so the et_ fields must already be bound by the findViewById calls above.
        setTextListener(et_full_name, til_full_name);
        setTextListener(et_email, til_email);
        setTextListener(et_company_name, til_company_name);
        setTextListener(et_mobile, til_mobile);
        setTextListener(et_pan_no, til_pan_no);
        setTextListener(et_gst_no, til_gst_no);


        // This listener is attached after the prefill above, so a button checked from the intent
        // keeps its layout elevation until the user changes the selection. After that, the checked
        // button sits at 10 and the other at 0.
        rg_customer_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_business) {
                    rb_business.setElevation(10f);
                    rb_individul.setElevation(0f);
                } else if (checkedId == R.id.rb_individul) {
                    rb_individul.setElevation(10f);
                    rb_business.setElevation(0f);
                }
            }
        });

        // Runs once per creation. A recreated activity replays the progress animation from zero.
        setNext();
    }

    public void setNext() {
        // The animated value runs from 0 to 1 over 1000 ms and is applied directly as scaleX. Each
        // line therefore grows from nothing to its laid-out width, following the animator's
        // default easing rather than a linear ramp.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float animProgress = (float) animation.getAnimatedValue();
                progress_lines[0].setScaleX(animProgress);
                progress_lines[1].setScaleX(animProgress);
            }
        });
        // The icons switch to the checked drawable only when the animation ends, so during the
        // first second they show whatever drawable the layout gives them.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv_progresses[0].setImageResource(R.drawable.svg_checked);
                iv_progresses[1].setImageResource(R.drawable.svg_checked);
            }
        });
        anim.start();
    }

    /**
     * Defers to the default behaviour, which finishes the activity without a result, the same as
     * the back icon.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    public void setTextListener(EditText editText, final TextInputLayout inputLayout) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error is hidden only when text is present. Deleting the text again does not
                // bring the error back until the next button is pressed.
                if (editText.getText().length() > 0) {
                    inputLayout.setErrorEnabled(false);
                }
                // One watcher type serves every field, so the view id picks the rule for the end
                // icon. Mobile needs at least 10 characters, PAN 10 and GST 15 after trimming,
                // email must pass Utility.isValidEmail, and the other fields need 2. For example,
                // a 14-character GST hides the icon and the 15th shows it.
                if (editText.getId() == et_mobile.getId()) {
                    // Mobile counts raw length, spaces included, while PAN and GST are trimmed
                    // first. So "12345 6789" reaches 10 characters and shows the mobile icon.
                    inputLayout.setEndIconVisible(editText.getText().length() >= 10);
                } else if (editText.getId() == et_pan_no.getId()) {
                    inputLayout.setEndIconVisible(editText.getText().toString().trim().length() >= 10);
                } else if (editText.getId() == et_gst_no.getId()) {
                    inputLayout.setEndIconVisible(editText.getText().toString().trim().length() >= 15);
                } else if (editText.getId() == et_email.getId()) {
                    inputLayout.setEndIconVisible(Utility.isValidEmail(editText.getText().toString()));
                } else {
                    // This branch covers name and company name. One character keeps the icon
                    // hidden, and two show it.
                    inputLayout.setEndIconVisible(editText.getText().length() >= 2);
                }
            }
        });
    }
}
