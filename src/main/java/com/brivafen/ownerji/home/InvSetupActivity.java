/*
 * Lets the user set the invoice number prefix and starting number, with a live preview of the
 * resulting invoice number. Both fields are filled from stored preferences, and a shared text
 * watcher rebuilds the preview whenever either changes. Next sends the values to save_user_detail.
 * Only a successful save leads to getDetails, which reloads the profile from get_user_details,
 * writes it back into preferences and closes the screen.
 */
package com.brivafen.ownerji.home;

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

import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.UserDetail;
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

public class InvSetupActivity extends BaseActivity {

    static final String TAG = "CustomerContact";
    Button btn_next;
    TextView tv_title, tv_prefix_hint;
    EditText et_inv_prefix, et_inv_from;
    TextInputLayout til_inv_prefix, til_inv_from;
    Vendor vendor = null;
    ActivityResultLauncher<Intent> contactResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inv_num_setup);

        btn_next = findViewById(R.id.btn_next);
        tv_title = findViewById(R.id.tv_title);
        tv_prefix_hint = findViewById(R.id.tv_prefix_hint);

        et_inv_prefix = findViewById(R.id.et_inv_prefix);
        et_inv_from = findViewById(R.id.et_inv_from);
        til_inv_prefix = findViewById(R.id.til_inv_prefix);
        til_inv_from = findViewById(R.id.til_inv_from);

        // Fills both fields from preferences and shows the preview. If the stored starting number
        // does not parse as an int, the catch leaves the preview unset.
        try {
            et_inv_prefix.setText(AppPreference.getInvPrefix(this));
            et_inv_from.setText(AppPreference.getInvFrom(this) + "");

            if (TextUtils.isEmpty(et_inv_prefix.getText()) || TextUtils.isEmpty(et_inv_from.getText())) {
                tv_prefix_hint.setText("");
            } else {
                // For example prefix ABC and 7 give ABC-007; %03d pads to at least three digits,
                // so 1234 stays 1234.
                int inv_from = Integer.parseInt(et_inv_from.getText().toString());
                tv_prefix_hint.setText("Invoice number will be like:\n" + et_inv_prefix.getText()
                        + "-" + String.format("%03d", inv_from));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the starting number is required; an empty prefix is sent as an empty
                // string.
                if (TextUtils.isEmpty(et_inv_from.getText().toString())) {
                    til_inv_from.setError("Invoice number from required");
                    til_inv_from.setErrorEnabled(true);
                } else {
                    saveData();
                }
            }
        });

        // Both fields get the same watcher logic, so editing either one refreshes the preview
        // built from both.
        setTextListener(et_inv_from, til_inv_from);
        setTextListener(et_inv_prefix, til_inv_prefix);

        // The hint shows whenever the preview text is empty, which happens when either field is
        // blank. Its middle part is the current month and two-digit year in upper case.
        tv_prefix_hint.setHint("Prefix not set yet" +
                "\nDefault Invoice Number will be like" +
                "\nINV-" + Utility.getDate("MMMyy").toUpperCase() + "-001");
    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        // RESULT_OK is returned on every back press whether or not anything was saved.
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Sends the token, prefix and starting number, the number as the typed string, to
     * save_user_detail. Only a true status goes on to getDetails; a false status or an error just
     * closes the progress dialog and leaves the screen open.
     */
    private void saveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("inv_prefix", et_inv_prefix.getText().toString());
            jsonObject.put("inv_from", et_inv_from.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shown here and hidden in both callbacks, so it closes after a server reply and after a
        // network failure alike.
        final Process process = new Process(this);
        process.show();

        Log.e("CustomerContact", "request: save_user_detail");
        GetRetrofitData service = RetrofitClient.
                getInstance(this).create(GetRetrofitData.class);
        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = service.getPostBody("save_user_detail", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    String res = response.body().string();
                    boolean status = new JSONObject(res).getBoolean("status");
                    if (status) {
                        getDetails();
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
     * Reloads the profile from get_user_details and copies it into preferences, including the
     * invoice prefix and starting number as the server now holds them, then closes the screen.
     */
    public void getDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: get_user_details");
        final Process process = new Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_user_details", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "user response received");
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        // Gson fills the common profile fields; the role and access levels are
                        // read straight from the same data object below.
                        UserDetail userDetail = new Gson().fromJson(jsonResponse.getJSONObject("data").toString(), UserDetail.class);
                        if (userDetail != null) {
                            AppPreference.setPhoneNumber(InvSetupActivity.this, userDetail.mobile);
                            AppPreference.setUserName(InvSetupActivity.this, userDetail.name);
                            AppPreference.setCompanyName(InvSetupActivity.this, userDetail.company_name);
                            AppPreference.setUserEmail(InvSetupActivity.this, userDetail.email);
                            AppPreference.setUserAddress(InvSetupActivity.this, userDetail.address);
                            AppPreference.setUserPinCode(InvSetupActivity.this, userDetail.pin_code);
                            AppPreference.setUserCity(InvSetupActivity.this, userDetail.city);
                            AppPreference.setUserState(InvSetupActivity.this, userDetail.state);
                            AppPreference.setUserAdhar(InvSetupActivity.this, userDetail.aadhar_no);
                            AppPreference.setUserPan(InvSetupActivity.this, userDetail.pan_no);
                            AppPreference.setInvPrefix(InvSetupActivity.this, userDetail.inv_prefix);
                            AppPreference.setInvFrom(InvSetupActivity.this, userDetail.inv_from);
                            AppPreference.setInvQtyPrintable(InvSetupActivity.this, userDetail.show_qty);
                            AppPreference.setInvRatePrintable(InvSetupActivity.this, userDetail.show_rate);

                            // getInt and getString throw when a key is missing. The catch then
                            // keeps the screen open, though the values already written above stay
                            // stored.
                            JSONObject jsonData = jsonResponse.getJSONObject("data");
                            AppPreference.setParentUserId(InvSetupActivity.this, jsonData.getInt("parent_user_id"));
                            AppPreference.setRoleName(InvSetupActivity.this, jsonData.getString("role_name"));
                            AppPreference.setWarehouseAccess(InvSetupActivity.this, jsonData.getInt("warehouse_access"));
                            AppPreference.setCustomerAccess(InvSetupActivity.this, jsonData.getInt("customer_access"));
                            AppPreference.setInvoiceAccess(InvSetupActivity.this, jsonData.getInt("invoice_access"));
                            AppPreference.setOrderAccess(InvSetupActivity.this, jsonData.getInt("order_access"));
                            AppPreference.setServiceMasterAccess(InvSetupActivity.this, jsonData.getInt("service_master_access"));
                            // The stored level is what the GST list screen checks before showing
                            // its add button and default switches.
                            AppPreference.setGstAccess(InvSetupActivity.this, jsonData.getInt("gst_access"));
                            AppPreference.setBankAccess(InvSetupActivity.this, jsonData.getInt("bank_account_access"));
                            AppPreference.setExpenseAccess(InvSetupActivity.this, jsonData.getInt("expense_access"));
                            AppPreference.setVendorAccess(InvSetupActivity.this, jsonData.getInt("vendor_access"));
                            AppPreference.setReminderAccess(InvSetupActivity.this, jsonData.getInt("reminder_access"));
                            AppPreference.setLogAccess(InvSetupActivity.this, jsonData.getInt("log_access"));
                            finish();
                        }
                    }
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
     * Attaches a watcher that clears the layout's error once its field has text and rebuilds the
     * preview from both fields after every change.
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
                // Emptying the field does not bring the error back; it returns only on the next
                // tap of Next.
                if (et.getText().length() > 0) {
                    til.setErrorEnabled(false);
                }
                if (TextUtils.isEmpty(et_inv_prefix.getText()) || TextUtils.isEmpty(et_inv_from.getText())) {
                    tv_prefix_hint.setText("");
                } else {
                    // Text such as a number beyond int range fails to parse, and the preview is
                    // then cleared instead of keeping an old value.
                    try {
                        int inv_from = Integer.parseInt(et_inv_from.getText().toString());
                        tv_prefix_hint.setText("Invoice number will be like:\n" + et_inv_prefix.getText()
                                + "-" + String.format("%03d", inv_from));
                    } catch (NumberFormatException e) {
                        tv_prefix_hint.setText("");
                    }
                }

            }
        });
    }
}
