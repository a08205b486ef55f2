/*
 * Lets the user set invoice print options and the app's text size. The quantity and rate switches
 * start from stored preferences. Each toggle posts both current values to save_user_detail, and on
 * success getDetails re-fetches the user record and writes profile, invoice settings and per-area
 * access levels back into AppPreference. Moving the text-size seek bar stores the scale at each
 * step; releasing it restarts this screen so the new size is read back.
 */
package com.brivafen.ownerji.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.Gson;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.UserDetail;
import com.brivafen.ownerji.utils.Process;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity {
    View menu_inv_num_setup,menu_inv_quantity_setup,menu_inv_rate_setup;
    SeekBar sb_text_size;
    SwitchCompat switch_rate,switch_qty;
    /**
     * Set to 1 only in onStopTrackingTouch of this instance; backPressed returns RESULT_OK only
     * when it is 1. The restarted instance begins again at 0.
     */
    int text_changed=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        menu_inv_num_setup=findViewById(R.id.menu_inv_num_setup);
        menu_inv_quantity_setup=findViewById(R.id.menu_inv_quantity_setup);
        menu_inv_rate_setup=findViewById(R.id.menu_inv_rate_setup);
        sb_text_size=findViewById(R.id.sb_text_size);
        switch_rate=findViewById(R.id.switch_rate);
        switch_qty=findViewById(R.id.switch_qty);

        // The three invoice setup menus are visible only when the stored invoice access level
        // equals 2; any other value hides all three.
        if(AppPreference.getInvoiceAccess(this)==2){
            menu_inv_num_setup.setVisibility(View.VISIBLE);
            menu_inv_quantity_setup.setVisibility(View.VISIBLE);
            menu_inv_rate_setup.setVisibility(View.VISIBLE);
        }else {
            menu_inv_num_setup.setVisibility(View.GONE);
            menu_inv_quantity_setup.setVisibility(View.GONE);
            menu_inv_rate_setup.setVisibility(View.GONE);
        }

        // Only a stored value of 1 checks the switch; any other value leaves it unchecked.
        if(AppPreference.getInvRatePrintable(this)==1){
            switch_rate.setChecked(true);
        }else {
            switch_rate.setChecked(false);
        }

        if(AppPreference.getInvQtyPrintable(this)==1){
            switch_qty.setChecked(true);
        }else {
            switch_qty.setChecked(false);
        }

        // The listeners are attached after the initial setChecked calls, so restoring the stored
        // state does not trigger a save request.
        switch_qty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both switches call the same saveData, which sends the current state of both, not
                // just the one that changed.
                saveData();
            }
        });

        switch_rate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveData();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        // Of the three invoice menus, only the number setup menu gets a click handler in this
        // screen.
        menu_inv_num_setup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingActivity.this,InvSetupActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });

        if(AppPreference.getSubUserType(this)==2){
            findViewById(R.id.menu_subuser).setVisibility(View.GONE);
        }
        // Progress is restored before the listener is attached, so loading the stored scale does
        // not write it back or set the changed flag.
        sb_text_size.setProgress(AppPreference.getTextScale(this));
        sb_text_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress step while dragging, so the stored scale follows the bar
                // before the drag is released.
                AppPreference.setTextScale(SettingActivity.this,progress);
                AppPreference.setTextChanged(SettingActivity.this,2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Marks this instance so backPressed reports RESULT_OK. The text-changed
                // preference is also set again here, covering a touch that changed no progress.
                text_changed=1;
                AppPreference.setTextChanged(SettingActivity.this,2);
                // Restart the screen so the new text size is applied
                Intent intent = new Intent(SettingActivity.this, SettingActivity.class);
                // A fresh instance is started before this one finishes. Its onCreate reads the new
                // scale from AppPreference into the seek bar.
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Posts the token and both print flags as 1 or 0 from the switches' current states, then
     * reloads the user details when the server reports success.
     */
    private void saveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("show_qty", switch_qty.isChecked()?1:0);
            jsonObject.put("show_rate", switch_rate.isChecked()?1:0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A progress dialog covers the screen until the request returns or fails. Each toggle
        // opens its own dialog and request.
        Process process = new Process(this);
        process.show();
        Log.e("inv setting", "request: show_qty=" + jsonObject.optInt("show_qty") + ", show_rate=" + jsonObject.optInt("show_rate"));
        GetRetrofitData  service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = service.getPostBody("save_user_detail", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The dialog is hidden before parsing, so an exception below does not leave it
                    // showing.
                    process.hide();
                    String res = response.body().string();

                    JSONObject jsonObject = new JSONObject(res);
                    boolean status = jsonObject.getBoolean("status");
                    // On a false status the preferences are not updated, but the switches stay in
                    // their toggled positions.
                    if (status) {
                        getDetails();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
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
     * Fetches the user record and copies it into AppPreference. saveData calls it after a
     * successful save so the stored print flags match the server.
     */
    public void getDetails() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("inv setting", "request: get_user_details");
        Process process = new Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_user_details", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e("inv setting", "user response received");

                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        // Gson fills UserDetail for the profile and invoice fields. The role and
                        // access fields below are read straight from the same JSON object.
                        UserDetail userDetail = new Gson().fromJson(jsonResponse.getJSONObject("data").toString(), UserDetail.class);
                        if (userDetail != null) {
                            AppPreference.setPhoneNumber(SettingActivity.this, userDetail.mobile);
                            AppPreference.setUserName(SettingActivity.this, userDetail.name);
                            AppPreference.setCompanyName(SettingActivity.this, userDetail.company_name);
                            AppPreference.setUserEmail(SettingActivity.this, userDetail.email);
                            AppPreference.setUserAddress(SettingActivity.this, userDetail.address);
                            AppPreference.setUserPinCode(SettingActivity.this, userDetail.pin_code);
                            AppPreference.setUserCity(SettingActivity.this, userDetail.city);
                            AppPreference.setUserState(SettingActivity.this, userDetail.state);
                            AppPreference.setUserAdhar(SettingActivity.this, userDetail.aadhar_no);
                            AppPreference.setUserPan(SettingActivity.this, userDetail.pan_no);
                            AppPreference.setInvPrefix(SettingActivity.this, userDetail.inv_prefix);
                            AppPreference.setInvFrom(SettingActivity.this, userDetail.inv_from);
                            // These two values are what onCreate reads to set the switches the
                            // next time this screen opens.
                            AppPreference.setInvQtyPrintable(SettingActivity.this, userDetail.show_qty);
                            AppPreference.setInvRatePrintable(SettingActivity.this, userDetail.show_rate);

                            JSONObject jsonData = jsonResponse.getJSONObject("data");
                            // getInt and getString throw when a key is absent; the exception is
                            // caught below, so values written earlier stay stored and the later
                            // ones are skipped.
                            AppPreference.setParentUserId(SettingActivity.this, jsonData.getInt("parent_user_id"));
                            AppPreference.setRoleName(SettingActivity.this, jsonData.getString("role_name"));
                            AppPreference.setWarehouseAccess(SettingActivity.this, jsonData.getInt("warehouse_access"));
                            AppPreference.setCustomerAccess(SettingActivity.this, jsonData.getInt("customer_access"));
                            AppPreference.setInvoiceAccess(SettingActivity.this, jsonData.getInt("invoice_access"));
                            AppPreference.setOrderAccess(SettingActivity.this, jsonData.getInt("order_access"));
                            AppPreference.setServiceMasterAccess(SettingActivity.this, jsonData.getInt("service_master_access"));
                            AppPreference.setGstAccess(SettingActivity.this, jsonData.getInt("gst_access"));
                            AppPreference.setBankAccess(SettingActivity.this, jsonData.getInt("bank_account_access"));
                            AppPreference.setExpenseAccess(SettingActivity.this, jsonData.getInt("expense_access"));
                            AppPreference.setVendorAccess(SettingActivity.this, jsonData.getInt("vendor_access"));
                            AppPreference.setReminderAccess(SettingActivity.this, jsonData.getInt("reminder_access"));
                            AppPreference.setLogAccess(SettingActivity.this, jsonData.getInt("log_access"));

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On failure only the dialog is hidden; nothing is logged and no preferences
                // change.
                process.hide();
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Shared by the toolbar back button and system back, so both paths report the text-size change
     * the same way.
     */
    public void backPressed(){

        // When the text size was not changed in this instance, no result is set before finishing.
        if(text_changed==1){
            Intent intent=new Intent();
            setResult(RESULT_OK,intent);
        }
        finish();
    }
}
