/*
 * Records a new payment against an invoice, or shows and edits a saved payment, by posting JSON to
 * a server through Retrofit. onCreate reads the intent extras to pick the mode. A payment_id loads
 * the saved record through get_payment_details and opens the form read-only. A customer_id without
 * an invoice_id fetches that customer's invoices to fill the invoice dropdown. The Next button
 * turns the typed invoice number into an id through the parallel invoice_no_list/invoice_id_list
 * arrays, checks the required fields, then saveData posts save_payment and finishes with RESULT_OK
 * on success.
 */
package com.brivafen.ownerji.Payment;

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

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Invoice;
import com.brivafen.ownerji.model.Payment;
import com.brivafen.ownerji.utils.C;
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

public class PaymentActivity extends BaseActivity {
    /**
     * Log tag for the request and response logs of the save and detail calls.
     */
    static final String TAG = "CustomerContact";
    /**
     * Stays -1 for a new payment; a positive value puts the screen in view/edit mode and makes
     * saveData send payment_id instead of customer and invoice ids.
     */
    int payment_id = -1;
    /**
     * -1 means not known yet; customer_id decides whether the invoice list is fetched, and
     * invoice_id may later be looked up from the dropdown text.
     */
    int invoice_id = -1, customer_id = -1;
    /**
     * Set only when the caller passes invoice_no; together with a positive invoice_id it keeps the
     * invoice field locked in setEnable.
     */
    String invoice_no = "";

    View cv_edit;
    Button btn_next;
    TextView tv_title, tv_title2;
    TextInputLayout til_invoice_no, til_payment_mode, til_amount_received, til_ref_no, til_note;
    TextInputLayout til_payment_date;
    AutoCompleteTextView at_invoice_no, at_payment_mode;
    EditText et_amount_received, et_payment_date, et_ref_no, et_note;
    ArrayAdapter<String> adapter_invoices, adapter_payment_mode;
    /**
     * Parallel arrays: entry i of the number list belongs to entry i of the id list, and
     * getInvoiceList replaces both together. Being static, they are shared by every instance of
     * this activity.
     */
    public static String[] invoice_no_list = new String[]{};
    public static int[] invoice_id_list = new int[]{};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        cv_edit = findViewById(R.id.cv_edit);
        btn_next = findViewById(R.id.btn_next);
        tv_title = findViewById(R.id.tv_title);
        tv_title2 = findViewById(R.id.tv_title2);
        at_invoice_no = findViewById(R.id.at_invoice_no);
        at_payment_mode = findViewById(R.id.at_payment_mode);
        et_amount_received = findViewById(R.id.et_amount_received);
        et_payment_date = findViewById(R.id.et_payment_date);
        et_ref_no = findViewById(R.id.et_ref_no);
        et_note = findViewById(R.id.et_note);

        til_invoice_no = findViewById(R.id.til_invoice_no);
        til_payment_mode = findViewById(R.id.til_payment_mode);
        til_amount_received = findViewById(R.id.til_amount_received);
        til_ref_no = findViewById(R.id.til_ref_no);
        til_note = findViewById(R.id.til_note);
        til_payment_date = findViewById(R.id.til_payment_date);


        // Dropdown labels come from C.payment_modes; saveData and getPaymentDetails map between
        // these labels and C.payment_mode_ids by index, so the two arrays must stay the same
        // length and order.
        adapter_payment_mode = new ArrayAdapter<String>(PaymentActivity.this, R.layout.item_atv, R.id.tv, C.payment_modes);

        at_payment_mode.setAdapter(adapter_payment_mode);

        Utility.setDropDown(at_invoice_no);
        Utility.setDropDown(at_payment_mode);


