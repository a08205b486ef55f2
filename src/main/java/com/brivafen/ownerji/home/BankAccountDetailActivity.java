/*
 * Shows one bank account that arrives as a serialized "data" extra, loads its bank logo from the
 * server, and lets a user with enough access edit it or make it the default account. onCreate
 * fills the views and wires the back arrow, the edit button and the default switch. The edit
 * screen is started through resultLauncher, whose callback calls getData; defaultBankStatus also
 * calls getData on success. getData closes this screen with RESULT_OK when the server confirms, so
 * the calling screen can reload. Every request is an asynchronous Retrofit POST through
 * getPostBody, with a JSON body that carries the stored token, and each reads the shared
 * bankAccount field set in onCreate.
 */
package com.brivafen.ownerji.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.BankAccount;
import com.brivafen.ownerji.utils.Utility;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankAccountDetailActivity extends BaseActivity {
    /**
     * Log tag used by getData for its request and response lines.
     */
    static final String TAG = "CustomerContact";
    TextView tv_title;
    ImageView iv_bank;
    View v_edit;
    ActivityResultLauncher<Intent> resultLauncher;

    private TextView tv_ifsc_code, tv_bank_name, tv_account_number, tv_holder_name, tv_branch_name, tv_beneficiary_name;
    SwitchCompat switch_default;

    /**
     * Stays null unless the "data" extra is present; the status check, getBankImage and every
     * request read it after the try block, so the screen expects that extra.
     */
    BankAccount bankAccount = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_detail);
        tv_title = findViewById(R.id.tv_title);
        tv_bank_name = findViewById(R.id.tv_bank_name);
        iv_bank = findViewById(R.id.iv_bank);
        v_edit = findViewById(R.id.v_edit);
        tv_ifsc_code = findViewById(R.id.tv_ifsc_code);
        tv_bank_name = findViewById(R.id.tv_bank_name);
        tv_account_number = findViewById(R.id.tv_account_number);
        tv_holder_name = findViewById(R.id.tv_holder_name);
        tv_branch_name = findViewById(R.id.tv_branch_name);
        tv_beneficiary_name = findViewById(R.id.tv_beneficiary_name);
        switch_default = findViewById(R.id.switch_default);

        try {
            // The catch also covers a failed cast of the extra, in which case every view keeps its
            // layout text.
            if (getIntent() != null && getIntent().hasExtra("data")) {
                bankAccount = (BankAccount) getIntent().getSerializableExtra("data");
                // Each field is filled only when it is non-empty and is not the text "null";
                // otherwise the layout's own text stays.
                if (!TextUtils.isEmpty(bankAccount.account_number) && !bankAccount.account_number.equalsIgnoreCase("null"))
                    tv_account_number.setText(bankAccount.account_number);
                if (!TextUtils.isEmpty(bankAccount.ifsc) && !bankAccount.ifsc.equalsIgnoreCase("null"))
                    tv_ifsc_code.setText(bankAccount.ifsc);
                if (!TextUtils.isEmpty(bankAccount.bank_name) && !bankAccount.bank_name.equalsIgnoreCase("null"))
                    tv_bank_name.setText(bankAccount.bank_name);
                if (!TextUtils.isEmpty(bankAccount.holder_name) && !bankAccount.holder_name.equalsIgnoreCase("null"))
                    tv_holder_name.setText(bankAccount.holder_name);
                if (!TextUtils.isEmpty(bankAccount.branch_name) && !bankAccount.branch_name.equalsIgnoreCase("null"))
                    tv_branch_name.setText(bankAccount.branch_name);
                if (!TextUtils.isEmpty(bankAccount.beneficiary_name) && !bankAccount.beneficiary_name.equalsIgnoreCase("null")) {
                    tv_beneficiary_name.setText(bankAccount.beneficiary_name);
                }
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
        // Registered in onCreate, before the activity starts, as the Activity Result API requires.
        // The callback ignores the result code, so any return from the edit screen triggers
        // getData.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                getData();
            }
        });
        v_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BankAccountDetailActivity.this, BankAccountActivity.class);
                // Hands over the same account so the edit screen can start from its current
                // values.
                intent.putExtra("data", bankAccount);
                resultLauncher.launch(intent);
            }
        });

        // status 2 marks the default account
        if (bankAccount.status == 2) {
            switch_default.setChecked(true);
            switch_default.setEnabled(false);
        } else {
            switch_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // For example, checking the switch on account id 7 posts token, bank_id 7
                        // and status 2.
                        defaultBankStatus(bankAccount.id);
                    }
                }
            });
        }

        // An access level below 2 makes the screen read-only. This runs after the listener is
        // attached, so it disables the switch in both branches above.
        if (AppPreference.getBankAccess(this) < 2) {
            v_edit.setVisibility(View.GONE);
            switch_default.setEnabled(false);
        }
        // Runs in parallel with the rest of the screen; the logo appears whenever the reply
        // arrives.
        getBankImage(bankAccount.bank_name);

    }

    /**
     * Both the back arrow and system back end here, always returning RESULT_OK with an empty
     * intent, so the caller cannot tell a plain exit from a change.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Reuses the save endpoint with only the id and status 2. If building the JSON fails, the
     * request still goes out with whatever keys were put.
     */
    public void defaultBankStatus(int id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("bank_id", id);
            jsonObject.put("status", 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("save_bank_detail", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // body() is null for non-2xx responses; the resulting exception is caught,
                    // the switch is turned back off and the error is shown.
                    String res = response.body().string();
                    Log.e("response gst list", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // On success getData refreshes and closes the screen. On a false status the
                    // switch is unchecked again; that change reaches the listener with isChecked
                    // false, so no second request is sent.
                    if (jsonResponse.getBoolean("status")) {
                        getData();
                    } else {
                        switch_default.setChecked(false);
                        Utility.showToast(jsonResponse.getString("message"), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    switch_default.setChecked(false);
                    Utility.showToast(e.toString(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                switch_default.setChecked(false);
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Looks up the logo by the account's bank name. Any error leaves iv_bank as the layout set it,
     * and the user is not told.
     */
    public void getBankImage(String bank_name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("bank_name", bank_name);

        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_bank_name_and_icon", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response icon", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        String baseurl = jsonResponse.getString("largeIconBaseUrl");
                        // getString throws when the key is absent, so a reply without
                        // smallIconBaseUrl skips the logo through the catch below.
                        jsonResponse.getString("smallIconBaseUrl");
                        String icon = jsonResponse.getJSONObject("data").getString("large_logo");
                        // Only spaces are escaped. For example, base "B" and logo "My Bank.png"
                        // give "B/My%20Bank.png".
                        String image_url = baseurl + "/" + icon.replaceAll(" ", "%20");
                        Log.e("imgurl", image_url);
                        // Glide.with the activity ties the load to this activity's lifecycle.
                        Glide.with(BankAccountDetailActivity.this).load(image_url).into(iv_bank);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends the account id under both bank_id and id, and shows a progress dialog until the reply
     * or failure arrives.
     */
    public void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("bank_id", bankAccount.id);
            jsonObject.put("id", bankAccount.id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request bank_id: " + bankAccount.id);
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_bank_details", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hidden first, so the dialog closes even when reading or parsing the body
                    // throws below.
                    process.hide();
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);

                    boolean status = jsonObject.getBoolean("status");
                    // A confirmed fetch does not redraw the views. It finishes the screen with
                    // RESULT_OK, so after an edit or a default change the caller shows the updated
                    // account.
                    if (status) {
                        Intent mIntent = new Intent();
                        setResult(RESULT_OK, mIntent);
                        finish();
                    } else
                        Utility.showToast(jsonObject.getString("message"), false);
                } catch (Exception e) {
                    // A null body, bad JSON or a missing key lands here; the screen stays open and
                    // shows the exception text.
                    e.printStackTrace();
                    Utility.showToast(e.toString(), false);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure closes the dialog and leaves the screen open with the old
                // values.
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });
    }
}
