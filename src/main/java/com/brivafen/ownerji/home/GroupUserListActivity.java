/*
 * Shows the primary account's family groups as a swipe-to-refresh list and lets that user manage
 * the members. getList fetches the rows with the primary token and works out which rows may be
 * deleted. Each row's button and popup menu then lead to addDialog, getDetails, removeMember or
 * accessMember. Those network calls post JSON to one endpoint each and, on success, reload or
 * patch the list. addDialog builds a member form whose mobile lookup, OTP check and location
 * fill-in share the activity fields otp, latitude, longitude, isGetLocation and locationResult.
 * getDetails switches the stored session to another member's account and restarts navigation in a
 * new task.
 */
package com.brivafen.ownerji.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.Admin.AdminNavigationActivity;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.Employee.EmployeeNavigationActivity;
import com.brivafen.ownerji.MyLocation;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.FamilyUser;
import com.brivafen.ownerji.model.UserDetail;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class GroupUserListActivity extends BaseActivity {

    /**
     * Add card; a tap opens AddFamilyGroupActivity through resultLauncher, whose callback reloads
     * the list.
     */
    View v_add;
    /**
     * Latest member form built by addDialog; each call reassigns it, and the done listener passes
     * this field to addMember so a successful add dismisses the dialog that is currently open.
     */
    Dialog addDialog;
    SwipeRefreshLayout srl;
    MyAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Last popup built by showPopup. Its menu listeners dismiss it through this field, which is
     * assigned before showAsDropDown, so it is always set by the time a menu item can be tapped.
     */
    PopupWindow popup;
    /**
     * resultLauncher reloads the list when AddFamilyGroupActivity returns; activityResultLauncher
     * asks for a location when the location settings screen returns. Both are registered in
     * onCreate, as the Activity Result API requires registration before the activity is started.
     */
    ActivityResultLauncher<Intent> resultLauncher;
    ActivityResultLauncher<Intent> activityResultLauncher;
    MyLocation myLocation = new MyLocation();
    Geocoder coder;
    /**
     * Callback handed to myLocation; it is assigned only inside addDialog, so each new dialog
     * installs one that writes into that dialog's own address fields.
     */
    MyLocation.LocationResult locationResult;
    /**
     * Last coordinates received; they stay 0 until a location arrives, and both fill-in paths act
     * only when latitude and longitude are each greater than 0.
     */
    private double latitude = 0,longitude = 0;
    /**
     * Set when the user asked for a location that was not yet available, so the next gotLocation
     * call fills the form once and then clears it.
     */
    boolean isGetLocation = false;
    /**
     * OTP returned by sendOTP's response. Any edit to the mobile field sets it back to null, and
     * the OTP field's watcher compares the typed code with it.
     */
    String otp;
    /**
     * Image URL prefix taken from the list and lookup responses; row pictures load from imgbaseurl
     * + "/" + image.
     */
    String imgbaseurl;

    /**
     * Wires the list, the back arrow, the swipe refresh, the add card and both result launchers,
     * then loads the list once. If both location permissions are already granted it asks for a
     * location, otherwise it requests both together with request code 100.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupuser_list);

        v_add = findViewById(R.id.cv_add);

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        srl = findViewById(R.id.srl);

        // A vertical list that starts empty; getList refills adapter.list in place, so the adapter
        // created here is the one every callback updates.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupUserListActivity.MyAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The back arrow and onBackPressed both finish with RESULT_OK and an empty Intent.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner started by the swipe is stopped at once; with one,
                // getList's callbacks stop it.
                if (Utility.isNetworkAvailable(GroupUserListActivity.this)) {
                    getList();
                } else {
                    srl.setRefreshing(false);
                }
            }
        });

        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The list reloads whatever result code AddFamilyGroupActivity returns,
                        // including a cancel.
                        getList();
                    }

                });
        // First load; srl shows its spinner until the response or the failure arrives.
        getList();

        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupUserListActivity.this, AddFamilyGroupActivity.class);
                resultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        coder = new Geocoder(this);

        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Runs when the location settings screen closes and asks for a location
                        // whatever the result code; isGetLocation was set when that screen was
                        // opened, so the answer fills the form.
                        Log.e("akmresultcode", "" + result.getResultCode());
                        myLocation.getLocation(GroupUserListActivity.this, locationResult);
                    }
                });

        // Coarse and fine permission must both be granted before a location is requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(this, locationResult);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
    }

    /**
     * Switches the stored session to the account behind token. It posts the token to
     * get_user_details, writes the returned user into AppPreference and then starts one of three
     * navigation activities in a fresh task.
     */
    public void getDetails(String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(GroupUserListActivity.this);
        process.show();
        // Each request in this class is built the same way: a JSON body with a UTF-8 JSON media
        // type, posted through getPostBody with the endpoint name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Retrofit retrofit = RetrofitClient.getInstance(GroupUserListActivity.this);
        GetRetrofitData service = retrofit.create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody("get_user_details", requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    // Retrofit gives a null body for a non-2xx response, so string() throws; the
                    // catch only logs it, nothing is saved and the screen stays as it is.
                    String res = response.body().string();
                    Log.e("dashboard", "user response received");
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {

                        // AppPreference.clearAllSP runs before any setter, so every value written
                        // below comes from this response.
                        AppPreference.clearAllSP(GroupUserListActivity.this);
                        UserDetail userDetail = new Gson().fromJson(jsonResponse.getJSONObject("data").toString(), UserDetail.class);
                        if (userDetail != null) {
                            AppPreference.setTokenKey(GroupUserListActivity.this, userDetail.token);
                            AppPreference.setUserId(GroupUserListActivity.this, "" + userDetail.id);
                            AppPreference.setUserType(GroupUserListActivity.this, userDetail.user_type);
                            AppPreference.setSubUserType(GroupUserListActivity.this, userDetail.sub_user_type);
                            AppPreference.setPhoneNumber(GroupUserListActivity.this, userDetail.mobile);
                            AppPreference.setUserName(GroupUserListActivity.this, userDetail.name);
                            AppPreference.setCompanyName(GroupUserListActivity.this, userDetail.company_name);
                            AppPreference.setUserEmail(GroupUserListActivity.this, userDetail.email);
                            AppPreference.setUserAddress(GroupUserListActivity.this, userDetail.address);
                            AppPreference.setUserPinCode(GroupUserListActivity.this, userDetail.pin_code);
                            AppPreference.setUserCity(GroupUserListActivity.this, userDetail.city);
                            AppPreference.setUserState(GroupUserListActivity.this, userDetail.state);
                            AppPreference.setUserAdhar(GroupUserListActivity.this, userDetail.aadhar_no);
                            AppPreference.setUserPan(GroupUserListActivity.this, userDetail.pan_no);
                            AppPreference.setUserCreatedAt(GroupUserListActivity.this, userDetail.created_at);
                            AppPreference.setInvPrefix(GroupUserListActivity.this, userDetail.inv_prefix);
                            AppPreference.setInvFrom(GroupUserListActivity.this, userDetail.inv_from);
                            AppPreference.setInvQtyPrintable(GroupUserListActivity.this, userDetail.show_qty);
                            AppPreference.setInvRatePrintable(GroupUserListActivity.this, userDetail.show_rate);
                            // The parent id, the role name and the access flags are read straight
                            // from the JSON, not from userDetail. getInt and getString throw on a
                            // missing key; that ends the try after the earlier setters have
                            // already run and skips navigation.
                            JSONObject jsonData = jsonResponse.getJSONObject("data");
                            AppPreference.setParentUserId(GroupUserListActivity.this, jsonData.getInt("parent_user_id"));
                            AppPreference.setRoleName(GroupUserListActivity.this, jsonData.getString("role_name"));
                            AppPreference.setWarehouseAccess(GroupUserListActivity.this, jsonData.getInt("warehouse_access"));
                            AppPreference.setCustomerAccess(GroupUserListActivity.this, jsonData.getInt("customer_access"));
                            AppPreference.setInvoiceAccess(GroupUserListActivity.this, jsonData.getInt("invoice_access"));
                            AppPreference.setOrderAccess(GroupUserListActivity.this, jsonData.getInt("order_access"));
                            AppPreference.setServiceMasterAccess(GroupUserListActivity.this, jsonData.getInt("service_master_access"));
                            AppPreference.setGstAccess(GroupUserListActivity.this, jsonData.getInt("gst_access"));
                            AppPreference.setBankAccess(GroupUserListActivity.this, jsonData.getInt("bank_account_access"));
                            AppPreference.setExpenseAccess(GroupUserListActivity.this, jsonData.getInt("expense_access"));
                            AppPreference.setVendorAccess(GroupUserListActivity.this, jsonData.getInt("vendor_access"));
                            AppPreference.setReminderAccess(GroupUserListActivity.this, jsonData.getInt("reminder_access"));
                            AppPreference.setLogAccess(GroupUserListActivity.this, jsonData.getInt("log_access"));

                            // Image and logo are stored as imgbaseurl + "/" + file name, and only
                            // when the name is non-empty; with an empty name no setter for that
                            // value runs.
                            if (!TextUtils.isEmpty(userDetail.image)) {
                                AppPreference.setUserImage(GroupUserListActivity.this, jsonResponse.getString("imgbaseurl") + "/" + userDetail.image);
                            }

                            if (!TextUtils.isEmpty(userDetail.logo)) {
                                AppPreference.setUserLogo(GroupUserListActivity.this, jsonResponse.getString("imgbaseurl") + "/" + userDetail.logo);
                            }

                            // The destination comes from the values just stored. User type 2 opens
                            // NavigationActivity; otherwise sub user type 2 opens
                            // EmployeeNavigationActivity; every other pair opens
                            // AdminNavigationActivity. NEW_TASK with CLEAR_TASK replaces the whole
                            // task, this activity included.
                            if (AppPreference.getUserType(GroupUserListActivity.this) == 2) {
                                Intent intent = new Intent(GroupUserListActivity.this, NavigationActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (AppPreference.getSubUserType(GroupUserListActivity.this) == 2) {
                                Intent intent = new Intent(GroupUserListActivity.this, EmployeeNavigationActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(GroupUserListActivity.this, AdminNavigationActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure only the progress view is hidden; the stored session is
                // unchanged.
                t.printStackTrace();
                process.hide();
            }
        });
    }

    /**
     * Loads every family-group row of the primary account into adapter.list and sets is_deletable
     * on each row. The primary token is sent even while another member's account is active, so the
     * rows do not depend on the active session.
     */
    public void getList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getPrimaryTokenKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The spinner is turned on here and turned off at the start of both callbacks, so a parse
        // error still clears it.
        srl.setRefreshing(true);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Retrofit retrofit = RetrofitClient.getInstance(this);
        GetRetrofitData service = retrofit.create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody("get_familyuser_list", requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    srl.setRefreshing(false);
                    String res = response.body().string();
                    Log.e("response family list", "received");
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        Type type = new TypeToken<List<FamilyUser>>() {
                        }.getType();
                        // Cleared and refilled in place, because the adapter holds this same
                        // ArrayList.
                        adapter.list.clear();
                        adapter.list.addAll(new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), type));
                        // access level of the primary user in each family group
                        HashMap<String, Integer> access_map = new HashMap<>();
                        // Maps family_code to the primary user's can_access in that group; if the
                        // primary user appears twice in one group, the later row wins.
                        // Integer.parseInt throws on a non-numeric stored id, and the outer catch
                        // logs it after the list has already been refilled.
                        for (int i = 0; i < adapter.list.size(); i++) {
                            if (adapter.list.get(i).user_id == Integer.parseInt(AppPreference.getPrimaryUserID(GroupUserListActivity.this))) {
                                access_map.put(adapter.list.get(i).family_code, adapter.list.get(i).can_access);
                            }
                        }
                        // A row is deletable only when the active token equals the primary token,
                        // the row is not the primary user, and the primary user's can_access in
                        // that group is 2. Example: primary user 7 has can_access 2 in group A and
                        // 1 in group B, so member 9 in A becomes deletable, member 12 in B does
                        // not, and user 7's own rows never are.
                        for (int i = 0; i < adapter.list.size(); i++) {
                            String family_code = adapter.list.get(i).family_code;
                            if (AppPreference.getTokenKey(GroupUserListActivity.this).equalsIgnoreCase(AppPreference.getPrimaryTokenKey(GroupUserListActivity.this))) {
                                // containsKey is tested before get(), so the Integer unboxed by ==
                                // 2 is never null; a group with no primary-user row falls through
                                // to false.
                                if (adapter.list.get(i).user_id == Integer.parseInt(AppPreference.getPrimaryUserID(GroupUserListActivity.this))) {
                                    adapter.list.get(i).is_deletable = false;
                                } else if (access_map.containsKey(adapter.list.get(i).family_code)
                                        && access_map.get(adapter.list.get(i).family_code) == 2) {
                                    adapter.list.get(i).is_deletable = true;
                                } else {
                                    adapter.list.get(i).is_deletable = false;
                                }
                            } else {
                                adapter.list.get(i).is_deletable = false;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The image prefix is set after notifying, but binding happens on a later
                        // layout pass of the main thread, so the rows see the new prefix. If the
                        // key is missing, the old prefix stays.
                        imgbaseurl = jsonResponse.getString("imgbaseurl");

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Notifies again outside the try, so the view matches whatever the list holds even
                // when parsing stopped partway.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                srl.setRefreshing(false);
            }
        });
    }

    /**
     * Posts delete_family_user for a row's id and family_code with the active token. On success
     * the whole list reloads, and the server message is shown whether status is true or false.
     */
    public void removeMember(int family_id, String family_code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("family_id", family_id);
            jsonObject.put("family_code", family_code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(GroupUserListActivity.this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Retrofit retrofit = RetrofitClient.getInstance(this);
        GetRetrofitData service = retrofit.create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody("delete_family_user", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    String res = response.body().string();
                    Log.e("response gst list", res);
                    JSONObject jsonResponse = new JSONObject(res);

                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        getList();
                    }
                    Utility.showToast(jsonResponse.getString("message"), false);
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
     * Sets a row's can_access on the server. On success only that row is patched: the local value
     * is updated and notifyItemChanged rebinds position with a payload. position must still index
     * the same row when the response arrives.
     */
    public void accessMember(int position, int family_id, String family_code, int can_access) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("family_id", family_id);
            jsonObject.put("family_code", family_code);
            jsonObject.put("can_access", can_access);
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(GroupUserListActivity.this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Retrofit retrofit = RetrofitClient.getInstance(this);
        GetRetrofitData service = retrofit.create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody("access_familyuser", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    String res = response.body().string();
                    Log.e("response gst list", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        adapter.list.get(position).can_access = can_access;
                        adapter.notifyItemChanged(position, adapter.list.get(position));
                    }

                    Utility.showToast(jsonResponse.getString("message"), false);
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
     * Builds the full-screen member form for familyUser's group. A 10-character mobile triggers a
     * lookup that picks the existing-user path or the new-user path. The done button then needs a
     * verified OTP before it hands a request to addMember.
     */
    public void addDialog(FamilyUser familyUser) {
        // One-slot array so the anonymous listeners can replace the looked-up user; null means no
        // account was found or no lookup has finished.
        UserDetail[] user_detail = {null};
        addDialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        // Not cancelable, so the back key leaves it open; only the cancel view or a successful
        // addMember dismisses it.
        addDialog.setCancelable(false);
        addDialog.setContentView(R.layout.dialog_add_family_member);
        TextInputLayout til_full_name = addDialog.findViewById(R.id.til_full_name);
        TextInputLayout til_company_name = addDialog.findViewById(R.id.til_company_name);
        TextInputLayout til_email = addDialog.findViewById(R.id.til_email);
        TextInputLayout til_address = addDialog.findViewById(R.id.til_address);
        TextInputLayout til_pincode = addDialog.findViewById(R.id.til_pincode);
        TextInputLayout til_city = addDialog.findViewById(R.id.til_city);
        TextInputLayout til_state = addDialog.findViewById(R.id.til_state);
        TextInputLayout til_mobile = addDialog.findViewById(R.id.til_mobile);
        TextInputEditText et_full_name = addDialog.findViewById(R.id.et_full_name);
        TextInputEditText et_company_name = addDialog.findViewById(R.id.et_company_name);
        TextInputEditText et_email = addDialog.findViewById(R.id.et_email);
        TextInputEditText et_address = addDialog.findViewById(R.id.et_address);
        TextInputEditText et_pincode = addDialog.findViewById(R.id.et_pincode);
        TextInputEditText et_city = addDialog.findViewById(R.id.et_city);
        AutoCompleteTextView at_state = addDialog.findViewById(R.id.at_state);
        TextInputEditText et_mobile = addDialog.findViewById(R.id.et_mobile);
        TextView tv_otphint = addDialog.findViewById(R.id.tv_otphint);
        TextView tv_status = addDialog.findViewById(R.id.tv_status);
        Button btn_sendotp = addDialog.findViewById(R.id.btn_sendotp);
        Button btn_add_done = addDialog.findViewById(R.id.btn_add_done);
        EditText et_otp = addDialog.findViewById(R.id.et_otp);
        ImageView iv_verified = addDialog.findViewById(R.id.iv_verified);
        View v_location = addDialog.findViewById(R.id.v_location);
        View rl_address = addDialog.findViewById(R.id.rl_address);
        View ll_pin_city = addDialog.findViewById(R.id.ll_pin_city);

        TextView tv_family_name = addDialog.findViewById(R.id.tv_family_name);
        tv_family_name.setText("Family Group : "+familyUser.family_name);
        // The state field suggests the entries of C.states, shown with the item_atv layout.
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(this, R.layout.item_atv, R.id.tv, C.states);
        at_state.setAdapter(adapter_state);
        Utility.setDropDown(at_state);

        // Replaces the shared locationResult so later location updates fill this dialog's fields.
        // Every update stores the coordinates, but an address is looked up only when isGetLocation
        // is set and both coordinates are positive. The flag is cleared first, so one request
        // fills the form once.
        locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(final Location location) {
                try {
                    Log.e("akmlocation", "" + location.toString());
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    if (isGetLocation && latitude > 0 && longitude > 0) {
                        isGetLocation = false;
                        Geocoder coder = new Geocoder(GroupUserListActivity.this, Locale.getDefault());
                        // Only the first Address in the returned list is used; a null or empty
                        // list changes nothing.
                        MyLocation.getAddresses(coder, latitude, longitude, addressList -> {
                            try {
                                if (addressList != null && addressList.size() > 0) {
                                    String areaPin = addressList.get(0).getPostalCode();
                                    String address = addressList.get(0).getAddressLine(0);
                                    addressList.get(0).getFeatureName();
                                    String country = addressList.get(0).getCountryName();
                                    String city = addressList.get(0).getLocality();
                                    String state = addressList.get(0).getAdminArea();
                                    String district = addressList.get(0).getSubAdminArea();
                                    // Country, postal code, state, city and district are removed
                                    // from the first address line to leave the street part, and
                                    // then the separators are tidied. Example: "12 Main Rd, Pune,
                                    // India" with city Pune and country India becomes "12 Main Rd,
                                    // , ", then "12 Main Rd, " once " ," is removed, and "12 Main
                                    // Rd" after the trim and the trailing-comma cut.
                                    if (!TextUtils.isEmpty(country)) address = address.replace(country, "");
                                    if (!TextUtils.isEmpty(areaPin)) address = address.replace(areaPin, "");
                                    if (!TextUtils.isEmpty(state)) address = address.replace(state, "");
                                    if (!TextUtils.isEmpty(city)) {
                                        address = address.replace(city, "");
                                    }
                                    if (!TextUtils.isEmpty(district)) {
                                        address = address.replace(district, "");
                                    }
                                    // Each replace is a single left-to-right pass, so three spaces
                                    // shrink to two, not one.
                                    address = address.replace("  ", " ");
                                    address = address.replace(" ,", "").trim();
                                    if (address.endsWith(",")) {
                                        address = address.substring(0, address.length() - 1);
                                    }
                                    et_address.setText(address);
                                    // The locality goes into the city field; when it is empty the
                                    // district is used instead.
                                    if (!TextUtils.isEmpty(city)) {
                                        et_city.setText(city);
                                    } else {
                                        et_city.setText(district);
                                    }
                                    et_pincode.setText(areaPin);

                                    // When the admin area is not one of C.states, the first entry
                                    // found inside the address line is chosen, comparing lower
                                    // case with Locale.ROOT; if none matches, the state field
                                    // keeps its text. Passing false to setText keeps the dropdown
                                    // from filtering and opening.
                                    if (!ArrayUtils.contains(C.states, state)) {
                                        for (int i = 0; i < C.states.length; i++) {
                                            if (addressList.get(0).getAddressLine(0).toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
                                                at_state.setText(C.states[i], false);
                                                break;
                                            }
                                        }
                                    } else {
                                        at_state.setText(state, false);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Until a lookup says otherwise, the form shows only the name and mobile; the other fields
        // appear only on the new-user path.
        til_company_name.setVisibility(View.GONE);
        til_email.setVisibility(View.GONE);
        rl_address.setVisibility(View.GONE);
        ll_pin_city.setVisibility(View.GONE);
        til_state.setVisibility(View.GONE);

        // With a positive stored fix, the address fill-in runs at once. Without one, disabled
        // location services open the settings screen; otherwise a location is requested if both
        // permissions are granted, or the permissions are requested. isGetLocation makes the next
        // fix fill the form.
        v_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (latitude > 0 && longitude > 0) {
                    Geocoder coder = new Geocoder(GroupUserListActivity.this, Locale.getDefault());
                    MyLocation.getAddresses(coder, latitude, longitude, addressList -> {
                        try {
                            if (addressList != null && addressList.size() > 0) {
                                String areaPin = addressList.get(0).getPostalCode();
                                String address = addressList.get(0).getAddressLine(0);
                                addressList.get(0).getFeatureName();
                                String country = addressList.get(0).getCountryName();
                                String city = addressList.get(0).getLocality();
                                String state = addressList.get(0).getAdminArea();
                                String district = addressList.get(0).getSubAdminArea();
                                if (!TextUtils.isEmpty(country)) address = address.replace(country, "");
                                if (!TextUtils.isEmpty(areaPin)) address = address.replace(areaPin, "");
                                if (!TextUtils.isEmpty(state)) address = address.replace(state, "");
                                if (!TextUtils.isEmpty(city)) {
                                    address = address.replace(city, "");
                                }
                                if (!TextUtils.isEmpty(district)) {
                                    address = address.replace(district, "");
                                }
                                address = address.replace("  ", " ");
                                address = address.replace(" ,", "").trim();
                                if (address.endsWith(",")) {
                                    address = address.substring(0, address.length() - 1);
                                }
                                et_address.setText(address);
                                if (!TextUtils.isEmpty(city)) {
                                    et_city.setText(city);
                                } else {
                                    et_city.setText(district);
                                }
                                et_pincode.setText(areaPin);
                                if (!ArrayUtils.contains(C.states, state)) {
                                    for (int i = 0; i < C.states.length; i++) {
                                        if (addressList.get(0).getAddressLine(0).toLowerCase(Locale.ROOT).contains(C.states[i].toLowerCase(Locale.ROOT))) {
                                            at_state.setText(C.states[i], false);
                                            break;
                                        }
                                    }
                                } else {
                                    at_state.setText(state, false);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                } else {
                    // isGetLocation is set right after the settings screen is launched;
                    // activityResultLauncher's callback then requests the location that uses it.
                    if (!MyLocation.isLocationEnabled(GroupUserListActivity.this)) {
                        Toast.makeText(GroupUserListActivity.this, "Please On Location Services", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activityResultLauncher.launch(intent);
                        isGetLocation = true;
                    } else {
                        if (ActivityCompat.checkSelfPermission(GroupUserListActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(GroupUserListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            myLocation.getLocation(GroupUserListActivity.this, locationResult);
                            isGetLocation = true;
                            Utility.showToast("Wait few second to get location!", false);
                        } else {
                            // When permissions are missing they are only requested and
                            // isGetLocation keeps its value, so the fill-in waits for a later tap.
                            ActivityCompat.requestPermissions(GroupUserListActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                        }
                        Toast.makeText(GroupUserListActivity.this, "Location not found, Try after few seconds", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        TextView tvOtpHintFinal = tv_otphint;
        TextInputEditText etMobileFinal = et_mobile;
        View rlAddressFinal = rl_address;
        View llPinCityFinal = ll_pin_city;
        AutoCompleteTextView atStateFinal = at_state;
        // Receives the mobile lookup result. A found user fills the name and keeps the extra
        // fields hidden; null shows them for a new member. The user is also kept in
        // user_detail[0], which chooses the OTP endpoint and the done path.
        AddFamilyGroupActivity.ResponseListener responseListener = new AddFamilyGroupActivity.ResponseListener() {
            @Override
            public void onResponse(UserDetail userDetail) {
                user_detail[0] = userDetail;
                if (userDetail != null) {
                    et_full_name.setText(userDetail.name);
                    tv_status.setText("Member already have ownerji account.\nSend otp to this mobile number to verify that you have authority to add this member to your family.");
                    til_company_name.setVisibility(View.GONE);
                    til_email.setVisibility(View.GONE);
                    rlAddressFinal.setVisibility(View.GONE);
                    llPinCityFinal.setVisibility(View.GONE);
                    til_state.setVisibility(View.GONE);
                } else {
                    tv_status.setText("Member not have ownerji account\nPlease add member details..");
                    til_company_name.setVisibility(View.VISIBLE);
                    til_email.setVisibility(View.VISIBLE);
                    rlAddressFinal.setVisibility(View.VISIBLE);
                    llPinCityFinal.setVisibility(View.VISIBLE);
                    til_state.setVisibility(View.VISIBLE);
                }
            }
        };
        et_mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the stored OTP and hides the verified mark, so a verification
                // never carries over to another number. A lookup runs whenever the text is exactly
                // 10 characters long, for example on the tenth digit and again when a digit is
                // replaced.
                otp = null;
                iv_verified.setVisibility(View.GONE);
                if (etMobileFinal.getText().toString().length() == 10) {
                    getUserFromMobile(etMobileFinal.getText().toString(), responseListener);
                    tvOtpHintFinal.setText("Send otp to " + etMobileFinal.getText().toString() + " and verify...");
                }
            }
        });
        ImageView ivVerifiedFinal = iv_verified;
        EditText etOtpFinal = et_otp;
        et_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The mark appears only for a 6-character entry equal to otp, ignoring case. After
                // a mobile edit otp is null and equalsIgnoreCase returns false, so the mark stays
                // hidden until a new OTP is sent and the OTP field changes again.
                if (etOtpFinal.getText().toString().length() == 6 && etOtpFinal.getText().toString().equalsIgnoreCase(otp)) {
                    ivVerifiedFinal.setVisibility(View.VISIBLE);
                }else{
                    ivVerifiedFinal.setVisibility(View.GONE);
                }
            }
        });
        btn_sendotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etMobileFinal.getText().toString().length() == 10) {
                    // user_detail[0] picks the endpoint in sendOTP; if the lookup has not answered
                    // yet it is still null, and send_otp_without_user is used.
                    sendOTP(user_detail[0], etMobileFinal.getText().toString());
                } else {
                    Utility.showToast("Invalid mobile number", false);
                }
            }
        });

        View.OnClickListener doneClickListener;
        btn_add_done.setOnClickListener(doneClickListener= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of the verified mark is the verification state. Editing the
                // mobile hides the mark, and sending an OTP needs 10 characters, so a visible mark
                // means the current number is the one the OTP was sent to.
                if(user_detail[0]==null) {
                    // New-user path: mobile, name, email and the verified mark are checked in that
                    // order, and only the first failing check is reported.
                    if (TextUtils.isEmpty(etMobileFinal.getText().toString())) {
                        Utility.showToast("Enter valid Mobile Number", false);
                    } else if (TextUtils.isEmpty(et_full_name.getText().toString())) {
                        Utility.showToast("Name required", false);
                    } else if (!Utility.isValidEmail(et_email.getText().toString())) {
                        Utility.showToast("Enter valid Email", false);
                    } else if (ivVerifiedFinal.getVisibility()!=View.VISIBLE){
                        Utility.showToast("Please verify mobile number by sending otp!", false);
                    }else {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("token", AppPreference.getTokenKey(GroupUserListActivity.this));
                            jsonObject.put("created_by", AppPreference.getPrimaryUserID(GroupUserListActivity.this));
                            jsonObject.put("family_code", familyUser.family_code);
                            jsonObject.put("family_name", familyUser.family_name);
                            // Both paths send can_access 0, the primary user id as created_by, and
                            // the family code and name of the row that opened the dialog.
                            jsonObject.put("can_access", 0);

                            jsonObject.put("name", et_full_name.getText().toString());
                            jsonObject.put("mobile", etMobileFinal.getText().toString());
                            jsonObject.put("email", et_email.getText().toString());

                            // An empty company name falls back to the member's full name.
                            if (!TextUtils.isEmpty(et_company_name.getText())) {
                                jsonObject.put("company_name", et_company_name.getText().toString());
                            } else {
                                jsonObject.put("company_name", et_full_name.getText().toString());
                            }

                            jsonObject.put("address", et_address.getText().toString());
                            jsonObject.put("city", et_city.getText().toString());
                            jsonObject.put("state", atStateFinal.getText().toString());
                            jsonObject.put("pin_code", et_pincode.getText().toString());
                            addMember(jsonObject, addDialog);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    // Existing-user path: only user_id identifies the member, and adding the
                    // primary account itself is refused here.
                    if (ivVerifiedFinal.getVisibility()!=View.VISIBLE){
                        Utility.showToast("Please verify mobile number by sending otp!", false);
                    }else if(AppPreference.getPrimaryUserID(GroupUserListActivity.this).equals(""+user_detail[0].id)){
                        Utility.showToast("Don't add yourself here! You will be auto added.", false);
                    }else {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("token", AppPreference.getTokenKey(GroupUserListActivity.this));
                            jsonObject.put("created_by", AppPreference.getPrimaryUserID(GroupUserListActivity.this));
                            jsonObject.put("family_code", familyUser.family_code);
                            jsonObject.put("family_name", familyUser.family_name);
                            jsonObject.put("can_access", 0);
                            jsonObject.put("user_id", user_detail[0].id);
                            addMember(jsonObject, addDialog);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        addDialog.findViewById(R.id.v_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });

        addDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        addDialog.show();
    }
    /**
     * Posts the prepared JSON to add_family_member. On success it dismisses the dialog it was
     * given and reloads the list; the server message is shown either way, and a parse error shows
     * the exception text.
     */
    public void addMember(JSONObject jsonObject, Dialog addDialog){
        Log.e(getClass().getName(), "request: add_family_member");
        com.brivafen.ownerji.utils.Process process=new com.brivafen.ownerji.utils.Process(GroupUserListActivity.this);
        process.show();
        RequestBody requestBody= RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        Retrofit retrofit= RetrofitClient.getInstance(GroupUserListActivity.this);
        GetRetrofitData service=retrofit.create(GetRetrofitData.class);
        Call<ResponseBody> call=service.getPostBody("add_family_member",requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    String res=response.body().string();
                    Log.e(getClass().getName(), "response: " + res);
                    JSONObject jsonObject=new JSONObject(res);
                    boolean status=jsonObject.getBoolean("status");
                    if (status){
                        if(addDialog!=null){
                            addDialog.dismiss();
                        }
                        getList();
                    }
                    Utility.showToast(jsonObject.getString("message"), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast(e.toString(),false);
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
     * Requests an OTP for mobile: send_otp when the lookup found an account, send_otp_without_user
     * otherwise. On success the returned code is kept in otp for the OTP field's watcher; a false
     * status shows the server message and leaves otp unchanged.
     */
    public void sendOTP(UserDetail userDetail, String mobile) {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e(getClass().getName(), "request: " + jsonObject.toString());
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(GroupUserListActivity.this);
        process.show();
        String url="send_otp_without_user";
        if(userDetail!=null)url="send_otp";
        RequestBody requestBody= RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        Retrofit retrofit= RetrofitClient.getInstance(GroupUserListActivity.this);
        GetRetrofitData service=retrofit.create(GetRetrofitData.class);
        Call<ResponseBody> call=service.getPostBody(url,requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res=response.body().string();
                    Log.e(getClass().getName(), "login response received");

                    JSONObject jsonResponse=new JSONObject(res);
                    boolean status=jsonResponse.getBoolean("status");
                    if(status){
                        Utility.showToast("OTP Send Successfully.",false);
                        otp=jsonResponse.getString("otp");
                    }else {
                        Utility.showToast(jsonResponse.getString("message"), true);
                    }
                }catch (Exception ex){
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
     * Looks up an account by mobile through get_user_bymobile and reports to responseListener: the
     * parsed UserDetail when status is true, null otherwise. A network failure or a parse error
     * calls neither, so the form keeps its previous state.
     */
    public void getUserFromMobile(String mobile, AddFamilyGroupActivity.ResponseListener responseListener){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("mobile",mobile);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e(getClass().getName(), "request: " + jsonObject.toString());
        com.brivafen.ownerji.utils.Process process=new com.brivafen.ownerji.utils.Process(GroupUserListActivity.this);
        process.show();
        RequestBody requestBody= RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        Retrofit retrofit= RetrofitClient.getInstance(GroupUserListActivity.this);
        GetRetrofitData service=retrofit.create(GetRetrofitData.class);
        Call<ResponseBody> call=service.getPostBody("get_user_bymobile",requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res=response.body().string();
                    Log.e(getClass().getName(), "login response received");

                    JSONObject jsonResponse=new JSONObject(res);
                    boolean status=jsonResponse.getBoolean("status");
                    if(status){
                        UserDetail userDetail=new Gson().fromJson(jsonResponse.getJSONObject("data").toString(),UserDetail.class);
                        // Overwrites the shared prefix that the list rows also use with the one
                        // from this response.
                        imgbaseurl=jsonResponse.getString("imgbaseurl");
                        responseListener.onResponse(userDetail);
                    }else{
                        responseListener.onResponse(null);
                    }
                    Utility.showToast(jsonResponse.getString("message"),true);
                }catch (Exception ex){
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
     * Shows the row menu below v, with delete and access entries acting on adapter.list at
     * position.
     */
    private void showPopup(View v, int position) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_family_member, null);
        ImageView iv_access=popupView.findViewById(R.id.iv_access);
        TextView tv_access=popupView.findViewById(R.id.tv_access);
        // The access entry's icon tint and text change only when can_access is 1.
        if(adapter.list.get(position).can_access==1){
            iv_access.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.textcolor)));
            tv_access.setTextColor(getResources().getColor(R.color.textcolor));
            tv_access.setText("Remove access of this user from all account of this family.");
        }
        popupView.findViewById(R.id.menu_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                try {
                    removeMember(adapter.list.get(position).id,adapter.list.get(position).family_code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        popupView.findViewById(R.id.menu_access).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                try {
                    // Toggles access: 0 sends 1, and any other value, including 2, sends 0.
                    if (adapter.list.get(position).can_access==0) {
                        accessMember(position, adapter.list.get(position).id, adapter.list.get(position).family_code, 1);
                    }else{
                        accessMember(position, adapter.list.get(position).id, adapter.list.get(position).family_code, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The fourth argument makes the popup focusable; it is anchored below v with no offset.
        popup= new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.showAsDropDown(v, 0, 0);
    }

    /**
     * Same result as the back arrow: RESULT_OK with an empty Intent, then finish.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    /**
     * Binds FamilyUser rows. getList refills list in place and accessMember patches it, so its
     * indices are the adapter positions the popup and the buttons use.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        ArrayList<FamilyUser> list;
        public MyAdapter(ArrayList<FamilyUser> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int pos) {
            final int position = pos;
            // Holders are not recycled, so each bind starts from the inflated layout. This matters
            // because the code below hides the button or changes its text in some branches and
            // never restores the default.
            holder.setIsRecyclable(false);

            FamilyUser familyUser = list.get(position);
            holder.tv_name.setText(familyUser.name);
            holder.tv_mobile.setText(familyUser.mobile);
            holder.tv_family.setText(familyUser.family_name);
            if(!TextUtils.isEmpty(familyUser.image)){
                Glide.with(GroupUserListActivity.this).load(imgbaseurl+"/"+familyUser.image).into(holder.iv_pic);
            }
            // In the primary session, the primary user's row shows the add-member button when its
            // can_access is 2 and hides it otherwise; other rows keep the layout's default button.
            // In another member's session, the primary user's row reads "Go to your account".
            if(AppPreference.getTokenKey(GroupUserListActivity.this).equalsIgnoreCase(AppPreference.getPrimaryTokenKey(GroupUserListActivity.this))) {
                if(String.valueOf(familyUser.user_id).equalsIgnoreCase(AppPreference.getPrimaryUserID(GroupUserListActivity.this))){
                    if(familyUser.can_access==2) {
                        holder.btn.setText("+ Add new member to your existing family group '" + familyUser.family_name+"'");
                        holder.btn.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
                    }else{
                        holder.btn.setVisibility(View.GONE);
                    }
                }
            }else{
                if(String.valueOf(familyUser.user_id).equalsIgnoreCase(AppPreference.getPrimaryUserID(GroupUserListActivity.this))) {
                    holder.btn.setText("Go to your account");
                }
            }
            holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopup(v,position);
                }
            });

            // The same three conditions as the add-member label open addDialog for that group.
            // Every other tap switches the session to the row's account through getDetails.
            holder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AppPreference.getTokenKey(GroupUserListActivity.this).equalsIgnoreCase(AppPreference.getPrimaryTokenKey(GroupUserListActivity.this))
                            && String.valueOf(familyUser.user_id).equalsIgnoreCase(AppPreference.getPrimaryUserID(GroupUserListActivity.this))
                    && familyUser.can_access==2) {
                        addDialog(adapter.list.get(position));
                    }else{
                        getDetails(adapter.list.get(position).token);
                    }
                }
            });


            // The menu icon follows is_deletable as computed in getList, so rows never marked
            // deletable offer no delete or access menu.
            if(familyUser.is_deletable){
                holder.iv_menu.setVisibility(View.VISIBLE);
            }else{
                holder.iv_menu.setVisibility(View.GONE);
            }
        }
        /**
         * Returns the default type, so every row uses the single item_group_user layout.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_group_user, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_pic, iv_menu;
            private TextView tv_name,tv_mobile,tv_family;
            MaterialButton btn;

            public MyViewHolder(View itemView) {
                super(itemView);
                iv_pic = itemView.findViewById(R.id.iv_pic);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_mobile = itemView.findViewById(R.id.tv_mobile);
                tv_family = itemView.findViewById(R.id.tv_family);
                iv_menu = itemView.findViewById(R.id.iv_menu);
                btn = itemView.findViewById(R.id.btn);
            }
        }
    }

}
