/*
 * Shows a form that creates a new expense, or edits an existing one when an Expense arrives in the
 * "data" extra. onCreate binds the views, fills the form in edit mode and registers three result
 * launchers: one reloads vendors after AddVendorActivity returns, one appends a payment returned
 * by ExpensePaymentActivity to the ItemAdapter list, and one takes a camera or gallery file into
 * file_path. The save button checks the payment total, the vendor and the amount, then saveExpense
 * posts JSON to save_expense. When a document was chosen, uploadDoc follows with the returned
 * expense_id before the screen finishes. getVendorList fills vendorNames and vendorIDs as parallel
 * arrays, and saveExpense uses them to turn the vendor text back into an id.
 */
package com.brivafen.ownerji.Expenses;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Expense;
import com.brivafen.ownerji.model.ExpensePayment;
import com.brivafen.ownerji.model.Vendor;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.volley.InputStreamVolleyRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the form state that the click handlers and network callbacks share. The expense field
 * decides between create and edit mode. file_path and camera_path carry the chosen document from
 * the pick result to the upload.
 */
public class AddExpenseActivity extends BaseActivity {
    static final String TAG = "CustomerContact";
    TextView tv_title, tv_title2;
    Button btn_next;
    /**
     * Stays null for a new expense. When set, onCreate changes the title and button and hides
     * payment entry, and saveExpense sends expense_id instead of a payment items array.
     */
    Expense expense = null;
    ItemAdapter adapter;
    EditText et_amount, et_ref_no,et_subject,et_note,et_date;
    RecyclerView rv;

