/*
 * Lists the account's vendors in a RecyclerView. The list is filled by getVendorList, which posts
 * to get_vendor_list and parses the data array with Gson into the adapter's list. Loading happens
 * on start, on swipe-to-refresh and each time AddVendorActivity returns through resultLauncher.
 * The stored vendor access level decides whether the add button shows and whether tapping a row
 * opens the editor with that Vendor.
 */
package com.brivafen.ownerji.Expenses;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Vendor;
import com.brivafen.ownerji.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the vendors of the account. Users with vendor access level 2 can add a vendor or open one
 * to edit it in AddVendorActivity; the list reloads whenever that screen returns.
 */
public class VendorListActivity extends BaseActivity {

    View v_add;
    RecyclerView recyclerView;
    SwipeRefreshLayout srl;
    VendorAdapter adapter;
    /**
     * Registered in onCreate, because an activity must register for results before it reaches
     * STARTED.
     */
    ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_list);

        v_add = findViewById(R.id.cv_add);
        recyclerView = findViewById(R.id.rv);
        srl = findViewById(R.id.srl);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this list object for its whole life, and getVendorList refills it in
        // place.
        adapter = new VendorAdapter(new ArrayList<Vendor>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner stops and the current rows stay.
                if (Utility.isNetworkAvailable(VendorListActivity.this)) {
                    getVendorList();
                } else {
                    srl.setRefreshing(false);
                }
            }
        });

        // Any return from the vendor screen, saved or not, reloads the list.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        getVendorList();
                    }
                });

        // The first load; it also turns the refresh spinner on.
        getVendorList();

        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VendorListActivity.this, AddVendorActivity.class);
                // The result callback registered above reloads the list when this screen returns.
                resultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        // Below access level 2 the list is read-only: no add button, and rows do not open.
        if (AppPreference.getVendorAccess(this) < 2) {
            v_add.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the rows with the first page of up to 1000 vendors, the same page that the expense
     * screen's vendor dropdown asks for.
     */
    public void getVendorList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The spinner shows for every load, including the first and those after the editor
        // returns.
        srl.setRefreshing(true);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_vendor_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The spinner stops before parsing, so a parse error cannot leave it running.
                    srl.setRefreshing(false);
                    String res = response.body().string();
                    Log.e("response vendors", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // A false status leaves the current rows on screen.
                    if (jsonResponse.getBoolean("status")) {
                        // Because of type erasure, Gson needs a TypeToken to know the list holds
                        // Vendor objects.
                        Type listType = new TypeToken<List<Vendor>>() {
                        }.getType();
                        // The adapter keeps this same list object, so it is cleared and refilled
                        // instead of being replaced.
                        adapter.list.clear();
                        adapter.list.addAll(new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType));
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the rows already shown stay in place.
                t.printStackTrace();
                srl.setRefreshing(false);
            }
        });
    }

    /**
     * Returns RESULT_OK whether or not anything changed.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Binds each Vendor to an item_vendor row and opens the editor on tap when access allows.
     */
    public class VendorAdapter extends RecyclerView.Adapter<VendorAdapter.MyViewHolder> {
        ArrayList<Vendor> list;

        public VendorAdapter(ArrayList<Vendor> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Holders are kept out of reuse, so each bound row keeps its own views and listener.
            holder.setIsRecyclable(false);
            final Vendor vendor = list.get(position);
            holder.tv_name.setText(vendor.name);
            holder.tv_mobile.setText(vendor.mobile);
            holder.tv_email.setText(vendor.email);
            holder.tv_address.setText(vendor.address);
            // Empty lines are hidden so a vendor with a name only takes one line.
            holder.tv_mobile.setVisibility(TextUtils.isEmpty(vendor.mobile) ? View.GONE : View.VISIBLE);
            holder.tv_email.setVisibility(TextUtils.isEmpty(vendor.email) ? View.GONE : View.VISIBLE);
            holder.tv_address.setVisibility(TextUtils.isEmpty(vendor.address) ? View.GONE : View.VISIBLE);

            // The listener captures this row's vendor, which is the one sent to the editor.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The access level is read again at tap time, and only level 2 opens the
                    // editor.
                    if (AppPreference.getVendorAccess(VendorListActivity.this) == 2) {
                        Intent intent = new Intent(VendorListActivity.this, AddVendorActivity.class);
                        // AddVendorActivity reads this back with getSerializableExtra, so Vendor
                        // must stay Serializable.
                        intent.putExtra("data", vendor);
                        resultLauncher.launch(intent);
                    }
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vendor, parent, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_name, tv_mobile, tv_email, tv_address;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_mobile = itemView.findViewById(R.id.tv_mobile);
                tv_email = itemView.findViewById(R.id.tv_email);
                tv_address = itemView.findViewById(R.id.tv_address);
            }
        }
    }
}
