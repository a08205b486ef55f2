/*
 * Shows the user's GST details in a pull-to-refresh list and lets them add, edit or choose a
 * default one, depending on a stored access level. getGstList fetches the list from the
 * get_gst_detail_list endpoint. It runs on create, on swipe refresh, and whenever the add or edit
 * screen returns through the shared result launcher. The inner adapter owns the list that
 * getGstList refills in place, and its rows call defaultGstStatus when a switch is turned on. Only
 * access level 2 allows editing a row, and below 2 the add button and default switches are hidden.
 */
package com.brivafen.ownerji.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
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
import com.brivafen.ownerji.model.GstDetail;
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

public class GstMasterListActivity extends BaseActivity {

    View v_add;
    RecyclerView recyclerView;
    /**
     * Owns the list that getGstList clears and refills, so the adapter keeps the same list object
     * for its whole life.
     */
    GstAdapter adapter;
    /**
     * Shared by the add button and by row taps, so either screen returning leads to a reload.
     */
    ActivityResultLauncher<Intent> resultLauncher;

    SwipeRefreshLayout srl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gst_master_list);

        v_add = findViewById(R.id.cv_add);
        recyclerView = findViewById(R.id.rv);
        srl = findViewById(R.id.srl);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; rows appear once the first getGstList response arrives.
        adapter = new GstAdapter(new ArrayList<GstDetail>());
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The caller sees success whether or not anything changed.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, no request is made, so the spinner the swipe started must be stopped
                // here or it would keep spinning.
                if (Utility.isNetworkAvailable(GstMasterListActivity.this)) {
                    getGstList();
                } else {
                    srl.setRefreshing(false);
                }

            }
        });

        // Registered inside onCreate because result launchers must be registered before the
        // activity is started. The callback ignores the result code, so a cancelled edit also
        // reloads the list.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        getGstList();
                    }
                });

        getGstList();

        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent emptyIntent = new Intent(GstMasterListActivity.this,
                        GstMasterActivity.class);
                resultLauncher.launch(emptyIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        // For example, level 1 sees the list but gets no add button, no default switch and no
        // editing.
        if (AppPreference.getGstAccess(this) < 2) {
            v_add.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the stored token to get_gst_detail_list and, when the response status is true,
     * replaces the adapter's rows with the returned data array. A false status leaves the current
     * rows as they were.
     */
    public void getGstList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set explicitly because this method also runs outside a swipe: on create and after the
        // detail screen returns.
        srl.setRefreshing(true);
        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_gst_detail_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    // Stopped before parsing so the spinner ends even when the body is missing or
                    // malformed and the catch below takes over.
                    srl.setRefreshing(false);
                    String res = response.body().string();
                    Log.e("response gst list", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        // The anonymous TypeToken subclass keeps the generic element type, which
                        // Gson needs to build GstDetail objects rather than plain maps.
                        Type listType = new TypeToken<List<GstDetail>>() {
                        }.getType();
                        // Cleared and refilled in place, not replaced, because the adapter reads
                        // this exact list object.
                        adapter.list.clear();
                        adapter.list.addAll((Collection<GstDetail>) (new Gson().fromJson(
                                jsonResponse.getJSONArray("data").toString(), listType)));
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

    /**
     * Marks one GST detail as default by saving it with status 2, the value the adapter treats as
     * default. The list is reloaded on success; otherwise the rows are redrawn from the current data.
     */
    public void defaultGstStatus(int id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));
            jsonObject.put("gst_detail_id", id);
            jsonObject.put("status", 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("save_gst_detail", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response gst list", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // On success the whole list is fetched again, so every row's status comes from
                    // the server instead of only the tapped row being changed locally.
                    if (jsonResponse.getBoolean("status")) {
                        getGstList();
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds each GstDetail to an item_gst_detail row; getGstList mutates its list field and then
     * notifies it.
     */
    public class GstAdapter extends RecyclerView.Adapter<GstAdapter.MyViewHolder> {
        ArrayList<GstDetail> list;

        public GstAdapter(ArrayList<GstDetail> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Holders are not reused, so a checked-change listener attached for one item cannot
            // stay on a row later bound to another item.
            holder.setIsRecyclable(false);
            final GstDetail gstDetail = list.get(position);

            holder.tv_address.setText(gstDetail.address);
            holder.tv_gst_no.setText(gstDetail.gst_no);
            holder.tv_state.setText(gstDetail.state);

            // Status 2 marks the default row: its switch is shown on and disabled so it cannot be
            // turned off. Other rows get a listener that acts only when the switch turns on,
            // calling defaultGstStatus with that row's id.
            if (gstDetail.status == 2) {
                holder.switch_default.setChecked(true);
                holder.switch_default.setEnabled(false);
            } else {
                holder.switch_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b)
                            defaultGstStatus(gstDetail.id);
                    }
                });
            }

            // Opens the detail screen with the tapped item for editing only at access level
            // exactly 2; at any other level the tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppPreference.getGstAccess(GstMasterListActivity.this) == 2) {
                        Intent intent = new Intent(GstMasterListActivity.this, GstMasterActivity.class);
                        intent.putExtra("data", gstDetail);
                        resultLauncher.launch(intent);
                    }
                }
            });

            // Hidden after its listener is set, so below level 2 the switch exists but cannot be
            // reached.
            if (AppPreference.getGstAccess(GstMasterListActivity.this) < 2) {
                holder.switch_default.setVisibility(View.GONE);
            }
        }

        /**
         * Only one row layout is used, so onCreateViewHolder can ignore viewType.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gst_detail, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            SwitchCompat switch_default;
            private TextView tv_gst_no, tv_state, tv_address;

            public MyViewHolder(View itemView) {
                super(itemView);
                switch_default = itemView.findViewById(R.id.switch_default);
                tv_gst_no = itemView.findViewById(R.id.tv_gst_no);
                tv_state = itemView.findViewById(R.id.tv_state);
                tv_address = itemView.findViewById(R.id.tv_address);
            }
        }
    }

    /**
     * Ends the same way as the back arrow: an empty intent with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();

    }
}
