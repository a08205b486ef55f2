/*
 * Shows a bank-details form, optionally prefilled from a serialized BankAccount passed as the
 * "data" extra, and posts the entries as JSON to the "save_bank_detail" endpoint. As the IFSC code
 * is typed, the bank name comes from a bundled prefix-to-name map. Once the code has at least 10
 * characters, a remote lookup also fills the branch and, if it is still empty, the bank name. The
 * Next button checks fields in a fixed order, shows only the first failure, and saves only when
 * all pass. The activity finishes with RESULT_OK both after a successful save and on back
 * navigation.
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
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.BankAccount;
import com.brivafen.ownerji.utils.Utility;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankAccountActivity extends BaseActivity {

    TextView tv_title,tv_title2;
    Button btn_next;

    TextInputLayout til_account_number,til_ifsc_code,til_holder_name,til_branch_name,til_beneficiary_name;
    EditText et_account_number,et_ifsc_code,et_holder_name,et_branch_name,et_beneficiary_name;
    TextView tv_bank_name;
    static final String TAG = "CustomerContact";
    /**
     * Non-null only when the activity was started with a "data" extra; saveData then sends its id
     * as bank_id, and otherwise sends no bank_id.
     */
    BankAccount bankAccount = null;
    JSONObject bankObject = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account);

        btn_next = (Button)findViewById(R.id.btn_next);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title2 = (TextView)findViewById(R.id.tv_title2);

        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        et_account_number = (EditText)findViewById(R.id.et_account_number);
        et_ifsc_code = (EditText)findViewById(R.id.et_ifsc_code);
        et_holder_name = (EditText)findViewById(R.id.et_holder_name);
        et_branch_name = (EditText)findViewById(R.id.et_branch_name);
        et_beneficiary_name = (EditText)findViewById(R.id.et_beneficiary_name);

        til_account_number = (TextInputLayout) findViewById(R.id.til_account_number);
        til_ifsc_code = (TextInputLayout) findViewById(R.id.til_ifsc_code);
        til_holder_name = (TextInputLayout) findViewById(R.id.til_holder_name);
        til_branch_name = (TextInputLayout) findViewById(R.id.til_branch_name);
        til_beneficiary_name = (TextInputLayout) findViewById(R.id.til_beneficiary_name);

        try {

            if(getIntent()!= null && getIntent().hasExtra("data")){
                bankAccount = (BankAccount) getIntent().getSerializableExtra("data");
                // Values equal to "null" are skipped, so a field that came from a JSON null
                // stays blank instead of showing the word.
                if(!TextUtils.isEmpty(bankAccount.account_number)&&!bankAccount.account_number.equalsIgnoreCase("null"))
                    et_account_number.setText(bankAccount.account_number);
                if(!TextUtils.isEmpty(bankAccount.ifsc)&&!bankAccount.ifsc.equalsIgnoreCase("null"))
                    et_ifsc_code.setText(bankAccount.ifsc);
                if(!TextUtils.isEmpty(bankAccount.bank_name)&&!bankAccount.bank_name.equalsIgnoreCase("null"))
                    tv_bank_name.setText(bankAccount.bank_name);
                if(!TextUtils.isEmpty(bankAccount.holder_name)&&!bankAccount.holder_name.equalsIgnoreCase("null"))
                    et_holder_name.setText(bankAccount.holder_name);
                if(!TextUtils.isEmpty(bankAccount.branch_name)&&!bankAccount.branch_name.equalsIgnoreCase("null"))
                    et_branch_name.setText(bankAccount.branch_name);
                if(!TextUtils.isEmpty(bankAccount.beneficiary_name)&&!bankAccount.beneficiary_name.equalsIgnoreCase("null"))
                    et_beneficiary_name.setText(bankAccount.beneficiary_name);
            }

            // Loads the map from IFSC prefix to bank name. If it fails to load, bankObject stays
            // null, the IFSC watcher skips the prefix lookup, and only the remote lookup can set
            // the bank name.
            bankObject = new JSONObject(loadBankJSONFromAsset());

        }catch (Exception e){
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

                // Checks run in order and stop at the first failure: account number at least 9
                // characters, IFSC at least 11, then holder, branch and bank name. Beneficiary
                // name is not checked. For example, "ABCD012345" has 10 characters, so it has
                // already triggered the remote lookup but still fails here.
                if(TextUtils.isEmpty((et_account_number.getText().toString())) || et_account_number.getText().toString().length() < 9){

                    til_account_number.setError("Account number required");
                    til_account_number.setErrorEnabled(true);
                }else if(TextUtils.isEmpty((et_ifsc_code.getText().toString())) || et_ifsc_code.getText().toString().length() < 11){

                    til_ifsc_code.setError("IFSC code required");
                    til_ifsc_code.setErrorEnabled(true);
                }else if (TextUtils.isEmpty((et_holder_name.getText().toString()))){

                    til_holder_name.setError("Account holder name required");
                    til_holder_name.setErrorEnabled(true);
                }else if (TextUtils.isEmpty((et_branch_name.getText().toString()))){

                    til_branch_name.setError("Branch name required");
                    til_branch_name.setErrorEnabled(true);
                }else  if (TextUtils.isEmpty((tv_bank_name.getText().toString()))){
                    Utility.showToast("Bank name required! please check ifsc code",false);
                }
                else {
                    saveData();
                }

            }
        });

        // The beneficiary field gets no watcher, so its error state and end icon are never updated
        // while typing.
        setTextListener(et_account_number, til_account_number);
        setTextListener(et_ifsc_code, til_ifsc_code);
        setTextListener(et_holder_name, til_holder_name);
        setTextListener(et_branch_name, til_branch_name);
    }


    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK with an empty Intent, so the result code alone does not tell
        // the caller whether anything was saved.
        Intent mIntent = new Intent();
        setResult(RESULT_OK,mIntent);
        finish();
    }

    /**
     * If putting a field throws, the later fields are left out, but the request is still sent with
     * whatever the object holds. The progress dialog stays up until the response or failure
     * callback hides it.
     */
    public void saveData(){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("token", AppPreference.getTokenKey(BankAccountActivity.this));
            jsonObject.put("created_by",AppPreference.getPrimaryUserID(BankAccountActivity.this));
            if(bankAccount != null)
            jsonObject.put("bank_id",bankAccount.id);
            jsonObject.put("account_number",et_account_number.getText().toString());
            jsonObject.put("ifsc",et_ifsc_code.getText().toString());
            jsonObject.put("holder_name",et_holder_name.getText());
            jsonObject.put("bank_name",tv_bank_name.getText().toString());
            jsonObject.put("branch_name",et_branch_name.getText().toString());
            jsonObject.put("beneficiary_name",et_beneficiary_name.getText().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(BankAccountActivity.this);
        process.show();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        GetRetrofitData service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);

        Call<ResponseBody> call = service.getPostBody("save_bank_detail", body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    process.hide();

                    // body() is null for non-success HTTP responses; string() then throws, and the
                    // catch shows the exception text as a toast.
                    String res = response.body().string();

                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);

                    boolean status = jsonObject.getBoolean("status");

                    // On success the form closes; otherwise the server's message is shown and the
                    // form stays open for correction.
                    if(status){
                        Intent mIntent = new Intent();
                        setResult(RESULT_OK,mIntent);
                        finish();
                    }else {
                        Utility.showToast(jsonObject.getString("message"),false);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Utility.showToast(e.toString(),false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                process.hide();
                // A network failure leaves the form filled in, so the user can press Next again.
                Utility.showToast("Try latter",false);

            }
        });
    }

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

                // The error hides only once the field has two or more characters, so a single
                // typed character leaves it shown.
                if(et.getText().length() > 1){
                    til.setErrorEnabled(false);
                }
                // The end icon appears once the trimmed text reaches the same minimum the Next
                // button checks: 9 for the account number, 11 for IFSC, 1 for the other fields.
                if(et.getId() == et_account_number.getId()){
                    til.setEndIconVisible(et.getText().toString().trim().length() < 9 ? false : true);
                }else if(et.getId() == et_ifsc_code.getId()){
                    til.setEndIconVisible(et.getText().toString().trim().length() < 11 ? false : true);
                }else {
                    til.setEndIconVisible(et.getText().toString().trim().length() < 1 ? false : true);
                }


                // Every edit of the IFSC field retries the prefix lookup. For example,
                // "ABCD0123456" looks up "ABCD". With fewer than 4 characters or an unknown prefix,
                // the bank name is cleared.
                if(et.getId() == et_ifsc_code.getId()){
                    try {
                        // Bank name is looked up by the first four characters of the IFSC code
                        String ifsc = et_ifsc_code.getText().toString();
                        tv_bank_name.setText(bankObject != null && ifsc.length() >= 4 ? bankObject.optString(ifsc.substring(0,4)) : "");

                        // This runs on every edit while the code has 10 or more characters, so
                        // each further keystroke sends another request. Whichever response arrives
                        // last sets the branch.
                        if(et_ifsc_code.getText().toString().length() >= 10){
                            getBankDetailFromIFSC(et_ifsc_code.getText().toString());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads the whole asset in one read into a buffer sized by available() and decodes it as
     * UTF-8. It returns null on IOException.
     */
    public String loadBankJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("banknames.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Sends a GET to RetrofitClient.ifsc_url followed by the code. The response must hold BRANCH,
     * ADDRESS, STATE, CITY and BANK; if any is missing, getString throws and neither field is
     * changed.
     */
    public void getBankDetailFromIFSC(String ifsc){

        String URL = RetrofitClient.ifsc_url+ifsc;

        GetRetrofitData service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getGetBodyResponse(URL);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    String branch = jsonObject.getString("BRANCH");
                    jsonObject.getString("ADDRESS");
                    jsonObject.getString("STATE");
                    jsonObject.getString("CITY");
                    String bank_name = jsonObject.getString("BANK");

                    // A name already set from the bundled prefix map wins over the remote one; the
                    // branch below is always overwritten.
                    if(TextUtils.isEmpty(tv_bank_name.getText().toString())){
                        tv_bank_name.setText(bank_name);
                    }

                    et_branch_name.setText(branch);


                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
