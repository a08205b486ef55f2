/*
 * Lets the user edit an existing invoice's reference number, billing period, invoice and due
 * dates, note, GST number and place of supply, then posts the changes to the server. onCreate
 * binds the views, wires the date pickers and the next button, attaches text watchers and then
 * prefills the form from the Invoice passed in the intent. The watchers clear field errors, fill
 * the place of supply from the GST number prefix and derive the due date from the invoice date.
 * The next button validates the form and calls saveData, which sends a JSON body through Retrofit
 * and finishes with RESULT_OK on success. Dates are shown as dd-MM-yyyy and exchanged with the
 * server as yyyy-MM-dd.
 */
package com.brivafen.ownerji.Invoice;

import android.content.Intent;
import android.icu.util.Calendar;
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Invoice;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoiceEditActivity extends BaseActivity {

    static final String TAG = "CustomerData";
    TextInputEditText et_ref_no, et_due_date, et_from_date, et_to_date, et_invoice_date, et_note, et_gst_no;
    TextInputLayout til_ref_no, til_due_date, til_from_date, til_to_date, til_invoice_date, til_note, til_supply_place, til_gst_no;
    ArrayAdapter<String> adapter_state;
    AutoCompleteTextView at_supply_place;
    Button bt_next;
    TextView tv_title2;
    /**
     * Supplies the prefill values in onCreate and the invoice_id sent by saveData; it is read
     * without a null check.
     */
    Invoice invoice = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_invoice);
        til_ref_no = findViewById(R.id.til_ref_no);
        til_from_date = findViewById(R.id.til_from_date);
        til_to_date = findViewById(R.id.til_to_date);
        til_invoice_date = findViewById(R.id.til_invoice_date);
        til_due_date = findViewById(R.id.til_due_date);
        til_note = findViewById(R.id.til_note);
        til_gst_no = findViewById(R.id.til_gst_no);
        til_supply_place = findViewById(R.id.til_supply_place);

        et_ref_no = findViewById(R.id.et_ref_no);
        et_from_date = findViewById(R.id.et_from_date);
        et_to_date = findViewById(R.id.et_to_date);
        et_invoice_date = findViewById(R.id.et_invoice_date);
        et_due_date = findViewById(R.id.et_due_date);
        et_note = findViewById(R.id.et_note);
        et_gst_no = findViewById(R.id.et_gst_no);
        tv_title2 = findViewById(R.id.tv_title2);

        at_supply_place = findViewById(R.id.at_supply_place);
        // The options come from C.states, the same array the GST watcher indexes into when it
        // fills this field.
        adapter_state = new ArrayAdapter<>(InvoiceEditActivity.this, R.layout.item_atv, R.id.tv, C.states);
        at_supply_place.setAdapter(adapter_state);


        bt_next = findViewById(R.id.btn_next);
        // The invoice being edited arrives as a Serializable extra under the key "data".
        invoice = (Invoice) getIntent().getSerializableExtra("data");

        Utility.setDropDown(at_supply_place);

        // Each of the four date fields closes the keyboard and hands itself to Utility.selectDate,
        // so a picked date lands directly in that field.
        et_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.closeKeyBoard(InvoiceEditActivity.this);
                Utility.selectDate(InvoiceEditActivity.this, et_from_date);
            }
        });

        et_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.closeKeyBoard(InvoiceEditActivity.this);
                Utility.selectDate(InvoiceEditActivity.this, et_to_date);
            }
        });

        et_invoice_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.closeKeyBoard(InvoiceEditActivity.this);
                Utility.selectDate(InvoiceEditActivity.this, et_invoice_date);
            }
        });

        et_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.closeKeyBoard(InvoiceEditActivity.this);
                Utility.selectDate(InvoiceEditActivity.this, et_due_date);
            }
        });

        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so when offline the user sees only
                // the toast and no field errors.
                if (Utility.isNetworkAvailable(InvoiceEditActivity.this)) {
                    // The checks run in a fixed order and stop at the first failure, so one tap
                    // shows at most one error, and saveData runs only when every check passes.
                    if (TextUtils.isEmpty(et_from_date.getText())) {
                        til_from_date.setError("Start Date required");
                        til_from_date.setErrorEnabled(true);
                    } else if (TextUtils.isEmpty(et_to_date.getText())) {
                        til_to_date.setError("End Date required");
                        til_to_date.setErrorEnabled(true);
                    } else if (!TextUtils.isEmpty(et_to_date.getText()) && !TextUtils.isEmpty(et_from_date.getText())
                            && Utility.convertDate(et_to_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd").compareTo(Utility.convertDate(et_from_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd")) < 0) {
                        til_to_date.setError("To date must be greater than from date");
                        til_to_date.setErrorEnabled(true);
                    } else if (TextUtils.isEmpty(et_invoice_date.getText())) {
                        til_invoice_date.setError("Invoice Date required");
                        til_invoice_date.setErrorEnabled(true);
                    } else if (TextUtils.isEmpty(et_due_date.getText())) {
                        til_due_date.setError("Due Date required");
                        til_due_date.setErrorEnabled(true);
                    } else if (TextUtils.isEmpty(at_supply_place.getText())) {
                        til_supply_place.setError("Place of supply required");
                        til_supply_place.setErrorEnabled(true);
                    } else {
                        saveData();
                    }
                } else {
                    Utility.showToast("Network not available", false);
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through the back icon reports RESULT_OK, the same code a successful save
                // returns, so the caller cannot tell the two apart by result code.
                Intent mIntent = new Intent();
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });

        // The watchers are attached before the prefill below, so those setText calls fire them;
        // et_note gets no watcher.
        setTextListener(et_ref_no, til_ref_no);
        setTextListener(et_from_date, til_from_date);
        setTextListener(et_to_date, til_to_date);
        setTextListener(et_invoice_date, til_invoice_date);
        setTextListener(et_due_date, til_due_date);
        setTextListener(at_supply_place, til_supply_place);
        setTextListener(et_gst_no, til_gst_no);

        if (!TextUtils.isEmpty(invoice.ref_no)) {
            et_ref_no.setText(invoice.ref_no);
        }
        if (!TextUtils.isEmpty(invoice.note)) {
            et_note.setText(invoice.note);
        }
        if (!TextUtils.isEmpty(invoice.gst_no)) {
            et_gst_no.setText(invoice.gst_no);
        }

        tv_title2.setText(invoice.invoice_no);
        // Passing false sets the text without filtering, so the suggestion dropdown does not pop
        // open during prefill.
        at_supply_place.setText(invoice.supply_place, false);
        et_from_date.setText(Utility.convertDate(invoice.from_date, "yyyy-MM-dd", "dd-MM-yyyy"));
        et_to_date.setText(Utility.convertDate(invoice.to_date, "yyyy-MM-dd", "dd-MM-yyyy"));
        // This must run before the due date is set. Setting the invoice date fires its watcher,
        // which overwrites the due date with invoice date plus seven days. The next line then
        // restores the stored due date; in the reverse order the stored value would be lost.
        et_invoice_date.setText(Utility.convertDate(invoice.invoice_date, "yyyy-MM-dd", "dd-MM-yyyy"));
        et_due_date.setText(Utility.convertDate(invoice.due_date, "yyyy-MM-dd", "dd-MM-yyyy"));

    }

    @Override
    public void onBackPressed() {
        // The hardware back key reports RESULT_OK, the same as the back icon.
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Attaches one watcher per field. All its work happens in afterTextChanged, which branches on
     * the field's id for the GST and invoice date rules.
     */
    public void setTextListener(final EditText et, final TextInputLayout til){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Errors are cleared only once the field has text, so emptying a field never
                // re-raises its error; that happens on the next validation.
                if(et.getText().length() > 0) {
                    til.setErrorEnabled(false);
                }
                // The first two characters of the GST number are looked up in C.gst_codes, and the
                // match at the same index in C.states becomes the place of supply, so the code
                // treats the two arrays as parallel. An unknown prefix gives index -1, whose array
                // access throws and is caught, leaving the place of supply unchanged.
                if(et.getId() == R.id.et_gst_no && et_gst_no.getText().length() >= 2) {
                    try{
                        at_supply_place.setText(C.states[Arrays.asList(C.gst_codes).indexOf(et_gst_no.getText().toString().substring(0,2))]);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                // The end icon appears only once the field holds at least two characters.
                til.setEndIconVisible(et.getText().length() >= 2);

                // Each change to the invoice date recomputes the due date as seven days later.
                // Calendar.add rolls over month and year ends. Text that does not parse as
                // dd-MM-yyyy throws, and the catch leaves the due date as it was.
                if(et.getId() == et_invoice_date.getId()) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Calendar c = Calendar.getInstance();
                        c.setTime(sdf.parse(et_invoice_date.getText().toString()));
                        c.add(Calendar.DATE, 7);
                        Date resultdate = new Date(c.getTimeInMillis());
                        String duedate = sdf.format(resultdate);
                        et_due_date.setText(duedate);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the request from the current field values, converts the four dates back to
     * yyyy-MM-dd, and posts it with the invoice id, token and user id from AppPreference.
     */
    public void saveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));
            jsonObject.put("invoice_id", invoice.id);
            jsonObject.put("ref_no", et_ref_no.getText().toString());
            jsonObject.put("from_date", Utility.convertDate(et_from_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("to_date", Utility.convertDate(et_to_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("invoice_date", Utility.convertDate(et_invoice_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("due_date", Utility.convertDate(et_due_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("note", et_note.getText().toString());
            jsonObject.put("gst_no", et_gst_no.getText().toString());
            jsonObject.put("supply_place", at_supply_place.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the token is left out of the logged request
        JSONObject loggedRequest = new JSONObject();
        try {
            // The copy is made through a toString round trip so that removing the token affects
            // only the logged object; removing it from jsonObject would drop it from the request
            // body.
            loggedRequest = new JSONObject(jsonObject.toString());
            loggedRequest.remove("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + loggedRequest.toString());

        // The progress dialog is shown before the call is queued and hidden first thing in both
        // callbacks, so it is dismissed whichever way the call ends.
        final com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // The body is posted through getPostBody with the action name save_invoice.
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("save_invoice", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    // On a non-2xx response body() is null. The resulting exception is caught, and
                    // the user is told the save failed.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    // A true status closes the screen with RESULT_OK. A false status shows the
                    // server's message. A body without these keys, or one that is not JSON, throws
                    // and falls through to the generic toast below.
                    boolean status = new JSONObject(res).getBoolean("status");
                    if (status) {
                        Intent mIntent = new Intent();
                        setResult(RESULT_OK, mIntent);
                        finish();
                    } else {
                        Utility.showToast(new JSONObject(res).getString("message"), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast("Unable to save invoice", true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure hides the dialog and tells the user the save failed.
                t.printStackTrace();
                process.hide();
                Utility.showToast("Unable to save invoice", true);
            }
        });
    }
}
