/*
 * Shows a paged, filterable list of invoices loaded from the server, and lets the user add, pay,
 * remind, delete, download and share each one. onCreateView wires the views and starts the first
 * getInvoiceList. Filter changes, pull-to-refresh, page changes and returns from launched
 * activities all go through resetData, which clears the list and reloads page 0; scrolling to the
 * end appends the next page instead. page_index and listGeneration are shared by these paths, and
 * each request captures a generation so that replies from superseded requests are dropped. Sharing
 * sets shareTo in sharePopup and then calls downloadInvoice, whose reply writes the PDF to the
 * external cache and, by shareTo, opens it, hands it to shareWhatsapp, or fetches CC contacts
 * before shareGmail.
 */
package com.brivafen.ownerji.Invoice;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.Payment.PaymentActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Reminder.ReminderActivity;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.home.NavigationActivity;
import com.brivafen.ownerji.model.CustomerContact;
import com.brivafen.ownerji.model.Invoice;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.volley.InputStreamVolleyRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * As a NavigationActivity.OnPageChangeListener, the fragment gets onPageChange calls from its host
 * activity and answers each one with a full reload.
 */
public class InvoicingHomeFragment extends Fragment implements NavigationActivity.OnPageChangeListener{

    View v_add, tv_add;
    EditText et_search;
    RecyclerView recyclerView;
    Adapter adapter;
    SwipeRefreshLayout srl;
    /**
     * Zero-based page number sent with the next list request. It is raised by the scroll listener
     * and lowered again when a page comes back empty or fails, so the next scroll to the end asks
     * for the same page again.
     */
    int page_index = 0;
    /**
     * Both popups are kept in fields so the click listeners inside their layouts can dismiss them.
     * Each time a popup is built, the reference to the previous one is replaced.
     */
    PopupWindow my_popup, share_popup;
    View btn_search;
    RadioGroup rg_filter;
    ActivityResultLauncher<Intent> addResultLauncher, detailResultLauncher;
    /**
     * Maps series_id to an opaque colour. It is filled while pages are appended in getInvoiceList
     * and read in onBindViewHolder to tint the series icon.
     */
    HashMap<Integer, Integer> colorMap = new HashMap<>();
    /**
     * Set by the share popup just before downloadInvoice and read in the download reply to choose
     * what to do with the file. With the initial empty value, none of the three branches there
     * runs.
     */
    String shareTo = "";
    /**
     * Raised by every getInvoiceList call. A callback whose captured value no longer matches
     * belongs to an older request and returns without touching the list or page_index.
     */
    int listGeneration = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invoicing_home, container, false);
        v_add = v.findViewById(R.id.cv_add);
        tv_add = v.findViewById(R.id.tv_add);
        et_search = (EditText) v.findViewById(R.id.et_search);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv);
        srl = (SwipeRefreshLayout) v.findViewById(R.id.srl);
        srl = (SwipeRefreshLayout) v.findViewById(R.id.srl);
        btn_search = v.findViewById(R.id.btn_search);
        // Declared final so the scroll listener below can ask it for the last visible position.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter's list is changed directly by the fragment's load, reset, search and delete
        // paths, and each of them calls notifyDataSetChanged afterwards.
        adapter = new Adapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);
        rg_filter = (RadioGroup) v.findViewById(R.id.rg_filter);
        // Every radio button is set back to the normal typeface, and only the checked one is
        // bolded. resetData then reloads, because getInvoiceList reads the checked id to choose
        // the filter type.
        rg_filter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int count = group.getChildCount();
                for (int i=0;i<count;i++) {
                    View o = group.getChildAt(i);
                    if (o instanceof RadioButton) {
                        ((RadioButton)o).setTypeface(Typeface.DEFAULT);
                    }
                }
                RadioButton checked = (RadioButton)v.findViewById(checkedId);
                checked.setTypeface(Typeface.DEFAULT_BOLD);
                resetData();
            }
        });
        // Makes "all" the starting filter. When this changes the checked button, the listener
        // above runs and starts a reload.
        rg_filter.check(R.id.rb_all);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, the spinner is stopped at once, since no request is sent that
                // could clear it in a callback.
                if (Utility.isNetworkAvailable(requireContext())) {
                    resetData();
                } else {
                    srl.setRefreshing(false);
                }
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Typing only redraws the list. The text itself is used when getInvoiceList builds
            // search_key, and the scroll listener below stops paging while it is non-empty.
            @Override
            public void afterTextChanged(Editable editable) {
                adapter.notifyDataSetChanged();
            }
        });
        // Unlike resetData, this keeps the typed text, so page 0 is fetched with it as the search
        // key.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.list.clear();
                page_index = 0;
                adapter.notifyDataSetChanged();
                getInvoiceList();
            }
        });

        // Load the next page once the list has been scrolled to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // The refresh spinner works as a busy flag here: getInvoiceList turns it on
                    // and its callbacks turn it off, so no second page is asked for while one is
                    // loading. Paging is also off while the list is empty or a search is typed.
                    if (!srl.isRefreshing() && adapter.list.size() > 0 && TextUtils.isEmpty(et_search.getText())) {
                        int pos_last = layoutManager.findLastVisibleItemPosition();
                        int numItems = layoutManager.getItemCount();
                        // For example, with one page of 180 invoices loaded, numItems is 180. Once
                        // position 179 is visible, page_index goes from 0 to 1 and the next page
                        // is requested.
                        if (pos_last >= (numItems - 1)) {
                            page_index++;
                            getInvoiceList();
                        }
                    }
                }
            }

        });
        // Both launchers reload the whole list on any return, whatever the result code. They are
        // registered here because registerForActivityResult must be called before the fragment is
        // started.
        addResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        resetData();
                    }
                });
        detailResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        resetData();
                    }
                });
        // First load of the list, on page 0.
        page_index=0;
        getInvoiceList();
        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(requireActivity(), AddInvoiceActivity.class);
                addResultLauncher.launch(intent);
                requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(requireActivity(), AddInvoiceActivity.class);
                addResultLauncher.launch(intent);
                requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

            }
        });
        // Below access level 2, both entry points for adding an invoice are hidden.
        if (AppPreference.getInvoiceAccess(requireContext()) < 2) {
            v_add.setVisibility(View.GONE);
            tv_add.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Posts token, filter type, page number, page size and search key to get_invoice_list.
     * Invoices from a successful reply are appended to the adapter's list and given series
     * colours. Callers that want a fresh list clear adapter.list and set page_index to 0 before
     * calling this.
     */
    public void getInvoiceList() {
        srl.setRefreshing(true);
        // Captured by the callbacks below so they can tell whether a newer request has started
        // since this one.
        final int generation = ++listGeneration;
        JSONObject jsonObject = new JSONObject();
        // rb_all, rb_paid and rb_unpaid map to 1, 2 and 3. If none of them is checked, -1 is sent.
        int type = -1;
        if (rg_filter.getCheckedRadioButtonId() == R.id.rb_all) {
            type = 1;
        } else if (rg_filter.getCheckedRadioButtonId() == R.id.rb_paid) {
            type = 2;
        } else if (rg_filter.getCheckedRadioButtonId() == R.id.rb_unpaid) {
            type = 3;
        }
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("is_detail", true);
            jsonObject.put("type", type);
            jsonObject.put("page_index", page_index);
            jsonObject.put("page_size",  180);
            // Only text longer than two characters is sent. For example, "ab" is sent as an empty
            // search_key and "abc" is sent as typed.
            if (et_search.getText().toString().length() > 2) {
                jsonObject.put("search_key", et_search.getText().toString());
            } else {
                jsonObject.put("search_key", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_invoice_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A reply to an older request, for example one started before a reset or a new
                // search, is dropped so it cannot append to the fresh list.
                if (generation != listGeneration) {
                    return;
                }
                srl.setRefreshing(false);
                try {
                    // For a non-2xx reply, Retrofit's body() is null. The dereference then throws,
                    // and the catch below rolls back page_index like any parse error.
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<Invoice>>(){}.getType();
                        ArrayList<Invoice> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString() , listType);
                        // An empty page means there is nothing more to show. Lowering page_index
                        // makes the next scroll to the end ask for the same page again instead of
                        // skipping ahead.
                        if (list.size() == 0) {
                            page_index--;
                        }
                        for (int a=0;a<list.size();a++) {
                            // Invoices the list already holds, as judged by Invoice.equals, are
                            // skipped.
                            if (!adapter.list.contains(list.get(a))) {
                                adapter.list.add(list.get(a));

                                // Only positive series ids get a colour, the same test
                                // onBindViewHolder uses before it reads colorMap. A series gets a
                                // new colour each time another of its invoices is appended.
                                if (list.get(a).series_id != 0 && list.get(a).series_id > 0) {
                                    Random rnd = new Random();
                                    // nextInt(255) yields 0 to 254, so each channel stays in that
                                    // range with full alpha.
                                    int color = Color.argb(255, rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
                                    colorMap.put(list.get(a).series_id, color);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        page_index--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    page_index--;
                } finally {
                    // Runs after success, a false status and an exception alike. It hides the
                    // empty-state add link as soon as at least one invoice is shown.
                    if (adapter.list.size() > 0) {
                        tv_add.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures of a superseded request are ignored in the same way as its replies.
                if (generation != listGeneration) {
                    return;
                }
                srl.setRefreshing(false);
                page_index--;
            }
        });
    }

    /**
     * Called through the host's page-change interface and handled as a full reload.
     */
    @Override
    public void onPageChange() {
        resetData();
    }

    /**
     * Clearing the search text first means the request goes out with an empty search_key, and
     * paging works again. The list and page_index are then reset before getInvoiceList so page 0
     * starts from an empty list.
     */
    public void resetData() {
        et_search.setText("");
        adapter.list.clear();
        page_index = 0;
        adapter.notifyDataSetChanged();
        getInvoiceList();
    }

    /**
     * Binds each Invoice to an item_invoice row and wires the row's detail, pay, reminder, delete
     * and share actions. It reads fragment state such as colorMap and the launchers.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        ArrayList<Invoice> list;

        public Adapter(ArrayList<Invoice> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Turning off recycling means a holder is not rebound to another invoice. Properties
            // that are set only in some branches below, such as the series icon, GONE visibility
            // and dimmed alpha, therefore stay with the row they were set for.
            holder.setIsRecyclable(false);
            Invoice invoice = list.get(position);
            holder.tv_customer.setText(invoice.customer_name);
            holder.tv_invoice_no.setText(invoice.invoice_no);
            // Reformats from yyyy-MM-dd to dd-MM-yyyy through Utility.convertDate.
            holder.tv_date1.setText(Utility.convertDate(invoice.from_date, "yyyy-MM-dd", "dd-MM-yyyy"));
            holder.tv_date2.setText(Utility.convertDate(invoice.to_date, "yyyy-MM-dd", "dd-MM-yyyy"));
            // total and paid_amount are strings parsed as Float, so a non-numeric value throws
            // NumberFormatException while binding. For example, "7" is shown as "₹ 7.0" and
            // "1234.56" as "₹ 1234.6".
            holder.tv_total.setText("₹ " + String.format("%02.1f", Float.valueOf(invoice.total)));
            // An invoice counts as paid when paid_amount is at least total. For example, total 500
            // and paid 500 show "Paid" in green with 500.0. Total 500 and paid 200 show a red due
            // of 300.0 and the pay button.
            if (Float.valueOf(invoice.paid_amount) >= Float.valueOf(invoice.total)) {
                holder.tv_due0.setText("Paid");
                holder.tv_due.setTextColor(getResources().getColor(R.color.colorGreen));
                holder.tv_invoice_no.setTextColor(getResources().getColor(R.color.colorGreen));
                holder.vpay.setVisibility(View.INVISIBLE);
                holder.tv_due.setText("₹ " + String.format("%02.1f", Float.valueOf(invoice.paid_amount)));
            } else {
                holder.tv_due.setTextColor(getResources().getColor(R.color.colorRed));
                holder.tv_invoice_no.setTextColor(getResources().getColor(R.color.colorRed));
                holder.vpay.setVisibility(View.VISIBLE);
                holder.tv_due.setText("₹ " + String.format("%02.1f", (Float.valueOf(invoice.total) - Float.valueOf(invoice.paid_amount))));
            }
            // The colour comes from colorMap, which getInvoiceList filled for this same positive
            // series_id when the invoice was appended.
            if (invoice.series_id != 0 && invoice.series_id > 0) {
                holder.vindicator.setImageResource(R.drawable.series_icon);
                holder.vindicator.setImageTintList(ColorStateList.valueOf(colorMap.get(invoice.series_id)));
            }
            // A row tap opens the detail screen, passing both the id and the invoice object; the
            // invoice is put in the Intent as an extra, so the model must be Serializable or
            // Parcelable. Returning from that screen reloads the list through
            // detailResultLauncher. The contact-permission request is made after launching, and
            // only if read or write is missing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(requireContext(), InvoiceDetailActivity.class);
                    intent.putExtra("invoice_id", invoice.id);
                    intent.putExtra("invoice", invoice);
                    detailResultLauncher.launch(intent);
                    if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 100);
                    }
                }
            });
            // A proforma invoice only gets a toast. Otherwise the due amount is passed as a
            // string, for example total "500" and paid "200" give "300.0". Returning from the
            // payment screen reloads the list through addResultLauncher.
            holder.vpay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (invoice.is_proforma == 1) {
                        Utility.showToast("This is proforma invoice.", false);
                        return;
                    }
                    Intent intent = new Intent(requireContext(), PaymentActivity.class);
                    intent.putExtra("customer_id", invoice.customer_id);
                    intent.putExtra("customer_name", invoice.customer_name);
                    intent.putExtra("invoice_no", invoice.invoice_no);
                    intent.putExtra("invoice_id", invoice.id);
                    intent.putExtra("due", ""+(Float.parseFloat(invoice.total) - Float.parseFloat(invoice.paid_amount)));
                    addResultLauncher.launch(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });
            // Opens the reminder screen for this invoice, with its number as the subject and
            // reminder_type 2. It also reloads on return.
            holder.vreminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requireContext(), ReminderActivity.class);
                    intent.putExtra("customer_id", invoice.customer_id);
                    intent.putExtra("invoice_id", invoice.id);
                    intent.putExtra("subject", invoice.invoice_no);
                    intent.putExtra("reminder_type", 2);
                    addResultLauncher.launch(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });
            // Access levels are read on every bind, so actions are hidden per row below level 2.
            if (AppPreference.getInvoiceAccess(requireContext()) < 2) {
                holder.vpay.setVisibility(View.GONE);
            }
            if (AppPreference.getReminderAccess(requireContext()) < 2) {
                holder.vreminder.setVisibility(View.GONE);
            }
            // A proforma invoice keeps its pay button clickable but dimmed. The click handler
            // above then shows the proforma toast.
            if (invoice.is_proforma == 1) {
                holder.vpay.setAlpha(0.3f);
            }

            holder.vdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMyPopUp(v, invoice);
                }
            });

            holder.vshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePopup(v, invoice);
                }
            });
        }


        /**
         * Returns the default view type, so every row uses the single item_invoice layout.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        /**
         * Holds the row's views, looked up once when the holder is created.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView tv_customer, tv_invoice_no , tv_date1,  tv_date2, tv_total, tv_due, tv_due0;
            ImageView vindicator;
            private TextView vpay;
            View vreminder, vdelete, vshare;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_customer = (TextView) itemView.findViewById(R.id.tv_customer);
                tv_invoice_no = (TextView) itemView.findViewById(R.id.tv_invoice_no);
                tv_date1 = (TextView) itemView.findViewById(R.id.tv_date1);
                tv_date2 = (TextView) itemView.findViewById(R.id.tv_date2);
                tv_total = (TextView) itemView.findViewById(R.id.tv_total);
                tv_due = (TextView) itemView.findViewById(R.id.tv_due);
                tv_due0 = (TextView) itemView.findViewById(R.id.tv_due0);
                vindicator = itemView.findViewById(R.id.vindicator);
                vpay = itemView.findViewById(R.id.vpay);
                vreminder = itemView.findViewById(R.id.vreminder);
                vdelete = itemView.findViewById(R.id.vdelete);
                vshare = itemView.findViewById(R.id.vshare);
            }
        }

    }

    /**
     * Opens a focusable popup over the tapped icon with two choices. One deletes just this invoice
     * (invoice id, series 0), and the other deletes its whole series (series id, invoice 0).
     * deleteInvoice leaves out non-positive ids, so each choice sends one id.
     */
    private void setMyPopUp(View v, Invoice invoice) {
        LayoutInflater layoutInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_delete_invoice, null);
        view.findViewById(R.id.menu_delete_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteInvoice(0 , invoice.id);
                my_popup.dismiss();
            }
        });
        view.findViewById(R.id.menu_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteInvoice(invoice.series_id , 0);
                my_popup.dismiss();
            }
        });
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("Note: Payments against this invoice also be deleted if you delete this invoice "+invoice.invoice_no);

        // The last argument makes the popup focusable, so a tap outside dismisses it. The negative
        // y offset lifts it up from its default place below the anchor.
        my_popup = new PopupWindow(view , ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT , true);
        my_popup.showAsDropDown(v, 0, -v.getHeight()-my_popup.getHeight());
    }

    /**
     * Posts the ids to delete_invoice_data behind a progress dialog. Non-positive ids are left
     * out; for example, (0, 42) sends only the token and invoice_id 42. A false status or failure
     * leaves the list as it is, with no message.
     */
    public void deleteInvoice(int series_id, int invoice_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            if (series_id > 0) {
                jsonObject.put("series_id", series_id);
            }
            if (invoice_id > 0) {
                jsonObject.put("invoice_id", invoice_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Process process = new Process(requireContext());
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("delete_invoice_data", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // On success the list is cleared and loaded again from page 0.
                    if (jsonResponse.getBoolean("status")) {
                        adapter.list.clear();
                        page_index = 0;
                        adapter.notifyDataSetChanged();
                        getInvoiceList();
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
     * Opens a content URI in a viewer. The mime type is worked out from the file path that
     * FileUtils.getPath resolves for the URI. If no app handles it, a toast is shown and a chooser
     * is started instead.
     */
    public void openFile(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Log.e("uri open file", uri.toString());
            // If FileUtils.getPath yields null, the File constructor throws NullPointerException.
            // The last catch swallows it, so nothing opens.
            File file = new File(FileUtils.getPath(requireContext(), uri));
            // The read grant lets the viewing app read the content URI, which is not a plain file
            // path.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utility.showToast("Download application to open this file.", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Select app to open file"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the three options records its target in shareTo and deletes any cached PDF with this
     * invoice number. It then starts the download and dismisses the popup, even if an exception
     * was caught.
     */
    private void sharePopup(View v, Invoice invoice) {
        LayoutInflater layoutInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_share, null);
        view.findViewById(R.id.cv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    shareTo = "download";
                    String name = invoice.invoice_no + ".pdf";
                    // getExternalCacheDir can return null when shared storage is unavailable. The
                    // NullPointerException then lands in the catch, and nothing is downloaded.
                    String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                    File file = new File(myfolder, name);
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadInvoice(invoice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                share_popup.dismiss();
            }
        });
        view.findViewById(R.id.cv_gmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    shareTo = "gmail";
                    String name = invoice.invoice_no + ".pdf";
                    String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                    File file = new File(myfolder, name);
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadInvoice(invoice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                share_popup.dismiss();
            }
        });

        view.findViewById(R.id.cv_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    shareTo = "whatsapp";
                    String name = invoice.invoice_no + ".pdf";
                    String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                    File file = new File(myfolder, name);
                    if (file.exists()) {
                        file.delete();
                    }
                    downloadInvoice(invoice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                share_popup.dismiss();
            }
        });

        // Focusable like the delete popup, and shown directly below the tapped share icon.
        share_popup = new PopupWindow(view , ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT , true);
        share_popup.showAsDropDown(v, 0, 0);
    }

    void downloadInvoice(Invoice invoice) {
        // Each download runs on its own Volley queue, stopped when it finishes. The token, the invoice id and the type
        // "mobile" are passed to the request in the data map.
        Process process = new Process(requireContext());
        process.show();
        HashMap data = new HashMap();
        data.put("token", AppPreference.getTokenKey(requireContext()));
        data.put("invoice_id", ""+invoice.id);
        data.put("type", "mobile");
        // POSTs to the server's invoice_download endpoint. The listener gets the raw body bytes,
        // which are either the PDF or a JSON error.
        InputStreamVolleyRequest volley_request = new InputStreamVolleyRequest(Request.Method.POST, RetrofitClient.base_url+"invoice_download", new com.android.volley.Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                process.hide();
                try {
                    // A body of 10000 bytes or fewer that does not start with "%PDF" is taken as a
                    // JSON error reply, and its "message" is shown. Other bodies are written out as
                    // the PDF under the invoice number.
                    if (response!=null && (response.length>10000 || new String(response, 0, Math.min(response.length, 4), StandardCharsets.US_ASCII).equals("%PDF"))) {
                        // This is the same cache path that sharePopup cleared, so the file written
                        // here is the fresh download.
                        String name = invoice.invoice_no + ".pdf";
                        String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                        File f = new File(myfolder);
                        // Only the last folder level is created. If that fails, a toast is shown
                        // and the write below throws into the outer catch.
                        if (!f.exists()){
                            if (!f.mkdir()){
                                Toast.makeText(requireContext(), myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        File file = new File(myfolder, name);
                        FileOutputStream outputStream;
                        // Any earlier file of that name is overwritten. The stream is closed in
                        // finally even if the write throws.
                        outputStream = new FileOutputStream(file.getAbsolutePath());
                        try {
                            outputStream.write(response);
                        } finally {
                            outputStream.close();
                        }
                        if (shareTo.equals("whatsapp")) {
                            // At least 10 characters are needed. The last 10 are used both for the
                            // contact lookup here and for the jid in shareWhatsapp; for example, a
                            // 12-character number keeps its final 10. If Utility.contactExists is
                            // false, nothing more happens.
                            if (TextUtils.isEmpty(invoice.customer_number) || invoice.customer_number.length() < 10) {
                                Utility.showToast("Please add customer mobile number first!", false);
                            } else if (Utility.contactExists(requireContext(), invoice.customer_number.substring(invoice.customer_number.length()-10))) {
                                shareWhatsapp(invoice, invoice.customer_name, file);
                            }
                        } else if (shareTo.equals("gmail")) {
                            if (TextUtils.isEmpty(invoice.customer_email)) {
                                Utility.showToast("Please add customer email id first!", false);
                            } else {
                                getCustomerContacts(invoice, file);
                            }
                        } else if (shareTo.equals("download")) {
                            // The path is turned back into a content URI through FileUtils.getUri
                            // so openFile can grant read access to the viewer.
                            openFile(FileUtils.getUri(requireActivity(), file.getAbsolutePath()));
                        }
                    } else {
                        // If the body is not JSON or has no "message", the JSONException goes to
                        // the catch below and is only logged.
                        Utility.showToast(new JSONObject(new String(response, StandardCharsets.UTF_8)).getString("message"), false);
                    }
                } catch (Exception e) {
                    Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                process.hide();
                Log.e("error", "" + error);
            }
        } , data);

        // Hands the request to InputStreamVolleyRequest.send with the fragment's context.
        volley_request.send(requireContext());
    }

    /**
     * Posts customer_id to get_customer_contacts and turns the reply into a CC list for
     * shareGmail. It runs only after the PDF has been written, with that file passed through.
     */
    public void getCustomerContacts(Invoice invoice, File file) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("customer_id", invoice.customer_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Process process = new Process(requireContext());
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_customer_contacts", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The progress dialog is hidden before parsing, so it also goes away when the
                // reply cannot be read.
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e("contact", "response: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<CustomerContact>>() {
                        }.getType();
                        ArrayList<CustomerContact> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // If no contact qualifies, shareGmail still runs, with an empty CC array.
                        ArrayList<String> contacts = new ArrayList<>();
                        for (CustomerContact contact : list) {
                            // Only contacts with enable_cc set to 1 and an address that
                            // Utility.isValidEmail accepts are added as CC. The mail opens only
                            // when the reply status is true.
                            if (contact.enable_cc == 1) {
                                if (!TextUtils.isEmpty(contact.email) && Utility.isValidEmail(contact.email)) {
                                    contacts.add(contact.email);
                                }
                            }
                        }
                        shareGmail(invoice, file, contacts);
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

    public void shareWhatsapp(Invoice invoice, String name, File file) {

        String text = "Dear " + name + "," + "\n\n" +
                "Please find attached the invoice for " +
                Utility.convertDate(invoice.from_date, "yyyy-MM-dd", "dd MMM yyyy") + " to "
                + Utility.convertDate(invoice.to_date, "yyyy-MM-dd", "dd MMM yyyy");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra("jid", "91" + invoice.customer_number.substring(invoice.customer_number.length() - 10) + "@s.whatsapp.net");
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(requireActivity(), file.getAbsolutePath()));
        // The first package found among the two is targeted. If neither exists, only a toast is
        // shown and the intent is started with no package set.
        if (Utility.isPackageExisted(requireContext(),"com.whatsapp")) {
            shareIntent.setPackage("com.whatsapp");
        } else if (Utility.isPackageExisted(requireContext(),"com.whatsapp.w4b")) {
            shareIntent.setPackage("com.whatsapp.w4b");
        } else {
            Utility.showToast("Whatsapp not installed!", false);
        }
        // This replaces the text/plain type set above with the file's own mime type.
        shareIntent.setType(FileUtils.getMimeType(file));
        // Lets the receiving app read the attached content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        requireActivity().startActivity(shareIntent);
    }

    /**
     * Addresses an email to customer_email, with the given CC list, a fixed subject, a greeting
     * naming the invoice period, and the PDF attached. It is sent to a mail app found by package
     * name.
     */
    public void shareGmail(Invoice invoice, File file, ArrayList<String> cc_list) {
        String[] cc = new String[cc_list.size()];
        cc = cc_list.toArray(cc);
        // setAction on the next line replaces ACTION_MAIN, so the intent is sent as ACTION_SEND.
        Intent shareIntent = new Intent(Intent.ACTION_MAIN);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{invoice.customer_email});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Invoice");
        shareIntent.putExtra(Intent.EXTRA_CC, cc);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Dear " + invoice.customer_name + "," +
                "\n\n" +
                "Please find attached the invoice for " +
                Utility.convertDate(invoice.from_date, "yyyy-MM-dd", "dd MMM yyyy") + " to "
                + Utility.convertDate(invoice.to_date, "yyyy-MM-dd", "dd MMM yyyy"));
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(requireActivity(), file.getAbsolutePath()));
        shareIntent.setType(FileUtils.getMimeType(file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String package_name = "com.google.android.gm";
        PackageManager pm = requireContext().getPackageManager();
        final Intent tempIntent = new Intent(Intent.ACTION_SEND);
        tempIntent.setType("*/*");
        List<ResolveInfo> resInfo = pm.queryIntentActivities(tempIntent, 0);
        for(int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            if(ri.activityInfo.packageName.endsWith(".gm")) {
                package_name = ri.activityInfo.packageName;
                break;
            }
        }
        shareIntent.setPackage(package_name);
        // If the chosen package cannot handle the intent, startActivity throws
        // ActivityNotFoundException. When called from getCustomerContacts, that exception lands in
        // its catch and is only printed.
        requireActivity().startActivity(shareIntent);
    }
}