        try {
            // payment_id takes precedence: a "due" extra, read as a String, only prefills the
            // amount when no payment_id was passed.
            if (getIntent() != null && getIntent().hasExtra("payment_id"))
                payment_id = getIntent().getIntExtra("payment_id", -1);
            else if (getIntent() != null && getIntent().hasExtra("due"))
                et_amount_received.setText(getIntent().getStringExtra("due"));
            if (getIntent() != null && getIntent().hasExtra("customer_id"))
                customer_id = getIntent().getIntExtra("customer_id", -1);

            if (getIntent() != null && getIntent().hasExtra("customer_name"))
                tv_title2.setText("Customer :  " + getIntent().getStringExtra("customer_name"));

            // A caller-fixed invoice number is shown and locked; passing false to setText stops
            // the dropdown from filtering and popping up.
            if (getIntent() != null && getIntent().hasExtra("invoice_no")) {
                invoice_no = getIntent().getStringExtra("invoice_no");
                at_invoice_no.setText(invoice_no, false);
                at_invoice_no.setEnabled(false);
            }

            // The invoice list is requested only when no invoice_id extra exists and the
            // customer_id is positive.
            if (getIntent() != null && getIntent().hasExtra("invoice_id"))
                invoice_id = getIntent().getIntExtra("invoice_id", -1);
            else if (customer_id > 0) {
                getInvoiceList();
            }
        } catch (Exception e) {
            // A failure while reading extras is only logged; fields not yet read keep their
            // defaults.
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
                // Unless the caller passed a positive invoice_id, the id is recomputed from the
                // current text on each press by exact match. The last match wins, and it stays -1
                // if nothing matches. Example: numbers {"A1","B2"} with ids {10,11} and text "B2"
                // give invoice_id 11.
                if (getIntent() == null || getIntent().getIntExtra("invoice_id", -1) <= 0) {
                    invoice_id = -1;
                    for (int i = 0; i < invoice_no_list.length; i++) {
                        if (at_invoice_no.getText().toString().equals(invoice_no_list[i])) {
                            invoice_id = invoice_id_list[i];
                        }
                    }
                }
                // Checks run in order and stop at the first failing field, so only one error shows
                // per press. Date, reference and note are not checked.
                if (TextUtils.isEmpty(at_invoice_no.getText().toString()) || invoice_id <= 0) {
                    til_invoice_no.setError("Invoice no. invalid!");
                    til_invoice_no.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(at_payment_mode.getText().toString())) {
                    til_payment_mode.setError("Payment mode required");
                    til_payment_mode.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_amount_received.getText().toString())) {
                    til_amount_received.setError("Amount required");
                    til_amount_received.setErrorEnabled(true);

                } else {
                    saveData();
                }

            }
        });

        // The edit card unlocks the form of a saved payment for changes.
        cv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEnable(true);
            }
        });
        et_payment_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed so that the date is picked from a dialog instead of
                // typed.
                Utility.closeKeyBoard(PaymentActivity.this);
                Utility.selectDate(PaymentActivity.this, et_payment_date);
            }
        });
        // Each watcher clears its field's error once text is entered.
        setTextListener(at_invoice_no, til_invoice_no);
        setTextListener(at_payment_mode, til_payment_mode);
        setTextListener(et_amount_received, til_amount_received);
        setTextListener(et_payment_date, til_payment_date);
        // getPaymentDetails is asynchronous, so in edit mode the fields are filled later, when its
        // callback runs.
        if (payment_id > 0) {
            tv_title.setText("Payment");
            getPaymentDetails();
            cv_edit.setVisibility(View.VISIBLE);
            setEnable(false);
        } else {
            cv_edit.setVisibility(View.GONE);
            setEnable(true);
        }
        // Defaults the date to today as dd-MM-yyyy; in edit mode the detail callback runs after
        // this and overwrites it with the stored date.
        et_payment_date.setText(Utility.getDate("dd-MM-yyyy"));

        // Runs last, so for an invoice access level below 2 it overrides the visibility set above
        // and hides both the edit card and the save button.
        if (AppPreference.getInvoiceAccess(this) < 2) {
            cv_edit.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK even when nothing was saved, so the caller cannot tell a plain back
        // press from a save.
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * true makes the form editable with the save button shown and the edit card hidden. false
     * makes it read-only, and INVISIBLE keeps the button's layout space.
     */
    public void setEnable(boolean b) {
        if (b) {
            btn_next.setVisibility(View.VISIBLE);
            cv_edit.setVisibility(View.GONE);
        } else {
            btn_next.setVisibility(View.INVISIBLE);
            cv_edit.setVisibility(View.VISIBLE);
        }
        // The invoice field is locked for a saved payment or a caller-fixed invoice; this method
        // never re-enables it.
        if (payment_id > 0 || (!TextUtils.isEmpty(invoice_no) && invoice_id > 0))
            at_invoice_no.setEnabled(false);

        at_payment_mode.setEnabled(b);
        et_amount_received.setEnabled(b);
        et_payment_date.setEnabled(b);
        et_ref_no.setEnabled(b);
        et_note.setEnabled(b);
    }

    // Request body as text for the log, without the session token
    private static String withoutToken(JSONObject jsonObject) {
        try {
            // The token is removed from a copy, so the request actually sent still carries it. A
            // parse failure logs an empty string.
            JSONObject copy = new JSONObject(jsonObject.toString());
            copy.remove("token");
            return copy.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the save_payment body from the form. Success closes the screen with RESULT_OK; a
     * false status shows the server message as a toast.
     */
    public void saveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Second lookup by the position of the invoice text, used when the Next-button match
            // left invoice_id not positive.
            if (invoice_id <= 0)
                invoice_id = invoice_id_list[Arrays.asList(invoice_no_list).indexOf(at_invoice_no.getText())];
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));
            // A saved payment is identified by payment_id alone; a new one is tied to its customer
            // and invoice.
            if (payment_id > 0)
                jsonObject.put("payment_id", payment_id);
            else {
                jsonObject.put("customer_id", customer_id);
                jsonObject.put("invoice_id", invoice_id);
            }
            // Turns the chosen label into the server id by position: the label at index i of
            // C.payment_modes sends C.payment_mode_ids[i].
            jsonObject.put("payment_mode", C.payment_mode_ids[Arrays.asList(C.payment_modes).indexOf(at_payment_mode.getText().toString())]);
            jsonObject.put("amount_received", et_amount_received.getText().toString());
            jsonObject.put("ref_no", et_ref_no.getText().toString());
            jsonObject.put("note", et_note.getText().toString());
            // The date shown day-month-year is reordered to year-month-day for the server.
            jsonObject.put("payment_date", Utility.convertDate(et_payment_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));

        } catch (Exception e) {
            // If a put fails, the keys after it are left out, but the request below is still sent
            // with what was added.
            e.printStackTrace();
        }


        Log.e(TAG, "request: " + withoutToken(jsonObject));
        // The progress dialog covers the network call and is hidden in both callbacks.
        Process process = new Process(PaymentActivity.this);
        process.show();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("save_payment", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    process.hide();
                    // If the body is null, the exception that follows lands in the catch below and
                    // is shown as a toast.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    // The server reports success through a boolean "status"; on false, "message"
                    // carries the text shown to the user.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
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
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                process.hide();
                // A network failure only shows a toast; the form stays filled so the user can
                // retry.
                Utility.showToast("Try latter", false);
            }
        });


    }

    /**
     * Fetches one saved payment by payment_id and copies its fields into the form; errors are only
     * logged.
     */
    public void getPaymentDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("payment_id", payment_id);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.e(TAG, "request: " + withoutToken(jsonObject));
        Process process = new Process(PaymentActivity.this);
        process.show();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_payment_details", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "booked space response: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");

                    if (status) {
                        Payment payment = new Gson().fromJson(jsonResponse.getJSONObject("data").toString(), Payment.class);
                        if (payment != null) {
                            // false keeps the dropdown from filtering or popping up while the
                            // value is filled in.
                            at_invoice_no.setText(payment.invoice_no, false);
                            // payment_mode arrives as a string id; it is parsed and mapped back to
                            // its label through its index in C.payment_mode_ids.
                            at_payment_mode.setText(C.payment_modes[Utility.findIndex(C.payment_mode_ids, Integer.parseInt(payment.payment_mode))], false);
                            et_amount_received.setText(payment.amount_received);
                            // The stored year-month-day date is reordered to day-month-year for
                            // display.
                            et_payment_date.setText(Utility.convertDate(payment.payment_date, "yyyy-MM-dd", "dd-MM-yyyy"));
                            // Reference and note are set only when not empty, so the fields keep
                            // their hints otherwise.
                            if (!TextUtils.isEmpty(payment.ref_no))
                                et_ref_no.setText(payment.ref_no);
                            if (!TextUtils.isEmpty(payment.note))
                                et_note.setText(payment.note);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                process.hide();
            }
        });

    }

    /**
     * Fetches up to 1000 of the customer's invoices in one page and rebuilds the dropdown. It
     * shows no progress dialog and only logs failures.
     */
    public void getInvoiceList() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("customer_id", customer_id);
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_invoice_list", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> callApiResponse, @NonNull Response<ResponseBody> response) {

                try {
                    String res = response.body().string();
                    Log.e("response order types", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        Type listType = new TypeToken<List<Invoice>>() {
                        }.getType();
                        ArrayList<Invoice> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // Both arrays get the same new size and are filled in one loop, so each
                        // number stays at the same index as its id for the Next-button lookup.
                        invoice_id_list = new int[list.size()];
                        invoice_no_list = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            invoice_id_list[i] = list.get(i).id;
                            invoice_no_list[i] = list.get(i).invoice_no;
                        }
                        // The adapter is built on the new number array, so the dropdown offers
                        // exactly the invoices that can be matched to an id.
                        adapter_invoices = new ArrayAdapter<>(PaymentActivity.this, R.layout.item_atv, R.id.tv, invoice_no_list);
                        at_invoice_no.setAdapter(adapter_invoices);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * Attaches a watcher that clears a field's error when it is typed into and toggles the
     * layout's end icon.
     */
    public void setTextListener(EditText et, TextInputLayout til) {

        et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // The error is cleared as soon as there is any text but is not raised again if the
                // field is emptied; the end icon shows from two characters on.
                if (et.getText().length() > 0) {
                    til.setErrorEnabled(false);
                }
                til.setEndIconVisible(et.getText().length() >= 2);
            }
        });

    }


}
