/*
 * Shows the invoices of the customer open in the host CustomerDetailActivity as a paged
 * RecyclerView list, filtered by a payment-status spinner and an invoice/proforma radio group.
 * Each row can open details, record a payment, set a reminder, delete, or share a PDF. Pages come
 * from the get_invoice_list endpoint through Retrofit. Any filter change, online refresh, return
 * from a launched screen or successful delete clears adapter.list, sets page_index to 0 and
 * fetches again, while scrolling to the bottom fetches the next page and appends it.
 * load_generation lets only the newest request's callback touch the list. Sharing sets shareTo
 * first; downloadInvoice then fetches the PDF with Volley, writes it to the external cache and,
 * going by shareTo, opens it, sends it to WhatsApp, or looks up CC contacts and sends it to Gmail.
 */
package com.brivafen.ownerji.customer;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.Invoice.AddInvoiceActivity;
import com.brivafen.ownerji.Invoice.InvoiceDetailActivity;
import com.brivafen.ownerji.Payment.PaymentActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Reminder.ReminderActivity;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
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
 * The host must be a CustomerDetailActivity: the add button and getInvoiceList cast
 * requireActivity() to it to read customer_id and customer, and any other host throws
 * ClassCastException there.
 */
public class CustomerInvoiceFragment extends Fragment {
    RecyclerView recyclerView;
    CustomerInvoiceFragment.Adapter adapter;
    ActivityResultLauncher<Intent> addResultLauncher, detailResultLauncher;
    SwipeRefreshLayout srl;
    View v_add;
    RadioGroup rg_invoice_type;
    Spinner sp_paid;
    PopupWindow my_popup, share_popup;
    /**
     * Zero-based page number sent as page_index. The scroll listener raises it by one, reloads put
     * it back to 0, and every failed or empty page lowers it again, so the next scroll asks for
     * the same page once more.
     */
    int page_index = 0;
    /**
     * Raised by each getInvoiceList call and captured by that call's callbacks. A callback whose
     * captured value no longer matches belongs to a superseded request and returns without
     * touching the list, page_index or the refresh spinner.
     */
    int load_generation = 0;
    /**
     * Besides labelling the spinner, these exact strings are what getInvoiceList compares the
     * selected item against to choose the type code, so changing the text here changes the
     * request.
     */
    String[] paid_array = new String[]{"Select payment status", "Open Only", "Paid Only"};
    /**
     * Maps a series_id to the tint used for that series' indicator icon. getInvoiceList fills it
     * and onBindViewHolder reads it.
     */
    HashMap<Integer, Integer> colorMap = new HashMap<>();
    /**
     * Set by the share popup before downloadInvoice runs and read only when the download succeeds.
     * One of "download", "gmail" or "whatsapp" picks what happens to the saved PDF; the empty
     * start value matches no branch.
     */
    String shareTo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_customer_invoice, container, false);
        recyclerView = v.findViewById(R.id.rv);
        srl = v.findViewById(R.id.srl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        // set the custom adapter to the RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        // The list starts empty and is filled only by getInvoiceList's response handler. Every
        // reload clears this same ArrayList in place instead of replacing it.
        adapter = new CustomerInvoiceFragment.Adapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);
        v_add = v.findViewById(R.id.cv_add);
        rg_invoice_type = v.findViewById(R.id.rg_invoice_type);
        sp_paid = v.findViewById(R.id.sp_paid);

        // Rows use the app's R.layout.text and the drop-down uses the platform's simple spinner
        // item. The first entry, "Select payment status", doubles as the no-filter choice.
        ArrayAdapter paid_adapter = new ArrayAdapter(requireContext(), R.layout.text, paid_array);
        paid_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_paid.setAdapter(paid_adapter);

        // When offline, the pull only stops the spinner and the rows already shown stay. When
        // online, the list is reloaded from page 0.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utility.isNetworkAvailable(requireContext())) {
                    resetData();
                } else {
                    srl.setRefreshing(false);
                }
            }
        });

        // Switching between invoice and proforma changes is_proforma in the request, so the whole
        // list is reloaded from page 0.
        rg_invoice_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                resetData();
            }
        });

        // A new payment-status choice starts over from page 0. The listener repeats the steps of
        // resetData inline.
        sp_paid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.list.clear();
                page_index = 0;
                adapter.notifyDataSetChanged();
                getInvoiceList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Loads the next page when scrolling stops with the last row visible. Example: after page
        // 0 returned 200 rows, the last visible position is 199 and the item count is 200; 199 >=
        // 199 holds, so page_index becomes 1 and page 1 is requested.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // getInvoiceList turns the refresh spinner on until its response arrives, so
                // checking isRefreshing stops a second page request while one is in flight. The
                // non-empty check keeps an empty list from paging past page 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !srl.isRefreshing() && adapter.list.size() > 0) {
                    int pos_last = layoutManager.findLastVisibleItemPosition();
                    int numItems = layoutManager.getItemCount();
                    if (pos_last >= numItems - 1) {
                        page_index = page_index + 1;
                        getInvoiceList();
                    }
                }
            }
        });

        // reload the list when returning from add, payment or reminder screens
        addResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        adapter.list.clear();
                        page_index = 0;
                        adapter.notifyDataSetChanged();
                        getInvoiceList();
                    }
                });

        // Any return from the invoice detail screen, whatever its result code, reloads the list
        // from page 0 so edits made there show up.
        detailResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        adapter.list.clear();
                        page_index = 0;
                        adapter.notifyDataSetChanged();
                        getInvoiceList();
                    }
                });

        // open the add invoice screen for this customer
        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), AddInvoiceActivity.class);
                // Customer id and company name come from the host activity and tell
                // AddInvoiceActivity which customer the new invoice belongs to.
                intent.putExtra("customer_id", ((CustomerDetailActivity) requireActivity()).customer_id);
                intent.putExtra("customer_name", ((CustomerDetailActivity) requireActivity()).customer.company_name);
                addResultLauncher.launch(intent);
                requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        // First load of page 0 with the default filters. It runs after all listeners are set and
        // views are found, because getInvoiceList reads the spinner and the radio group.
        resetData();

        // Invoice access levels below 2 hide the add button. The adapter uses the same threshold
        // to hide each row's pay button.
        if (AppPreference.getInvoiceAccess(requireContext()) < 2) {
            v_add.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Clears the rows, refreshes the view and fetches page 0 with the current filters. page_index
     * must be 0 before getInvoiceList runs, because the request reads it.
     */
    public void resetData() {
        adapter.list.clear();
        page_index = 0;
        adapter.notifyDataSetChanged();
        getInvoiceList();
    }

    /**
     * Builds the JSON request from the current filters and page_index and posts it. When the
     * response arrives, it appends only invoices not already in adapter.list and rolls page_index
     * back by one on any failure or empty page.
     */
    public void getInvoiceList() {
        srl.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        int type = -1;
        // The spinner label is turned into the server's type code: "Select payment status" gives
        // 1, "Open Only" gives 3 and "Paid Only" gives 2. A label matching none of these would
        // leave -1.
        if (sp_paid.getSelectedItem().toString().equalsIgnoreCase(paid_array[0]))
            type = 1;
        else if (sp_paid.getSelectedItem().toString().equalsIgnoreCase(paid_array[1]))
            type = 3;
        else if (sp_paid.getSelectedItem().toString().equalsIgnoreCase(paid_array[2]))
            type = 2;
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("is_detail", true);
            jsonObject.put("type", type);
            jsonObject.put("customer_id", ((CustomerDetailActivity) requireActivity()).customer_id);
            // is_proforma is sent as 0 or 1 only when one of the two radio buttons is checked.
            // With neither checked, the key is left out of the request.
            if (rg_invoice_type.getCheckedRadioButtonId() == R.id.rb_invoice)
                jsonObject.put("is_proforma", 0);
            if (rg_invoice_type.getCheckedRadioButtonId() == R.id.rb_proforma)
                jsonObject.put("is_proforma", 1);

            jsonObject.put("page_index", page_index);
            // Each page holds up to 200 invoices. The scroll listener only asks for more after the
            // last of the loaded rows is visible.
            jsonObject.put("page_size", 200);
            jsonObject.put("search_key", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_invoice_list", requestBody);
        // The increment happens before enqueue, so a call made right after this one always gets a
        // larger number and this call's callbacks will drop their result.
        final int generation = ++load_generation;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The response belongs to an older request, for example one sent before a filter
                // change. The early return leaves the refresh spinner alone because the newer
                // request still owns it.
                if (generation != load_generation)
                    return;
                srl.setRefreshing(false);
                try {
                    // Retrofit's body() is null for a non-2xx response. The resulting exception is
                    // caught below and lowers page_index like any other failure.
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<Invoice>>() {
                        }.getType();
                        ArrayList<Invoice> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // An empty page means the end of the data. Example: page_index 3 comes
                        // back empty and drops to 2, so the next scroll to the bottom asks for
                        // page 3 again.
                        if (list.size() == 0)
                            page_index--;
                        for (int a = 0; a < list.size(); a++) {
                            // Skips invoices the list already contains, as judged by
                            // Invoice.equals, so a re-requested page does not duplicate rows.
                            if (!adapter.list.contains(list.get(a))) {
                                adapter.list.add(list.get(a));
                                // Only invoices with a positive series_id get a colour. Each newly
                                // added invoice of a series draws a fresh colour and overwrites
                                // the map entry, so every row of that series is tinted with the
                                // colour drawn last once it is rebound.
                                if (list.get(a).series_id != 0 && list.get(a).series_id > 0) {
                                    Random rnd = new Random();
                                    // nextInt(255) gives 0 to 254, so each channel stays below 255
                                    // while alpha is fully opaque.
                                    int color = Color.argb(255, rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255));
                                    colorMap.put(list.get(a).series_id, color);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else
                        page_index--;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A malformed body or a missing "data" array counts as a failed page, so
                    // page_index is rolled back for a retry.
                    page_index--;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (generation != load_generation)
                    return;
                srl.setRefreshing(false);
                // A network failure also rolls page_index back so the same page can be requested
                // again.
                page_index--;
            }
        });
    }

    /**
     * Shows a focusable popup next to the row's delete button. It offers deleting this invoice
     * alone or its whole series, and warns that payments against it go too.
     */
    private void setMyPopUp(View v, Invoice invoice) {
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_delete_invoice, null);

        view.findViewById(R.id.menu_delete_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing series_id 0 means deleteInvoice sends only invoice_id, so only this
                // invoice is deleted.
                deleteInvoice(0, invoice.id);
                my_popup.dismiss();
            }
        });

        view.findViewById(R.id.menu_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing invoice_id 0 sends only series_id. For an invoice with series_id 0,
                // neither id is positive and the request carries just the token.
                deleteInvoice(invoice.series_id, 0);
                my_popup.dismiss();
            }
        });

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("Note: Payments against this invoice also be deleted if you delete this invoice " + invoice.invoice_no);
        my_popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Before showing, getHeight returns the height given to the constructor, WRAP_CONTENT
        // (-2). So the y offset is 2 - v.getHeight(); for a 48 px anchor that is -46, which lifts
        // the popup over the button.
        my_popup.showAsDropDown(v, 0, 0 - v.getHeight() - my_popup.getHeight());
    }

    /**
     * Posts delete_invoice_data with whichever of the two ids is positive and shows a progress
     * dialog while waiting. On a true status it reloads the list from page 0; on any other outcome
     * the list is left as it was.
     */
    public void deleteInvoice(int series_id, int invoice_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            // Zero or negative ids are left out of the request, which is how callers choose
            // between deleting a single invoice and deleting a series.
            if (series_id > 0)
                jsonObject.put("series_id", series_id);
            if (invoice_id > 0)
                jsonObject.put("invoice_id", invoice_id);
        } catch (Exception ex) {
            ex.printStackTrace();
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
                    JSONObject jsonObject = new JSONObject(res);
                    // The list is cleared and refetched rather than edited locally, because a
                    // series delete can remove rows spread over several pages.
                    if (jsonObject.getBoolean("status")) {
                        adapter.list.clear();
                        page_index = 0;
                        adapter.notifyDataSetChanged();
                        getInvoiceList();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
            }
        });
    }

    /**
     * Binds the fragment's invoice list to rows. It is an inner class because the row handlers
     * call the fragment's launchers, popups, colorMap and requireContext.
     */
    public class Adapter extends RecyclerView.Adapter<CustomerInvoiceFragment.Adapter.MyViewHolder> {
        /**
         * This is the same ArrayList the fragment clears and appends to. Every change to it must
         * be followed by a notify call on this adapter.
         */
        ArrayList<Invoice> list;

        public Adapter(ArrayList<Invoice> list) {
            this.list = list;
        }

        @Override
        public CustomerInvoiceFragment.Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                               int viewType) {
            // inflate the item Layout
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_invoice_customer, parent, false);
            // pass it to view holder
            CustomerInvoiceFragment.Adapter.MyViewHolder vh = new CustomerInvoiceFragment.Adapter.MyViewHolder(view);
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        // binds the list items to a view
        @Override
        public void onBindViewHolder(CustomerInvoiceFragment.Adapter.MyViewHolder holder,
                                     int position) {
            // Keeps this holder out of the recycled view pool. The series icon, alpha and enabled
            // states set below are only ever set one way.
            holder.setIsRecyclable(false);
            Invoice invoice = list.get(position);
            holder.tv_invoice_no.setText(invoice.invoice_no);
            holder.tv_date1.setText(Utility.convertDate(invoice.from_date, "yyyy-MM-dd", "dd-MM-yyyy"));
            holder.tv_date2.setText(Utility.convertDate(invoice.to_date, "yyyy-MM-dd", "dd-MM-yyyy"));

            // total and paid_amount are numeric strings parsed with Float.valueOf; a non-numeric
            // value throws NumberFormatException here. Example: total "1500" and paid "500" show
            // "₹ 1500.0" as total and "₹ 1000.0" as due.
            holder.tv_total.setText("₹ " + String.format("%02.1f", Float.valueOf(invoice.total)));
            holder.tv_due.setText("₹ " + String.format("%02.1f", Float.valueOf(invoice.total) - Float.valueOf(invoice.paid_amount)));

            // An invoice counts as paid once paid_amount reaches total, overpayment included. The
            // due field then shows the paid amount in green and the pay button is hidden but keeps
            // its space.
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
                holder.tv_due.setText("₹ " + String.format("%02.1f", Float.valueOf(invoice.total) - Float.valueOf(invoice.paid_amount)));
            }

            // Only series invoices get the icon. Its tint comes from colorMap, which
            // getInvoiceList filled for every series invoice it added to the list.
            if (invoice.series_id != 0 && invoice.series_id > 0) {
                holder.vindicator.setImageResource(R.drawable.series_icon);
                holder.vindicator.setImageTintList(ColorStateList.valueOf(colorMap.get(invoice.series_id)));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(requireContext(), InvoiceDetailActivity.class);
                    intent.putExtra("invoice_id", invoice.id);
                    intent.putExtra("invoice", invoice);
                    detailResultLauncher.launch(intent);
                    // The contact permissions are requested here, after the detail screen has been
                    // launched, with request code 100.
                    if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 100);
                    }
                }
            });

            holder.vpay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requireContext(), PaymentActivity.class);
                    intent.putExtra("customer_id", invoice.customer_id);
                    intent.putExtra("customer_name", invoice.customer_name);
                    intent.putExtra("invoice_no", invoice.invoice_no);
                    intent.putExtra("invoice_id", invoice.id);
                    // The due amount travels as a string built from the float difference. Example:
                    // "1500" minus "500" gives "1000.0".
                    intent.putExtra("due", Float.parseFloat(invoice.total) - Float.parseFloat(invoice.paid_amount) + "");
                    addResultLauncher.launch(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });
            holder.vreminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requireContext(), ReminderActivity.class);
                    intent.putExtra("customer_id", invoice.customer_id);
                    intent.putExtra("invoice_id", invoice.id);
                    intent.putExtra("subject", invoice.invoice_no);
                    // Reminder type 2 goes with invoice_id and uses the invoice number as subject.
                    // Returning from this screen, like returning from payment, triggers
                    // addResultLauncher's reload.
                    intent.putExtra("reminder_type", 2);
                    addResultLauncher.launch(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });
            // Access checks run after the paid/unpaid branch, so a hidden (GONE) button wins over
            // a VISIBLE set above.
            if (AppPreference.getInvoiceAccess(requireContext()) < 2) {
                holder.vpay.setVisibility(View.GONE);
            }
            if (AppPreference.getReminderAccess(requireContext()) < 2) {
                holder.vreminder.setVisibility(View.GONE);
            }
            // Proforma rows keep pay, share and reminder visible but disabled and faded to 40%
            // opacity. Delete stays active.
            if (invoice.is_proforma == 1) {
                holder.vpay.setEnabled(false);
                holder.vshare.setEnabled(false);
                holder.vreminder.setEnabled(false);
                holder.vpay.setAlpha(0.4f);
                holder.vshare.setAlpha(0.4f);
                holder.vreminder.setAlpha(0.4f);
            }

            holder.vdelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setMyPopUp(view, invoice);
                }
            });

            holder.vshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sharePopup(view, invoice);
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_invoice_no, tv_total, tv_due, tv_due0, tv_date1, tv_date2, vpay;
            View vreminder, vdelete, vshare;
            ImageView vindicator;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_invoice_no = itemView.findViewById(R.id.tv_invoice_no);

                tv_total = itemView.findViewById(R.id.tv_total);

                tv_due = itemView.findViewById(R.id.tv_due);
                tv_due0 = itemView.findViewById(R.id.tv_due0);

                tv_date1 = itemView.findViewById(R.id.tv_date1);
                tv_date2 = itemView.findViewById(R.id.tv_date2);
                vpay = itemView.findViewById(R.id.vpay);

                vreminder = itemView.findViewById(R.id.vreminder);
                vdelete = itemView.findViewById(R.id.vdelete);
                vshare = itemView.findViewById(R.id.vshare);

                vindicator = itemView.findViewById(R.id.vindicator);
            }
        }
    }

    /**
     * Shows the share popup under the row's share button. Each of its three options records the
     * target in shareTo, deletes any cached PDF of the same invoice number and starts
     * downloadInvoice.
     */
    private void sharePopup(View v, Invoice invoice) {
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_share, null);

        view.findViewById(R.id.cv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // shareTo must be set before downloadInvoice runs, because the download's
                    // response handler reads it to pick what to do with the file.
                    shareTo = "download";
                    String name = invoice.invoice_no + ".pdf";
                    String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                    File file = new File(myfolder, name);
                    // Removes a PDF left by an earlier download so the file opened or shared is
                    // always the one fetched now.
                    if (file.exists())
                        file.delete();
                    downloadInvoice(invoice);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The popup is dismissed even if preparing the download threw, since the exception
                // is caught above.
                share_popup.dismiss();
            }
        });

        view.findViewById(R.id.cv_gmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    shareTo = "gmail";
                    String name = invoice.invoice_no + ".pdf";
                    String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                    File file = new File(myfolder, name);
                    if (file.exists())
                        file.delete();
                    downloadInvoice(invoice);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                share_popup.dismiss();
            }
        });

        view.findViewById(R.id.cv_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    shareTo = "whatsapp";
                    String name = invoice.invoice_no + ".pdf";
                    String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                    File file = new File(myfolder, name);
                    if (file.exists())
                        file.delete();
                    downloadInvoice(invoice);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                share_popup.dismiss();
            }
        });

        // The third argument makes the popup focusable, so a touch outside it or the back key
        // closes it.
        share_popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        share_popup.showAsDropDown(v, 0, 0);
    }

    /**
     * Posts token, invoice_id and type "mobile" as form data, saves the returned PDF to the
     * external cache as the invoice number plus ".pdf", then hands it on according to shareTo. The
     * request runs on its own Volley queue, stopped when it finishes.
     */
    void downloadInvoice(Invoice invoice) {
        Process process = new Process(requireContext());
        process.show();
        HashMap data = new HashMap();
        data.put("token", AppPreference.getTokenKey(requireContext()));
        data.put("invoice_id", invoice.id + "");
        data.put("type", "mobile");
        InputStreamVolleyRequest volley_request = new InputStreamVolleyRequest(com.android.volley.Request.Method.POST, RetrofitClient.base_url + "invoice_download", new com.android.volley.Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                process.hide();
                try {
                    // Bodies larger than 10000 bytes or starting with "%PDF" are treated as the PDF.
                    // Anything else is parsed as a JSON error and its message is shown. Example: a
                    // 300-byte JSON body is read as JSON.
                    if (response != null && (response.length > 10000 || new String(response, 0, Math.min(response.length, 4), StandardCharsets.US_ASCII).equals("%PDF"))) {
                        // The cache file is named after the invoice number, so downloading the
                        // same invoice again overwrites the earlier copy.
                        String name = invoice.invoice_no + ".pdf";
                        String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                        File f = new File(myfolder);
                        // The cache folder is created if missing. If that fails, a toast names the
                        // folder and the write below then throws, which is caught at the end of
                        // the handler.
                        if (!f.exists()) {
                            if (!f.mkdir()) {
                                Toast.makeText(requireContext(), myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        File file = new File(myfolder, name);

                        FileOutputStream outputStream;
                        // The whole response byte array is written in one go, and the finally
                        // block closes the stream even if the write fails.
                        outputStream = new FileOutputStream(file.getAbsolutePath());
                        try {
                            outputStream.write(response);
                        } finally {
                            outputStream.close();
                        }

                        if (shareTo.equals("whatsapp")) {
                            // WhatsApp needs a number of at least 10 characters, and its last 10
                            // must match a saved contact. Example: "+919876543210" is looked up as
                            // "9876543210". With no matching contact, nothing is sent and no
                            // message is shown.
                            if (!TextUtils.isEmpty(invoice.customer_number) && invoice.customer_number.length() >= 10) {
                                if (Utility.contactExists(requireContext(), invoice.customer_number.substring(invoice.customer_number.length() - 10))) {
                                    shareWhatsapp(invoice, file);
                                }
                            } else {
                                Utility.showToast("Please add customer mobile number first!", false);
                            }
                        } else if (shareTo.equals("gmail")) {
                            // Gmail sharing needs the customer's email; getCustomerContacts then
                            // gathers CC addresses and calls shareGmail.
                            if (!TextUtils.isEmpty(invoice.customer_email)) {
                                getCustomerContacts(invoice, file);
                            } else {
                                Utility.showToast("Please add customer email id first!", false);
                            }
                        } else if (shareTo.equals("download")) {
                            // For a plain download, the saved file is turned into a Uri by
                            // FileUtils and handed to a viewer app.
                            openFile(FileUtils.getUri(requireActivity(), file.getAbsolutePath()));
                        }

                    } else {
                        // A short non-PDF body is read as UTF-8 JSON and its "message" is shown. A
                        // null response also ends up here; the String constructor then throws, and
                        // the catch below logs it.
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
                // On a Volley error the progress dialog is closed and the error is only logged;
                // the user gets no message.
                error.printStackTrace();
                process.hide();
                Log.e("error", "" + error);
            }
        }, data);

        // Hands the request to Volley through InputStreamVolleyRequest's own send method, using
        // the fragment's context.
        volley_request.send(requireContext());
    }

    /**
     * Posts get_customer_contacts for the invoice's customer while a progress dialog shows,
     * filters the returned contacts, and passes the surviving emails as CC to shareGmail. A failed
     * call only logs and hides the dialog.
     */
    public void getCustomerContacts(Invoice invoice, File file) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("customer_id", invoice.customer_id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.e("contact_request", "request: customer_id " + invoice.customer_id);
        Process process = new Process(requireContext());
        process.show();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_customer_contacts", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e("contact", "response: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<CustomerContact>>() {
                        }.getType();
                        ArrayList<CustomerContact> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        ArrayList<String> contacts = new ArrayList<>();
                        for (CustomerContact contact : list) {
                            // Only contacts with enable_cc set to 1 and an email accepted by
                            // isValidEmail are copied in. If status is false, nothing is shared.
                            if (contact.enable_cc == 1 && !TextUtils.isEmpty(contact.email) && Utility.isValidEmail(contact.email)) {
                                contacts.add(contact.email);
                            }
                        }
                        // shareGmail runs even when no contact passed the filter; the CC list is
                        // then empty.
                        shareGmail(invoice, file, contacts);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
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
     * Sends the PDF and a greeting with the invoice date range to WhatsApp, aimed at the
     * customer's number as the last 10 digits prefixed with 91. The caller has already checked
     * that the number has at least 10 characters.
     */
    public void shareWhatsapp(Invoice invoice, File file) {
        String text = "Dear " + invoice.customer_name + ",\n" +
                "\n" +
                "Please find attached the invoice for " + Utility.convertDate(invoice.from_date, "yyyy-MM-dd", "dd MMM yyyy") + " to " + Utility.convertDate(invoice.to_date, "yyyy-MM-dd", "dd MMM yyyy");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra("jid", "91" + invoice.customer_number.substring(invoice.customer_number.length() - 10) + "@s.whatsapp.net"); // This is what defines the contacts phone number. format is as following: (country code)(phone number)@s.whatsapp.net
        shareIntent.setType("text/plain"); // This is what defines message type;)
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(requireActivity(), file.getAbsolutePath())); // This is what defines the file(s) you are sharing;)
        // The regular WhatsApp package is preferred over the business one. If neither is
        // installed, a toast is shown but the intent still starts with no package set, so the
        // system resolves any ACTION_SEND handler.
        if (Utility.isPackageExisted(requireContext(), "com.whatsapp")) {
            shareIntent.setPackage("com.whatsapp");
        } else if (Utility.isPackageExisted(requireContext(), "com.whatsapp.w4b")) {
            shareIntent.setPackage("com.whatsapp.w4b");
        } else {
            Utility.showToast("Whatsapp not installed!", false);
        }
        // This second setType replaces "text/plain", so the intent carries the PDF's MIME type as
        // reported by FileUtils.
        shareIntent.setType(FileUtils.getMimeType(file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        requireActivity().startActivity(shareIntent);
    }

    /**
     * Builds an email intent to the customer's address, with the given CC list, subject "Invoice",
     * a greeting with the date range and the PDF attached, and aims it at a Gmail package.
     */
    public void shareGmail(Invoice invoice, File file, ArrayList<String> cc_list) {
        String[] cc = cc_list.toArray(new String[cc_list.size()]);
        Intent shareIntent = new Intent(Intent.ACTION_MAIN);
        // setAction replaces the ACTION_MAIN passed to the constructor, so the intent is a plain
        // ACTION_SEND.
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{invoice.customer_email});
        shareIntent.putExtra(Intent.EXTRA_CC, cc);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invoice");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Dear " + invoice.customer_name + ",\n" +
                "\n" +
                "Please find attached the invoice for " + Utility.convertDate(invoice.from_date, "yyyy-MM-dd", "dd MMM yyyy") + " to " + Utility.convertDate(invoice.to_date, "yyyy-MM-dd", "dd MMM yyyy"));
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(requireActivity(), file.getAbsolutePath())); // This is what defines the file(s) you are sharing;)
        shareIntent.setType(FileUtils.getMimeType(file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String package_name = "com.google.android.gm";
        PackageManager pm = requireContext().getPackageManager();
        Intent tempIntent = new Intent(Intent.ACTION_SEND);
        tempIntent.setType("*/*");
        // Lists every activity that accepts ACTION_SEND for any type, and the first whose package
        // name ends in ".gm" replaces the default Gmail package name.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(tempIntent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            // pick the first installed Gmail package
            ResolveInfo ri = resInfo.get(i);
            if (ri.activityInfo.packageName.endsWith(".gm")) {
                package_name = ri.activityInfo.packageName;
                break;
            }
        }

        // The package is set even when the loop found no match, in which case the default
        // "com.google.android.gm" is used.
        shareIntent.setPackage(package_name);
        requireActivity().startActivity(shareIntent);
    }

    /**
     * Opens the given Uri in a viewer app with read permission granted. The MIME type comes from
     * the file path that FileUtils resolves for the Uri.
     */
    public void openFile(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Log.e("uri open file", uri.toString());
            // The path is needed only to look up the MIME type. If FileUtils cannot resolve it,
            // the generic catch below swallows the error and nothing opens.
            File file = new File(FileUtils.getPath(requireContext(), uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // When no app handles the type directly, a toast suggests installing one and a chooser
            // is shown as a fallback.
            e.printStackTrace();
            Utility.showToast("Download application to open this file.", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setFlags overwrites the NEW_TASK flag added just above, leaving only CLEAR_TOP and
            // read permission on the intent the chooser wraps.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Select app to open file"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