    AutoCompleteTextView at_vendor;
    TextInputLayout til_vendor,til_amount,til_subject,til_note,til_date,til_ref_no;
    ArrayAdapter<String> adapter_vendor;
    ActivityResultLauncher<Intent> vendorResultLauncher,paymentResultLauncher,picResultLauncher;
    /**
     * vendorNames and vendorIDs are parallel arrays: the name at index i belongs to the id at
     * index i. Both stay null until the first successful vendor list response, so saveExpense
     * refuses to send before then.
     */
    String[] vendorNames;
    int[] vendorIDs;
    ImageView iv_document;
    /**
     * Path of the document to upload after a successful save. Each accepted pick result resets it,
     * and it is only used when the file exists on disk.
     */
    String file_path="";
    /**
     * Output file of the last camera launch. checkPermission sets it because the camera result
     * carries no data of its own.
     */
    String camera_path="";
    View launch_payment, cv_add_vendor;
    /**
     * imgbaseurl is the prefix joined with a slash to expense.doc to load the stored document
     * preview in edit mode.
     */
    String imgbaseurl,doc_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense);
        btn_next = findViewById(R.id.btn_next);
        tv_title=findViewById(R.id.tv_title);
        tv_title2=findViewById(R.id.tv_title2);
        et_amount=findViewById(R.id.et_amount);
        et_ref_no=findViewById(R.id.et_ref_no);
        et_subject=findViewById(R.id.et_subject);
        et_note=findViewById(R.id.et_note);
        et_date=findViewById(R.id.et_date);
        at_vendor=findViewById(R.id.at_vendor);
        til_vendor=findViewById(R.id.til_vendor);
        til_amount=findViewById(R.id.til_amount);
        til_subject=findViewById(R.id.til_subject);
        til_note=findViewById(R.id.til_note);
        til_date=findViewById(R.id.til_date);
        til_ref_no=findViewById(R.id.til_ref_no);
        cv_add_vendor=findViewById(R.id.cv_add_vendor);
        launch_payment=findViewById(R.id.launch_payment);
        iv_document=findViewById(R.id.iv_document);
        rv=findViewById(R.id.rv);

        try {
            // Edit mode is chosen only when the launching intent carries the "data" extra. Without
            // it the form stays blank apart from today's date.
            if (getIntent() != null && getIntent().hasExtra("data")) {
                expense = (Expense) getIntent().getSerializableExtra("data");
                imgbaseurl=getIntent().getStringExtra("base_url");
                // Server fields may arrive as the text "null". Such a value is left out of the form.
                if(!TextUtils.isEmpty(expense.name) && !expense.name.equalsIgnoreCase("null")) {
                    // Uses the same "name mobile" form as vendorNames. getVendorList later
                    // replaces this text with the list entry whose id matches, so the saveExpense
                    // lookup still finds it.
                    at_vendor.setText(expense.name + " " + expense.mobile, false);
                }
                // The vendor of an existing expense cannot be changed here.
                at_vendor.setEnabled(false);
                if(!TextUtils.isEmpty(expense.amount) && !expense.amount.equalsIgnoreCase("null")){
                    et_amount.setText(expense.amount);
                }
                if(!TextUtils.isEmpty(expense.expense_date) && !expense.expense_date.equalsIgnoreCase("null")){
                    // The server date is yyyy-MM-dd but the form shows dd-MM-yyyy. saveExpense
                    // converts the text back before sending.
                    et_date.setText(Utility.convertDate(expense.expense_date, "yyyy-MM-dd", "dd-MM-yyyy"));
                }
                if(!TextUtils.isEmpty(expense.invoice_ref) && !expense.invoice_ref.equalsIgnoreCase("null")){
                    et_ref_no.setText(expense.invoice_ref);
                }
                if(!TextUtils.isEmpty(expense.subject) && !expense.subject.equalsIgnoreCase("null")){
                    et_subject.setText(expense.subject);
                }
                if(!TextUtils.isEmpty(expense.note) && !expense.note.equalsIgnoreCase("null")){
                    et_note.setText(expense.note);
                }
                // An image document is loaded from the server as a preview. Any other non-empty
                // document shows a generic placeholder drawable instead.
                if(FileUtils.isImage(expense.doc)){
                    Glide.with(this).load(imgbaseurl+"/"+expense.doc).into(iv_document);
                }
                else if(!TextUtils.isEmpty(expense.doc)){
                    iv_document.setImageDrawable(getResources().getDrawable(R.drawable.doc_bg));
                }
                btn_next.setText("Save");
                tv_title.setText("Update Expense");
                // With payment entry hidden, the payment list stays empty when editing, so
                // existing payments are neither shown nor resent.
                launch_payment.setVisibility(View.GONE);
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

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        // The payment list starts empty. Rows are only added by the payment result launcher and
        // removed by each row's close button.
        adapter = new ItemAdapter(new ArrayList<>());
        rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        rv.setHasFixedSize(false);
        rv.setNestedScrollingEnabled(true);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds up every recorded payment. For example, payments of 200 and 150 give 350;
                // with an amount of 300 the toast is shown and nothing is saved.
                float paid_amt=0;
                for(int i=0;i<adapter.list.size();i++) {
                    paid_amt=paid_amt+Float.parseFloat(adapter.list.get(i).amount_paid);
                }

                // An empty amount skips this total check and is reported instead by the "Amount
                // required" branch below.
                if (!TextUtils.isEmpty(et_amount.getText().toString()) && paid_amt > Utility.parseFloatOrZero(et_amount.getText().toString())) {
                    Utility.showToast("Paid amount should not more than expense amount.",false);

                }
                else if (TextUtils.isEmpty(at_vendor.getText().toString())) {
                    til_vendor.setError("Select to pay!");
                    til_vendor.setErrorEnabled(true);
                }
                else if (TextUtils.isEmpty(et_amount.getText().toString()) || Utility.parseFloatOrZero(et_amount.getText().toString()) <= 0) {
                    til_amount.setError("Amount required!");
                    til_amount.setErrorEnabled(true);
                }
                else if (TextUtils.isEmpty(et_amount.getText().toString()) || Float.parseFloat(et_amount.getText().toString()) <= 0) {
                    til_amount.setError("Amount required!");
                    til_amount.setErrorEnabled(true);
                }
                else {
                    saveExpense();
                }
            }
        });

        vendorResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            // Reloads the vendors whatever the result code, so a newly added
                            // vendor appears in the dropdown, and a cancelled add also triggers a
                            // fetch.
                            getVendorList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        cv_add_vendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reachable when the add vendor card is visible, which the vendor access
                // check near the end of onCreate decides.
                Intent intent = new Intent(AddExpenseActivity.this, AddVendorActivity.class);
                vendorResultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });

        paymentResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            // Builds one payment from the returned extras. A result with no data
                            // intent throws here, the catch swallows it, and no row is added.
                            ExpensePayment expensePayment=new ExpensePayment();
                            Intent mIntent=result.getData();
                            expensePayment.payment_mode=mIntent.getStringExtra("payment_mode");
                            expensePayment.amount_paid=mIntent.getStringExtra("amount_paid");
                            expensePayment.ref_no=mIntent.getStringExtra("ref_no");
                            expensePayment.note=mIntent.getStringExtra("note");
                            expensePayment.payment_date=mIntent.getStringExtra("payment_date");
                            adapter.list.add(expensePayment);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        launch_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Payments need an amount to measure against, so this branch runs only when the
                // amount field has text.
                if (!TextUtils.isEmpty(et_amount.getText().toString())) {
                    float paid_amt = 0;
                    for (int i = 0; i < adapter.list.size(); i++) {
                        paid_amt = paid_amt + Float.parseFloat(adapter.list.get(i).amount_paid);
                    }

                    // Uses >= so no further payment can be added once the total paid reaches the
                    // amount. For example, amount 500 with payments of 200 and 300 is blocked.
                    if (paid_amt >= Utility.parseFloatOrZero(et_amount.getText().toString())) {
                        Utility.showToast("Paid amount should not more than expense amount.", false);
                    } else {
                        Intent intent = new Intent(AddExpenseActivity.this, ExpensePaymentActivity.class);
                        intent.putExtra("from", "add_expense");
                        // Passes the unpaid remainder as text. For example, amount 500 with one
                        // payment of 200 sends "300.0".
                        intent.putExtra("amount", "" + ((Float.parseFloat(et_amount.getText().toString())) - paid_amt));
                        paymentResultLauncher.launch(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }
                else{
                    Utility.showToast("Enter amount first!",false);
                }
            }
        });

        // A new expense defaults to today in the format the date picker and saveExpense expect.
        if (expense == null) et_date.setText(Utility.getDate("dd-MM-yyyy"));
        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first so it does not cover the date picker opened on the
                // same field.
                Utility.closeKeyBoard(AddExpenseActivity.this);
                Utility.selectDate(AddExpenseActivity.this, et_date);
            }
        });
        // Camera and gallery share this launcher. A gallery pick returns a content Uri in the
        // result data. A camera capture returns no data, so it falls back to camera_path, which
        // checkPermission set before launching. Images are reduced before use.
        picResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            // A cancelled pick leaves the earlier file_path and preview as they
                            // were.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                String path = "";
                                // A gallery pick is resolved to a file path, and only images are
                                // reduced. A document such as a PDF keeps its original path.
                                if (result.getData() != null && result.getData().getData() != null) {
                                    path = FileUtils.getPath(AddExpenseActivity.this, result.getData().getData());
                                    if (FileUtils.isImage(path)) {
                                        path = FileUtils.getReducePic(AddExpenseActivity.this, path);
                                    }
                                } else if (!TextUtils.isEmpty(camera_path)) {
                                    path = FileUtils.getReducePic(AddExpenseActivity.this, camera_path);
                                }
                                // Cleared before the existence check, so a failed pick does not
                                // leave an older file queued for upload.
                                file_path = "";
                                if (new File(path).exists()) {
                                    file_path = path;
                                    if (FileUtils.isImage(path)) {
                                        Glide.with(AddExpenseActivity.this).load(path).into(iv_document);
                                        // An image shows as the preview, while any other file
                                        // shows the placeholder and its file name in tv_title2.
                                        tv_title2.setText("Add Document");
                                    } else {
                                        iv_document.setImageDrawable(getResources().getDrawable(R.drawable.doc_bg));
                                        tv_title2.setText(new File(file_path).getName());
                                    }
                                } else {
                                    Utility.showToast("Problem while accessing file! Please select another!", true);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        iv_document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDialog(AddExpenseActivity.this);
            }
        });

        // Users whose vendor access level is below 2 cannot open the add vendor screen from here.
        if (AppPreference.getVendorAccess(this) < 2) {
            cv_add_vendor.setVisibility(View.GONE);
        }

        // Each listener clears the error that the save button's validation placed on the matching
        // field once the user types.
        setTextListener(et_amount,til_amount);
        setTextListener(at_vendor,til_vendor);
        setTextListener(et_date,til_date);

        Utility.setDropDown(at_vendor);
        // The first vendor fetch. In edit mode its response also selects the expense's vendor.
        getVendorList();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, but without the "from" extra that a successful save adds,
        // so the caller can tell the two apart.
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }


    /**
     * Builds the save request from the form and posts it. On success it either uploads the
     * document or finishes. If the vendor text matches no loaded vendor, the method returns before
     * showing progress or sending anything.
     */
    public void saveExpense() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by",AppPreference.getPrimaryUserID(this));
            JSONArray jsonArray=new JSONArray();
            // An edit sends expense_id. A new expense sends the items array, which the loop below
            // fills afterwards through the same array object.
            if(expense!=null){
                jsonObject.put("expense_id",expense.id);
            }
            else{
                jsonObject.put("items",jsonArray);
            }
            // The field text must equal one entry of vendorNames exactly: name, a space and
            // mobile, or the name alone when there is no mobile. Otherwise, or before the list
            // has loaded, the vendor field shows an error and nothing is sent.
            int vendorIndex = vendorNames == null ? -1 : Arrays.asList(vendorNames).indexOf(at_vendor.getText().toString());
            if (vendorIndex < 0) {
                til_vendor.setError("Select to pay!");
                til_vendor.setErrorEnabled(true);
                return;
            }
            // vendorIDs and vendorNames share their index, so the matched name gives the id
            // directly.
            jsonObject.put("vendor_id", vendorIDs[vendorIndex]);
            jsonObject.put("amount", et_amount.getText().toString());
            // Turns the displayed dd-MM-yyyy text back into yyyy-MM-dd for the server.
            jsonObject.put("expense_date", Utility.convertDate(et_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("invoice_ref", et_ref_no.getText().toString());
            jsonObject.put("subject", et_subject.getText().toString());
            jsonObject.put("note", et_note.getText().toString());

            for(int i=0;i<adapter.list.size();i++){
                JSONObject jo = new JSONObject();
                // The displayed payment mode text is located in one array, and the entry at the
                // same position in the parallel array is sent instead of the text.
                jo.put("payment_mode",C.payment_mode_ids[Arrays.asList(C.payment_modes).indexOf(adapter.list.get(i).payment_mode)]);
                jo.put("amount_paid",adapter.list.get(i).amount_paid);
                jo.put("payment_date",adapter.list.get(i).payment_date);
                jo.put("ref_no",adapter.list.get(i).ref_no);
                jo.put("note",adapter.list.get(i).note);
                jsonArray.put(jo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the logged copy leaves out the session token
        JSONObject loggedRequest = new JSONObject();
        try {
            loggedRequest = new JSONObject(jsonObject.toString());
            loggedRequest.remove("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the token-free copy is logged. If copying fails, an empty object is logged.
        Log.e(TAG, "request: " + loggedRequest.toString());

        // Progress is shown only after validation has passed, and both callbacks hide it.
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient
                .getInstance(this)
                .create(GetRetrofitData.class)
                .getPostBody("save_expense", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    // A false status shows the server's message and keeps the screen open so the
                    // user can correct the form and save again.
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        // A chosen document that still exists is uploaded against the new
                        // expense_id, and uploadDoc finishes the screen. Otherwise the screen
                        // finishes here with "from" set to "expense".
                        if (new File(file_path).exists()) {
                            uploadDoc(jsonObject.getInt("expense_id"));
                        }
                        else{
                            Intent mIntent = new Intent();
                            mIntent.putExtra("from","expense");
                            setResult(RESULT_OK, mIntent);
                            finish();
                        }
                    } else {
                        Utility.showToast(jsonObject.getString("message"), false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A parse error or missing body is shown to the user as the exception text,
                    // and the screen stays open.
                    Utility.showToast(ex.toString(), false);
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
     * Second step after a successful save: sends the token, the expense id and the document bytes
     * as one multipart form. Every outcome ends the screen with RESULT_OK.
     */
    public void uploadDoc(int id) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("token", AppPreference.getTokenKey(this));
        builder.addFormDataPart("expense_id", id + "");
        // With no file path the request carries only the token and expense_id.
        if (!TextUtils.isEmpty(file_path)) {
            // The part uses the file's own name and its full contents read into memory.
            builder.addFormDataPart("doc", FileUtils.getFileName(file_path),
                    RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(file_path)));
        }
        RequestBody multipartBody = builder.build();
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        Call<ResponseBody> call = RetrofitClient
                .getInstance(this)
                .create(GetRetrofitData.class)
                .getPostBody("upload_expense_doc", multipartBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    Utility.showToast(jsonObject.getString("message"), false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("from","expense");
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                // A network failure still finishes the screen, but without the "from" extra that a
                // completed upload sets.
                Intent mIntent = new Intent();
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });

    }

    /**
     * Fetches vendors and rebuilds the dropdown with the parallel name and id arrays. It is called
     * once from onCreate and again after each return from AddVendorActivity, and each call
     * replaces the arrays entirely.
     */
    public void getVendorList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("page_index", 0);
            // Requests one page of up to 1000 vendors. Vendors beyond that page are never offered.
            jsonObject.put("page_size", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient
                .getInstance(this)
                .create(GetRetrofitData.class)
                .getPostBody("get_vendor_list", requestBody);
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
                        // Gson needs the TypeToken to know the list element type, which erasure
                        // removes from a plain List class.
                        Type listType = new TypeToken<List<Vendor>>() {
                        }.getType();
                        ArrayList<Vendor> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        vendorNames = new String[list.size()];
                        vendorIDs = new int[list.size()];
                        int index=-1;
                        for (int i = 0; i < list.size(); i++) {
                            vendorIDs[i] = list.get(i).id;
                            // In edit mode this remembers the position of the expense's vendor. If
                            // several vendors share the id, the last one wins.
                            if(expense!=null && expense.vendor_id==list.get(i).id){
                                index=i;
                            }
                            // The text must be built exactly like this, because saveExpense
                            // matches the field text against these strings. A vendor without a
                            // mobile is listed by name alone.
                            if (!TextUtils.isEmpty(list.get(i).mobile)) {
                                vendorNames[i] = list.get(i).name + " " + list.get(i).mobile;
                            } else {
                                vendorNames[i] = list.get(i).name;
                            }
                        }
                        adapter_vendor = new ArrayAdapter<String>(AddExpenseActivity.this, R.layout.item_atv, R.id.tv, vendorNames);
                        at_vendor.setAdapter(adapter_vendor);
                        // No match leaves the field as onCreate set it. Passing false stops the
                        // dropdown from filtering and popping up on this programmatic text change.
                        if(index>=0){
                            at_vendor.setText(vendorNames[index],false);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                t.printStackTrace();
            }
        });
    }

    /**
     * Shows the payments added for a new expense and lets each be removed. Its list is the one the
     * save button and saveExpense read for totals and items.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyViewHolder> {
        ArrayList<ExpensePayment> list;

        public ItemAdapter(ArrayList<ExpensePayment> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull AddExpenseActivity.ItemAdapter.MyViewHolder holder, int position) {
            // Rows are never recycled, and each click handler captures the position it was bound
            // with.
            holder.setIsRecyclable(false);
            int pos = position;
            ExpensePayment payment = list.get(position);
            holder.tv_payment_mode.setText(payment.payment_mode);
            // Shows the paid amount with two decimals, so "300.0" appears as "₹ 300.00".
            holder.tv_amount.setText("₹ " + String.format("%.2f",Float.parseFloat(payment.amount_paid)));
            holder.tv_date.setText(payment.payment_date);
            holder.tv_ref_no.setText(payment.ref_no);
            holder.tv_note.setText(payment.note);
            holder.vclose.setVisibility(View.VISIBLE);
            holder.vclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the captured position. The full refresh rebinds every row, so the
                    // remaining rows capture their new positions.
                    adapter.list.remove(pos);
                    adapter.notifyDataSetChanged();
                }
            });
            // Payments can only be removed and re-added, not edited in place.
            holder.vedit.setVisibility(View.GONE);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public AddExpenseActivity.ItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expense_payment, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            View vclose, vedit;
            private TextView tv_amount, tv_payment_mode, tv_date, tv_ref_no, tv_note;

            public MyViewHolder(View itemView) {
                super(itemView);
                vclose = itemView.findViewById(R.id.vclose);
                vedit = itemView.findViewById(R.id.vedit);
                tv_amount = itemView.findViewById(R.id.tv_amount);
                tv_payment_mode = itemView.findViewById(R.id.tv_payment_mode);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_ref_no = itemView.findViewById(R.id.tv_ref_no);
                tv_note = itemView.findViewById(R.id.tv_note);
            }
        }
    }

    /**
     * Attaches a watcher that ties a field to its TextInputLayout: typing clears a validation
     * error, and the end icon depends on the text length.
     */
    public void setTextListener(EditText et, TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text clears the error. For example, typing one character removes
                // "Amount required!".
                if (et.getText().length() > 0) {
                    til.setErrorEnabled(false);
                }
                // The end icon shows from two characters upward: one character hides it and two
                // show it.
                til.setEndIconVisible(et.getText().length() >= 2);
            }
        });
    }

    public void getAddressByPIN(Context context, String pinCode) {
        String url = "https://api.postalpincode.in/pincode/" + pinCode;
        GetRetrofitData service = RetrofitClient.getInstance(context).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getGetBodyResponse(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    assert response.body() != null;
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONArray(res).getJSONObject(0);
                    if (jsonObject.getString("Status").equals("Success")) {
                        JSONArray postJsonArray = jsonObject.optJSONArray("PostOffice");
                        assert postJsonArray != null;
                        if (postJsonArray.length() > 0) {
                            JSONObject postJsonObject = postJsonArray.getJSONObject(0);
                            String pincode = postJsonObject.getString("Pincode");
                            String district = postJsonObject.getString("District");
                            String state = postJsonObject.getString("State");
                            String country = postJsonObject.getString("Country");

                        }
                    } else {
                        Utility.showToast("!Please enter a valid pincode", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * camera_path is set before launch so the camera result, which has no data, can find the output
     * file. Without permission this only asks for it, with request code 100, and does not launch.
     * The user has to tap the camera option again.
     */
    private void checkPermission(ActivityResultLauncher<Intent> activityResultLauncher) {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = FileUtils.cameraProcess(this);
                camera_path = intent.getStringExtra("filepath");
                activityResultLauncher.launch(intent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the Uri to a file path only to pick a MIME type from its name, then hands the Uri
     * to whatever app can view it with read permission granted.
     */
    public void openFile(Uri uri) {
        try {
            Log.e("uri open file", uri.toString());
            File file = new File(FileUtils.getPath(this, uri));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            //  Try to start activity
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // With no app for the file type, the user is told to install one instead of seeing an
            // error.
            Utility.showToast("Download application to open this file.", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system picker for openable content limited to images, PDF, Word, text and Excel
     * files. The result goes to the given launcher.
     */
    public void selectFile(ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        final String[] mimeTypes = {"image/*", "application/pdf", "application/msword", "text/*", "application/vnd.ms-excel"};
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        if (mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activityResultLauncher.launch(intent);
    }

    /**
     * Shows a full-screen dialog offering camera or gallery. Both routes deliver into
     * picResultLauncher, so they share one result handler.
     */
    public void selectDialog(Context context) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_white));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_img);

        View vclose = dialog.findViewById(R.id.vclose);

        dialog.show();
        View menu_camera = dialog.findViewById(R.id.menu_camera);
        View menu_gallery = dialog.findViewById(R.id.menu_gallery);

        menu_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation MyAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
                menu_camera.startAnimation(MyAnimation);
                // Waits 400 ms so the shake animation plays before the picker or camera opens and
                // the dialog closes.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the runnable is harmless here because postDelayed runs it only
                        // once.
                        handler.removeCallbacks(this);
                        checkPermission(picResultLauncher);
                        dialog.dismiss();
                    }
                }, 400);
            }
        });

        menu_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation MyAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
                menu_gallery.startAnimation(MyAnimation);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        selectFile(picResultLauncher);
                        dialog.dismiss();
                    }
                }, 400);

            }
        });
        vclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Downloads a file with a POST, writes the bytes into the app's external cache directory under
     * the name taken from the URL, then opens it with openFile.
     */
    void downloadFile(final String file_url) {
        String htps_file_url=file_url.replace("http://","https://");
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        InputStreamVolleyRequest volley_request = new InputStreamVolleyRequest(Request.Method.POST, htps_file_url,
                new com.android.volley.Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        process.hide();
                        if (response != null) {
                            try {
                                String name = FileUtils.getFileName(htps_file_url);
                                // Files are written to the external cache directory, so they need
                                // no storage permission.
                                String myfolder = getExternalCacheDir().getAbsolutePath();
                                File f = new File(myfolder);
                                if (!f.exists()) {
                                    // A failed directory creation only shows a toast. The write
                                    // below is still attempted, and its exception is logged.
                                    if (!f.mkdir()) {
                                        Toast.makeText(AddExpenseActivity.this, myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                File file = new File(myfolder, name);
                                FileOutputStream outputStream;
                                // An existing file with the same name is overwritten, and the
                                // stream is closed even if the write fails.
                                outputStream = new FileOutputStream(file.getAbsolutePath());
                                try {
                                    outputStream.write(response);
                                } finally {
                                    outputStream.close();
                                }
                                // Converts the saved path to a Uri that openFile can pass to a
                                // viewer app.
                                openFile(FileUtils.getUri(AddExpenseActivity.this, file.getAbsolutePath()));
                            } catch (Exception e) {
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed download only hides the progress and logs the error, with no message to
                // the user.
                process.hide();
                Log.e("error", "" + error);
            }
        }, null);
        // The request is built first and only queued here, so progress is already visible when it
        // starts.
        volley_request.send(this);
    }

}
