/*
 * Shows the signed-in user's roles in a vertical list loaded from the get_role_list endpoint, and
 * tints each row's icon by the role's averaged access score. getList posts the stored token, then
 * refills the adapter's list in place and redraws it. It runs on creation, on swipe-to-refresh
 * when a network is available, and whenever RoleActivity returns through resultLauncher, whether
 * that screen was opened to add a role or with a tapped role as the "data" extra. The toolbar back
 * button and system back both finish with RESULT_OK.
 */
package com.brivafen.ownerji.home;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.brivafen.ownerji.model.RoleModel;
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

public class RoleListActivity extends BaseActivity {

    TextView tv_title;
    View v_add;
    RecyclerView recyclerView;
    SwipeRefreshLayout srl;
    MyAdapter adapter;
    /**
     * Registered in onCreate and used by both the add button and row taps, so any return from
     * RoleActivity triggers the same reload.
     */
    ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_list);

        tv_title = findViewById(R.id.tv_title);
        v_add = findViewById(R.id.cv_add);
        recyclerView = findViewById(R.id.rv);
        srl = findViewById(R.id.srl);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list and keeps this same ArrayList instance, which
        // getList later clears and refills.
        adapter = new MyAdapter(new ArrayList<RoleModel>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent();
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner started by the swipe gesture is stopped here;
                // otherwise getList's callbacks stop it.
                if (Utility.isNetworkAvailable(RoleListActivity.this)) {
                    getList();
                } else {
                    srl.setRefreshing(false);
                }

            }
        });
        // Activity result launchers must be registered before the activity is started, so this
        // happens in onCreate rather than in the click handler.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The result code is ignored, so even a cancelled return from RoleActivity
                        // reloads the list.
                        getList();
                    }

                });
        getList();

        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RoleListActivity.this, RoleActivity.class);
                resultLauncher.launch(intent);
                // Only the add path applies the slide animation; row taps in the adapter launch
                // RoleActivity without it.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Requests the role list with the stored token and replaces the adapter's contents when the
     * response status is true.
     */
    public void getList() {
        JSONObject jsonObject = new JSONObject();

        try {
            // JSONObject.put declares a checked JSONException; if it is thrown, the request is
            // still sent without the token.
            jsonObject.put("token", AppPreference.getTokenKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The spinner is shown for every load, including the first one from onCreate, and is
        // cleared in both onResponse and onFailure.
        srl.setRefreshing(true);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_role_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The spinner is cleared before parsing, so a malformed body that throws below
                    // does not leave it spinning.
                    srl.setRefreshing(false);
                    String res = response.body().string();
                    Log.e("response roles", res);

                    JSONObject jsonResponse = new JSONObject(res);
                    // A false status leaves the current list unchanged.
                    if (jsonResponse.getBoolean("status")) {
                        // The anonymous TypeToken subclass captures the generic type
                        // List<RoleModel>, so Gson builds RoleModel elements rather than plain
                        // maps.
                        Type listType = new TypeToken<List<RoleModel>>() {
                        }.getType();
                        // Clearing and refilling the existing list, instead of assigning a new
                        // one, keeps the adapter reading the same instance it was built with.
                        adapter.list.clear();
                        adapter.list.addAll(new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType));
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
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
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Reads directly from the list passed to its constructor, so changes to that list show up
     * after notifyDataSetChanged.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        ArrayList<RoleModel> list;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_name;
            ImageView iv_icon;

            public MyViewHolder(View itemView) {
                super(itemView);

                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                iv_icon=itemView.findViewById(R.id.iv_icon);
            }
        }

        public MyAdapter(ArrayList<RoleModel> roleList) {
            list = roleList;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Marking the holder non-recyclable keeps the RecyclerView from reusing this row's
            // view for another position.
            holder.setIsRecyclable(false);
            RoleModel role = list.get(position);
            holder.tv_name.setText(role.role_name);
            // The thresholds split scores into three tints. An average below 0.80 is orange, above
            // 1.30 is green, and anything from 0.80 to 1.30 inclusive is the primary color.
            if (getRoleScore(role) < 0.80) {
                holder.iv_icon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.orange)));
            } else if(getRoleScore(role)>1.30){
                holder.iv_icon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorGreen)));
            }else{
                holder.iv_icon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RoleListActivity.this, RoleActivity.class);
                    // The tapped role is sent as the "data" extra. The add button sends no extra,
                    // and this is the only difference between the two launches.
                    intent.putExtra("data", role);
                    resultLauncher.launch(intent);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the default type, so every row uses the one item_role layout.
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_role, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }
    }
    // Average access level over the 11 permission areas of a role
    float getRoleScore(RoleModel roleModel) {
        // For example, fields summing to 8 give 8/11 ≈ 0.727 (orange), 9 gives ≈ 0.818 (primary),
        // and 15 gives ≈ 1.364 (green).
        float score = 0;
        score += roleModel.warehouse_access;
        score += roleModel.customer_access;
        score += roleModel.invoice_access;
        score += roleModel.order_access;
        score += roleModel.service_master_access;
        score += roleModel.gst_access;
        score += roleModel.bank_account_access;
        score += roleModel.expense_access;
        score += roleModel.vendor_access;
        score += roleModel.reminder_access;
        score += roleModel.log_access;
        score = score / 11;
        return score;
    }
}
