/*
 * Completes phone login by verifying a six-character code with the server and saving the returned
 * session and permissions. The phone number comes from AppPreference, where LoginActivity or a
 * resend stores it. A code arrives either by typing and pressing next, or through SMS User
 * Consent. In that flow startSmsUserConsent starts listening, onStart registers a receiver whose
 * intent is launched through resultLauncher, and getOtpFromMessage parses the returned text and
 * calls verifyOTP itself. On success verifyOTP writes the user fields and access levels to
 * AppPreference, then opens one of three home screens chosen by user type, clearing the task.
 */
package com.brivafen.ownerji.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.brivafen.ownerji.Admin.AdminNavigationActivity;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.Employee.EmployeeNavigationActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.receiver.SmsBroadcastReceiver;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class OtpActivity extends BaseActivity {
    /**
     * Log tag for response lines written by the two network methods.
     */
    static String TAG = OtpActivity.class.getName();
    EditText et_otp;
    TextView tv_hint, tv_recendOtp;
    Button btn_next;
    /**
     * A new receiver is created and registered in each onStart and unregistered in onStop, so the
     * field always refers to the one currently registered.
     */
    SmsBroadcastReceiver smsBroadcastReceiver;
    /**
     * Must be registered in onCreate, because AndroidX requires registration before the activity
     * is started, and the receiver registered in onStart launches through it.
     */
    ActivityResultLauncher<Intent> resultLauncher;
    /**
     * mode is null if the starting intent carries no such extra. It is only forwarded unchanged to
     * the home screen opened after verification.
     */
    private String mode = "", phone_number;
    /*Bottom Sheet Code Start*/
    private CoordinatorLayout bottom_sheet;
    private BottomSheetBehavior bottomSheetBehavior;
    /*Bottom Sheet Code End*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        et_otp = findViewById(R.id.et_otp);
        tv_recendOtp = findViewById(R.id.tv_recendOtp);
        tv_hint = findViewById(R.id.tv_hint);
        btn_next = findViewById(R.id.btn_next);

        mode = getIntent().getStringExtra("mode");

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Calls the superclass back handling directly.
                OtpActivity.super.onBackPressed();
            }
        });

        /*Bottom Sheet Code Start*/
        bottom_sheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        bottomSheetBehavior.setHideable(true);
        // The sheet behaves as in LoginActivity: it starts hidden, expands after 1000 ms and then
        // can no longer be hidden.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setHideable(false);
                handler.removeCallbacks(this);
            }
        }, (long)1*1000);
        /*Bottom Sheet Code End*/

        startSmsUserConsent();
         // Read once here for the resend link. The next button and the SMS path read it again
         // before verifying, so a number stored by a resend is picked up.
         phone_number = AppPreference.getPhoneNumber(OtpActivity.this);

        tv_recendOtp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(Utility.isNetworkAvailable(OtpActivity.this)){
                    requestLogin(OtpActivity.this, phone_number);
                } else {
                    Utility.showToast(getResources().getString(R.string.internet_warning), false);
                }
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String otp_number = et_otp.getText().toString();
                // Exactly six characters are required: "12345" shows "Invalid OTP!" and no request
                // is sent.
                if(otp_number.length()==6){
                    if(Utility.isNetworkAvailable(OtpActivity.this)){
                        et_otp.setSelection(et_otp.getText().length());
                        phone_number = AppPreference.getPhoneNumber(OtpActivity.this);
                        verifyOTP(OtpActivity.this, phone_number, otp_number);
                    } else {
                        Utility.showToast(getResources().getString(R.string.internet_warning), false);
                    }


                } else {
                    Utility.showToast("Invalid OTP!", false);
                }
            }
        });

        // Runs when the consent prompt closes. Only RESULT_OK with non-null data carries the
        // message text; a denied prompt is ignored. Any exception, including one from a null
        // message, is only printed.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getData() != null) {
                                if (result.getResultCode() == RESULT_OK) {
                                    String message = result.getData().getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                                    getOtpFromMessage(message);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the mobile number and code to verify_otp. On a true status it stores the session and
     * routes the user by type; otherwise it shows the server's message. The progress dialog is
     * shown before the call and hidden first in both callbacks.
     */
    public void verifyOTP(Context context, String phone_number, String otp_number) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phone_number);
            jsonObject.put("otp", otp_number);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Process process = new Process(context);
        process.show();

        GetRetrofitData service = RetrofitClient.getInstance(context).create(GetRetrofitData.class);
        RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = service.getPostBody("verify_otp",postBody);
            call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                process.hide();
                try {
                    // A null body on a non-2xx reply makes string() throw, which ends in the catch
                    // with "OTP verification failed!".
                    String res = response.body().string();
                    Log.e(TAG, "otp response received");
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        // Id, token, name, company name, mobile, both types, email and created_at
                        // are all read before anything is saved, so if one is missing, preferences
                        // stay untouched. Keys from inv_prefix on are read while saving, so a
                        // missing one there leaves the earlier values already written. Both cases
                        // end in the catch.
                        JSONObject jsonData = jsonResponse.getJSONObject("data");
                        String user_id = jsonData.getString("id");
                        String token = jsonData.getString("token");
                        String name = jsonData.getString("name");
                        String company_name = jsonData.getString("company_name");
                        String mobile = jsonData.getString("mobile");
                        int sub_user_type = jsonData.getInt("sub_user_type");
                        int user_type = jsonData.getInt("user_type");
                        String email = jsonData.getString("email");
                        String created_at = jsonData.getString("created_at");

                        // The token and user id are each stored twice, once as the primary value
                        // and once as the current value.
                        AppPreference.setPrimaryTokenKey(context, token);
                        AppPreference.setPrimaryUserID(context, user_id);
                        // The installed version code is stored as a string by concatenating it
                        // with an empty string.
                        AppPreference.setLastLoginAppVersion(context, "" + OtpActivity.this.getPackageManager().getPackageInfo(OtpActivity.this.getPackageName(), 0).versionCode);
                        AppPreference.setTokenKey(context, token);
                        AppPreference.setUserId(context, user_id);
                        AppPreference.setUserType(context, user_type);
                        AppPreference.setSubUserType(context, sub_user_type);
                        AppPreference.setUserName(context, name);
                        AppPreference.setCompanyName(context, company_name);
                        AppPreference.setUserEmail(context, email);
                        AppPreference.setPhoneNumber(context, mobile);
                        AppPreference.setUserCreatedAt(context, created_at);
                        AppPreference.setInvPrefix(context, jsonData.getString("inv_prefix"));
                        AppPreference.setInvFrom(context, jsonData.getInt("inv_from"));
                        AppPreference.setInvQtyPrintable(context, jsonData.getInt("show_qty"));
                        AppPreference.setInvRatePrintable(context, jsonData.getInt("show_rate"));
                        AppPreference.setParentUserId(context, jsonData.getInt("parent_user_id"));
                        AppPreference.setRoleName(context, jsonData.getString("role_name"));

                        // Access levels are stored as ints; MasterActivity, for one, opens a menu
                        // entry only when the matching level is above zero.
                        AppPreference.setWarehouseAccess(context, jsonData.getInt("warehouse_access"));
                        AppPreference.setCustomerAccess(context, jsonData.getInt("customer_access"));
                        AppPreference.setInvoiceAccess(context, jsonData.getInt("invoice_access"));
                        AppPreference.setOrderAccess(context, jsonData.getInt("order_access"));
                        AppPreference.setServiceMasterAccess(context, jsonData.getInt("service_master_access"));
                        AppPreference.setGstAccess(context, jsonData.getInt("gst_access"));
                        AppPreference.setBankAccess(context, jsonData.getInt("bank_account_access"));
                        AppPreference.setExpenseAccess(context, jsonData.getInt("expense_access"));
                        AppPreference.setVendorAccess(context, jsonData.getInt("vendor_access"));
                        AppPreference.setReminderAccess(context, jsonData.getInt("reminder_access"));
                        AppPreference.setLogAccess(context, jsonData.getInt("log_access"));
                        // A user_type of 2 always goes to NavigationActivity, whatever the sub
                        // type. Otherwise sub_user_type 1 opens the admin screen and 2 the
                        // employee screen. Any other combination saves the preferences but leaves
                        // the user on this screen.
                        if(user_type==2){
                            Intent intent = new Intent(OtpActivity.this, NavigationActivity.class);
                            // NEW_TASK with CLEAR_TASK removes the login and OTP screens from the
                            // back stack, so back from the home screen does not return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("mode", mode);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        } else {
                            if(sub_user_type == 1){
                            Intent intent = new Intent(OtpActivity.this, AdminNavigationActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("mode", mode);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        } else if(sub_user_type == 2){
                                Intent intent = new Intent(OtpActivity.this, EmployeeNavigationActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("mode", mode);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                            }
                        }

                    } else {
                        Utility.showToast(jsonResponse.getString("message"), false);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast("OTP verification failed!", false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                process.hide();
                Utility.showToast("OTP verification failed!", false);
            }
        });
    }

    /**
     * Asks send_otp for a new code for the given number. The field is cleared first so a stale
     * code is not submitted against the new one.
     */
    public void requestLogin(Context context, String number) {
        et_otp.setText("");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + jsonObject.toString());

        Process process = new Process(context);
        process.show();

        RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData service = RetrofitClient.getInstance(context).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody("send_otp",postBody);
            call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "login response received");
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        Utility.showToast("OTP Recent Successfully.", false);
                        // The number is stored again only when the server confirms the resend.
                        AppPreference.setPhoneNumber(context, number);
                    } else {
                        Utility.showToast(jsonResponse.getString("message"), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast("Something went wrong, please try again", false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                process.hide();
                Utility.showToast("Something went wrong, please try again", false);
            }
        });
    }
    /**
     * Starts listening for an incoming message from any sender, because the sender is null. Both
     * listeners are empty, so a failure to start leaves only manual entry.
     */
    private void startSmsUserConsent() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        //We can add sender phone number or leave it blank
        client.startSmsUserConsent(null)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override public void onFailure(@NonNull Exception e) {
                    }
                });
    }
    private void getOtpFromMessage(String message) {
        // This will match any 6 digit number in the message
        Pattern pattern = Pattern.compile("(|^)\\d{6}");
        // find() scans for the first run of six digits, and the empty alternative lets the match
        // begin anywhere. For "Your code 482913 expires soon" the field gets "482913"; in a longer
        // run of digits only the first six are taken.
        Matcher matcher = pattern.matcher(message);
        // A message with no six-digit run leaves the field unchanged and sends nothing.
        if(matcher.find()){
            et_otp.setText(matcher.group(0));
            et_otp.setSelection(et_otp.getText().length());
            if(Utility.isNetworkAvailable(OtpActivity.this)){
                et_otp.setSelection(et_otp.getText().length());
                phone_number = AppPreference.getPhoneNumber(OtpActivity.this);
                // A code taken from a message is submitted at once, without pressing next.
                verifyOTP(OtpActivity.this, phone_number, et_otp.getText().toString());
            } else {
                Utility.showToast(getResources().getString(R.string.internet_warning), false);
            }
        }
    }
    /**
     * Creates a receiver for SMS_RETRIEVED_ACTION whose success callback launches the supplied
     * intent through resultLauncher, so the consent result reaches the callback registered in
     * onCreate.
     */
    private void registerBroadcastReceiver() {
        smsBroadcastReceiver = new SmsBroadcastReceiver();

        smsBroadcastReceiver.smsBroadcastReceiverListener =
                new SmsBroadcastReceiver.SmsBroadcastReceiverListener() {
                    @Override
                    public void onSuccess(Intent intent) {
                        resultLauncher.launch(intent);
                    }

                    @Override
                    public void onFailure() {
                    }
                };

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // On O and later the receiver is registered with RECEIVER_NOT_EXPORTED; older versions use
        // the two-argument call without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(smsBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(smsBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here pairs with the unregister in onStop, so the receiver is active only
        // while the screen is started.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the receiver created in the matching onStart; each start creates a new one,
        // so they never pile up.
        unregisterReceiver(smsBroadcastReceiver);
    }
}
