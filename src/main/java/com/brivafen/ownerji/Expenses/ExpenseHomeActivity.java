/*
 * Shows a paged, filterable list of expenses fetched from the get_expenses endpoint, and lets the
 * user open, pay, call about, add or set reminders for each one. onCreate wires the filter radio
 * group, the search button, swipe refresh and end-of-list scrolling. Each of these either restarts
 * from page 0 through resetData or advances page_index, and all of them end in getList. getList
 * posts the filter, page and search key, and its callback appends new Expense items to the
 * adapter's list, which onBindViewHolder renders with the payable amount, colors and action
 * buttons. Screens launched from a row or an add button return through two result launchers that
 * clear the list and reload page 0, while downloadFile and openFile save a fetched file to the
 * external cache directory and hand it to a viewer app.
 */
package com.brivafen.ownerji.Expenses;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Reminder.ReminderActivity;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Expense;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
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

public class ExpenseHomeActivity extends BaseActivity {
    RecyclerView recyclerView;
    Adapter adapter;
    SwipeRefreshLayout srl;
    /**
     * Zero-based page that getList requests. It goes up by one when the list is scrolled to its
     * end, and back down by one when a page comes back empty or fails, so the same page is asked
     * for next time.
     */
    int page_index = 0;
    /**
     * Counter stamped onto each getList call. Callbacks whose stamp no longer matches are ignored,
     * so only the newest request updates the list and the spinner.
     */
    int list_request_no = 0;
    /**
     * Formats amounts with grouping separators and at most two fraction digits, e.g. 1234.567
     * becomes 1,234.57.
     */
    DecimalFormat formatter = new DecimalFormat("#,##,###.##");
    View v_add;
    EditText et_search;
    RadioGroup rg_filter;
    View btn_search, tv_add;

