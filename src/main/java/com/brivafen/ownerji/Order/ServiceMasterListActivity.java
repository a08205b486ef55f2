/*
 * Lists the service-type records of one category and opens the edit screen for new or owned
 * records. onCreate reads "category", checks the matching radio button, and loads the list with
 * getServiceList. getServiceList replaces the adapter's list in place with the parsed OrderType
 * objects and stores imgbaseurl, which rows use for icons. Switching the radio button restarts
 * this activity with the other category. The add button and owned rows launch
 * ServiceMasterActivity through resultLauncher, and any result from it reloads the list.
 */
package com.brivafen.ownerji.Order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.OrderType;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceMasterListActivity extends BaseActivity {


    View v_add;

    RecyclerView recyclerView;

    TextView tv_title;
    RadioGroup rg_service_type;

    ServiceAdapter adapter;

    SwipeRefreshLayout srl;


    ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Stays -1 when the intent has no "category" extra; the value is sent as given in every list
     * request.
     */
    int category = -1;

    /**
     * Base URL for icons, taken from each successful list response; rows append their icon name to
     * it.
     */
    String imgbaseurl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_master_list);


        tv_title = (TextView) findViewById(R.id.tv_title);
        rg_service_type = (RadioGroup) findViewById(R.id.rg_service_type);
        v_add = findViewById(R.id.cv_add);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; getServiceList fills this same list object, so the adapter never has to be
        // replaced.
        adapter = new ServiceAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // The radio button is checked here, before the change listener is attached below, so this
        // call does not trigger the restart logic. Values other than 2 or 3 leave both buttons
        // unchecked.
        category = getIntent().getIntExtra("category", -1);
        if (category == 2) {
            rg_service_type.check(R.id.rb_mhe);
        } else if (category == 3) {
            rg_service_type.check(R.id.rb_other);
        }

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped right away, since no request will stop
                // it.
                if (Utility.isNetworkAvailable(ServiceMasterListActivity.this))
                    getServiceList();
                else
                    srl.setRefreshing(false);
            }
        });

        rg_service_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_mhe) {

                    // A new instance is started with the chosen category, and the current one
                    // finishes, so the category is always read fresh from the intent.
                    Intent intent = new Intent(ServiceMasterListActivity.this, ServiceMasterListActivity.class);
                    intent.putExtra("category", 2);
                    startActivity(intent);
                    finish();
                } else if (checkedId == R.id.rb_other) {

                    Intent intent = new Intent(ServiceMasterListActivity.this, ServiceMasterListActivity.class);
                    intent.putExtra("category", 3);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Reloads on every result code, including a cancelled edit, so list changes made on the
        // edit screen always show.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        getServiceList();
                    }
                });


        getServiceList();

        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ServiceMasterListActivity.this, ServiceMasterActivity.class);
                // The category is forwarded so the edit screen sets its title and includes the
                // category in the saved record.
                intent.putExtra("category", category);
                resultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });


        // Uses the same access rule as the edit screen: below level 2 new records cannot be added.
        if (AppPreference.getServiceMasterAccess(this) < 2) {
            v_add.setVisibility(View.GONE);
        }


    }

    /**
     * Posts the token, the category and two fixed filter values to "get_order_types". The spinner
     * is stopped on both success and failure.
     */
    public void getServiceList() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("auto_menual", "3");
            jsonObject.put("category", category);
            jsonObject.put("status", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }


        srl.setRefreshing(true);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());

        Call<ResponseBody> call = RetrofitClient
                .getInstance(this)
                .create(GetRetrofitData.class)
                .getPostBody("get_order_types", requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    srl.setRefreshing(false);
                    String res = response.body().string();
                    Log.e("response order types", res);

                    JSONObject jsonResponse = new JSONObject(res);

                    // On a false status the current list is kept unchanged.
                    if (jsonResponse.getBoolean("status")) {
                        imgbaseurl = jsonResponse.getString("imgbaseurl");
                        Type listType = new TypeToken<List<OrderType>>() {
                        }.getType();
                        // Clearing and refilling the adapter's own list replaces all rows at once
                        // before a single notifyDataSetChanged.
                        adapter.list.clear();
                        adapter.list.addAll((Collection<OrderType>) new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType));

                        adapter.notifyDataSetChanged();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    public void onBackPressed() {

        Intent mIntent = new Intent();
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }


    public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.MyViewHolder> {

        ArrayList<OrderType> list;

        public ServiceAdapter(ArrayList<OrderType> serviceList) {
            list = serviceList;

        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Holders are never reused. Because the click listener and the icon are set only for
            // some rows, a reused holder could otherwise keep another row's listener or image.
            holder.setIsRecyclable(false);

            final OrderType obj = list.get(position);


            holder.tv_service_type.setText(obj.type);
            holder.tv_hsn_code.setText(obj.hsn_code);
            // The tax id is turned into a label the same way as on the edit screen: its index in
            // C.tax_type_ids picks the entry in C.tax_types.
            if (!TextUtils.isEmpty(obj.tax) && !obj.tax.contains("null")) {
                holder.tv_gst.setText(C.tax_types[Utility.findIndex(C.tax_type_ids, Integer.parseInt(obj.tax))]);
            }

            if (obj.icon != null && !TextUtils.isEmpty(obj.icon) && !obj.icon.equalsIgnoreCase("null")) {
                Glide.with(ServiceMasterListActivity.this)
                        .load(imgbaseurl + obj.icon)
                        .into(holder.iv);
            }


            // Only entries owned by the parent user can be edited
            if (obj.user_id == AppPreference.getParentUserId(ServiceMasterListActivity.this))
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Passes the record, its category and imgbaseurl so the edit screen can
                        // pre-fill the form and load the current icon.
                        Intent intent = new Intent(ServiceMasterListActivity.this, ServiceMasterActivity.class);
                        intent.putExtra("category", category);
                        intent.putExtra("data", obj);
                        intent.putExtra("imgbaseurl", imgbaseurl);
                        resultLauncher.launch(intent);

                    }
                });


        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_service_type, parent, false);

            return new MyViewHolder(view);
        }

        /**
         * Holds the views of one row in item_service_type, found once when the holder is created.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {


            private TextView tv_service_type;
            private TextView tv_hsn_code;
            private TextView tv_gst;
            ImageView iv;


            public MyViewHolder(View itemView) {
                super(itemView);

                tv_service_type = (TextView) itemView.findViewById(R.id.tv_service_type);
                tv_hsn_code = (TextView) itemView.findViewById(R.id.tv_hsn_code);
                tv_gst = (TextView) itemView.findViewById(R.id.tv_gst);
                iv = (ImageView) itemView.findViewById(R.id.iv);


            }
        }
    }

}
