/*
 * Collects a customer contact's name, email, mobile, designation and department, with an optional
 * picker that fills name and mobile from the device contacts. When the launching intent carries
 * "customer_id", pressing the button posts the fields to the "save_customer_contact" endpoint
 * through saveCustomerContact and finishes with RESULT_OK only if the reply's "status" is true.
 * Without that extra, the typed values are handed back to the caller as result extras instead. A
 * "contact_data" extra pre-fills the form and supplies the contact id sent with the save. Any
 * "activity" extra switches the screen to its save layout, and setNext animates the step indicator
 * every time the screen is created.
 */
package com.brivafen.ownerji.customer;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.CustomerContact;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerContactActivity extends BaseActivity {

    Button btn_next;
    View v_skip;
    TextView tv_title;
    View fl1;
    EditText et_contact_name,et_contact_email,et_contact_mobile,et_designation,et_department;
    TextInputLayout til_contact_name, til_contact_email, til_contact_mobile,til_designation,til_department;
    /**
     * Stays null unless a "contact_data" extra was read in onCreate; its id decides whether a
     * contact_id goes into the save request.
     */
    CustomerContact contactData=null;
    /**
     * Both arrays are replaced in onCreate with seven lines and six icons; setNext only touches
     * the first five of each.
     */
    View progress_lines[] = new View[7];
    ImageView iv_progresses[] = new ImageView[6];
    /**
     * Registered in onCreate because an activity-result launcher has to be registered before the
     * activity reaches the started state.
     */
    ActivityResultLauncher<Intent> contactResultLauncher;

    static final String TAG = "CustomerContact";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_contact);

        btn_next = (Button) findViewById(R.id.btn_next);
        v_skip = (View) findViewById(R.id.v_skip);
        tv_title = findViewById(R.id.tv_title);
        fl1 =  findViewById(R.id.fl1);

        et_contact_name = (EditText) findViewById(R.id.et_contact_name);
        et_contact_email = (EditText) findViewById(R.id.et_contact_email);
        et_contact_mobile = (EditText) findViewById(R.id.et_contact_mobile);
        et_designation = (EditText) findViewById(R.id.et_designation);
        et_department = (EditText) findViewById(R.id.et_department);
        til_contact_name = (TextInputLayout) findViewById(R.id.til_contact_name);
        til_contact_email = (TextInputLayout) findViewById(R.id.til_contact_email);
        til_contact_mobile = (TextInputLayout) findViewById(R.id.til_contact_mobile);
        til_designation = (TextInputLayout) findViewById(R.id.til_designation);
        til_department = (TextInputLayout) findViewById(R.id.til_department);

        progress_lines = new View[]
                {
                        (View) findViewById(R.id.progress1),
                        (View) findViewById(R.id.progress2),
                        (View) findViewById(R.id.progress3),
                        (View) findViewById(R.id.progress4),
                        (View) findViewById(R.id.progress5),
                        (View) findViewById(R.id.progress6),
                        (View) findViewById(R.id.progress7),
                };

        iv_progresses = new ImageView[]
                {
                        (ImageView) findViewById(R.id.iv_progress1),
                        (ImageView) findViewById(R.id.iv_progress2),
                        (ImageView) findViewById(R.id.iv_progress3),
                        (ImageView) findViewById(R.id.iv_progress4),
                        (ImageView) findViewById(R.id.iv_progress5),
                        (ImageView) findViewById(R.id.iv_progress6),
                };

        // The title and button text change only when the value is exactly "edit"; the later block
        // that hides skip and fl1 reacts to any "activity" value.
        if(getIntent() != null && getIntent().hasExtra("activity") && getIntent().getStringExtra("activity").equals("edit")){
            btn_next.setText("Save");
            tv_title.setText("Update customer's contact");
        }

        try {
            // The try also catches a ClassCastException if the extra is not a CustomerContact,
            // leaving the form blank.
            if(getIntent() != null && getIntent().hasExtra("contact_data")){
                contactData= (CustomerContact)getIntent().getSerializableExtra("contact_data");
                // A field is filled only when its stored value is non-empty and is not the text
                // "null", so a value serialized as "null" leaves that field blank. If the
                // extra holds null, the NullPointerException is caught below and the whole form
                // stays empty.
                if (!TextUtils.isEmpty(contactData.name) && !contactData.name.equalsIgnoreCase("null")) {
                    et_contact_name.setText(contactData.name);
                }
                if (!TextUtils.isEmpty(contactData.email) && !contactData.email.equalsIgnoreCase("null")) {
                    et_contact_email.setText(contactData.email);
                }
                if (!TextUtils.isEmpty(contactData.mobile) && !contactData.mobile.equalsIgnoreCase("null")) {
                    et_contact_mobile.setText(contactData.mobile);
                }
                if (!TextUtils.isEmpty(contactData.designation) && !contactData.designation.equalsIgnoreCase("null")) {
                    et_designation.setText(contactData.designation);
                }
                if (!TextUtils.isEmpty(contactData.department) && !contactData.department.equalsIgnoreCase("null")) {
                    et_department.setText(contactData.department);
                }

            }
        } catch (Exception e){
            e.printStackTrace();
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The presence of "customer_id" picks between saving on the server here and
                // returning the values to the caller.
                if (getIntent() != null && getIntent().hasExtra("customer_id")) {

                    // Name is checked before mobile, so one press flags at most one field; email,
                    // designation and department may stay empty.
                    if (TextUtils.isEmpty(et_contact_name.getText().toString())) {
                        til_contact_name.setError("Contact Name required");
                        til_contact_name.setErrorEnabled(true);
                    } else if (TextUtils.isEmpty(et_contact_mobile.getText().toString())) {
                        til_contact_mobile.setError("Mobile Number required");
                        til_contact_mobile.setErrorEnabled(true);
                    }else{
                        // A positive id is passed as text, for example 42 becomes "42"; otherwise
                        // an empty string is passed, which saveCustomerContact leaves out of the
                        // request.
                        if(contactData!=null && contactData.id>0) {
                            saveCustomerContact("" + contactData.id, getIntent().getStringExtra("customer_id"));
                        }else{
                            saveCustomerContact("", getIntent().getStringExtra("customer_id"));
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(et_contact_name.getText().toString())) {
                        til_contact_name.setError("Contact Name required");
                        til_contact_name.setErrorEnabled(true);
                    } else if (TextUtils.isEmpty(et_contact_mobile.getText().toString())) {
                        til_contact_mobile.setError("Mobile Number required");
                        til_contact_mobile.setErrorEnabled(true);
                    } else {
                        // The caller reads these five keys; empty fields come back as empty
                        // strings, not missing keys.
                        Intent mIntent = new Intent();
                        mIntent.putExtra("contact_name", et_contact_name.getText().toString());
                        mIntent.putExtra("contact_email", et_contact_email.getText().toString());
                        mIntent.putExtra("contact_mobile", et_contact_mobile.getText().toString());
                        mIntent.putExtra("designation", et_designation.getText().toString());
                        mIntent.putExtra("department", et_department.getText().toString());
                        setResult(RESULT_OK, mIntent);
                        finish();
                    }
                }
            }
        });

        v_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip also reports RESULT_OK, so the caller can only tell it apart by the
                // presence of the "skip" key.
                Intent intent = new Intent();
                intent.putExtra("skip", "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        contactResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Any failure here is caught and leaves both fields unchanged, for example
                        // a result with no data, an empty cursor or a missing column.
                        try {
                            if (result.getResultCode() == RESULT_OK) {
                                Uri contactUri = result.getData().getData();
                                String[] projection = {Phone.NUMBER, Phone.DISPLAY_NAME};

                                // The query reads only the number and display name of the single
                                // picked phone row.
                                Cursor cursor = getContentResolver()
                                        .query(contactUri, projection, null, null, null);
                                String num;
                                String name;
                                try {
                                    // The return value of moveToFirst is not checked; on an empty
                                    // cursor the following getString throws and lands in the outer
                                    // catch.
                                    cursor.moveToFirst();

                                    int column = cursor.getColumnIndex(Phone.NUMBER);
                                    num = cursor.getString(column);

                                    column = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                                    name = cursor.getString(column);
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }

                                Log.d(TAG, "ZZZ number : " + num + " , name : " + name);

                                // All non-digit characters are removed, including spaces, dashes,
                                // brackets and a leading plus. For example, "+1 555 010 1234"
                                // becomes "15550101234" (11 characters) and then "5550101234".
                                num = num.replaceAll("[^0-9]", "");

                                // keep only the last 10 digits of the number
                                if (num.length() > 10) {
                                    num = num.substring(num.length() - 10);
                                }

                                // Both fields are overwritten with the picked values, replacing
                                // anything already typed.
                                et_contact_name.setText(name);
                                et_contact_mobile.setText(num);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        findViewById(R.id.cv_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without READ_CONTACTS this tap only asks for it with request code 100; the
                // picker opens on a tap made once the permission is held.
                if (ActivityCompat.checkSelfPermission(CustomerContactActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                    contactResultLauncher.launch(pickContactIntent);
                } else {
                    ActivityCompat.requestPermissions(CustomerContactActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
                }
            }
        });

        // Hides the skip control and fl1 and shows the save wording for every "activity" value,
        // including ones other than "edit".
        if(getIntent() != null && getIntent().hasExtra("activity")){
            v_skip.setVisibility(View.INVISIBLE);
            btn_next.setText("Save");
            tv_title.setText("Update customer's contact");
            fl1.setVisibility(View.GONE);
        }

        // Each field's error is cleared once the user types into it.
        setTextListener(et_contact_name,til_contact_name);
        setTextListener(et_contact_email,til_contact_email);
        setTextListener(et_contact_mobile,til_contact_mobile);
        setTextListener(et_designation,til_designation);
        setTextListener(et_department,til_department);

        setNext();
    }

    /**
     * Runs a one-second animator from 0 to 1 that scales the first five progress lines
     * horizontally, so they grow from nothing to full width. When it ends, the first five step
     * icons are switched to the checked drawable. The sixth and seventh lines and the sixth icon
     * are never changed here.
     */
    public void setNext() {

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float animProgress = (Float) animation.getAnimatedValue();
                progress_lines[0].setScaleX(animProgress);
                progress_lines[1].setScaleX(animProgress);
                progress_lines[2].setScaleX(animProgress);
                progress_lines[3].setScaleX(animProgress);
                progress_lines[4].setScaleX(animProgress);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                iv_progresses[0].setImageResource(R.drawable.svg_checked);
                iv_progresses[1].setImageResource(R.drawable.svg_checked);
                iv_progresses[2].setImageResource(R.drawable.svg_checked);
                iv_progresses[3].setImageResource(R.drawable.svg_checked);
                iv_progresses[4].setImageResource(R.drawable.svg_checked);

            }
        });

        anim.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a JSON body with the stored token, customer_id and the five field texts, plus
     * contact_id when one is given. It posts the body asynchronously and shows a Process dialog
     * until the reply or failure arrives. On a true "status" the activity finishes with RESULT_OK;
     * otherwise the server's "message" is shown as a toast.
     */
    public void saveCustomerContact(String  contact_id, String customer_id){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));

            // An empty contact_id is left out of the body entirely rather than sent as an empty
            // value.
            if(!TextUtils.isEmpty(contact_id)) {
                jsonObject.put("contact_id", contact_id);
            }
            jsonObject.put("customer_id", customer_id);
            jsonObject.put("name", et_contact_name.getText().toString());
            jsonObject.put("mobile", et_contact_mobile.getText().toString());
            jsonObject.put("email", et_contact_email.getText().toString());
            jsonObject.put("designation", et_designation.getText().toString());
            jsonObject.put("department", et_department.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "request for customer_id: " + customer_id);

        Process process= new Process(CustomerContactActivity.this);
        process.show();
        // The body is sent as UTF-8 JSON text.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(CustomerContactActivity.this)
                .create(GetRetrofitData.class).getPostBody("save_customer_contact" ,requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    // For a non-successful HTTP status body() is null, so the NullPointerException
                    // is caught below and its text is shown as the toast.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    // A reply without a boolean "status" throws and is reported through the same
                    // catch.
                    boolean status = jsonObject.getBoolean("status");

                    if(status){
                        Intent mIntent = new Intent();
                        setResult(RESULT_OK,mIntent);
                        finish();
                    }else {
                        Utility.showToast(jsonObject.getString("message"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast(e.toString(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures or unparseable calls close the dialog and keep the activity
                // open so the user can try again.
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Only afterTextChanged acts: once the field holds at least one character, the layout's error
     * is disabled. Clearing the field again does not bring the error back; it returns only when
     * the button's validation runs.
     */
    public void setTextListener(EditText et,TextInputLayout til){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(et.getText().length()>0) {
                    til.setErrorEnabled(false);
                }
            }
        });
    }
}
