/*
 * Fills a vendor form, empty for a new vendor or taken from a Vendor extra, and checks it when
 * Next is pressed. Fields are checked in order, and the first one that fails shows its error and
 * stops the save. When all pass, saveData posts the form as JSON to save_vendor behind a progress
 * dialog. The activity finishes with RESULT_OK on a true status and otherwise stays open with the
 * server's message. Text watchers turn an error off again once its field has text.
 */
package com.brivafen.ownerji.Expenses;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Vendor;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a vendor, or edits the Vendor passed as the "data" extra, and finishes with RESULT_OK after
 * a successful save_vendor.
 */
public class AddVendorActivity extends BaseActivity {
    static final String TAG = "AddVendor";
    TextView tv_title;
    Button btn_next;
    EditText et_name, et_mobile, et_email, et_address;
    TextInputLayout til_name, til_mobile, til_email, til_address;
    /**
     * Non-null only in edit mode, where saveData sends its id as vendor_id.
     */
    Vendor vendor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vendor);

        tv_title = findViewById(R.id.tv_title);
        btn_next = findViewById(R.id.btn_next);
        et_name = findViewById(R.id.et_name);
        et_mobile = findViewById(R.id.et_mobile);
        et_email = findViewById(R.id.et_email);
        et_address = findViewById(R.id.et_address);
        til_name = findViewById(R.id.til_name);
        til_mobile = findViewById(R.id.til_mobile);
        til_email = findViewById(R.id.til_email);
        til_address = findViewById(R.id.til_address);

        // If the extra is not a Vendor, the cast throws before vendor is set, so the screen opens
        // as an empty add form.
        try {
            if (getIntent() != null && getIntent().hasExtra("data")) {
                vendor = (Vendor) getIntent().getSerializableExtra("data");
                // Values equal to the text "null" are left out of the form, as in the other editors.
                if (!TextUtils.isEmpty(vendor.name) && !vendor.name.equalsIgnoreCase("null"))
                    et_name.setText(vendor.name);
                if (!TextUtils.isEmpty(vendor.mobile) && !vendor.mobile.equalsIgnoreCase("null"))
                    et_mobile.setText(vendor.mobile);
                if (!TextUtils.isEmpty(vendor.email) && !vendor.email.equalsIgnoreCase("null"))
                    et_email.setText(vendor.email);
                if (!TextUtils.isEmpty(vendor.address) && !vendor.address.equalsIgnoreCase("null"))
                    et_address.setText(vendor.address);
                // The title changes only in edit mode; the add title comes from the layout.
                tv_title.setText("Update Vendor");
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

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required. Mobile and e-mail are optional but must be valid
                // when given.
                if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
                    til_name.setError("Vendor name required");
                    til_name.setErrorEnabled(true);
                } else if (!TextUtils.isEmpty(et_mobile.getText().toString()) && et_mobile.getText().toString().length() != 10) {
                    til_mobile.setError("Enter 10 digit mobile number");
                    til_mobile.setErrorEnabled(true);
                } else if (!TextUtils.isEmpty(et_email.getText().toString()) && !Utility.isValidEmail(et_email.getText().toString())) {
                    til_email.setError("Enter a valid email");
                    til_email.setErrorEnabled(true);
                } else {
                    saveData();
                }
            }
        });

        // Address gets no watcher because it never shows an error.
        setTextListener(et_name, til_name);
        setTextListener(et_mobile, til_mobile);
        setTextListener(et_email, til_email);
    }

    /**
     * Back also returns RESULT_OK; VendorListActivity reloads on any return.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Posts the form to save_vendor; vendor_id is sent only when editing.
     */
    public void saveData() {
        // A failing put is only logged, and the request still goes out with the keys put before
        // it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));
            if (vendor != null)
                jsonObject.put("vendor_id", vendor.id);
            jsonObject.put("name", et_name.getText().toString().trim());
            jsonObject.put("mobile", et_mobile.getText().toString().trim());
            jsonObject.put("email", et_email.getText().toString().trim());
            jsonObject.put("address", et_address.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Process process = new Process(this);
        process.show();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("save_vendor", body);
        // The call runs in the background, and RetrofitClient's executor delivers the callbacks on
        // the main thread, so they may touch views and finish.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The dialog is hidden before parsing, so it closes even when parsing throws.
                    process.hide();
                    // Retrofit gives a null body for a non-2xx reply, so this throws and the catch
                    // shows the exception as a toast.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    // A missing status throws JSONException, which is handled by the same catch.
                    if (jsonObject.getBoolean("status")) {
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
     * Clears a field's error once it has text.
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
                // Deleting all the text does not bring an error back; only the next Next press
                // does.
                if (et.getText().length() > 0) {
                    til.setErrorEnabled(false);
                }
            }
        });
    }
}
