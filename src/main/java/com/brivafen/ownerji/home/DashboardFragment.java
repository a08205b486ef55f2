/*
 * Drives the dashboard screen: it fills the user header, a three-page slider with dot indicators,
 * a quick-access menu grid and a horizontal list of pending setup tasks, and shows income against
 * expenses for today, this month or this year. Two token-authenticated POST requests feed it:
 * getDetails stores the profile and access levels in AppPreference and adds pending tasks, and
 * getDashboardData stores six period amounts in fields that the period tabs read later.
 * onCreateView wires the views and calls getDetails, then each onResume calls getDashboardData and
 * setImgData. Most navigation assumes the host activity is NavigationActivity, whose pager and
 * bottom navigation are driven directly. A false status from either request clears all stored
 * preferences and restarts at LoginActivity.
 */
package com.brivafen.ownerji.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.brivafen.ownerji.Expenses.AddExpenseActivity;
import com.brivafen.ownerji.Expenses.ExpenseHomeActivity;
import com.brivafen.ownerji.Invoice.AddInvoiceActivity;
import com.brivafen.ownerji.Order.ServiceMasterListActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Reminder.ReminderHomeActivity;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.SliderPagerAdapter;
import com.brivafen.ownerji.customer.AddCustomerActivity;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.UserDetail;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.warehouse.AddShortWh1Activity;
import com.brivafen.ownerji.warehouse.WarehouseListActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardFragment extends Fragment {

    /**
     * Filled in onCreateView with nine fixed entries; a click dispatches on the entry's name
     * string.
     */
    MenuAdapter adapter_menu;
    GridView gv_quick_access;
    PendingAdapter pending_adapter;
    RecyclerView rv_pendings;
    ImageView iv_user;
    TextView tv_name, tv_income, tv_expenses, tv_pendings;
    TabLayout tl_duration;
    private View cv_user;
    String imgbaseurl = "";
    PopupWindow profile_popup;
    ViewPager pager;
    SliderPagerAdapter sliderAdapter;
    /**
     * Slider page count; it must equal the length of viewCircle, because selectCircle indexes that
     * array for every n below it.
     */
    int npage = 3;
    /**
     * Page reported by the slider's scroll callback and passed to selectCircle.
     */
    int nCurrentPage = 0;
    CircularProgressIndicator circular_progress;
    /**
     * Dot views for the three slider pages, in page order, so index n is the dot for page n.
     */
    View[] viewCircle;

    /**
     * Period amounts are kept as strings and parsed at display time; the "0.00" defaults give
     * Double.parseDouble a numeric value if a tab is changed before the first dashboard response
     * arrives.
     */
    String current_year_invoice_amount = "0.00";
    String current_month_invoice_amount = "0.00";
    String today_invoice_amount = "0.00";

    String current_year_expense_amount = "0.00";
    String current_month_expense_amount = "0.00";
    String today_expense_amount = "0.00";

    Handler handler;
    Runnable run_slider;

    ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Binds the views, attaches the listeners and registers the activity-result launcher, then
     * fills the menu and requests user details. The income and expense figures are not loaded
     * here; onResume, which runs after this, calls getDashboardData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);

        tv_name = v.findViewById(R.id.tv_name);
        tv_income = v.findViewById(R.id.tv_income);
        tv_expenses = v.findViewById(R.id.tv_expenses);
        tv_pendings = v.findViewById(R.id.tv_pendings);
        gv_quick_access = v.findViewById(R.id.gv_quick_access);
        rv_pendings = v.findViewById(R.id.rv_pendings);
        cv_user = v.findViewById(R.id.cv_user);
        iv_user = v.findViewById(R.id.iv_user);
        tl_duration = v.findViewById(R.id.tl_duration);
        circular_progress = v.findViewById(R.id.circular_progress);

        // The adapter starts empty and gets its entries appended further down; each append is
        // followed by notifyDataSetChanged so the grid redraws.
        adapter_menu = new MenuAdapter(new ArrayList<MyMenu>());
        gv_quick_access.setAdapter(adapter_menu);
        adapter_menu.notifyDataSetChanged();

        // Pending tasks scroll sideways; the list object passed here is the one getDetails appends
        // to, because PendingAdapter keeps the reference instead of copying it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        rv_pendings.setLayoutManager(layoutManager);

        pending_adapter = new PendingAdapter(new ArrayList<MyPending>());
        rv_pendings.setAdapter(pending_adapter);
        rv_pendings.setHasFixedSize(false);
        pending_adapter.notifyDataSetChanged();

        // Shows the stored name only when one exists, so an empty preference leaves the layout's
        // own text in place; getDetails later overwrites the stored name but does not refresh this
        // view.
        if (!TextUtils.isEmpty(AppPreference.getUserName(requireContext()))) {
            tv_name.setText(AppPreference.getUserName(requireContext()));
        }
        cv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                startActivity(intent);
            }
        });

        v.findViewById(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), ProfileActivity.class);
                startActivity(intent);
            }
        });
        v.findViewById(R.id.tv_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), GroupUserListActivity.class);
                startActivity(intent);
            }
        });
        v.findViewById(R.id.v_expenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireActivity(), ExpenseHomeActivity.class);
                startActivity(intent);
            }
        });
        v.findViewById(R.id.vlogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WarehouseListActivity.class);
                startActivity(intent);
            }
        });
        // Switches to the invoice page of the host: pager index 2, the matching bottom-navigation
        // item and setChangePage, in that order, the same sequence the menu's Customers entry uses
        // for index 1.
        v.findViewById(R.id.v_invoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (((NavigationActivity) requireActivity())).viewPager.setCurrentItem(2);
                ((NavigationActivity) requireActivity()).btm_navigation.setSelectedItemId(R.id.menu_invoice);
                ((NavigationActivity) requireActivity()).setChangePage();
            }
        });

        // Tab 0 shows today, 1 the current month and 2 the current year, reading the amounts that
        // the last getDashboardData response stored.
        tl_duration.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tl_duration.getSelectedTabPosition();
                // DecimalFormat applies only the last grouping size, three digits, and prints no
                // fraction digits, so 1250000.4 shows as 1,250,000.
                DecimalFormat formatter = new DecimalFormat("#,##,###");
                if (i == 0) {
                    tv_income.setText("₹ " + formatter.format(Double.parseDouble(today_invoice_amount)));
                    tv_expenses.setText("₹ " + formatter.format(Double.parseDouble(today_expense_amount)));
                    // Income share of the combined total as a percentage for the ring; for example
                    // income 3000 and expenses 1000 give 3000 * 100 / 4000 = 75.
                    double progress = Double.parseDouble(today_invoice_amount) * 100 / (Double.parseDouble(today_invoice_amount) + Double.parseDouble(today_expense_amount));
                    circular_progress.setCurrentProgress(progress);
                } else if (i == 1) {
                    tv_income.setText("₹ " + formatter.format(Double.parseDouble(current_month_invoice_amount)));
                    tv_expenses.setText("₹ " + formatter.format(Double.parseDouble(current_month_expense_amount)));
                    double progress = Double.parseDouble(current_month_invoice_amount) * 100 / (Double.parseDouble(current_month_invoice_amount) + Double.parseDouble(current_month_expense_amount));
                    circular_progress.setCurrentProgress(progress);
                } else if (i == 2) {
                    tv_income.setText("₹ " + formatter.format(Double.parseDouble(current_year_invoice_amount)));
                    tv_expenses.setText("₹ " + formatter.format(Double.parseDouble(current_year_expense_amount)));
                    double progress = Double.parseDouble(current_year_invoice_amount) * 100 / (Double.parseDouble(current_year_invoice_amount) + Double.parseDouble(current_year_expense_amount));
                    circular_progress.setCurrentProgress(progress);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Registered during view creation so it exists before the fragment starts; every screen
        // launched from the pending list or the add dialog reports back here. The returned "from"
        // extra picks the host page to switch to: "invoice" moves to index 2, "customer" to index
        // 1, and any other value leaves the page as it is.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                try {
                    // Starts as an empty string so equalsIgnoreCase can be called when the extra
                    // is absent; a result that carries no data Intent throws inside the try and is
                    // only printed, so the page stays put.
                    String from = "";
                    if (result.getData().hasExtra("from"))
                        from = result.getData().getStringExtra("from");

                    if (from.equalsIgnoreCase("invoice")) {
                        (((NavigationActivity) requireActivity())).viewPager.setCurrentItem(2);
                        ((NavigationActivity) requireActivity()).setChangePage();
                    }
                    if (from.equalsIgnoreCase("customer")) {
                        (((NavigationActivity) requireActivity())).viewPager.setCurrentItem(1);
                        ((NavigationActivity) requireActivity()).setChangePage();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Three pages, all inflated from the same dashboard_invoice layout and added at positions
        // 0 to 2, matching npage and the three dots.
        pager = v.findViewById(R.id.view_pager);
        sliderAdapter = new SliderPagerAdapter();
        pager.setAdapter(sliderAdapter);
        viewCircle = new View[]{v.findViewById(R.id.circle1),
                v.findViewById(R.id.circle2),
                v.findViewById(R.id.circle3)};

        sliderAdapter.addView(getLayoutInflater().inflate(R.layout.dashboard_invoice, null), 0);
        sliderAdapter.addView(getLayoutInflater().inflate(R.layout.dashboard_invoice, null), 1);
        sliderAdapter.addView(getLayoutInflater().inflate(R.layout.dashboard_invoice, null), 2);
        sliderAdapter.notifyDataSetChanged();

        // The dot is updated while scrolling, not on selection; position here is the page at the
        // left edge of the drag, so the highlight moves back once the page has passed the
        // midpoint.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                nCurrentPage = position;
                selectCircle(nCurrentPage);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens the profile popup anchored below the dropdown arrow that was tapped.
        v.findViewById(R.id.iv_dropdown_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userInfoPopup(view);
            }
        });

        // Entry names must match the case labels in MenuAdapter's click switch character for
        // character, or a tap does nothing; the order here is the grid order.
        adapter_menu.list.add(new MyMenu("Warehouses", R.drawable.svg_warehouse));
        adapter_menu.list.add(new MyMenu("Customers", R.drawable.svg_customer));
        adapter_menu.list.add(new MyMenu("Manage Master", R.drawable.svg_master));
        adapter_menu.list.add(new MyMenu("Reports", R.drawable.svg_report));
        adapter_menu.list.add(new MyMenu("Preferences", R.drawable.svg_preference));
        adapter_menu.list.add(new MyMenu("Manage Team", R.drawable.svg_team));
        adapter_menu.list.add(new MyMenu("Manage Assets", R.drawable.svg_asset));
        adapter_menu.list.add(new MyMenu("Reminders", R.drawable.svg_reminder));
        adapter_menu.list.add(new MyMenu("Manage Users", R.drawable.svg_subusers));

        adapter_menu.notifyDataSetChanged();

        // The first user-details request is sent here; setImgData may send another from onResume
        // if no image or logo URL is stored yet.
        getDetails();
        return v;
    }

    /**
     * Tints the dot at nCurrentPage dark gray and every other dot with colorPrimaryDark2; for
     * example page 1 gives gray on circle2 and the primary tint on circle1 and circle3.
     */
    public void selectCircle(int nCurrentPage) {
        for (int n = 0; n < npage; n++) {
            if (n == nCurrentPage)
                viewCircle[n].setBackgroundTintList(getResources().getColorStateList(android.R.color.darker_gray));
            else
                viewCircle[n].setBackgroundTintList(getResources().getColorStateList(R.color.colorPrimaryDark2));
        }
    }

    /**
     * Loads the profile picture from stored URLs, preferring the user image to the logo.
     */
    public void setImgData() {
        if (!TextUtils.isEmpty(AppPreference.getUserImage(requireContext()))) {
            Glide.with(this).load(AppPreference.getUserImage(requireContext())).into(iv_user);
        } else if (!TextUtils.isEmpty(AppPreference.getUserLogo(requireContext()))) {
            Glide.with(this).load(AppPreference.getUserLogo(requireContext())).into(iv_user);
        } else {
            // With neither URL stored, it fetches user details, whose response stores the URLs and
            // then loads the picture itself.
            getDetails();
        }
    }


    /**
     * Sends the stored token to get_user_details and, on a true status, copies the returned
     * profile, invoice settings and access levels into AppPreference, builds image URLs, loads the
     * picture and adds a pending task for each missing setup item. Exceptions in the response
     * handler, including a detached fragment failing requireContext, are caught and printed, which
     * leaves any later steps undone.
     */
    public void getDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The token is sent as a one-field JSON body, for example {"token":"<stored value>"}.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        retrofit2.Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_user_details", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The body is read once as a string; a null body throws here and the catch
                    // below skips the whole update.
                    String res = response.body().string();
                    Log.e("dashboard", "user response dash received");
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        // Gson maps the data object onto UserDetail for the plain profile fields;
                        // the access levels below are read straight from the same JSON.
                        UserDetail userDetail = new Gson().fromJson(jsonResponse.getJSONObject("data").toString(), UserDetail.class);
                        if (userDetail != null) {
                            AppPreference.setPhoneNumber(requireContext(), userDetail.mobile);
                            AppPreference.setUserName(requireContext(), userDetail.name);
                            AppPreference.setCompanyName(requireContext(), userDetail.company_name);
                            AppPreference.setUserEmail(requireContext(), userDetail.email);
                            AppPreference.setUserAddress(requireContext(), userDetail.address);
                            AppPreference.setUserPinCode(requireContext(), userDetail.pin_code);
                            AppPreference.setUserCity(requireContext(), userDetail.city);
                            AppPreference.setUserState(requireContext(), userDetail.state);
                            AppPreference.setUserAdhar(requireContext(), userDetail.aadhar_no);
                            AppPreference.setUserPan(requireContext(), userDetail.pan_no);
                            AppPreference.setUserCreatedAt(requireContext(), userDetail.created_at);

                            AppPreference.setInvPrefix(requireContext(), userDetail.inv_prefix);
                            AppPreference.setInvFrom(requireContext(), userDetail.inv_from);
                            AppPreference.setInvQtyPrintable(requireContext(), userDetail.show_qty);
                            AppPreference.setInvRatePrintable(requireContext(), userDetail.show_rate);

                            // Each getInt and getString throws if its key is missing, so one
                            // absent key stops every later preference write and the pending-task
                            // update.
                            JSONObject jsonData = jsonResponse.getJSONObject("data");
                            AppPreference.setParentUserId(requireContext(), jsonData.getInt("parent_user_id"));
                            AppPreference.setRoleName(requireContext(), jsonData.getString("role_name"));
                            AppPreference.setWarehouseAccess(requireContext(), jsonData.getInt("warehouse_access"));
                            AppPreference.setCustomerAccess(requireContext(), jsonData.getInt("customer_access"));
                            AppPreference.setInvoiceAccess(requireContext(), jsonData.getInt("invoice_access"));
                            AppPreference.setOrderAccess(requireContext(), jsonData.getInt("order_access"));
                            AppPreference.setServiceMasterAccess(requireContext(), jsonData.getInt("service_master_access"));
                            AppPreference.setGstAccess(requireContext(), jsonData.getInt("gst_access"));
                            AppPreference.setBankAccess(requireContext(), jsonData.getInt("bank_account_access"));
                            AppPreference.setExpenseAccess(requireContext(), jsonData.getInt("expense_access"));
                            AppPreference.setVendorAccess(requireContext(), jsonData.getInt("vendor_access"));
                            AppPreference.setReminderAccess(requireContext(), jsonData.getInt("reminder_access"));
                            AppPreference.setLogAccess(requireContext(), jsonData.getInt("log_access"));

                            // Stored URLs join the response's imgbaseurl and the file name with a
                            // slash; for example base "img" and file "a.png" give "img/a.png".
                            // Empty names leave the earlier stored URL untouched.
                            if (!TextUtils.isEmpty(userDetail.image)) {
                                AppPreference.setUserImage(requireContext(), jsonResponse.getString("imgbaseurl") + "/" + userDetail.image);
                            }
                            if (!TextUtils.isEmpty(userDetail.logo)) {
                                AppPreference.setUserLogo(requireContext(), jsonResponse.getString("imgbaseurl") + "/" + userDetail.logo);
                            }
                            if (!TextUtils.isEmpty(userDetail.sign)) {
                                AppPreference.setUserSign(requireContext(), jsonResponse.getString("imgbaseurl") + "/" + userDetail.sign);
                            }

                            // Loads the freshly stored image, or the logo when no image URL is
                            // stored, into the header avatar.
                            if (!TextUtils.isEmpty(AppPreference.getUserImage(requireContext()))) {
                                Glide.with(requireContext()).load(AppPreference.getUserImage(requireContext())).into(iv_user);
                            } else if (!TextUtils.isEmpty(AppPreference.getUserLogo(requireContext()))) {
                                Glide.with(requireContext()).load(AppPreference.getUserLogo(requireContext())).into(iv_user);
                            }

                            // Each of the five checks adds its task only when no entry with the
                            // same label is already in the list, so repeated responses do not
                            // duplicate a task. The labels must keep the keywords that
                            // PendingAdapter's click handler looks for.
                            if (TextUtils.isEmpty(AppPreference.getUserSign(requireContext()))) {
                                boolean isAdded = true;
                                for (int i = 0; i < pending_adapter.list.size(); i++) {
                                    if (pending_adapter.list.get(i).text.equalsIgnoreCase("Add\nSignature")) {
                                        isAdded = false;
                                        break;
                                    }
                                }
                                if (isAdded)
                                    pending_adapter.list.add(new MyPending("Add\nSignature", R.drawable.svg_sign));
                            }
                            // Counts of zero from the server mark a missing bank account, GST
                            // detail, customer or warehouse; a nonzero count simply skips the add.
                            if (jsonResponse.getInt("bank_count") == 0) {
                                boolean isAdded = true;
                                for (int i = 0; i < pending_adapter.list.size(); i++) {
                                    if (pending_adapter.list.get(i).text.equalsIgnoreCase("Add\nBank Account")) {
                                        isAdded = false;
                                        break;
                                    }
                                }
                                if (isAdded)
                                    pending_adapter.list.add(new MyPending("Add\nBank Account", R.drawable.svg_bank));
                            }
                            if (jsonResponse.getInt("gst_count") == 0) {
                                boolean isAdded = true;
                                for (int i = 0; i < pending_adapter.list.size(); i++) {
                                    if (pending_adapter.list.get(i).text.equalsIgnoreCase("Add\nGST Details")) {
                                        isAdded = false;
                                        break;
                                    }
                                }
                                if (isAdded)
                                    pending_adapter.list.add(new MyPending("Add\nGST Details", R.drawable.svg_gst));
                            }
                            if (jsonResponse.getInt("customer_count") == 0) {
                                boolean isAdded = true;
                                for (int i = 0; i < pending_adapter.list.size(); i++) {
                                    if (pending_adapter.list.get(i).text.equalsIgnoreCase("Add\nCustomer")) {
                                        isAdded = false;
                                        break;
                                    }
                                }
                                if (isAdded)
                                    pending_adapter.list.add(new MyPending("Add\nCustomer", R.drawable.svg_customer));
                            }
                            if (jsonResponse.getInt("warehouse_count") == 0) {
                                boolean isAdded = true;
                                for (int i = 0; i < pending_adapter.list.size(); i++) {
                                    if (pending_adapter.list.get(i).text.equalsIgnoreCase("Add\nWarehouse")) {
                                        isAdded = false;
                                        break;
                                    }
                                }
                                if (isAdded)
                                    pending_adapter.list.add(new MyPending("Add\nWarehouse", R.drawable.svg_warehouse));
                            }
                            // The list is redrawn once after all five checks; when nothing is
                            // pending the row and its heading are hidden.
                            pending_adapter.notifyDataSetChanged();
                            if (pending_adapter.list.size() == 0) {
                                rv_pendings.setVisibility(View.GONE);
                                tv_pendings.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        // A false status clears every stored preference and opens LoginActivity;
                        // NEW_TASK with CLEAR_TASK removes the existing activities, so Back cannot
                        // return to the dashboard.
                        AppPreference.clearAllSP(requireActivity());
                        Intent intent = new Intent(requireActivity(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request changes nothing; the stored details and the pending list stay as
            // they were.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }

    /**
     * super.onResume runs first in both branches. When the stored text-changed flag is positive,
     * the flag is reset to 0 before NavigationActivity is restarted as a fresh task, so the
     * restarted screen takes the refresh branch instead of restarting again.
     */
    @Override
    public void onResume() {
        if (AppPreference.getTextChanged(requireContext()) > 0) {
            super.onResume();
            AppPreference.setTextChanged(requireContext(), 0);
            Intent intent = new Intent(requireContext(), NavigationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            super.onResume();
            // Reloads the period amounts on every resume, so figures changed on a screen launched
            // from here appear on return.
            getDashboardData();
            setImgData();
        }
    }

    /**
     * Fetches income and expense totals for three periods and shows the selected period's figures.
     */
    public void getDashboardData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        retrofit2.Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_dashboard_data", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Logs the full response body under the "response dashboard" tag before
                    // parsing.
                    String res = response.body().string();
                    Log.e("response dashboard", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        DecimalFormat formatter = new DecimalFormat("#,##,###");

                        String total_expenses = jsonResponse.getString("total_expenses");
                        String total_expenses_paid = jsonResponse.getString("total_expenses_paid");
                        String total_invoice_amount = jsonResponse.getString("total_invoice_amount");
                        String total_payment = jsonResponse.getString("total_payment");
                        String total_payment_this_month = jsonResponse.getString("total_payment_this_month");

                        // These six values are stored in fields so the tab listener can switch
                        // periods later without another request.
                        current_year_invoice_amount = jsonResponse.getString("current_year_invoice_amount");
                        current_month_invoice_amount = jsonResponse.getString("current_month_invoice_amount");
                        today_invoice_amount = jsonResponse.getString("today_invoice_amount");

                        current_year_expense_amount = jsonResponse.getString("current_year_expense_amount");
                        current_month_expense_amount = jsonResponse.getString("current_month_expense_amount");
                        today_expense_amount = jsonResponse.getString("today_expense_amount");

                        int total_invoice_count = jsonResponse.getInt("total_invoice_count");
                        int total_warehouse_count = jsonResponse.getInt("total_warehouse_count");
                        int total_customer_count = jsonResponse.getInt("total_customer_count");
                        String total_space = jsonResponse.getString("total_space");
                        String current_booked_space = jsonResponse.getString("current_booked_space");

                        // The selected tab's figures are shown on load. The tab listener later reads the
                        // period fields stored above.
                        int i = tl_duration.getSelectedTabPosition();
                        // Any position other than 1 or 2, including 0 and the -1 returned when no
                        // tab is selected, falls back to today's amounts.
                        String invoice_amount = i == 1 ? current_month_invoice_amount : i == 2 ? current_year_invoice_amount : today_invoice_amount;
                        String expense_amount = i == 1 ? current_month_expense_amount : i == 2 ? current_year_expense_amount : today_expense_amount;
                        tv_income.setText("₹ " + formatter.format(Double.parseDouble(invoice_amount)));
                        tv_expenses.setText("₹ " + formatter.format(Double.parseDouble(expense_amount)));
                        // Same percentage as the tab listener; for example month income 4500 and
                        // expenses 1500 give 4500 * 100 / 6000 = 75.
                        double progress = Double.parseDouble(invoice_amount) * 100 / (Double.parseDouble(invoice_amount) + Double.parseDouble(expense_amount));
                        circular_progress.setCurrentProgress(progress);

                    } else {
                        // Same response to a false status as getDetails: every stored preference
                        // is cleared and the task restarts at LoginActivity.
                        AppPreference.clearAllSP(requireActivity());
                        Intent intent = new Intent(requireActivity(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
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
     * Grid adapter for the quick-access menu; it reads the fragment's inflater, resources and host
     * activity, which is why it is an inner class.
     */
    public class MenuAdapter extends BaseAdapter {

        ArrayList<MyMenu> list = new ArrayList<>();

        /**
         * Copies the given items into its own list, so later entries must be added to
         * adapter_menu.list, not to the list passed in.
         */
        public MenuAdapter(ArrayList<MyMenu> list) {
            this.list.addAll(list);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns the position itself rather than the entry, and every item id is 0.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a fresh item view on every call and ignores convertView, so no view is reused
         * between positions.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Log.e("response adapter", "" + position);
            View view = getLayoutInflater().inflate(R.layout.item_home_menu, null);

            ImageView iv = view.findViewById(R.id.iv);
            TextView tv = view.findViewById(R.id.tv);

            // A drawable of -1, the MyMenu default, means no icon, and both image slots are
            // cleared.
            if (list.get(position).drawable != -1) {
                iv.setImageDrawable(getResources().getDrawable(list.get(position).drawable));
            } else {
                iv.setImageBitmap(null);
                iv.setImageDrawable(null);
            }
            tv.setText(list.get(position).name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches on the entry's display name; Customers drives the host's pager to
                    // index 1 and Manage Assets opens the service master list with category 2.
                    switch (list.get(position).name) {
                        case "Customers":
                            (((NavigationActivity) requireActivity())).viewPager.setCurrentItem(1);
                            ((NavigationActivity) requireActivity()).btm_navigation.setSelectedItemId(R.id.menu_customer);
                            ((NavigationActivity) requireActivity()).setChangePage();
                            break;
                        case "Manage Assets":
                            Intent intent = new Intent(requireContext(), ServiceMasterListActivity.class);
                            intent.putExtra("category", 2);
                            startActivity(intent);
                            break;
                        case "Warehouses":
                            Intent intent1 = new Intent(requireContext(), WarehouseListActivity.class);
                            startActivity(intent1);
                            break;
                        // Reports is listed in the grid, but a tap on it starts nothing.
                        case "Reports":
                            break;
                        case "Preferences":
                            Intent intent3 = new Intent(requireContext(), SettingActivity.class);
                            startActivity(intent3);
                            break;
                        case "Manage Team":
                            Intent intent4 = new Intent(requireContext(), SubUserListActivity.class);
                            startActivity(intent4);
                            break;
                        case "Manage Master":
                            Intent intent5 = new Intent(requireContext(), MasterActivity.class);
                            startActivity(intent5);
                            break;
                        case "Manage Users":
                            Intent intent6 = new Intent(requireContext(), GroupUserListActivity.class);
                            startActivity(intent6);
                            break;

                        case "Reminders":
                            Intent intent7 = new Intent(requireContext(), ReminderHomeActivity.class);
                            startActivity(intent7);
                            break;
                    }
                }
            });

            return view;
        }
    }

    /**
     * One grid entry: a display name, which also selects the click action, and a drawable resource
     * id, -1 meaning none.
     */
    static class MyMenu {
        String name = "";
        int drawable = -1;
        boolean isAccessible = true;

        MyMenu(String name, int drawable) {
            this.name = name;
            this.drawable = drawable;
        }

    }

    /**
     * One pending setup task; its text is both the label and the key for duplicate checks and
     * click routing.
     */
    static class MyPending {
        String text = "";
        int drawable = -1;

        MyPending(String text, int drawable) {
            this.text = text;
            this.drawable = drawable;
        }
    }

    /**
     * Horizontal list of pending setup tasks; each tap launches the matching setup screen through
     * resultLauncher so the returned "from" extra can switch the host page.
     */
    public class PendingAdapter extends RecyclerView.Adapter<PendingAdapter.MyViewHolder> {

        ArrayList<MyPending> list = new ArrayList<>();

        /**
         * Keeps the caller's list object itself, so additions made through pending_adapter.list
         * are what the adapter shows after notifyDataSetChanged.
         */
        public PendingAdapter(ArrayList<MyPending> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pendings, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, int pos) {

            // Marks each holder as not recyclable, so the RecyclerView keeps it instead of reusing
            // it for another position.
            holder.setIsRecyclable(false);

            final int position = pos;

            if (list.get(position).drawable != -1)
                holder.iv.setImageDrawable(getResources().getDrawable(list.get(position).drawable));
            else {
                holder.iv.setImageBitmap(null);
                holder.iv.setImageDrawable(null);
            }
            holder.tv.setText(list.get(position).text);


            // The keyword checks are independent ifs, not else-ifs, so a label holding two
            // keywords would launch two screens; each current label contains exactly one of them.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (list.get(position).text.contains("Signature")) {
                        Intent intent = new Intent(getContext(), PersonalInfoActivity.class);
                        resultLauncher.launch(intent);
                    }
                    if (list.get(position).text.contains("Bank Account")) {
                        Intent intent = new Intent(getContext(), BankAccountActivity.class);
                        resultLauncher.launch(intent);
                    }
                    if (list.get(position).text.contains("GST Details")) {
                        Intent intent = new Intent(getContext(), GstMasterActivity.class);
                        resultLauncher.launch(intent);
                    }
                    if (list.get(position).text.contains("Customer")) {
                        Intent intent = new Intent(getContext(), AddCustomerActivity.class);
                        resultLauncher.launch(intent);
                    }
                    if (list.get(position).text.contains("Warehouse")) {
                        Intent intent = new Intent(getContext(), AddShortWh1Activity.class);
                        resultLauncher.launch(intent);
                    }
                }
            });

        }

        /**
         * Holds the label and icon of one pending item; btn_add is looked up from the same item
         * layout.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv;
            ImageView iv;
            View btn_add;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv);
                iv = itemView.findViewById(R.id.iv);
                btn_add = itemView.findViewById(R.id.btn_add);
            }
        }

    }


    /**
     * Shows a full-screen add dialog with four actions: customer, warehouse, invoice and expense.
     * Each one opens its screen only when the matching access level stored by getDetails equals 2,
     * and otherwise shows a toast; tapping the close view or the background dismisses the dialog.
     */
    public void addDialog(Context c) {
        final Dialog dialog = new Dialog(c, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_white));
        dialog.setContentView(R.layout.dialog_add_home);

        View vclose = dialog.findViewById(R.id.vclose);
        dialog.show();

        View menu_add_customer = dialog.findViewById(R.id.menu_add_customer);
        View menu_add_warehouse = dialog.findViewById(R.id.menu_add_warehouse);
        View menu_add_invoice = dialog.findViewById(R.id.menu_add_invoice);
        View menu_add_expense = dialog.findViewById(R.id.menu_add_expense);

        menu_add_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Access level 2 allows adding; any other stored value, including a missing one,
                // ends with the toast and no screen.
                if (AppPreference.getCustomerAccess(requireContext()) == 2) {
                    Animation shake = AnimationUtils.loadAnimation(c, R.anim.shake);
                    menu_add_customer.startAnimation(shake);
                    // Waits 400 ms after the shake animation starts so it plays before the new
                    // screen covers the dialog, then launches and dismisses.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Removes this runnable from its one-shot handler before launching, so
                            // it cannot run twice.
                            handler.removeCallbacks(this);
                            Intent intent = new Intent(getContext(), AddCustomerActivity.class);
                            resultLauncher.launch(intent);
                            dialog.dismiss();
                        }
                    }, 400);
                } else Utility.showToast("You have not access!", false);
            }
        });
        menu_add_warehouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (AppPreference.getWarehouseAccess(requireContext()) == 2) {
                    Animation shake = AnimationUtils.loadAnimation(c, R.anim.shake);
                    menu_add_warehouse.startAnimation(shake);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(this);
                            Intent intent = new Intent(getContext(), AddShortWh1Activity.class);
                            resultLauncher.launch(intent);
                            dialog.dismiss();
                        }
                    }, 400);
                } else Utility.showToast("You have not access!", false);
            }
        });
        menu_add_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (AppPreference.getInvoiceAccess(requireContext()) == 2) {
                    Animation shake = AnimationUtils.loadAnimation(c, R.anim.shake);
                    menu_add_invoice.startAnimation(shake);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(this);
                            Intent intent = new Intent(getContext(), AddInvoiceActivity.class);
                            resultLauncher.launch(intent);
                            dialog.dismiss();
                        }
                    }, 400);
                } else Utility.showToast("You have not access!", false);
            }
        });
        menu_add_expense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (AppPreference.getExpenseAccess(requireContext()) == 2) {
                    Animation shake = AnimationUtils.loadAnimation(c, R.anim.shake);
                    menu_add_expense.startAnimation(shake);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(this);
                            Intent intent = new Intent(getContext(), AddExpenseActivity.class);
                            resultLauncher.launch(intent);
                            dialog.dismiss();
                        }
                    }, 400);
                } else Utility.showToast("You have not access!", false);
            }
        });


        vclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // vparent appears to be the dialog's root, so a tap anywhere outside a menu item closes
        // it.
        dialog.findViewById(R.id.vparent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Builds a popup each time it is called, filled with the stored name, mobile number and email
     * as they are at that moment.
     */
    private void userInfoPopup(View v) {
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_userinfo, null);

        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_mobile = view.findViewById(R.id.tv_mobile);
        TextView tv_email = view.findViewById(R.id.tv_email);

        tv_name.setText(AppPreference.getUserName(getContext()));
        tv_mobile.setText(AppPreference.getPhoneNumber(getContext()));
        tv_email.setText(AppPreference.getUserEmail(getContext()));

        // The popup wraps its content and is focusable; it is shown directly below the tapped
        // arrow with no offset, and profile_popup always points to the newest one.
        profile_popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        profile_popup.showAsDropDown(v, 0, 0);
    }
}
