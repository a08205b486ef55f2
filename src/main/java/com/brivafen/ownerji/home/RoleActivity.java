/*
 * Creates or edits a role, which is a name plus one of three access levels for each of eleven
 * areas, and saves it to the server through the save_role endpoint. Each area has a RadioGroup and
 * a three-button array; a stored level from 0 to 2 picks the array index when editing. On save,
 * each checked button's tag is read as the level. When a RoleModel arrives in the "data" extra,
 * the form is filled from it and its id is sent, so the server updates it instead of creating a
 * new role. The caller learns the outcome only through RESULT_OK and finish().
 */
package com.brivafen.ownerji.home;

import android.content.Intent;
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

import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.RoleModel;
import com.brivafen.ownerji.utils.Utility;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoleActivity extends BaseActivity {
    Button btn_next;
    TextView tv_title, tv_title2;
    TextInputLayout til_role_name;
    EditText et_role_name;
    /**
     * One RadioGroup per area, each holding the three buttons listed in the matching array below.
     */
    RadioGroup rg_warehouse, rg_customer, rg_invoice, rg_order,
            rg_service_master, rg_bank_account, rg_gst, rg_expense,
            rg_vendor, rg_reminder, rg_log;
    /**
     * Each array is indexed by access level, so index 0, 1 or 2 gives the button to check for that
     * stored value.
     */
    RadioButton[] rb_warehouses, rb_customeres, rb_invoices, rb_orders,
            rb_service_masters, rb_bank_accounts, rb_gsts, rb_expenses,
            rb_vendors, rb_reminders, rb_logs;
    /**
     * Stays null when no "data" extra is passed; saveData then leaves out role_id and the request
     * creates a role.
     */
    RoleModel roleModel = null;
    static final String TAG = "CustomerContact";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role);

        btn_next = findViewById(R.id.btn_next);
        tv_title = findViewById(R.id.tv_title);
        tv_title2 = findViewById(R.id.tv_title2);

        til_role_name = findViewById(R.id.til_role);

        et_role_name = findViewById(R.id.et_role);

        rg_warehouse = findViewById(R.id.rg_warehouse);
        rg_customer = findViewById(R.id.rg_customer);
        rg_invoice = findViewById(R.id.rg_invoice);
        rg_order = findViewById(R.id.rg_order);
        rg_service_master = findViewById(R.id.rg_service_master);
        rg_bank_account = findViewById(R.id.rg_bank_account);
        rg_gst = findViewById(R.id.rg_gst);
        rg_expense = findViewById(R.id.rg_expense);
        rg_vendor = findViewById(R.id.rg_vendor);
        rg_reminder = findViewById(R.id.rg_reminder);
        rg_log = findViewById(R.id.rg_log);

        rb_warehouses = new RadioButton[]{
                findViewById(R.id.rb_warehouse0),
                findViewById(R.id.rb_warehouse1),
                findViewById(R.id.rb_warehouse2)
        };

        rb_customeres = new RadioButton[]{
                findViewById(R.id.rb_customer0),
                findViewById(R.id.rb_customer1),
                findViewById(R.id.rb_customer2)
        };

        rb_invoices = new RadioButton[]{
                findViewById(R.id.rb_invoice0),
                findViewById(R.id.rb_invoice1),
                findViewById(R.id.rb_invoice2)
        };

        rb_orders = new RadioButton[]{
                findViewById(R.id.rb_order0),
                findViewById(R.id.rb_order1),
                findViewById(R.id.rb_order2)
        };

        rb_service_masters = new RadioButton[]{
                findViewById(R.id.rb_service_master0),
                findViewById(R.id.rb_service_master1),
                findViewById(R.id.rb_service_master2)
        };

        rb_bank_accounts = new RadioButton[]{
                findViewById(R.id.rb_bank_account0),
                findViewById(R.id.rb_bank_account1),
                findViewById(R.id.rb_bank_account2)
        };

        rb_gsts = new RadioButton[]{
                findViewById(R.id.rb_gst0),
                findViewById(R.id.rb_gst1),
                findViewById(R.id.rb_gst2)
        };

        rb_expenses = new RadioButton[]{
                findViewById(R.id.rb_expense0),
                findViewById(R.id.rb_expense1),
                findViewById(R.id.rb_expense2)
        };

        rb_vendors = new RadioButton[]{
                findViewById(R.id.rb_vendor0),
                findViewById(R.id.rb_vendor1),
                findViewById(R.id.rb_vendor2)
        };

        rb_reminders = new RadioButton[]{
                findViewById(R.id.rb_reminder0),
                findViewById(R.id.rb_reminder1),
                findViewById(R.id.rb_reminder2)
        };

        rb_logs = new RadioButton[]{
                findViewById(R.id.rb_log0),
                findViewById(R.id.rb_log1),
                findViewById(R.id.rb_log2)
        };

        // Edit mode. A role name equal to "null" is treated as absent. An access value outside
        // 0..2 throws inside this try, so that group and every group after it keep their layout
        // defaults.
        try {
            if (getIntent() != null && getIntent().hasExtra("data")) {
                roleModel = (RoleModel) getIntent().getSerializableExtra("data");
                if (!TextUtils.isEmpty(roleModel.role_name) && !roleModel.role_name.equalsIgnoreCase("null"))
                    et_role_name.setText(roleModel.role_name);

                // The stored level is used directly as the array index; for example,
                // warehouse_access 1 checks the button with id rb_warehouse1.
                rg_warehouse.check(rb_warehouses[roleModel.warehouse_access].getId());
                rg_customer.check(rb_customeres[roleModel.customer_access].getId());
                rg_invoice.check(rb_invoices[roleModel.invoice_access].getId());
                rg_order.check(rb_orders[roleModel.order_access].getId());
                rg_service_master.check(rb_service_masters[roleModel.service_master_access].getId());
                rg_bank_account.check(rb_bank_accounts[roleModel.bank_account_access].getId());
                rg_gst.check(rb_gsts[roleModel.gst_access].getId());
                rg_expense.check(rb_expenses[roleModel.expense_access].getId());
                rg_vendor.check(rb_vendors[roleModel.vendor_access].getId());
                rg_reminder.check(rb_reminders[roleModel.reminder_access].getId());
                rg_log.check(rb_logs[roleModel.log_access].getId());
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

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty name is rejected here; the access groups are not checked before
                // saving.
                if (TextUtils.isEmpty(et_role_name.getText().toString())) {
                    til_role_name.setError("Name required!");
                    til_role_name.setErrorEnabled(true);
                } else {
                    saveData();
                }
            }
        });

        setTextListener(et_role_name, til_role_name);
    }

    @Override
    public void onBackPressed() {
        // Back also finishes with RESULT_OK, so the caller gets the same code whether or not a
        // save happened.
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Builds a JSON body from the token, the optional role id, the name and the tag of each
     * group's checked button. It posts the body to save_role while a progress dialog is shown, and
     * finishes with RESULT_OK when the response status is true.
     */
    public void saveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(RoleActivity.this));

            // Sending role_id is what turns the request into an update of the role being edited.
            if (roleModel != null)
                jsonObject.put("role_id", roleModel.id);

            jsonObject.put("role_name", et_role_name.getText().toString());
            // The value sent is the checked button's tag string, not its position in the array, so
            // the layout tags must carry the level values the server expects.
            jsonObject.put("warehouse_access", rg_warehouse.findViewById(rg_warehouse.getCheckedRadioButtonId()).getTag().toString());
            jsonObject.put("customer_access", rg_customer.findViewById(rg_customer.getCheckedRadioButtonId()).getTag().toString());
            jsonObject.put("invoice_access", rg_invoice.findViewById(rg_invoice.getCheckedRadioButtonId()).getTag().toString());
            jsonObject.put("order_access", rg_order.findViewById(rg_order.getCheckedRadioButtonId()).getTag().toString());
            jsonObject.put("service_master_access", rg_service_master.findViewById(rg_service_master.getCheckedRadioButtonId()).getTag().toString());
            jsonObject.put("gst_access", rg_gst.findViewById(rg_gst.getCheckedRadioButtonId()).getTag().toString());
            jsonObject.put("bank_account_access", rg_bank_account.findViewById(rg_bank_account.getCheckedRadioButtonId()).getTag().toString());
            jsonObject.put("expense_access", rg_expense.findViewById(rg_expense.getCheckedRadioButtonId()).getTag().toString());
            jsonObject.put("vendor_access", rg_vendor.findViewById(rg_vendor.getCheckedRadioButtonId()).getTag().toString());
            jsonObject.put("reminder_access", rg_reminder.findViewById(rg_reminder.getCheckedRadioButtonId()).getTag().toString());
            jsonObject.put("log_access", rg_log.findViewById(rg_log.getCheckedRadioButtonId()).getTag().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the token is kept out of the log
        Object token = jsonObject.remove("token");
        // The log line is written while the token is out of the object; putOpt then puts it back,
        // and putOpt does nothing if the removed value was null.
        Log.e(TAG, "request: " + jsonObject.toString());
        try {
            jsonObject.putOpt("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The progress dialog stays until either callback hides it.
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // The request goes through the shared Retrofit client's generic body endpoint, with
        // "save_role" chosen as the path argument.
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("save_role", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hidden before the body is parsed, so a parse error still dismisses the
                    // dialog before the catch shows the exception text.
                    process.hide();
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);

                    JSONObject jsonObject = new JSONObject(res);
                    // Only status true finishes the screen; otherwise the server's message is
                    // shown and the form stays open for another try.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        Intent mIntent = new Intent();
                        setResult(RESULT_OK, mIntent);
                        finish();
                    } else
                        Utility.showToast(jsonObject.getString("message"), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast(e.toString(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                // Network or transport failures show a fixed toast, and the activity stays open.
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Attaches a watcher that clears the layout's error and toggles its end icon as the user
     * types. Only afterTextChanged does any work.
     */
    public void setTextListener(EditText et, TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error is cleared only once the text is longer than one character; for
                // example, typing "a" after the error keeps it, and "ab" clears it.
                if (et.getText().length() > 1)
                    til.setErrorEnabled(false);

                // The end icon shows as soon as the trimmed text has at least one character, so
                // text made only of spaces hides it.
                til.setEndIconVisible(et.getText().toString().trim().length()
                        >= 1);
            }
        });
    }
}
