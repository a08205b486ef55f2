/*
 * Lets the user edit one invoice line item and save it to the server. The item arrives as the
 * serializable "data" extra (an InvoiceService), and its stored values are formatted into the form
 * before any watcher is attached. After that, each edit to quantity, rate, subtotal, discount or
 * the tax and TDS dropdowns runs setData. setData detaches every watcher, derives the dependent
 * fields and the basic and total amounts, then reattaches the watchers. getGstList and gstLauncher
 * together decide whether the tax type field is enabled, and saveData posts the form to
 * "save_invoice_services", returning RESULT_OK on success.
 */
package com.brivafen.ownerji.Invoice;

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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.home.GstMasterActivity;
import com.brivafen.ownerji.model.GstDetail;
import com.brivafen.ownerji.model.InvoiceService;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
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

/**
 * Works on a single InvoiceService for its whole lifetime, and the caller learns the outcome only
 * through the activity result: RESULT_OK after a successful save, otherwise the default cancelled
 * result.
 */
public class InvoiceItemUpdateActivity extends BaseActivity {
    Button btn_next;
    AutoCompleteTextView at_tax_type, at_tds_type;
    ArrayAdapter<String> adapter_tax_type, adapter_tds_type;
    TextView tv_title, tv_title2, tv_order_type, tv_space_name, tv_total, tv_basic;
    TextInputEditText et_qty, et_rate, et_subtotal, et_hsn_sac, et_tax_amount, et_tds_amount;
    EditText et_discount_amount, et_discount_percent;
    /**
     * Set once in onCreate from the intent; saveData later reads its invoice_id and id to tell the
     * server which item to update.
     */
    InvoiceService invoiceService = null;
    TextInputLayout til_quantity, til_hsn_sac, til_rent, til_subtotal, til_tax_amount, til_tds_amount
            , til_tax_type, til_tds_type;
    /**
     * Each watcher calls setData with its own field, so setData can tell which value the user
     * changed and which values it must derive.
     */
    TextWatcher qty_watcher, rate_watcher, tax_type_watcher, tds_type_watcher, subtotal_watcher, discount_amount_watcher, discount_percent_watcher;
    /**
     * Used only as the log tag for the save request and its response.
     */
    static final String TAG = "CustomerContact";

