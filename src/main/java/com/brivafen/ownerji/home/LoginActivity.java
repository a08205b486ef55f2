/*
 * Lets a user enter a ten-character mobile number and ask the server to send a one-time code. A
 * bottom sheet starts hidden, slides open one second after creation and is then locked open.
 * Tapping the agree button shakes it, hides the keyboard, checks the length and the network, and
 * calls requestLogin, which posts the number to the send_otp endpoint. Depending on the reply, it
 * stores the number and opens OtpActivity in login mode, shows the server's message, or opens
 * SignUpActivity with the number passed along.
 */
package com.brivafen.ownerji.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class LoginActivity extends BaseActivity {
    /**
     * Log tag for the request and response lines written by requestLogin.
     */
    static String TAG = LoginActivity.class.getName();

    private Button v_sign_up;
    private EditText edtPhnNumber;
    private Button btn_agree;
    /*Bottom Sheet Code Start*/
    private CoordinatorLayout bottom_sheet;
    /**
     * Kept as a field because the delayed runnable posted in onCreate changes its state after
     * onCreate has returned.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /*Bottom Sheet Code End*/


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edtPhnNumber = findViewById(R.id.et_number);
        btn_agree = findViewById(R.id.btn_agree);
        v_sign_up = findViewById(R.id.v_sign_up);

        // If the field already holds ten characters when the screen is built, the cursor is placed
        // after the last one so typing continues at the end.
        if(edtPhnNumber.getText().length() == 10){
            edtPhnNumber.setSelection(edtPhnNumber.getText().length());
        }

        /*Bottom Sheet Code Start*/
        bottom_sheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        // The sheet must be hideable before it can be put into STATE_HIDDEN, so the order of these
        // two calls matters.
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        final Handler handler = new Handler();
        // After (long)1*1000 = 1000 ms the sheet is expanded and hiding is turned off, so the user
        // cannot swipe it away once it has appeared.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setHideable(false);
                handler.removeCallbacks(this);
            }
        }, (long)1*1000);
        /*Bottom Sheet Code End*/

        v_sign_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This path opens sign-up without a mobile extra, unlike the unknown-user branch
                // in requestLogin.
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        btn_agree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The shake runs on every tap, before any validation, whether or not the number is
                // accepted.
                final Animation shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake);
                btn_agree.startAnimation(shake);
                Utility.closeKeyBoard(LoginActivity.this);
                try {
                    // The keyboard is also hidden directly through InputMethodManager, and any
                    // exception here is only printed so that validation below still runs.
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = LoginActivity.this.getCurrentFocus();
                    // Without a focused view, hide the keyboard if it is showing
                    if (view == null) {
                        if (imm.isAcceptingText()) {
                            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                        }
                    } else {
                        // Re-set the text of a focused EditText before hiding the keyboard
                        if (view instanceof EditText) {

                            ((EditText) view).setText(((EditText) view).getText().toString());
                        }

                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    Log.e("akm", "clicked1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the character count is checked: "98765" shows "Incorrect mobile number",
                // while any ten characters go on to the network check.
                if(edtPhnNumber.getText().toString().length() == 10){
                    if(Utility.isNetworkAvailable(LoginActivity.this)){
                        requestLogin(LoginActivity.this, edtPhnNumber.getText().toString());
                    } else {
                        Utility.showToast(getResources().getString(R.string.internet_warning), false);
                    }
                } else {
                    Utility.showToast("Incorrect mobile number", false);
                }

            }
        });
    }

    /**
     * Sends the number to the send_otp endpoint and routes the user from the reply. The call is
     * asynchronous, so the method returns before any navigation happens.
     */
    public void requestLogin(Context context, String mnumber) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "request: " + jsonObject.toString());

        // The progress dialog is shown before the call is queued, and both callbacks hide it
        // first, so it is dismissed however the call ends.
        Process process = new Process(context);
        process.show();

        // The body is the JSON text {"mobile": number}, sent as UTF-8 JSON.
        RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData service = RetrofitClient.getInstance(context).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody("send_otp",postBody);
            call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                process.hide();
                try {
                    // For a non-2xx reply Retrofit's body() is null, so string() throws. That
                    // exception, like a missing key such as status or is_active, ends in the catch
                    // below with the generic toast.
                    String res = response.body().string();
                    Log.e(TAG, "login response received");
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        // The account must report is_active equal to 1. Any other value only shows
                        // the server's message and stores nothing.
                        if(jsonResponse.getInt("is_active")==1){
                            // The number is saved before OtpActivity opens, because that screen
                            // reads it back from AppPreference to resend and verify.
                            AppPreference.setPhoneNumber(context, mnumber);
                            Intent intent = new Intent(LoginActivity.this, OtpActivity.class);
                            intent.putExtra("otp",jsonResponse.getString("otp"));
                            intent.putExtra("mode","login");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        } else {
                            Utility.showToast(jsonResponse.getString("message"), true);
                        }

                    } else {
                        Utility.showToast(jsonResponse.getString("message"), true);
                        // The message is lowercased before matching "user not exits", so
                        // differences in case still send the user to sign-up with the number
                        // passed as the mobile extra.
                        if(jsonResponse.getString("message").toLowerCase().contains("user not exits")){
                            Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                            intent.putExtra("mobile", mnumber);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast("Something went wrong, please try again", false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                // Called on network or conversion failures, with no server message available.
                Utility.showToast("Something went wrong, please try again", false);
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
