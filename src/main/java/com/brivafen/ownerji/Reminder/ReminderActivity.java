/*
 * Screen for creating or editing a reminder with a subject, note, date and time. onCreate reads
 * optional ids, a subject and an existing Reminder from the launching intent, fills the fields,
 * and wires the pickers and validation. The save button checks the fields and requires a time
 * later than now, then saveReminder posts a JSON body to "save_reminder". A true status finishes
 * with RESULT_OK. The ids and the reminder are stored in fields between onCreate and saveReminder;
 * an id is sent only when positive.
 */
package com.brivafen.ownerji.Reminder;

import android.app.TimePickerDialog;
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
import android.widget.TimePicker;

import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Reminder;
import com.brivafen.ownerji.utils.Utility;

import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReminderActivity extends BaseActivity {
    /**
     * Tag for the request and response log lines written by saveReminder.
     */
    static final String TAG = "CustomerContact";
    Button btn_next;
    EditText et_subject, et_note, et_date, et_time;
    TextInputLayout til_note, til_date, til_time, til_subject;
    TextView tv_title;
    /**
     * -1 marks an id that was not passed; saveReminder sends only values above 0, so 0 is dropped
     * too.
     */
    int invoice_id = -1, customer_id = -1, expense_id = -1, reminder_type = -1;
    /**
     * Non-null means edit mode: its id goes to the server as reminder_id.
     */
    Reminder reminder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        btn_next = findViewById(R.id.btn_next);
        tv_title = findViewById(R.id.tv_title);
        et_subject = findViewById(R.id.et_subject);
        et_note = findViewById(R.id.et_note);
        et_date = findViewById(R.id.et_date);
        et_time = findViewById(R.id.et_time);
        til_note = findViewById(R.id.til_note);
        til_date = findViewById(R.id.til_date);
        til_time = findViewById(R.id.til_time);
        til_subject = findViewById(R.id.til_subject);

        // Any exception while reading extras, such as a failed cast of "data", is printed and the
        // screen opens with whatever was filled before it.
        try {
            if (getIntent() != null) {
                if (getIntent().hasExtra("subject")) {
                    String subject = getIntent().getStringExtra("subject");
                    et_subject.setText(subject);
                }
                if (getIntent().hasExtra("invoice_id"))
                    invoice_id = getIntent().getIntExtra("invoice_id", -1);
                if (getIntent().hasExtra("customer_id"))
                    customer_id = getIntent().getIntExtra("customer_id", -1);
                if (getIntent().hasExtra("expense_id"))
                    expense_id = getIntent().getIntExtra("expense_id", -1);
                if (getIntent().hasExtra("reminder_type"))
                    reminder_type = getIntent().getIntExtra("reminder_type", -1);
            }
            if (getIntent() != null && getIntent().hasExtra("data")) {
                reminder = (Reminder) getIntent().getSerializableExtra("data");
                // A note equal to the text "null", or a date or time containing it, counts as
                // missing and leaves the field empty.
                if (!TextUtils.isEmpty(reminder.data) && !reminder.data.equals("null"))
                    et_note.setText(reminder.data);

                if (!TextUtils.isEmpty(reminder.reminder_date) && !reminder.reminder_date.contains("null"))
                    et_date.setText(Utility.convertDate(reminder.reminder_date, "yyyy-MM-dd", "dd-MM-yyyy"));

                if (!TextUtils.isEmpty(reminder.reminder_time) && !reminder.reminder_time.contains("null"))
                    et_time.setText(Utility.convertDate(reminder.reminder_time, "HH:mm", "hh:mm aa"));
                btn_next.setText("Save");
                tv_title.setText("Update Reminder");
                // The reminder's subject replaces any separate "subject" extra set above.
                et_subject.setText(reminder.subject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the caller still receives RESULT_OK.
                onBackPressed();
            }

        });
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in field order, so one click flags only the first empty field.
                if (TextUtils.isEmpty(et_subject.getText().toString())) {
                    til_subject.setError("Subject required!");
                    til_subject.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_note.getText().toString())) {
                    til_note.setError("Reminder note required!");
                    til_note.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_date.getText().toString())) {
                    til_date.setError("Reminder date required!");
                    til_date.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_time.getText().toString())) {
                    til_time.setError("Reminder time required!");
                    til_time.setErrorEnabled(true);
                } else {
                    // Both parts are zero-padded fixed-width text ("yyyy-MM-dd HH:mm"), so
                    // compareTo orders them by time: "… 09:05" sorts before "… 14:30" because '0'
                    // < '1'. Strictly greater is required, so the current minute is rejected.
                    String reminder_time = Utility.convertDate(et_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd") + " " + Utility.convertDate(et_time.getText().toString(), "hh:mm aa", "HH:mm");
                    String current_time = Utility.getDate("yyyy-MM-dd HH:mm");
                    if (reminder_time.compareTo(current_time) > 0) {
                        saveReminder();
                    } else {
                        Utility.showToast("Reminder time must be greater than current time.", false);
                    }
                }
            }

        });
        et_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.closeKeyBoard(ReminderActivity.this);
                // The keyboard is closed first so it does not cover the picker; today's date and
                // et_date are handed to Utility.selectDate.
                Utility.selectDate(ReminderActivity.this, et_date, Utility.getDate(), "");
            }
        });
        et_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker starts at the current hour and minute, in 12-hour mode (the final
                // false).
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(ReminderActivity.this, android.R.style.Theme_Light_Panel, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Round the minute to the nearest multiple of 5, at most 55
                        selectedMinute = Math.min(55, (int) Math.round(selectedMinute / 5.0) * 5);
                        // Minutes 58 and 59 give round(11.6)=12, so 60, clamped to 55 with the
                        // hour unchanged. The hour and minute are zero-padded into HH:mm, e.g. 9
                        // and 5 become "09:05", before conversion to the display pattern.
                        String hr = (selectedHour < 10) ? "0" + selectedHour : selectedHour + "";
                        String minute = (selectedMinute < 10) ? "0" + selectedMinute : selectedMinute + "";
                        et_time.setText(Utility.convertDate(hr + ":" + minute, "HH:mm", "hh:mm aa"));
                    }
                }, hour, minute, false);
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();

            }
        });
        // Each watcher clears its field's error as soon as the field holds text.
        setTextListener(et_subject, til_subject);
        setTextListener(et_note, til_note);
        setTextListener(et_date, til_date);
        setTextListener(et_time, til_time);
    }

    @Override
    public void onBackPressed() {
        // The result is RESULT_OK with an empty intent, the same as after a save, so the caller
        // cannot tell the two apart.
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Called only after the click handler has validated all four fields. Date and time are
     * converted back to the yyyy-MM-dd and HH:mm server formats.
     */
    public void saveReminder() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));
            if (reminder != null)
                jsonObject.put("reminder_id", reminder.id);
            jsonObject.put("data", et_note.getText().toString());
            jsonObject.put("reminder_date", Utility.convertDate(et_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("reminder_time", Utility.convertDate(et_time.getText().toString(), "hh:mm aa", "HH:mm"));
            jsonObject.put("subject", et_subject.getText().toString());
            // Status is always sent as 1.
            jsonObject.put("status", 1);
            if (reminder_type > 0)
                jsonObject.put("reminder_type", reminder_type);
            if (invoice_id > 0)
                jsonObject.put("invoice_id", invoice_id);
            if (customer_id > 0)
                jsonObject.put("customer_id", customer_id);
            if (expense_id > 0)
                jsonObject.put("expense_id", expense_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Log the request without the auth token
        String logRequest = "";
        try {
            // Reparsing gives a separate copy, so removing the token here leaves the sent body
            // intact.
            JSONObject logObject = new JSONObject(jsonObject.toString());
            logObject.remove("token");
            logRequest = logObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + logRequest);
        // The progress dialog stays up until onResponse or onFailure hides it.
        final com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        // OkHttp 3 argument order: media type first, then content.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient
                .getInstance(this)
                .create(GetRetrofitData.class).getPostBody("save_reminder", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    // Retrofit gives a null body for non-2xx replies; the resulting exception is
                    // caught and its text shown as a toast.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    // A reply without a boolean "status" also throws and ends in the catch below.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        Utility.showToast("Reminder saved successfully.", false);
                        Intent mIntent = new Intent();
                        setResult(RESULT_OK, mIntent);
                        // Only a true status closes the screen; otherwise the server message is
                        // shown and the form stays open.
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
                // The screen stays open after a network failure, so the user can press save again.
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Only clears errors; errors are set by the save button's checks.
     */
    public void setTextListener(final EditText et, final TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (et.getText().length() > 0)
                    til.setErrorEnabled(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }
}