    /**
     * Must be registered during onCreate, because activity result launchers cannot be registered
     * once the activity is started; the "add GST" click handler reads it only when clicked, after
     * it has been assigned.
     */
    ActivityResultLauncher<Intent> gstLauncher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_item_update);
        btn_next = findViewById(R.id.btn_next);
        tv_title = findViewById(R.id.tv_title);
        tv_title2 = findViewById(R.id.tv_title2);
        tv_total = findViewById(R.id.tv_total);
        tv_basic = findViewById(R.id.tv_basic);
        tv_order_type = findViewById(R.id.tv_order_type);
        tv_space_name = findViewById(R.id.tv_space_name);
        et_qty = findViewById(R.id.et_quantity);
        et_rate = findViewById(R.id.et_rate);
        et_discount_percent = findViewById(R.id.et_discount_percent);
        et_discount_amount = findViewById(R.id.et_discount_amount);
        et_hsn_sac = findViewById(R.id.et_hsn_sac);
        et_tax_amount = findViewById(R.id.et_tax_amount);
        et_tds_amount = findViewById(R.id.et_tds_amount);
        et_subtotal = findViewById(R.id.et_subtotal);
        at_tax_type = findViewById(R.id.at_tax_type);
        at_tds_type = findViewById(R.id.at_tds_type);
        til_rent = findViewById(R.id.til_rent);
        til_quantity = findViewById(R.id.til_quantity);
        til_hsn_sac = findViewById(R.id.til_hsn_sac);
        til_tax_type = findViewById(R.id.til_tax_type);
        til_tax_amount = findViewById(R.id.til_tax_amount);
        til_tds_type = findViewById(R.id.til_tds_type);
        til_tds_amount = findViewById(R.id.til_tds_amount);
        til_subtotal = findViewById(R.id.til_subtotal);

        // The invoice number is display-only and is not sent back in saveData.
        tv_title2.setText(getIntent().getStringExtra("invoice_number"));

        // Every numeric string read below goes through Double.parseDouble, so a null or
        // non-numeric value in the extra throws here and onCreate fails.
        invoiceService = (InvoiceService) getIntent().getSerializableExtra("data");
        // Prints up to five decimals and drops trailing zeros: 12.50 shows as "12.5" and 3.0 shows
        // as "3".
        DecimalFormat df = new DecimalFormat("#0.#####");
        tv_total.setText(df.format(Double.parseDouble(invoiceService.total)));
        et_subtotal.setText(df.format(Double.parseDouble(invoiceService.sub_total)));
        // Basic is the subtotal after discount. For example, a sub_total of 1000 with a
        // discount_amount of 100 shows 900.
        tv_basic.setText(df.format(Double.parseDouble(invoiceService.sub_total) -
                Double.parseDouble(invoiceService.discount_amount)));

        //set order type
        if (invoiceService.service_type == 1) {
            tv_order_type.setText("Space Booking");
        } else {
            tv_order_type.setText(invoiceService.space_name);
        }

        // When space_name is empty, the view keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(invoiceService.space_name)) {
            tv_space_name.setVisibility(View.VISIBLE);
            if (invoiceService.service_type == 1) {
                tv_space_name.setText("Warehouse  :  " + invoiceService.space_name);
            } else {
                tv_space_name.setText(invoiceService.space_name);
            }
        }

        // The unit is put into both hints. A unit "kg", for example, gives "Quantity (kg)" and
        // "Rate (₹/kg)".
        if (!TextUtils.isEmpty(invoiceService.unit)) {
            til_quantity.setHint("Quantity" + " (" + invoiceService.unit + ")");
            til_rent.setHint("Rate (₹/" + invoiceService.unit + ")");
        } else {
            til_quantity.setHint("Quantity");
            til_rent.setHint("Rate (₹)");
        }
        // These fields are filled before the watchers are attached further down, so loading them
        // does not run setData and overwrite the stored amounts.
        et_qty.setText(df.format(Double.parseDouble(invoiceService.quantity)));
        et_rate.setText(df.format(Double.parseDouble(invoiceService.rate)));
        et_discount_percent.setText(df.format(Double.parseDouble(invoiceService.discount_percent)));
        et_discount_amount.setText(df.format(Double.parseDouble(invoiceService.discount_amount)));
        // Concatenating with "" turns the code into text even when it is not a String; a null
        // value becomes the text "null".
        et_hsn_sac.setText("" + invoiceService.hsn_code);
        et_tax_amount.setText(df.format(Double.parseDouble(invoiceService.tax_amount)));
        et_tds_amount.setText(df.format(Double.parseDouble(invoiceService.tds_amount)));

        // The stored tax id is found in C.tax_type_ids, and the label at the same position in
        // C.tax_types is shown, so the two arrays must stay in the same order. Passing false to
        // setText stops the dropdown from filtering on this text.
        if (!TextUtils.isEmpty(invoiceService.tax_type))
            at_tax_type.setText("" + C.tax_types[Utility.findIndex(C.tax_type_ids, (Integer.parseInt(invoiceService.tax_type)))], false);
        // Uses the same id-to-label lookup with C.tds_ids and C.tds. This call uses the
        // one-argument setText, which does not turn filtering off.
        if (!TextUtils.isEmpty(invoiceService.tds_type))
            at_tds_type.setText("" + C.tds[Utility.findIndex(C.tds_ids,Integer.parseInt(invoiceService.tds_type))]);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The checks run in order and only the first failure is shown as a toast; saveData runs
        // only when all of them pass.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(et_hsn_sac.getText())) {
                    Utility.showToast("HSN/SAC code required!", false);

                } else if (Utility.parseFloatOrZero(et_qty.getText()) <= 0) {
                    Utility.showToast("Please enter quantity!", false);

                } else if (Utility.parseFloatOrZero(et_rate.getText()) <= 0) {
                    Utility.showToast("Please enter rate amount per unit quantity!", false);

                } else if (Utility.parseFloatOrZero(et_subtotal.getText()) <= 0) {
                    Utility.showToast("SubTotal amount must be greater than zero!", false);

                } else if (TextUtils.isEmpty(tv_total.getText().toString()) || Float.parseFloat(tv_total.getText().toString()) <= 0) {
                    Utility.showToast("Total amount must be greater than zero!", false);


                } else
                    saveData();
            }
        });

        // Each adapter offers the label array whose text setData later parses for a percentage and
        // saveData maps back to an id.
        adapter_tax_type = new ArrayAdapter<>(this, R.layout.item_atv, R.id.tv, C.tax_types);
        at_tax_type.setAdapter(adapter_tax_type);

        adapter_tds_type = new ArrayAdapter<>(this, R.layout.item_atv, R.id.tv, C.tds);
        at_tds_type.setAdapter(adapter_tds_type);


        qty_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(et_qty);
            }
        };

        rate_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(et_rate);
            }
        };

        subtotal_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(et_subtotal);
            }
        };

        discount_percent_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(et_discount_percent);
            }
        };

        discount_amount_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(et_discount_amount);
            }
        };

        tax_type_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(at_tax_type);
            }
        };

        tds_type_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(at_tds_type);
            }
        };

        // All seven watchers are attached only here and inside setData; setData detaches them
        // while it writes its own results.
        et_qty.addTextChangedListener(qty_watcher);
        et_rate.addTextChangedListener(rate_watcher);
        et_subtotal.addTextChangedListener(subtotal_watcher);
        et_discount_amount.addTextChangedListener(discount_amount_watcher);
        et_discount_percent.addTextChangedListener(discount_percent_watcher);
        at_tax_type.addTextChangedListener(tax_type_watcher);
        at_tds_type.addTextChangedListener(tds_type_watcher);


        // Opens the GST master screen. Whether the tax field is re-enabled depends on the result
        // handled by gstLauncher below.
        findViewById(R.id.tv_add_gst).setOnClickListener(view -> {
            Intent i = new Intent(this, GstMasterActivity.class);
            gstLauncher.launch(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });

        gstLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                // When the GST screen returns no intent, or its "gst" extra is
                                // absent or false, the tax type field and the "add GST" link stay
                                // as they are.
                                if (result.getData() != null) {
                                    boolean gst = result.getData().getBooleanExtra("gst",false);
                                    if(gst){
                                        til_tax_type.setEnabled(true);
                                        findViewById(R.id.tv_add_gst).setVisibility(View.GONE);
                                    }
                                }
                            }
                        });

        Utility.setDropDown(at_tax_type);
        Utility.setDropDown(at_tds_type);
        // Runs asynchronously. Until it responds, the tax type field keeps its layout state.
        getGstList();

    }
    /**
     * Asks the server for the account's GST details only to learn whether any exist. When the
     * status is false or the data list is empty, the tax type field is disabled and the "add GST"
     * link is shown. Parse errors, including a null body on an error response, are caught and
     * printed, and a network failure leaves the field unchanged.
     */
    public void getGstList(){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData api = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call = api.getPostBody("get_gst_detail_list", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response gst list", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<GstDetail>>() {
                        }.getType();
                        // The parsed list is used only for its size; none of its entries are read.
                        ArrayList<GstDetail> list = new ArrayList<>();
                        list.addAll(new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType));
                        if(list.size()==0){
                            til_tax_type.setEnabled(false);
                            findViewById(R.id.tv_add_gst).setVisibility(View.VISIBLE);
                        }
                    } else {
                        til_tax_type.setEnabled(false);
                        findViewById(R.id.tv_add_gst).setVisibility(View.VISIBLE);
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
     * Detaches all watchers first because the setText calls below would otherwise call setData
     * again and keep recursing. The parameter names the field the user just changed and picks
     * which value is input and which is derived. The order matters: subtotal comes first, then
     * discount, then basic, then tax and TDS, then total, since each step uses the one before. The
     * watchers are reattached at the end.
     */
    public void setData(EditText et) {
        et_qty.removeTextChangedListener(qty_watcher);
        et_rate.removeTextChangedListener(rate_watcher);
        et_subtotal.removeTextChangedListener(subtotal_watcher);
        et_discount_percent.removeTextChangedListener(discount_percent_watcher);
        et_discount_amount.removeTextChangedListener(discount_amount_watcher);
        at_tax_type.removeTextChangedListener(tax_type_watcher);
        at_tds_type.removeTextChangedListener(tds_type_watcher);

        float subtotal = 0;
        float basic = 0;
        float total = 0;
        float qty = 0;
        float price = 0;
        float discount_percent = 0, discount_amount = 0;
        float taxAmount = 0, tdsAmount = 0;
        // Empty text counts as 0 here, so partial input during typing does not stop the
        // recalculation.
        qty = Utility.parseFloatOrZero(et_qty.getText());
        price = Utility.parseFloatOrZero(et_rate.getText());

        // Only a direct subtotal edit with usable text back-solves the rate. For example, a
        // subtotal of 500 with a quantity of 4 sets the rate to "125.0". When the quantity is 0,
        // the rate is left alone to avoid dividing by zero.
        if (et.getId() == et_subtotal.getId() && !TextUtils.isEmpty(et_subtotal.getText()) && !et_subtotal.getText().toString().equals(".")) {
            subtotal = Float.parseFloat(et_subtotal.getText().toString());
            if (qty > 0) {
                price = subtotal / qty;
                et_rate.setText("" + price);
            }
        } else {
            // In every other case the subtotal is quantity times rate, for example 4 × 125 = 500.
            // It is written back as "500.0" only when quantity or rate was the edited field.
            subtotal = qty * price;
            if (et.getId() == et_qty.getId() || et.getId() == et_rate.getId()) {
                et_subtotal.setText("" + subtotal);
            }
        }

        // The edited field decides which discount value is the input. Editing the percent on a
        // subtotal of 500 with 10% sets the amount to 50.
        if (et != null && et.getId() == et_discount_percent.getId()) {
            discount_percent = Utility.parseFloatOrZero(et_discount_percent.getText());
            discount_amount = subtotal * discount_percent / 100;
            et_discount_amount.setText("" + discount_amount);
        } else if (et != null && et.getId() == et_discount_amount.getId() && subtotal > 0) {
            discount_amount = Utility.parseFloatOrZero(et_discount_amount.getText());
            discount_percent = (discount_amount * 100) / subtotal;
            et_discount_percent.setText("" + discount_percent);
        } else {
            discount_percent = Utility.parseFloatOrZero(et_discount_percent.getText());
            discount_amount = subtotal * discount_percent / 100;
            et_discount_amount.setText("" + discount_amount);
        }

        // For example, a subtotal of 500 with a 50 discount gives a basic of 450, and both tax and
        // TDS are taken from this basic.
        basic = subtotal - discount_amount;
        if (!TextUtils.isEmpty(at_tax_type.getText())) {
            String tax = at_tax_type.getText().toString();
            // Takes the text from the label's last space up to, but not including, its final
            // character. Float.parseFloat ignores the leading space, so a label ending in " 18%"
            // yields 18. A label without that shape makes this line throw.
            float percent = Float.parseFloat(tax.substring(tax.lastIndexOf(" "), tax.length() - 1));
            // For example, 18% of 450 gives 81, which replaces whatever tax amount was there. With
            // no tax type chosen, the tax amount field keeps its text and that text is used as it
            // is.
            float percent_of_basic = basic * percent / 100;
            et_tax_amount.setText("" + percent_of_basic);
        }
        taxAmount = Utility.parseFloatOrZero(et_tax_amount.getText());
        if (!TextUtils.isEmpty(at_tds_type.getText())) {
            String tds = at_tds_type.getText().toString();
            // Uses the same label parsing for TDS. For example, 2% of 450 gives 9. With no TDS
            // type, the existing TDS amount text is used.
            float percent = Float.parseFloat(tds.substring(tds.lastIndexOf(" "), tds.length() - 1));
            float percent_of_basic = basic * percent / 100;
            et_tds_amount.setText("" + percent_of_basic);
        }

        taxAmount = Utility.parseFloatOrZero(et_tax_amount.getText());

        tdsAmount = Utility.parseFloatOrZero(et_tds_amount.getText());


        // Tax is added and TDS is subtracted: 450 + 81 − 9 = 522.
        total = basic + taxAmount - tdsAmount;

        // These are printed as raw float text, for example "522.0", not with the DecimalFormat
        // used in onCreate.
        tv_basic.setText("" + basic);
        tv_total.setText("" + total);


        et_qty.addTextChangedListener(qty_watcher);
        et_rate.addTextChangedListener(rate_watcher);
        et_subtotal.addTextChangedListener(subtotal_watcher);
        et_discount_percent.addTextChangedListener(discount_percent_watcher);
        et_discount_amount.addTextChangedListener(discount_amount_watcher);
        at_tax_type.addTextChangedListener(tax_type_watcher);
        at_tds_type.addTextChangedListener(tds_type_watcher);
    }


    /**
     * Finishes without calling setResult, so the caller receives the default cancelled result and
     * treats the item as unsaved.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds the update request from the current field text, not from recalculated numbers, so
     * what is sent matches what the user sees. On a true status it returns RESULT_OK and closes;
     * otherwise it shows the server's message.
     */
    public void saveData() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));
            jsonObject.put("invoice_id", invoiceService.invoice_id);
            jsonObject.put("invoice_item_id", invoiceService.id);
            jsonObject.put("hsn_code", et_hsn_sac.getText().toString());
            jsonObject.put("quantity", et_qty.getText().toString());
            // Parsing and reprinting normalises the rate text, so "125" is sent as "125.0".
            jsonObject.put("rate", "" + Double.parseDouble(et_rate.getText().toString()));
            jsonObject.put("sub_total", et_subtotal.getText().toString());
            // The chosen label is mapped back to its id by position. If the text matches no entry,
            // indexOf gives -1, the array access throws, the catch below prints it, and the fields
            // after this point are not put.
            jsonObject.put("tax_type", C.tax_type_ids[Arrays.asList(C.tax_types).indexOf(at_tax_type.getText().toString())]);
            jsonObject.put("tds_type", C.tds_ids[Arrays.asList(C.tds).indexOf(at_tds_type.getText().toString())]);
            jsonObject.put("total", tv_total.getText().toString());
            // When the percent is empty, or either discount field is only ".", both discount
            // values are sent as "0" together, so the server never receives one without the other.
            if (TextUtils.isEmpty(et_discount_percent.getText()) || et_discount_percent.getText().toString().equals(".") || et_discount_amount.getText().toString().equals(".")) {
                jsonObject.put("discount_percent", "0");
                jsonObject.put("discount_amount", "0");
            } else {
                jsonObject.put("discount_percent", et_discount_percent.getText().toString());
                jsonObject.put("discount_amount", et_discount_amount.getText().toString());

            }
            // An empty or "." TDS amount is sent as "0" rather than as text that cannot be parsed.
            if (TextUtils.isEmpty(et_tds_amount.getText()) || et_tds_amount.getText().toString().equals(".")) {
                jsonObject.put("tds_amount", "0");
            } else {
                jsonObject.put("tds_amount", et_tds_amount.getText().toString());
            }

            // Follows the same rule as TDS for the tax amount.
            if (TextUtils.isEmpty(et_tax_amount.getText()) || et_tax_amount.getText().toString().equals(".")) {
                jsonObject.put("tax_amount", "0");
            } else {
                jsonObject.put("tax_amount", et_tax_amount.getText().toString());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // the token is masked before the request is logged
        String loggedRequest = jsonObject.toString();
        // The token is replaced only in the logged copy; the request body built below still uses
        // the unmasked jsonObject.
        String token = jsonObject.optString("token");
        if (!TextUtils.isEmpty(token)) {
            loggedRequest = loggedRequest.replace(JSONObject.quote(token), "\"***\"");
        }
        Log.e(TAG, "request: " + loggedRequest);
        // The progress indicator is hidden on both success and failure, so a failed call does not
        // leave it on screen.
        Process process = new Process(this);
        process.show();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData api = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call = api.getPostBody("save_invoice_services", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden before parsing, so it still closes if reading the body throws.
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    // The intent passed to setResult carries no extras; the caller gets only the
                    // RESULT_OK code.
                    if (new JSONObject(res).getBoolean("status")) {
                        Intent mIntent = new Intent();
                        setResult(RESULT_OK, mIntent);
                        finish();
                    } else {
                        // A false status keeps the activity open so the user can correct the
                        // fields and try again.
                        Utility.showToast(new JSONObject(res).getString("message"), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only prints the error and hides the progress; the user gets no
                // message and stays on the form.
                t.printStackTrace();
                process.hide();
            }
        });
    }
}