    /**
     * Image base URL from the last successful list response that carried one; it is passed to the
     * detail screen.
     */
    String imgbaseurl;
    /**
     * Each launcher's callback reloads the list from page 0 whenever the launched screen returns,
     * whatever its result code.
     */
    ActivityResultLauncher<Intent> detailResultLauncher;
    ActivityResultLauncher<Intent> addResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_home);
        recyclerView = findViewById(R.id.rv);
        srl = findViewById(R.id.srl);

        // Kept final because the scroll listener below reads the visible positions from it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty; resetData at the end of onCreate requests the first page.
        adapter = new Adapter(new ArrayList<Expense>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        v_add = findViewById(R.id.cv_add);
        tv_add = findViewById(R.id.tv_add);

        et_search = findViewById(R.id.et_search);
        btn_search = findViewById(R.id.btn_search);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rg_filter = findViewById(R.id.rg_filter);
        rg_filter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Resets every radio button to normal weight, then bolds the checked one so only
                // the active filter stands out.
                int childCount = radioGroup.getChildCount();
                for (int x = 0; x < childCount; x++) {
                    View btn = radioGroup.getChildAt(x);
                    if (btn instanceof RadioButton)
                        ((RadioButton) btn).setTypeface(Typeface.DEFAULT);
                }
                RadioButton selected_rb = findViewById(i);
                selected_rb.setTypeface(Typeface.DEFAULT_BOLD);
                // A filter change must reload from page 0, because getList reads the checked
                // button to choose the type it sends.
                resetData();
            }
        });
        // Selects the All filter; when this changes the checked button, the listener above runs
        // and starts a load.
        rg_filter.check(R.id.rb_all);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing only rebinds the current rows. The text reaches the server only when
                // getList next runs, e.g. from the search button or when the next page loads.
                adapter.notifyDataSetChanged();
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike resetData, this keeps the typed text, so getList sends it as search_key.
                adapter.list.clear();
                page_index = 0;
                adapter.notifyDataSetChanged();
                getList();
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is just stopped and the current list is kept.
                if (Utility.isNetworkAvailable(ExpenseHomeActivity.this))
                    resetData();
                else
                    srl.setRefreshing(false);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // load the next page once scrolling stops at the end of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !srl.isRefreshing() && adapter.list.size() > 0) {
                    // Example: with 200 items loaded, a last visible position of 199 satisfies 199
                    // >= 199, so page_index goes from 0 to 1 and the next page is requested.
                    int pos_last = layoutManager.findLastVisibleItemPosition();
                    int numItems = layoutManager.getItemCount();

                    if (pos_last >= numItems - 1) {
                        page_index++;
                        getList();
                    }

                }
            }
        });

        // Used by the add buttons and by each row's pay and reminder buttons, so returning from
        // any of them shows fresh data from page 0.
        addResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        adapter.list.clear();
                        page_index = 0;
                        adapter.notifyDataSetChanged();
                        getList();
                    }
                });

        // Reached by tapping a row; reloading afterwards reflects any change made on the detail
        // screen.
        detailResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        adapter.list.clear();
                        page_index = 0;
                        adapter.notifyDataSetChanged();
                        getList();
                    }
                });

        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExpenseHomeActivity.this, AddExpenseActivity.class);
                addResultLauncher.launch(intent);
                // Applies the slide animation to the screen launched above.
                ExpenseHomeActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExpenseHomeActivity.this, AddExpenseActivity.class);
                addResultLauncher.launch(intent);
                ExpenseHomeActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });

        // An expense access level below 2 hides both add entry points; the same threshold hides
        // the pay button in each row.
        if (AppPreference.getExpenseAccess(this) < 2) {
            v_add.setVisibility(View.GONE);
            tv_add.setVisibility(View.GONE);
        }
        // Requests the first page.
        resetData();
    }

    /**
     * Clears the search text, empties the list and restarts paging at 0 before requesting the
     * first page. Clearing the text fires the text watcher, which only rebinds the rows.
     */
    public void resetData() {

        et_search.setText("");
        adapter.list.clear();
        page_index = 0;
        adapter.notifyDataSetChanged();
        getList();
    }

    /**
     * Binds Expense items to item_expense rows. The activity adds to and clears the list directly
     * and calls notifyDataSetChanged itself.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_vendor, tv_date, tv_expenses, tv_payable, tv_subject, tv_note;
            View vcall, vpay;
            ImageView vreminder;

            public MyViewHolder(View view) {

                super(view);
                tv_vendor = view.findViewById(R.id.tv_vendor);
                tv_date = view.findViewById(R.id.tv_date);
                tv_expenses = view.findViewById(R.id.tv_expenses);
                tv_payable = view.findViewById(R.id.tv_payable);
                tv_subject = view.findViewById(R.id.tv_subject);
                tv_note = view.findViewById(R.id.tv_note);

                vcall = view.findViewById(R.id.vcall);
                vpay = view.findViewById(R.id.vpay);
                vreminder = view.findViewById(R.id.vreminder);
            }
        }

        /**
         * Shared with the activity: getList appends to it, and every reload path clears it.
         */
        ArrayList<Expense> list;

        public Adapter(ArrayList<Expense> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int pos) {
            // Rows are not recycled, so a holder whose pay button was hidden, or whose subject and
            // note were shown, is not reused for another expense.
            holder.setIsRecyclable(false);

            int position = pos;
            final Expense expense = list.get(position);
            try {
                holder.tv_vendor.setText(expense.name);
                holder.tv_date.setText(Utility.convertDate(expense.expense_date, "yyyy-MM-dd", "dd-MM-yyyy"));
                // amount and paid_amount are strings parsed here. A value that fails to parse
                // throws into the catch below and leaves the rest of the row unbound.
                holder.tv_expenses.setText("₹ " + formatter.format(Double.parseDouble(expense.amount)));

                // Payable is amount minus paid_amount, e.g. 1500 and 1000.5 give ₹ 499.5.
                holder.tv_payable.setText("₹ " + formatter.format(Double.parseDouble(expense.amount) - Double.parseDouble(expense.paid_amount)));
                // Less than 1.0 outstanding counts as settled: the pay button is hidden, and the
                // branch further down colors the row green.
                if (Double.parseDouble(expense.amount) - Double.parseDouble(expense.paid_amount) < 1.0) {
                    holder.vpay.setVisibility(View.GONE);
                }

                // Subject and note keep the layout's default visibility when they are empty and
                // are made visible only when they have text.
                if (!TextUtils.isEmpty(expense.subject)) {
                    holder.tv_subject.setVisibility(View.VISIBLE);
                    holder.tv_subject.setText(expense.subject);
                }

                if (!TextUtils.isEmpty(expense.note)) {
                    holder.tv_note.setVisibility(View.VISIBLE);

                    holder.tv_note.setText(expense.note);
                }
                // An outstanding balance of 1.0 or more is shown in red with a down arrow; any
                // smaller amount is shown in green with an up arrow.
                if (Double.parseDouble(expense.amount) - Double.parseDouble(expense.paid_amount) >= 1.0) {
                    holder.tv_payable.setTextColor(getResources().getColor(R.color.colorRed));
                    holder.tv_vendor.setTextColor(getResources().getColor(R.color.colorRed));
                    holder.tv_vendor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    holder.tv_vendor.setCompoundDrawableTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorRed)));

                } else {
                    holder.tv_payable.setTextColor(getResources().getColor(R.color.colorGreen));
                    holder.tv_vendor.setTextColor(getResources().getColor(R.color.colorGreen));
                    holder.tv_vendor.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                    holder.tv_vendor.setCompoundDrawableTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));

                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           // The whole Expense goes in as an extra, so Expense
                                                           // must be Serializable or Parcelable for this
                                                           // putExtra call to compile.
                                                           Intent intent = new Intent(ExpenseHomeActivity.this, ExpenseInfoActivity.class);
                                                           intent.putExtra("data", expense);
                                                           intent.putExtra("base_url", imgbaseurl);
                                                           detailResultLauncher.launch(intent);

                                                       }
                                                   }

                );
                holder.vcall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dials only the final 10 characters, e.g. a 13-character number with a
                        // 3-character country prefix dials the 10 after the prefix. Null or
                        // shorter numbers show a toast instead.
                        if (expense.mobile != null && expense.mobile.length() >= 10) {
                            Intent i = new Intent(Intent.ACTION_DIAL);
                            String p = "tel:" + expense.mobile.substring(expense.mobile.length() - 10);
                            i.setData(Uri.parse(p));
                            startActivity(i);
                        } else {
                            Utility.showToast("Invalid mobile number!", false);
                        }
                    }
                });

                holder.vpay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ExpenseHomeActivity.this, ExpensePaymentActivity.class);
                        intent.putExtra("vendor_id", expense.vendor_id);
                        intent.putExtra("expense_id", expense.id);
                        // The outstanding balance is sent as text, e.g. a balance of 500 becomes
                        // "500.0".
                        intent.putExtra("amount", (Double.parseDouble(expense.amount) - Double.parseDouble(expense.paid_amount)) + "");

                        // Goes through the add launcher, so returning from the payment screen
                        // reloads the list.
                        addResultLauncher.launch(intent);
                        ExpenseHomeActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                    }
                });
                holder.vreminder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the reminder screen for this expense id; returning also reloads
                        // through the add launcher.
                        Intent intent = new Intent(ExpenseHomeActivity.this, ReminderActivity.class);
                        intent.putExtra("expense_id", expense.id);
                        intent.putExtra("subject", "Expense : " + expense.subject);
                        intent.putExtra("reminder_type", 3);

                        addResultLauncher.launch(intent);
                        ExpenseHomeActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);


                    }
                });

                if (AppPreference.getExpenseAccess(ExpenseHomeActivity.this) < 2) {
                    holder.vpay.setVisibility(View.GONE);
                }
                // A reminder access level below 2 hides the reminder button.
                if (AppPreference.getReminderAccess(ExpenseHomeActivity.this) < 2) {
                    holder.vreminder.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Any failure while binding is only logged, so the row may be partly filled.
                e.printStackTrace();

            }
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            // Inflated without attaching to the parent; RecyclerView attaches the row itself.
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_expense, parent, false);

            MyViewHolder vh = new MyViewHolder(itemView);
            return vh;
        }
    }

    /**
     * Posts one page request and merges its result into the adapter's list, starting the refresh
     * spinner until the newest request finishes.
     */
    public void getList() {
        srl.setRefreshing(true);
        // Pre-increment gives each call its own number. For example, the third call gets 3; if a
        // fourth call starts before its reply arrives, list_request_no becomes 4 and the third
        // reply is dropped.
        final int request_no = ++list_request_no;

        JSONObject jsonObject = new JSONObject();
        // Maps the checked filter to the server type: All is 1, Paid is 2 and Unpaid is 3, and -1
        // is sent if none of these is checked.
        int type = -1;
        if (rg_filter.getCheckedRadioButtonId() == R.id.rb_all) {
            type = 1;
        } else if (rg_filter.getCheckedRadioButtonId() == R.id.rb_paid) {
            type = 2;
        } else if (rg_filter.getCheckedRadioButtonId() == R.id.rb_unpaid) {
            type = 3;
        }
        try {
            jsonObject.put("token", AppPreference.getTokenKey(ExpenseHomeActivity.this));
            jsonObject.put("is_detail", 1);
            jsonObject.put("type", type);
            jsonObject.put("page_index", page_index);

            // A page holds up to 200 items, so the next page is requested only after the rows
            // already loaded are scrolled to the end.
            jsonObject.put("page_size", 200);
            // Search text of three or more characters is sent as is; shorter text, e.g. "ab",
            // sends an empty key.
            if (et_search.getText().toString().length() > 2)
                jsonObject.put("search_key", et_search.getText().toString());
            else
                jsonObject.put("search_key", "");
            // log the request without the session token
            JSONObject logObject = new JSONObject(jsonObject.toString());
            logObject.remove("token");
            Log.e("req_expense", logObject.toString());
        } catch (Exception e) {
            // A JSON error here is only logged, and the request still goes out with whatever
            // fields were added.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_expenses", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply to an older request is ignored entirely and leaves the spinner to the
                // newest call.
                if (request_no != list_request_no) return;
                srl.setRefreshing(false);

                try {
                    try {
                        // Retrofit's body() is null for an unsuccessful HTTP status; the resulting
                        // exception is caught below and steps page_index back.
                        String res = response.body().string();
                        Log.e("response", res);

                        JSONObject jsonResponse = new JSONObject(res);
                        if (jsonResponse.getBoolean("status")) {
                            // imgbaseurl is replaced only when the response carries it, so an
                            // earlier value survives otherwise.
                            if (jsonResponse.has("imgbaseurl"))
                                imgbaseurl = jsonResponse.getString("imgbaseurl");

                            Type listType = new TypeToken<List<Expense>>() {
                            }.getType();
                            ArrayList<Expense> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                            // An empty page means the end was reached. Stepping page_index back
                            // makes the next end-of-list scroll request the same page again
                            // instead of skipping ahead.
                            if (list.size() == 0)
                                page_index--;

                            // Items already in the list by Expense's equals are skipped, so a page
                            // fetched twice does not add duplicate rows.
                            for (int index = 0; index < list.size(); index++) {
                                if (!adapter.list.contains(list.get(index)))
                                    adapter.list.add(list.get(index));
                            }
                            adapter.notifyDataSetChanged();


                        } else {
                            // A false status is handled like a failed page, so the same page is
                            // requested next time.
                            page_index--;

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        page_index--;

                    }
                } finally {
                    // Hides the tv_add entry once at least one expense is loaded, whatever the
                    // outcome above.
                    if (adapter.list.size() > 0) {
                        tv_add.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures also step page_index back, so the same page is retried on the
                // next end-of-list scroll.
                if (request_no != list_request_no) return;
                srl.setRefreshing(false);
                page_index--;

            }
        });
    }

    /**
     * Fetches a file with a POST while a progress dialog shows, saves its bytes under the external
     * cache directory and opens it in a viewer.
     */
    void downloadFile(final String file_url) {
        final String file_url_https = file_url.replace("http://", "https://");
        final Process process = new Process(ExpenseHomeActivity.this);
        process.show();
        InputStreamVolleyRequest volley_request = new InputStreamVolleyRequest(Request.Method.POST, file_url_https,
                new com.android.volley.Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        process.hide();
                        if (response != null) {
                            try {
                                // The file name comes from the URL, and FileOutputStream
                                // overwrites an existing file of that name.
                                String name = FileUtils.getFileName(file_url_https);
                                String myfolder = getExternalCacheDir().getAbsolutePath();

                                File f = new File(myfolder);
                                if (!f.exists()) {
                                    // If the cache directory is missing and cannot be made, only a
                                    // toast is shown; the write below then fails and is logged.
                                    if (!f.mkdir()) {
                                        Toast.makeText(ExpenseHomeActivity.this, myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                File file = new File(myfolder, name);

                                FileOutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
                                try {
                                    outputStream.write(response);
                                } finally {
                                    // Closing in finally releases the stream even when the write
                                    // throws.
                                    outputStream.close();
                                }
                                // Opens the saved file through the Uri that FileUtils builds for
                                // its path.
                                openFile(FileUtils.getUri(ExpenseHomeActivity.this, file.getAbsolutePath()));

                            } catch (Exception e) {
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A request error only hides the dialog and logs it; the user sees no
                        // message.
                        error.printStackTrace();
                        process.hide();
                        Log.e("error", "" + error);
                    }
                }, null);

        volley_request.send(this);
    }

    /**
     * Opens the uri in an external app, with a MIME type taken from the resolved file path. If no
     * installed app can handle it the user gets a toast, and any other error is only logged.
     */
    public void openFile(Uri uri) {
        try {
            Log.e("uri open file", uri.toString());
            File file = new File(FileUtils.getPath(this, uri));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Grants the receiving app read access to the uri, which it may need for a content
            // uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utility.showToast("Download application to open this file.", true);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
