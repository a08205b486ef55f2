/*
 * Shows the customers for the stored token in a paged, pull-to-refresh list, and lets the user
 * call customers, open their details, add new ones and send payment reminders. getCustomerList
 * posts the page number in page_index to get_customer_list and appends the results to the
 * adapter's list. Scrolling to the bottom advances the page, while refresh, onPageChange and a
 * return from the add or detail screens clear the list and restart at page 0. The paid/unpaid
 * filter and the text search never change the data: each change only rebinds, and onBindViewHolder
 * collapses rows that don't match. The reminder button fetches the customer's invoices, sums the
 * unpaid amounts and opens a popup that builds a mail or messaging share intent from them.
 */
package com.brivafen.ownerji.customer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.home.NavigationActivity;
import com.brivafen.ownerji.model.Customer;
import com.brivafen.ownerji.model.Invoice;
import com.brivafen.ownerji.utils.Utility;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onPageChange, from NavigationActivity.OnPageChangeListener, resets and reloads the list the same
 * way pull-to-refresh does, but without the network check.
 */
public class CustomerHomeFragment extends Fragment implements NavigationActivity.OnPageChangeListener {
    RecyclerView recyclerView;
    SwipeRefreshLayout srl;
    View v_add;
    View tv_add;
    EditText et_search;
    CustomerAdapter adapter;
    ActivityResultLauncher<Intent> addResultLauncher;
    ActivityResultLauncher<Intent> detailResultLauncher;
    RadioGroup rg_filter;
    /**
     * Zero-based number of the last page asked for. It is raised before a load-more request and
     * lowered again whenever that page comes back empty or fails, so the next scroll to the bottom
     * asks for the same page again.
     */
    int page_index = 0;
    /**
     * Counter stamped onto each list request. A callback whose stamp no longer matches belongs to
     * an older request and is dropped, so after a reset only the newest response touches the list.
     * Example: a reset sends request 3 while request 2 is in flight; when request 2's response
     * arrives it sees 2 != 3 and returns.
     */
    int list_request_no = 0;
    /**
     * Base for customer images, taken from the last successful list response. onBindViewHolder
     * joins it with "/" and the customer's image name; it stays empty until the first response
     * arrives.
     */
    String imgbaseurl = "";
    /**
     * DecimalFormat uses only the last grouping interval in a pattern, so this groups by three and
     * keeps at most one decimal with half-even rounding. For example, 1234567.89 formats as
     * "1,234,567.9" and 500.0 as "500".
     */
    DecimalFormat formatter = new DecimalFormat("#,##,###.#");
    /**
     * The popup most recently opened by sharePopup. Its click handlers dismiss whatever popup this
     * field holds at the moment they run.
     */
    PopupWindow share_popup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_customer_home, container, false);
        v_add = v.findViewById(R.id.cv_add);
        tv_add = v.findViewById(R.id.tv_add);
        et_search = (EditText) v.findViewById(R.id.et_search);

        recyclerView = (RecyclerView) v.findViewById(R.id.rv);
        srl = (SwipeRefreshLayout) v.findViewById(R.id.srl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty, and getCustomerList fills it later. adapter.list is this same list object,
        // which the refresh and result callbacks clear in place.
        adapter = new CustomerAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        rg_filter = (RadioGroup) v.findViewById(R.id.rg_filter);
        // onBindViewHolder reads the checked id and does the filtering there, so this listener
        // only restyles the buttons and rebinds every row.
        rg_filter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    View o = group.getChildAt(i);
                    if (o instanceof RadioButton) {
                        ((RadioButton) o).setTypeface(Typeface.DEFAULT);
                    }
                }
                // v is the fragment's root view, captured from the enclosing method, so this
                // lookup finds the checked button anywhere in the layout.
                RadioButton checked = (RadioButton) v.findViewById(checkedId);
                checked.setTypeface(Typeface.DEFAULT_BOLD);

                adapter.notifyDataSetChanged();
            }
        });
        // Must run after the adapter is set above, because checking fires the listener and the
        // listener calls adapter.notifyDataSetChanged. It also gives the all button its starting
        // bold style.
        rg_filter.check(R.id.rb_all);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the current list is kept and only the spinner is stopped.
                if (Utility.isNetworkAvailable(requireContext())) {
                    // Clearing the text fires afterTextChanged, which rebinds the rows, so the
                    // reloaded rows are not hidden by an old query. The list is then emptied and
                    // reloaded from page 0.
                    et_search.setText("");
                    adapter.list.clear();
                    page_index = 0;
                    adapter.notifyDataSetChanged();
                    getCustomerList();
                } else
                    srl.setRefreshing(false);
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Like the filter, the search is applied while binding, so every edit rebinds all
                // rows.
                adapter.notifyDataSetChanged();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads more only when scrolling has stopped, no load is showing, the list has
                // rows and the search box is empty. The search only hides rows already loaded, so
                // no new pages are fetched while it is set. Example: with 100 rows and the last
                // visible position at 99, page_index goes from 0 to 1 and page 1 is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !srl.isRefreshing()
                        && adapter.list.size() > 0 && TextUtils.isEmpty(et_search.getText())) {
                    int pos_last = layoutManager.findLastVisibleItemPosition();
                    int numItems = layoutManager.getItemCount();

                    if (pos_last >= (numItems - 1)) {
                        page_index++;
                        getCustomerList();
                    }
                }
            }
        });

        // Both launchers are registered here, before the fragment is started, as the Activity
        // Result API requires. Each one reloads the list from page 0 whatever result code the
        // screen returns.
        addResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        et_search.setText("");
                        adapter.list.clear();
                        page_index = 0;
                        adapter.notifyDataSetChanged();
                        getCustomerList();
                    }
                });

        detailResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        et_search.setText("");
                        adapter.list.clear();
                        page_index = 0;
                        adapter.notifyDataSetChanged();
                        getCustomerList();
                    }
                });

        // The first load of page 0. It runs each time the view is created.
        page_index = 0;
        getCustomerList();

        v_add.setOnClickListener(new View.OnClickListener() {   // Add customer
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), AddCustomerActivity.class);
                addResultLauncher.launch(intent);
                requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
        // Does the same as v_add. Both are hidden below for low customer access, and tv_add is
        // also hidden once any customer has loaded.
        tv_add.setOnClickListener(new View.OnClickListener() {   // Add customer
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), AddCustomerActivity.class);
                addResultLauncher.launch(intent);
                requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        // Hide add buttons for limited customer access
        if (AppPreference.getCustomerAccess(requireContext()) < 2) {
            v_add.setVisibility(View.GONE);
            tv_add.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Asks for page page_index, 100 customers per page, and appends the results to adapter.list. A
     * customer that List.contains already finds, by Customer.equals, is not added twice.
     */
    public void getCustomerList() {
        // The spinner stays on until the matching response or failure arrives, and the scroll
        // listener does not page while it shows.
        srl.setRefreshing(true);
        // Raises the shared counter and keeps this request's value for the callbacks to compare.
        final int request_no = ++list_request_no;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("is_detail", true);
            jsonObject.put("page_index", page_index);
            jsonObject.put("page_size", 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext())
                .create(GetRetrofitData.class).getPostBody("get_customer_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response to a superseded request is dropped before it touches the spinner,
                // page_index or the list.
                if (request_no != list_request_no) return;
                srl.setRefreshing(false);
                try {
                    // For an unsuccessful HTTP response, Retrofit's body() is null. The resulting
                    // exception lands in the catch below, which steps page_index back like any
                    // other failure.
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // A false status leaves the list as it was and steps the page back.
                    if (jsonResponse.getBoolean("status")) {
                        // Overwritten on each successful page and used by every row bound
                        // afterwards.
                        imgbaseurl = jsonResponse.getString("imgbaseurl");
                        Type listType = new TypeToken<List<Customer>>() {
                        }.getType();
                        ArrayList<Customer> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // An empty page means the end has been passed, so stepping back keeps
                        // page_index on the last page that had data. Example: page 2 returns
                        // nothing and page_index goes back to 1; the next scroll to the bottom
                        // asks for page 2 again.
                        if (list.size() == 0) {
                            page_index--;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            if (!adapter.list.contains(list.get(i)))
                                adapter.list.add(list.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        page_index--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    page_index--;
                } finally {
                    // Runs after every handled response, failures included. tv_add is hidden once
                    // the list holds any customer, and nothing here shows it again.
                    if (adapter.list.size() > 0) {
                        tv_add.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The same stale-request guard as in onResponse.
                if (request_no != list_request_no) return;
                srl.setRefreshing(false);
                // A failed call undoes the page step, so the next scroll to the bottom asks for
                // the same page again.
                page_index--;
            }
        });
    }

    @Override
    public void onPageChange() {
        // Clearing the search first keeps rows from being hidden by an old query.
        et_search.setText("");
        adapter.list.clear();
        page_index = 0;
        adapter.notifyDataSetChanged();
        getCustomerList();
    }

    /**
     * Asks for up to 200 of the customer's invoices from page 0. When the server reports success,
     * it opens the reminder popup anchored at v; a false status, a failed call, or any parse or
     * JSON error shows nothing.
     */
    public void getCustomerInvoice(View v, Customer customer) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("is_detail", 1);
            jsonObject.put("customer_id", customer.id);
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 200);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext())
                .create(GetRetrofitData.class).getPostBody("get_customer_invoice", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // Builds one line per invoice, and each line starts with a newline. Example:
                    // an invoice with total "500" and paid_amount "200" adds its invoice_no
                    // followed by " - ₹300", and the same 300 is added to total.
                    StringBuilder text = new StringBuilder();
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<Invoice>>() {
                        }.getType();
                        // total and paid_amount must parse as doubles; a null or non-numeric value
                        // throws, and the catch only logs it.
                        ArrayList<Invoice> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        double total = 0;
                        for (int i = 0; i < list.size(); i++) {
                            text.append("\n").append(list.get(i).invoice_no).append(" - ₹").
                                    append(formatter.format(Double.parseDouble(list.get(i).total) - Double.parseDouble(list.get(i).paid_amount)));
                            total = total + (Double.parseDouble(list.get(i).total) - Double.parseDouble(list.get(i).paid_amount));
                        }
                        // Both the list and the sum are already formatted, so the popup receives
                        // display strings only.
                        sharePopup(v, customer, text.toString(), formatter.format(total));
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
     * Shows a popup below v with a mail option and a messaging option. Both build the same
     * reminder from the customer's name, the formatted total and the per-invoice lines.
     */
    private void sharePopup(View v, Customer customer, String text, String total) {
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.popup_share, null);

        // The download option is hidden, so this popup offers only the two share targets.
        view.findViewById(R.id.cv_download).setVisibility(View.GONE);

        view.findViewById(R.id.cv_gmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SENDTO with a mailto URI opens a compose screen addressed to
                    // customer.email. The subject and body are URL-encoded into the URI and are
                    // also repeated as extras.
                    Intent shareIntent = new Intent(Intent.ACTION_SENDTO);

                    Uri uri = Uri.parse("mailto:" + customer.email + "?&subject=" + Uri.encode("Payment Reminder") +
                            "&body=" + Uri.encode("Hi " + customer.name + ".\n" +
                                    "Your payment of \n" + "Total - " + total + "\n" + text + "\n" +
                                    "is still pending.\n" +
                                    "Please make payment as soon as possible.\n\nPowered by Ownerji."));

                    shareIntent.setData(uri);
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Payment Reminder");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi " + customer.name + ".\n" + "Your payment of \n"
                            + "Total - " + total + "\n" + text + "\n"
                            + "is still pending.\n" + "Please make payment as soon as possible.\n\nPowered by Ownerji.");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The default mail package. The loop below replaces it with the first
                    // installed ACTION_SEND handler whose package name ends in ".gm", and the
                    // intent is then limited to that package.
                    String package_name = "com.google.android.gm";

                    PackageManager pm = requireContext().getPackageManager();
                    Intent tempIntent = new Intent(Intent.ACTION_SEND);
                    tempIntent.setType("*/*");
                    List<ResolveInfo> resInfo = pm.queryIntentActivities(tempIntent, 0);
                    ResolveInfo ri;
                    for (int i = 0; i < resInfo.size(); i++) {
                        ri = resInfo.get(i);
                        if (ri.activityInfo.packageName.endsWith(".gm")) {
                            package_name = ri.activityInfo.packageName;
                            break;
                        }
                    }

                    shareIntent.setPackage(package_name);
                    // If no activity can handle the intent, startActivity throws and the catch
                    // logs it. The popup is dismissed either way.
                    requireActivity().startActivity(shareIntent);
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
                    // When the number is valid but not yet in the contacts, this tap only saves
                    // the contact; a later tap finds it and sends. The last ten characters of the
                    // mobile number are used both for the lookup and for the saved number.
                    if (!TextUtils.isEmpty(customer.mobile) && customer.mobile.length() >= 10
                            && !Utility.contactExists(requireContext(), customer.mobile.substring(customer.mobile.length() - 10))) {
                        Utility.saveContact(requireContext(), customer.name, customer.mobile.substring(customer.mobile.length() - 10));
                    } else {
                        Intent shareIntent = new Intent(Intent.ACTION_MAIN);
                        // The jid extra names the chat using the fixed prefix plus the last ten
                        // characters of the mobile number.
                        shareIntent.putExtra("jid", "91" + customer.mobile.substring(customer.mobile.length() - 10) + "@s.whatsapp.net");
                        // setAction replaces the ACTION_MAIN passed to the constructor, so the
                        // intent goes out as ACTION_SEND.
                        shareIntent.setAction(Intent.ACTION_SEND);

                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Payment Reminder");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Payment Reminder\n\nHi " + customer.name + ".\n" + "Your payment of \n"
                                + "Total - " + total + "\n" + text + "\n"
                                + "is still pending.\n" + "Please make payment as soon as possible.\n\nPowered by Ownerji.");
                        // Tries the first package and then the second. If neither is installed, a
                        // toast is shown and the intent keeps no package, so the system chooses
                        // the handler.
                        if (Utility.isPackageExisted(requireContext(), "com.whatsapp")) {
                            shareIntent.setPackage("com.whatsapp");
                        } else if (Utility.isPackageExisted(requireContext(), "com.whatsapp.w4b")) {
                            shareIntent.setPackage("com.whatsapp.w4b");
                        } else {
                            Utility.showToast("Whatsapp not installed!", false);
                        }

                        shareIntent.setType("text/plain");
                        requireActivity().startActivity(shareIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                share_popup.dismiss();
            }
        });

        // The last argument makes the popup focusable. The field is assigned here before showing,
        // so the click handlers above have a popup to dismiss.
        share_popup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        share_popup.showAsDropDown(v, 0, 0);
    }

    /**
     * The fragment reads and changes list directly and calls notifyDataSetChanged after each
     * change.
     */
    public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.MyViewHolder> {
        ArrayList<Customer> list;

        public CustomerAdapter(ArrayList<Customer> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(CustomerAdapter.MyViewHolder holder, int position) {
            // Keeps this holder out of the recycled view pool. The filter and search branches
            // below only hide rows, with GONE and a zero size, and never set visibility or size
            // back.
            holder.setIsRecyclable(false);

            Customer customerData = list.get(position);
            holder.tv_customer.setText(customerData.name);

            // Rows with fewer than ten characters get no call listener. The dialer receives the
            // last ten characters; for example, "+10123456789" dials "tel:0123456789".
            if (customerData.mobile != null && customerData.mobile.length() >= 10) {
                holder.vcall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        String p = "tel:" + customerData.mobile.substring(customerData.mobile.length() - 10);
                        i.setData(Uri.parse(p));
                        startActivity(i);
                    }
                });
            }

            // due_this_month and due_previous_month must parse as doubles; a null or non-numeric
            // value throws from onBindViewHolder.
            holder.tv_due_month.setText("₹  " + formatter.format(Double.parseDouble(customerData.due_this_month)));
            holder.tv_previous_dues.setText("₹  " + formatter.format(Double.parseDouble(customerData.due_previous_month)));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requireContext(), CustomerDetailActivity.class);
                    intent.putExtra("customer_id", customerData.id);
                    // Returning from the detail screen reloads this list from page 0 through
                    // detailResultLauncher.
                    detailResultLauncher.launch(intent);
                }
            });

            // A due_total of zero or less counts as paid: the row is green and the reminder is
            // hidden. Anything above zero is red, and its reminder fetches the invoices. Example:
            // "0" is paid and "0.5" is unpaid.
            if (Float.parseFloat(customerData.due_total) <= 0) {    // PAID
                holder.vreminder.setVisibility(View.INVISIBLE);
                holder.cv_pic.setStrokeWidth(3);
                holder.cv_pic.setStrokeColor(getResources().getColor(R.color.colorGreen));
                holder.tv_customer.setTextColor(getResources().getColor(R.color.colorGreen));
                holder.tv_customer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                holder.tv_customer.setCompoundDrawableTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
            } else {    // UNPAID
                holder.cv_pic.setStrokeWidth(3);
                holder.cv_pic.setStrokeColor(getResources().getColor(R.color.colorRed));
                holder.tv_customer.setTextColor(getResources().getColor(R.color.colorRed));
                holder.tv_customer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                holder.tv_customer.setCompoundDrawableTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorRed)));

                holder.vreminder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tapped reminder view becomes the popup's anchor.
                        getCustomerInvoice(view, customerData);
                    }
                });
            }

            holder.vwhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Needs at least ten characters. If the number is already a saved contact, it
                    // sends a short greeting; otherwise it saves the contact or asks for contact
                    // permissions.
                    if (!TextUtils.isEmpty(customerData.mobile) && customerData.mobile.length() >= 10) {
                        if (Utility.contactExists(requireContext(), customerData.mobile.substring(customerData.mobile.length() - 10))) {
                            Intent shareIntent = new Intent(Intent.ACTION_MAIN);
                            shareIntent.putExtra("jid", "91" + customerData.mobile.substring(customerData.mobile.length() - 10) + "@s.whatsapp.net");
                            shareIntent.setAction(Intent.ACTION_SEND);

                            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Payment Reminder");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi " + customerData.name + "\n");
                            // Same package choice as in the reminder popup: without either package
                            // a toast appears and the intent is started with no package set.
                            if (Utility.isPackageExisted(requireContext(), "com.whatsapp")) {
                                shareIntent.setPackage("com.whatsapp");
                            } else if (Utility.isPackageExisted(requireContext(), "com.whatsapp.w4b")) {
                                shareIntent.setPackage("com.whatsapp.w4b");
                            } else {
                                Utility.showToast("Whatsapp not installed!", false);
                            }

                            shareIntent.setType("text/plain");
                            requireActivity().startActivity(shareIntent);
                        } else {
                            // Both contact permissions are needed before saving. After a save the
                            // user is asked to tap again, because only a saved contact gets a
                            // message. Without the permissions it requests them through the
                            // activity with request code 100, so the result goes to the activity.
                            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                Utility.saveContact(requireContext(), customerData.name, customerData.mobile.substring(customerData.mobile.length() - 10));
                                Utility.showToast("Customer contact saved.\nPlease try again!", false);
                            } else
                                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 100);
                        }
                    } else {
                        Utility.showToast("Customer mobile number invalid!", false);
                    }
                }
            });

            // The unpaid filter hides rows with due_total <= 0, the paid filter below hides those
            // above 0, and the all button hides nothing. Example: due_total "120" is hidden under
            // the paid filter.
            if (rg_filter.getCheckedRadioButtonId() == R.id.rb_unpaid && Float.parseFloat(customerData.due_total) <= 0) {
                holder.itemView.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.height = 0;
                params.width = 0;
                holder.itemView.setLayoutParams(params);
            }
            if (rg_filter.getCheckedRadioButtonId() == R.id.rb_paid && Float.parseFloat(customerData.due_total) > 0) {
                holder.itemView.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.height = 0;
                params.width = 0;
                holder.itemView.setLayoutParams(params);
            }   // Filter

            // Search only applies from two characters on, so a single character shows every row.
            // Matching is a case-insensitive substring test on name or mobile, and mobile + ""
            // turns a null number into the text "null". Example: "ra" keeps "Ravi" and hides
            // "Mohan".
            if (et_search.getText().toString().length() > 1 && !customerData.name.toLowerCase(Locale.ROOT).contains(et_search.getText().toString().toLowerCase(Locale.ROOT)) &&
                    !customerData.name.toLowerCase(Locale.ROOT).contains(et_search.getText().toString().toLowerCase(Locale.ROOT)) &&
                    !(customerData.mobile + "").toLowerCase(Locale.ROOT).contains(et_search.getText().toString().toLowerCase(Locale.ROOT))) {
                holder.itemView.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                params.height = 0;
                params.width = 0;
                holder.itemView.setLayoutParams(params);
            }   // Search

            int i1 = position % 2;
            // A customer with no image name keeps the layout's default picture. Otherwise the URL
            // is imgbaseurl, then "/", then the image name.
            if (!TextUtils.isEmpty(customerData.image)) {
                Glide.with(requireContext()).load(imgbaseurl + "/" + customerData.image).into(holder.iv_customer);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Always returns the default type, so every row uses item_customer.
            return super.getItemViewType(position);
        }

        @Override
        public CustomerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attach false, because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customer, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_customer, tv_previous_dues, tv_due_month;
            ImageView iv_customer;
            View vcall, vwhatsapp, vreminder;
            MaterialCardView cv_pic;

            /**
             * Looks up the row's views once per inflated row, so binding does no lookups.
             */
            public MyViewHolder(View itemView) {
                super(itemView);

                cv_pic = (MaterialCardView) itemView.findViewById(R.id.cv_pic);
                vcall = itemView.findViewById(R.id.vcall);
                vwhatsapp = itemView.findViewById(R.id.vwhatsapp);
                vreminder = itemView.findViewById(R.id.vreminder);
                iv_customer = (ImageView) itemView.findViewById(R.id.iv_customer);
                tv_customer = (TextView) itemView.findViewById(R.id.tv_customer);
                tv_previous_dues = itemView.findViewById(R.id.tv_previous_dues);
                tv_due_month = itemView.findViewById(R.id.tv_due_month);
            }
        }
    }
}
