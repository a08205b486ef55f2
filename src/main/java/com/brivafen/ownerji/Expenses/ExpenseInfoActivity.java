/*
 * Shows one expense and the payments made against it, and lets the user edit the expense, add or
 * edit payments, and open attached documents. The Expense and the document base URL come in as
 * intent extras, and the intent copy is drawn at once. getDetail and getPaymentList then fetch
 * fresh data over Retrofit; a successful detail response replaces the expense field and calls
 * setBasicData again, and the payment list refills the adapter in place. Editing and payment
 * screens run through result launchers whose callbacks refetch. Document taps go through
 * downloadFile, which saves the bytes to the external cache and hands them to openFile. An
 * expense-access level below 2 hides the add and edit controls.
 */
package com.brivafen.ownerji.Expenses;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Expense;
import com.brivafen.ownerji.model.ExpensePayment;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.volley.InputStreamVolleyRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpenseInfoActivity  extends BaseActivity {
    /**
     * Starts as the copy from the intent and is replaced on each successful getDetail. Click
     * listeners and the adapter read it when tapped, so they use whatever version was fetched
     * last.
     */
    Expense expense;
    View cv_doc, cv_add, cv_edit;
    TextView tv_subject, tv_note, tv_ref_no, tv_vendor, tv_date, tv_expense, tv_payable;
    /**
     * Prefix that is joined with "/" and a document name to build every document URL, both for
     * thumbnails and for downloads.
     */
    String  imgbaseurl;
    RecyclerView rv;
    ImageView iv_doc;
    String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_info);

        tv_subject = findViewById(R.id.tv_subject);
        tv_note = findViewById(R.id.tv_note);
        tv_expense = findViewById(R.id.tv_expense);
        tv_payable = findViewById(R.id.tv_payable);
        tv_vendor = findViewById(R.id.tv_vendor);
        tv_date = findViewById(R.id.tv_date);
        tv_ref_no = findViewById(R.id.tv_ref_no);
        rv = findViewById(R.id.rv);
        cv_edit = findViewById(R.id.cv_edit);
        cv_add = findViewById(R.id.cv_add);
        cv_doc = findViewById(R.id.cv_doc);
        iv_doc = findViewById(R.id.iv_doc);


        // The intent copy lets the screen fill in before the network detail arrives; both extras
        // are passed on to AddExpenseActivity unchanged.
        expense = (Expense)getIntent().getSerializableExtra("data");
        imgbaseurl = getIntent().getStringExtra("base_url");


        LinearLayoutManager lm=new LinearLayoutManager(ExpenseInfoActivity.this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(lm);
        // The adapter starts empty. getPaymentList later clears and refills this same list object
        // rather than swapping in a new adapter.
        adapter=new ItemAdapter(new ArrayList<>());
        rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        rv.setHasFixedSize(false);
        rv.setNestedScrollingEnabled(true);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Fires whenever the payment screen returns, whatever its result code. Both the detail and
        // the list are refetched, because a new or edited payment changes paid_amount as well as
        // the rows.
        itemResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                try {
                    getDetail();
                    getPaymentList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Editing the expense does not change its payments, so only the detail is refetched here.
        editResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                try {
                    getDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ExpenseInfoActivity.this, AddExpenseActivity.class);
                intent.putExtra("data", expense);
                intent.putExtra("base_url", imgbaseurl);
                editResultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        cv_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built from the current expense, so after a refresh it follows the
                // latest doc value.
                downloadFile(imgbaseurl +"/"+expense.doc);
            }
        });


        cv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ExpenseInfoActivity.this, ExpensePaymentActivity.class);
                intent.putExtra("vendor_id", expense.vendor_id);
                intent.putExtra("expense_id", expense.id);
                // The remaining balance is passed as a string made by concatenating a double. For
                // example, amount "5000" and paid_amount "1500" give "3500.0".
                intent.putExtra("amount", ""+(Double.parseDouble(expense.amount) -  Double.parseDouble(expense.paid_amount)));
                itemResultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });


        // Drawing from the intent copy is skipped when no extra was given; the requests below
        // still run.
        if(expense!=null)
            setBasicData();

        // The two requests are enqueued together and may complete in either order. Each one
        // updates only its own part of the screen.
        getDetail();
        getPaymentList();

        // setBasicData applies the same access check before it shows cv_add, so a later refresh
        // cannot reveal the button for low-access users.
        if(AppPreference.getExpenseAccess(this) < 2){
            cv_add.setVisibility(View.GONE);
            cv_edit.setVisibility(View.GONE);
        }
    }

    ActivityResultLauncher<Intent> itemResultLauncher;
    ActivityResultLauncher<Intent> editResultLauncher;

    /**
     * The caller always gets RESULT_OK with an empty intent, so it can refresh its own list after
     * any visit to this screen.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }



    /**
     * Posts the token, the expense id and is_detail 1 to get_expense_details. A progress dialog
     * covers the request and is hidden on both response and failure. Only a response whose status
     * is true replaces expense and redraws; a false status leaves the screen as it was.
     */
    public void getDetail(){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("expense_id", expense.id);
            jsonObject.put("is_detail", 1);
        } catch (Exception e){
            e.printStackTrace();
        }
        // The request carries the auth token, so only the expense id is logged
        Log.e(TAG, "request expense_id: "+jsonObject.opt("expense_id"));
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this)
                .create(GetRetrofitData.class).getPostBody("get_expense_details", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    // Any exception from reading or parsing the body is caught below and only
                    // printed, so a bad response leaves the current display untouched.
                    String res = response.body().string();
                    Log.e(TAG, "response expenses: "+res);
                    JSONObject jsonResponse = new JSONObject(res);

                    if(jsonResponse.getBoolean("status")) {
                        expense = new Gson().fromJson(jsonResponse.getJSONObject("data").toString(), Expense.class);
                        setBasicData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                process.hide();
            }
        });
    }



    /**
     * Fills the header from the expense field. Each text view is set only when its value is
     * non-empty, so blank fields keep whatever text the layout or an earlier call put there.
     */
    public void setBasicData(){

        // Java's DecimalFormat uses only the last grouping interval and has no fraction digits
        // here. So 1234567.8 is formatted as "1,234,568", grouped by threes and rounded to a whole
        // number.
        DecimalFormat formatter = new DecimalFormat("#,##,###");

        if(!TextUtils.isEmpty(expense.subject)){
            tv_subject.setText(expense.subject);
        }


        if(!TextUtils.isEmpty(expense.note)){
            tv_note.setText(expense.note);
        }

        if(!TextUtils.isEmpty(expense.invoice_ref)){
            tv_ref_no.setText(expense.invoice_ref);
        }

        if(!TextUtils.isEmpty(expense.expense_date)){
            tv_date.setText(expense.expense_date);
        }

        if(!TextUtils.isEmpty(expense.name)){
            tv_vendor.setText(expense.name);
        }

        if(!TextUtils.isEmpty(expense.note)){
            tv_note.setText(expense.note);
        }

        if(!TextUtils.isEmpty(expense.amount)){
            // The rupee sign is prefixed to the formatted total. For example, "5000" shows as "₹
            // 5,000".
            tv_expense.setText("\u20B9 "+formatter.format(Double.parseDouble(expense.amount)));
        }

        if(!TextUtils.isEmpty(expense.amount)){
            // Payable is amount minus paid_amount, formatted the same way. For example, 5000 -
            // 1500 shows as "₹ 3,500".
            tv_payable.setText("\u20B9 "+formatter.format(Double.parseDouble(expense.amount) - Double.parseDouble(expense.paid_amount)));

        }



        // The document card is shown when a document name exists; this method never hides it
        // again. Image files get a Glide thumbnail from the base URL, and other files get a
        // generic drawable.
        if(!TextUtils.isEmpty(expense.doc)){
            cv_doc.setVisibility(View.VISIBLE);
            if (FileUtils.isImage(expense.doc)) {
                Glide.with(this).load(imgbaseurl + "/"+expense.doc).into(iv_doc);
            } else if(!TextUtils.isEmpty(expense.doc)){
                iv_doc.setImageDrawable(getResources().getDrawable(R.drawable.doc_bg));
            }

        }

        // A remaining balance of 1 or less counts as settled. For example, 5000 - 4999.5 = 0.5
        // hides the add button and colours the payable green. Anything larger shows the button,
        // subject to access, in red.
        if((Double.parseDouble(expense.amount) -  Double.parseDouble(expense.paid_amount)) <= 1) {
            cv_add.setVisibility(View.GONE);
            tv_payable.setTextColor(getResources().getColor(R.color.colorGreen));
        }
        else {
            cv_add.setVisibility(AppPreference.getExpenseAccess(this) < 2 ? View.GONE : View.VISIBLE);
            tv_payable.setTextColor(getResources().getColor(R.color.colorRed));
        }

    }

    /**
     * Fetches the whole file as bytes with a Volley GET, writes it into the external cache
     * directory under the name taken from the URL, replacing any file of that name, and then opens
     * it through openFile. The progress dialog is hidden on both the success and the error path.
     */
    void downloadFile(String file_url) {
        String httpsUrl = file_url.replace("http://", "https://");
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(ExpenseInfoActivity.this);
        process.show();
        String finalFileUrl = httpsUrl;
        InputStreamVolleyRequest volley_request = new InputStreamVolleyRequest(Request.Method.GET, httpsUrl,
                new com.android.volley.Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        process.hide();
                        if (response != null) {
                            try {
                                String name = FileUtils.getFileName(finalFileUrl);
                                String myfolder = getExternalCacheDir().getAbsolutePath();
                                File f = new File(myfolder);
                                // If the folder cannot be created, only a toast is shown and the
                                // code carries on. The file write that follows then fails into the
                                // catch below.
                                if (!f.exists()) {
                                    if (!f.mkdir()) {
                                        Toast.makeText(ExpenseInfoActivity.this, myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                File file = new File(myfolder, name);

                                // The stream is closed in finally so it is released even when the
                                // write throws.
                                FileOutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
                                try {
                                    outputStream.write(response);
                                } finally {
                                    outputStream.close();
                                }
                                // The saved file is turned into a Uri through FileUtils before it
                                // is opened.
                                openFile(FileUtils.getUri(ExpenseInfoActivity.this, file.getAbsolutePath()));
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
                process.hide();
                Log.e("error", "" + error);
            }
        }, null);

        volley_request.send(ExpenseInfoActivity.this);
    }

    /**
     * Asks get_expense_payment_list for page 0 with size 1000, so everything arrives in one page.
     * No progress dialog is shown. On status true the adapter's rows are replaced, and any failure
     * is only printed.
     */
    public void getPaymentList(){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("expense_id", expense.id);
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 1000);
        } catch (Exception e){
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this)
                .create(GetRetrofitData.class).getPostBody("get_expense_payment_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);

                    if(jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<ExpensePayment>>() {}.getType();
                        ArrayList<ExpensePayment> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);

                        // Clearing and adding keeps the adapter's own list object, so the adapter
                        // and the RecyclerView stay bound to the same data.
                        adapter.list.clear();
                        adapter.list.addAll(list);
                        adapter.notifyDataSetChanged();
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
     * Builds an ACTION_VIEW intent for the Uri, with a MIME type derived from the file path and a
     * read grant so the receiving app can open it.
     */
    public void openFile(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Log.e("uri open file", uri.toString());
            File file = new File(FileUtils.getPath(this, uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // When no app claims the intent directly, the user is told and offered a chooser
            // instead.
            Utility.showToast("Download application to open this file.", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setFlags overwrites the NEW_TASK flag added one line above. Only CLEAR_TOP and the
            // read grant stay on the wrapped intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Select app to open file"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ItemAdapter adapter;
    /**
     * Binds ExpensePayment rows into item_expense_payment2 views. Its list field is filled in
     * place by getPaymentList.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyViewHolder>  {

        ArrayList<ExpensePayment> list;

        public ItemAdapter(ArrayList<ExpensePayment> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Holders are not reused for other positions, so click listeners and Glide images
            // never carry over between rows. The cost is inflating a new view for each item.
            holder.setIsRecyclable(false);

            final ExpensePayment expensePayment = list.get(position);

            holder.tv_payment_mode.setText(C.payment_modes[Utility.findIndex(C.payment_mode_ids, Integer.parseInt(expensePayment.payment_mode))]);
            // Unlike the header totals, this uses two decimals and no grouping. For example,
            // "1500" shows as "₹ 1500.00".
            holder.tv_amount.setText("\u20B9 "+String.format("%.2f", Float.parseFloat(expensePayment.amount_paid)));
            holder.tv_date.setText(expensePayment.payment_date);
            holder.tv_ref_no.setText(expensePayment.ref_no);
            holder.tv_note.setText(expensePayment.note);

            holder.vedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(ExpenseInfoActivity.this, ExpensePaymentActivity.class);
                    intent.putExtra("payment_id", expensePayment.id);
                    intent.putExtra("vendor_id", expensePayment.vendor_id);
                    intent.putExtra("expense_id", expensePayment.expense_id);
                    // The payment being edited may use the current balance plus its own amount.
                    // For example, with total 5000 and paid 1500, of which this payment is 1000,
                    // the extra is "4500.0".
                    intent.putExtra("amount", ""+(Double.parseDouble(expense.amount) -  Double.parseDouble(expense.paid_amount) + Double.parseDouble(expensePayment.amount_paid)));
                    itemResultLauncher.launch(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });

            // The edit control is first made visible, then hidden again further down for users
            // with access below 2.
            holder.vedit.setVisibility(View.VISIBLE);
            // The document card is hidden when the payment has no document. Images get a thumbnail
            // and other files get the generic drawable, as in setBasicData.
            holder.cv_payment_doc.setVisibility(TextUtils.isEmpty(expensePayment.doc) ? View.GONE : View.VISIBLE);
            if (FileUtils.isImage(expensePayment.doc)) {
                Glide.with(ExpenseInfoActivity.this).load(imgbaseurl + "/"+expensePayment.doc).into(holder.iv_payment_doc);
            } else if(!TextUtils.isEmpty(expensePayment.doc)){
                holder.iv_payment_doc.setImageDrawable(getResources().getDrawable(R.drawable.doc_bg));
            }

            holder.cv_payment_doc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download uses the same base URL plus "/" scheme as the header document.
                    downloadFile(imgbaseurl +"/"+expensePayment.doc);
                }
            });


            if(AppPreference.getExpenseAccess(ExpenseInfoActivity.this) < 2) {
                holder.vedit.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the view itself; parent is
            // passed so the layout parameters resolve.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_expense_payment2, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        /**
         * Looks up each row's views once, when the holder is created, so binding does not search
         * the view tree again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            View cv_payment_doc, vedit;
            ImageView iv_payment_doc;
            private TextView tv_amount, tv_payment_mode, tv_date, tv_ref_no, tv_note;
            public MyViewHolder(View itemView) {
                super(itemView);

                cv_payment_doc = itemView.findViewById(R.id.cv_payment_doc);
                iv_payment_doc = itemView.findViewById(R.id.iv_payment_doc);
                vedit = itemView.findViewById(R.id.vedit);
                tv_amount = itemView.findViewById(R.id.tv_amount);
                tv_payment_mode = itemView.findViewById(R.id.tv_payment_mode);
                tv_date= itemView.findViewById(R.id.tv_date);
                tv_ref_no= itemView.findViewById(R.id.tv_ref_no);
                tv_note= itemView.findViewById(R.id.tv_note);

            }
        }
    }
}
