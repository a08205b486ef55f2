/*
 * Runs a form for adding a sub-user, or for changing the role of one passed in through the "data"
 * extra, with name, mobile, email, role and verification-code fields. On create it loads roles
 * from "get_role_list" into the parallel arrays role_names and role_ids, which feed the role
 * dropdown and are reloaded whenever the role screen returns. For a new sub-user, typing a mobile
 * number of 10 or more characters calls sendOTP, which stores the server's code in otp. The Next
 * button checks the fields and compares the typed code with otp, then calls saveData, which posts
 * to "save_sub_user" and finishes with RESULT_OK on success.
 */
package com.brivafen.ownerji.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.RoleModel;
import com.brivafen.ownerji.model.UserDetail;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SubuserActivity extends BaseActivity {
    static final String TAG = "CustomerContact";
    EditText et_name, et_mobile, et_email, et_otp;
    ActivityResultLauncher<Intent> activityResultLauncher;
    TextInputLayout til_name, til_mobile, til_email, til_role, til_otp;
    /**
     * role_names and role_ids are parallel: the same index names and identifies one role. Both
     * stay null until getRoleList gets its first successful response.
     */
    String[] role_names;
    int[] role_ids;
    AutoCompleteTextView at_role;
    ArrayAdapter<String> adapter_role;
    View v_otp;
    TextView tv_title,tv_resend;
    Button btn_next;
    /**
     * A non-null subUser means edit mode, with the identity fields locked and no verification code
     * asked; null means a new sub-user.
     */
    UserDetail subUser = null;
    /**
     * Holds the most recent code returned by sendOTP. TextUtils.equals(null, "") is false, so a
     * new sub-user cannot pass the Next check before a code has arrived.
     */
    String otp = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subuser);
        btn_next = findViewById(R.id.btn_next);
        tv_resend = findViewById(R.id.tv_resend);
        v_otp = findViewById(R.id.v_otp);
        tv_title = findViewById(R.id.tv_title);
        at_role = findViewById(R.id.at_role);
        et_name = findViewById(R.id.et_name);
        et_mobile = findViewById(R.id.et_mobile);
        et_email = findViewById(R.id.et_email);
        et_otp = findViewById(R.id.et_otp);
        til_name = findViewById(R.id.til_name);
        til_mobile = findViewById(R.id.til_mobile);
        til_email = findViewById(R.id.til_email);
        til_role = findViewById(R.id.til_role);
        til_otp = findViewById(R.id.til_otp);

        try {
            if (getIntent() != null && getIntent().hasExtra("data")) {
                subUser = (UserDetail) getIntent().getSerializableExtra("data");
                // A literal "null" string is skipped as well as an empty one, so it never shows up
                // as text in a field.
                if (!TextUtils.isEmpty(subUser.name) && !subUser.name.equalsIgnoreCase("null")) et_name.setText(subUser.name);
                if (!TextUtils.isEmpty(subUser.mobile) && !subUser.mobile.equalsIgnoreCase("null")) et_mobile.setText(subUser.mobile);
                if (!TextUtils.isEmpty(subUser.email) && !subUser.email.equalsIgnoreCase("null")) et_email.setText(subUser.email);
                // Disabling and dimming these layouts leaves the role as the only field that can
                // be changed for an existing sub-user.
                til_name.setEnabled(false);
                til_mobile.setEnabled(false);
                til_email.setEnabled(false);
                til_name.setAlpha(0.6f);
                til_mobile.setAlpha(0.6f);
                til_email.setAlpha(0.6f);
            }
        }catch (Exception e){
            // A failure here is only printed. If the cast itself fails, subUser stays null and the
            // screen behaves as a new-user form.
            e.printStackTrace();
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.v_addrole).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback registered below runs getRoleList whatever result RoleActivity
                // returns, so roles added there appear in the dropdown.
                Intent intent = new Intent(SubuserActivity.this, RoleActivity.class);
                activityResultLauncher.launch(intent);
            }
        });

        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOTP();
            }
        });

        // Registration happens during onCreate, which the Activity Result API requires. The click
        // listener above reads the field only when it is clicked, which is after this assignment.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        getRoleList();
                    }
                });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first empty field, and only that field shows an error. Email
                // is never required, and the code is checked only when subUser is null.
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    til_name.setError("Name required!");
                    til_name.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                    til_mobile.setError("Mobile number required!");
                    til_mobile.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(at_role.getText().toString())) {
                    til_role.setError("Role required!");
                    til_role.setErrorEnabled(true);
                } else if (subUser == null && !TextUtils.equals(otp, et_otp.getText().toString())) {
                    til_otp.setError("wrong verification code!");
                    til_otp.setErrorEnabled(true);
                } else saveData();

            }
        });

        // One watcher type serves every field; setTextListener tells the fields apart by view id.
        setTextListener(et_name, til_name);
        setTextListener(et_mobile, til_mobile);
        setTextListener(et_email, til_email);
        setTextListener(at_role, til_role);
        setTextListener(et_otp, til_otp);

        getRoleList();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with an empty intent, the same as a successful save.
        Intent mIntent = new Intent();
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    public void saveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            // sub_user_id is sent only in edit mode; a new sub-user's request omits it.
            if (subUser != null) jsonObject.put("sub_user_id", subUser.id);
            jsonObject.put("name", et_name.getText().toString());
            jsonObject.put("sub_user_type", 2);
            jsonObject.put("user_type", 2);
            // Maps the typed role text back to its id. For example, with role_names
            // ["Manager","Staff"] and role_ids [4,7], the text "Staff" gives index 1 and sends 7.
            // Text that is not in the list gives -1, and the array access throws; a null
            // role_names throws in Arrays.asList.
            jsonObject.put("role_id", role_ids[Arrays.asList(role_names).indexOf(at_role.getText().toString())]);
            jsonObject.put("mobile", et_mobile.getText().toString());
            jsonObject.put("email", et_email.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the request is shown as a role error, and the method
            // returns before any network call.
            til_role.setError("Role required!");
            til_role.setErrorEnabled(true);
            return;
        }

        // The progress dialog is hidden in both onResponse and onFailure.
        Process process = new Process(this);
        process.show();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Retrofit retrofit = RetrofitClient.getInstance(this);
        GetRetrofitData service = retrofit.create(GetRetrofitData.class);
        Call<ResponseBody> call;
        call = service.getPostBody("save_sub_user", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    // response.body() is null for non-success HTTP codes. The resulting exception
                    // is caught below and shown as a toast.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    boolean status = jsonObject.getBoolean("status");
                    // A false status keeps the screen open and shows the server's message.
                    if (status) {
                        Intent mIntent = new Intent();
                        setResult(Activity.RESULT_OK, mIntent);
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
     * Posts only the mobile number to "send_otp_without_user". A network failure just hides the
     * dialog with no message.
     */
    public void sendOTP() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", et_mobile.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "request: " + jsonObject.toString());
        Process process = new Process(this);
        process.show();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Retrofit retrofit = RetrofitClient.getInstance(this);
        GetRetrofitData service = retrofit.create(GetRetrofitData.class);

        Call<ResponseBody> call;
        call = service.getPostBody("send_otp_without_user", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        Utility.showToast("OTP Send Successfully.", false);
                        // Each successful send replaces otp, so only the most recent code passes
                        // the Next check.
                        otp=jsonResponse.getString("otp");
                    } else {
                        Utility.showToast(jsonResponse.getString("message"), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast(e.toString(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
            }
        });

    }

    /**
     * After every edit, clears the field's error once it holds more than one character and sets
     * its end icon according to a per-field rule.
     */
    public void setTextListener(EditText et, TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                int length = et.getText().length();
                // A single character does not clear an error already shown.
                if (length > 1) til.setErrorEnabled(false);

                // et_mobile's icon shows at 10 or more trimmed characters. For a new sub-user, the
                // code section is revealed on any edit.
                if (et.getId() == et_mobile.getId()) {
                    til.setEndIconVisible(et.getText().toString().trim().length() >= 10);
                    if(subUser==null) {
                        v_otp.setVisibility(View.VISIBLE);
                        // A new code is requested on every edit that leaves 10 or more trimmed
                        // characters, not just the first one to reach that length.
                        if(et.getText().toString().trim().length() >= 10) sendOTP();
                    }
                }else if (et.getId() == et_email.getId()) {
                    // The email icon follows Utility.isValidEmail; an invalid email does not block
                    // saving.
                    til.setEndIconVisible(Utility.isValidEmail(et_email.getText().toString()));
                }else if(et.getId() == et_otp.getId()) til.setEndIconVisible(TextUtils.equals(otp, et_otp.getText().toString()));
                else til.setEndIconVisible(et.getText().toString().trim().length() >= 1);
            }
        });
    }

    /**
     * Posts the saved token and, on a true status, rebuilds both role arrays and the dropdown
     * adapter from the "data" array.
     */
    public void getRoleList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Process process = new Process(this);
        process.show();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Retrofit retrofit = RetrofitClient.getInstance(this);
        GetRetrofitData service = retrofit.create(GetRetrofitData.class);

        Call<ResponseBody> call;
        call = service.getPostBody("get_role_list", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        Type listType = new TypeToken<List<RoleModel>>() {}.getType();
                        ArrayList<RoleModel> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        role_names = new String[list.size()];
                        role_ids = new int[list.size()];
                        // index stays -1 unless in edit mode with a role whose id equals
                        // subUser.role_id, in which case that role is preselected.
                        int index=-1;
                        for (int i = 0; i < list.size(); i++) {
                            role_names[i] = list.get(i).role_name;
                            role_ids[i] = list.get(i).id;
                            if(subUser!=null && subUser.role_id==list.get(i).id)index=i;
                        }
                        adapter_role = new ArrayAdapter<>(SubuserActivity.this, R.layout.item_atv, R.id.tv, role_names);
                        at_role.setAdapter(adapter_role);
                        Utility.setDropDown(at_role);
                        // Passing false to setText stops the dropdown from filtering or popping up
                        // while the role is preselected.
                        if(index>=0) at_role.setText(role_names[index],false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A false status does nothing, leaving earlier roles in place; exceptions such
                    // as a null body are shown as a toast.
                    Utility.showToast(e.toString(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                t.printStackTrace();
            }
        });
    }
}
