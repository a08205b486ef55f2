/*
 * Edits a customer received as the serializable extra "data": onCreate fills the form from it, and
 * the Next button checks that a customer type is chosen and the name is non-empty before
 * saveCustomer posts every field as JSON to the "save_customer" action. A reply whose "status" is
 * true shows the server message, sets RESULT_OK and closes the screen, while false only shows the
 * message. uploadLogo and uploadPic each send one file as multipart form data with the stored
 * token and the customer's id. Each network call shows a Process indicator first and hides it in
 * both the response and failure callbacks.
 */
package com.brivafen.ownerji.customer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Customer;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class CustomerEditActivity extends BaseActivity {

  static final String TAG = "CustomerData";
  TextInputLayout til_full_name, til_email, til_company_name, til_mobile, til_pan_no, til_gst_no;
  TextInputEditText et_full_name, et_email, et_company_name, et_mobile, et_pan_no, et_gst_no;
  Button bt_next;

  RadioGroup rg_customer_type;

  RadioButton rb_business, rb_individul;

  /**
   * Set from the intent in onCreate; saveCustomer and both upload methods read its id, so they
   * expect a customer to have been passed in.
   */
  Customer customer = null;

  String file_path = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_customer);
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
    // getSerializableExtra gives null when there is no "data" extra, and the whole pre-fill block
    // below is then skipped.
    customer = (Customer) getIntent().getSerializableExtra("data");

    bt_next.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // RadioGroup reports -1 when nothing is checked. Checks run in order and stop at the
            // first failure, so an unchosen type is reported before an empty name and only one
            // problem shows per click.
            if (rg_customer_type.getCheckedRadioButtonId() == -1) {
              Utility.showToast("Select Customer Type", false);
            } else if (TextUtils.isEmpty(et_full_name.getText().toString())) {
              // The error stays until the watcher from setTextListener sees text in this field and
              // disables it.
              til_full_name.setError("Name required");
              til_full_name.setErrorEnabled(true);

            } else {
              saveCustomer();
            }
          }
        });

    findViewById(R.id.iv_back)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                onBackPressed();
              }
            });

    // Type 1 maps to business and 2 to individual, the same codes saveCustomer sends; any other
    // value leaves the group unchecked. The checked-change listener is attached only after this
    // block, so checking a button here does not change any elevation.
    if (customer != null) {
      if (customer.type == 1) {
        rg_customer_type.check(R.id.rb_business);
      } else if (customer.type == 2) {
        rg_customer_type.check(R.id.rb_individul);
      }
      // Only non-empty values are written, so a missing value leaves whatever the layout holds.
      if (!TextUtils.isEmpty(customer.name)) {
        et_full_name.setText(customer.name);
      }
      if (!TextUtils.isEmpty(customer.company_name)) {
        et_company_name.setText(customer.company_name);
      }
      if (!TextUtils.isEmpty(customer.email)) {
        et_email.setText(customer.email);
      }
      if (!TextUtils.isEmpty(customer.mobile)) {
        et_mobile.setText(customer.mobile);
      }
      if (!TextUtils.isEmpty(customer.pan_no)) {
        et_pan_no.setText(customer.pan_no);
      }
      if (!TextUtils.isEmpty(customer.gst_no)) {
        et_gst_no.setText(customer.gst_no);
      }
    }
    // The watchers are added after the pre-fill, so the setText calls above do not fire them and
    // end icons stay as the layout sets them until the user edits a field.
    setTextListener(et_full_name, til_full_name);
    setTextListener(et_email, til_email);
    setTextListener(et_company_name, til_company_name);
    setTextListener(et_mobile, til_mobile);
    setTextListener(et_pan_no, til_pan_no);
    setTextListener(et_gst_no, til_gst_no);
    rg_customer_type.setOnCheckedChangeListener(
        new RadioGroup.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Raises the chosen option to elevation 10 and flattens the other to 0, so only one
            // ever looks lifted.
            if (checkedId == R.id.rb_business) {
              rb_business.setElevation(10f);
              rb_individul.setElevation(0f);
            } else if (checkedId == R.id.rb_individul) {
              rb_individul.setElevation(10f);
              rb_business.setElevation(0f);
            }
          }
        });
  }

  @Override
  public void onBackPressed() {
    // Back returns RESULT_OK with an empty intent, the same result as a successful save, so the
    // caller gets one result code whether or not anything was saved.
    Intent intent = new Intent();
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Builds a form with token, customer_id and a "logo" part named after the file, whose bytes come
   * from FileUtils.getBytes, and posts it to "upload_customer_logo". Both status outcomes show the
   * server's message, and a network failure only hides the indicator.
   */
  public void uploadLogo(String path) {
    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    builder
        .addFormDataPart("token", AppPreference.getTokenKey(this))
        .addFormDataPart("customer_id", String.valueOf(customer.id));
    builder.addFormDataPart(
        "logo",
        new File(path).getName(),
        RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(path)));
    RequestBody multipartBody = builder.build();
    Process process = new Process(this);
    process.show();
    Call<ResponseBody> call =
        RetrofitClient.getInstance(this)
            .create(GetRetrofitData.class)
            .getPostBody("upload_customer_logo", multipartBody);
    call.enqueue(
        new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
            process.hide();
            try {
              // Any exception from reading or parsing the reply, including a missing body, is
              // caught and only printed, so the user sees nothing.
              String res = response.body().string();
              Log.e(TAG, "response: " + res);
              JSONObject jsonObject = new JSONObject(res);
              if (jsonObject.getBoolean("status")) {
                Utility.showToast(jsonObject.getString("message"), false);

              } else {
                Utility.showToast(jsonObject.getString("message"), false);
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
   * Works like uploadLogo but sends the file as "customer_image" to "upload_customer_image". Here
   * the indicator is shown before the body is built, which does not change the request.
   */
  public void uploadPic(String path) {
    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    builder
        .addFormDataPart("token", AppPreference.getTokenKey(this))
        .addFormDataPart("customer_id", String.valueOf(customer.id));
    builder.addFormDataPart(
        "customer_image",
        new File(path).getName(),
        RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(path)));
    Process process = new Process(this);
    process.show();

    RequestBody multipartBody = builder.build();

    Call<ResponseBody> call =
        RetrofitClient.getInstance(this)
            .create(GetRetrofitData.class)
            .getPostBody("upload_customer_image", multipartBody);
    call.enqueue(
        new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
            process.hide();
            try {
              String res = response.body().string();
              Log.e(TAG, "response: " + res);
              JSONObject jsonObject = new JSONObject(res);
              if (jsonObject.getBoolean("status")) {
                Utility.showToast(jsonObject.getString("message"), false);

              } else {
                Utility.showToast(jsonObject.getString("message"), false);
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
   * The type starts at -1 and becomes 1 or 2 from the checked button. The click handler makes sure
   * one is checked, so -1 goes out only if this is called another way. Every field is sent as its
   * current text, an empty string when blank, so the server always gets all keys.
   */
  public void saveCustomer() {
    JSONObject jsonObject = new JSONObject();
    try {
      int type = -1;
      if (rg_customer_type.getCheckedRadioButtonId() == R.id.rb_business) {
        type = 1;
      }
      if (rg_customer_type.getCheckedRadioButtonId() == R.id.rb_individul) {
        type = 2;
      }
      jsonObject.put("token", AppPreference.getTokenKey(this));
      jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));
      jsonObject.put("customer_id", customer.id);
      jsonObject.put("type", type);
      jsonObject.put("name", et_full_name.getText().toString());
      jsonObject.put("company_name", et_company_name.getText().toString());
      jsonObject.put("email", et_email.getText().toString());
      jsonObject.put("mobile", et_mobile.getText().toString());
      jsonObject.put("pan_no", et_pan_no.getText().toString());
      jsonObject.put("gst_no", et_gst_no.getText().toString());

    } catch (Exception e) {
      e.printStackTrace();
    }
    // the token is kept out of the log
    JSONObject loggedRequest = new JSONObject();
    try {
      // Copying through the serialized text gives a separate object, so removing the token from
      // the copy leaves the request body intact.
      loggedRequest = new JSONObject(jsonObject.toString());
      loggedRequest.remove("token");
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.e(TAG, "request: " + loggedRequest.toString());
    Process process = new Process(this);
    process.show();
    // Sent as JSON text with a UTF-8 charset, not as form data like the uploads.
    RequestBody requestBody =
        RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    Call<ResponseBody> call =
        RetrofitClient.getInstance(this)
            .create(GetRetrofitData.class)
            .getPostBody("save_customer", requestBody);

    call.enqueue(
        new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
            try {
              // Unlike the upload callbacks, a reply that cannot be read or parsed shows the
              // exception text to the user.
              process.hide();
              String res = response.body().string();
              Log.e(TAG, "response: " + res);
              JSONObject jsonObject = new JSONObject(res);
              if (jsonObject.getBoolean("status")) {
                Utility.showToast(jsonObject.getString("message"), false);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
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
            // A transport failure shows a fixed retry message and keeps the screen open with the
            // entered values.
            Utility.showToast("Try latter", false);
          }
        });
  }

  /**
   * Clears the field's error once it has text, and shows the end icon as a completion hint. Mobile
   * needs at least 10 raw characters, PAN 10 trimmed, GST 15 trimmed, email must pass
   * Utility.isValidEmail, and any other field needs 2. Fields are matched by view id.
   */
  public void setTextListener(EditText et, TextInputLayout til) {
    et.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void afterTextChanged(Editable s) {
            // The error is only cleared here, never set again when the field is emptied; only the
            // Next click sets the name error.
            if (et.getText().length() > 0) {
              til.setErrorEnabled(false);
            }
            // Each watcher captures its own et and til, so the branch taken is the same on every
            // edit of a given field. For example, typing "98765" into mobile (5 characters) hides
            // the icon, and ten characters shows it.
            if (et.getId() == et_mobile.getId()) {
              til.setEndIconVisible(et.getText().length() >= 10);
            } else if (et.getId() == et_pan_no.getId()) {
              til.setEndIconVisible(et.getText().toString().trim().length() >= 10);
            } else if (et.getId() == et_gst_no.getId()) {
              til.setEndIconVisible(et.getText().toString().trim().length() >= 15);
            } else if (et.getId() == et_email.getId()) {
              til.setEndIconVisible(Utility.isValidEmail(et.getText().toString()));
            } else {
              til.setEndIconVisible(et.getText().length() >= 2);
            }
          }
        });
  }

  /**
   * Shows a non-cancellable dialog from R.layout.dialog with the given text and a single OK
   * option; the negative view is hidden. OK dismisses the dialog and finishes with RESULT_OK.
   */
  public void showCongrates(Activity activity, String text) {
    final Dialog dialog = new Dialog(activity, R.style.Dialog);
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.dialog);
    TextView tv = dialog.findViewById(R.id.tv);
    tv.setText(text);
    TextView tv_positive = dialog.findViewById(R.id.v_positive);
    tv_positive.setText("OK");
    TextView tv_negative = dialog.findViewById(R.id.v_negative);

    // Alpha is reset to 0 before the view is made visible, so OK fades in over 2000 ms instead of
    // flashing.
    tv_positive.setAlpha(0f);
    tv_positive.setVisibility(View.VISIBLE);
    tv_positive.animate().alpha(1f).setDuration(2000).setListener(null);

    tv_positive.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
          }
        });
    tv_negative.setVisibility(View.GONE);
    // Dims the screen behind the dialog to 0.4 and clears the window background, so only the
    // layout's own drawing shows.
    dialog.getWindow().setDimAmount(.4f);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.show();
  }
}
