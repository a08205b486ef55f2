/*
 * Lists the owner's team members from one POST of the stored token and lets each row's switch turn
 * a member on or off. getList replaces all rows on a true status and runs on create, on swipe
 * refresh while online and after any screen started through resultLauncher returns. activateMember
 * posts one member's new state, updates that member's object in adapter.list only when the server
 * agrees, and then rebinds the row, so the switch always ends up showing the stored value. The
 * adapter's list is the single copy of the rows that both requests read and write.
 */
package com.brivafen.ownerji.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brivafen.ownerji.model.UserDetail;
import com.brivafen.ownerji.utils.Process;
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
 * The owner's team members (get_subuser_list), each with its role and an active switch
 * (activate_subuser). The add button and a row open SubuserActivity (a row with the member as
 * "data"); the roles entry opens RoleListActivity.
 */
public class SubUserListActivity extends BaseActivity {

    /**
     * tv_title is looked up but this screen sets no text on it.
     */
    TextView tv_title;
    View v_add, v_role;
    RecyclerView recyclerView;
    SwipeRefreshLayout srl;
    MyAdapter adapter;
    /**
     * Shared by the add button, the roles entry and every row; every return triggers getList.
     */
    ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subuser_list);

        tv_title = findViewById(R.id.tv_title);
        v_add = findViewById(R.id.cv_add);
        v_role = findViewById(R.id.vrole);
        recyclerView = findViewById(R.id.rv);
        srl = findViewById(R.id.srl);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; getList fills adapter.list in place.
        adapter = new MyAdapter(new ArrayList<UserDetail>());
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
                // Offline, the indicator is stopped at once instead of waiting for a request that
                // is not sent.
                if (Utility.isNetworkAvailable(SubUserListActivity.this)) {
                    getList();
                } else {
                    srl.setRefreshing(false);
                }
            }
        });
        // The list is reloaded on every return from the member and role screens.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        getList();
                    }
                });
        // Runs after srl and the adapter exist, because getList uses both immediately.
        getList();

        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SubUserListActivity.this, SubuserActivity.class);
                resultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        v_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SubUserListActivity.this, RoleListActivity.class);
                resultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Posts {"token": ...} to "get_subuser_list" and, when status is true, replaces every row with
     * the reply's "data" array.
     */
    public void getList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        srl.setRefreshing(true);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_subuser_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    srl.setRefreshing(false);
                    String res = response.body().string();
                    Log.e("response subusers", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // A false status keeps the current rows and shows the server's message
                    // instead.
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<UserDetail>>() {
                        }.getType();
                        adapter.list.clear();
                        adapter.list.addAll(new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType));
                        adapter.notifyDataSetChanged();
                    } else {
                        Utility.showToast(jsonResponse.getString("message"), false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Shown for any parse failure, including a null body on an error status, after
                    // the indicator is already off.
                    Utility.showToast("Try latter", false);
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
     * Sends is_active (1 on, 0 off) for the member at position and rebinds that row with the
     * outcome. Example: an active member (is_active 1) is switched off, 0 is sent; on success
     * is_active becomes 0 and the row shows off, on refusal it stays 1 and the switch flips back
     * on.
     */
    public void activateMember(int position, int is_active) {
        // Read when the switch is clicked, so it is the object in the current list at that index.
        UserDetail subUser = adapter.list.get(position);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("sub_user_id", subUser.id);
            jsonObject.put("is_active", is_active);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A progress display covers the request; each outcome below hides it.
        Process process = new Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("activate_subuser", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hidden before parsing so a bad reply cannot leave it on screen.
                    process.hide();
                    String res = response.body().string();
                    Log.e("response activate", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        // subUser is the same object held in adapter.list, so this updates the
                        // row's data without a reload.
                        subUser.is_active = is_active;
                    }
                    // The server's message is shown whether or not the change was accepted.
                    Utility.showToast(jsonResponse.getString("message"), false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The switch shows the stored state again when the change was refused.
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                process.hide();
                Utility.showToast("Try latter", false);
                // A failed request leaves is_active untouched, so the rebind turns the switch back
                // to its stored state.
                adapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result has no extras; RESULT_OK alone signals the caller.
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Binds one UserDetail per row; list is filled and changed by the activity's requests.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        ArrayList<UserDetail> list;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_name, tv_mobile, tv_role_name;
            SwitchCompat switch_active;

            public MyViewHolder(View itemView) {
                super(itemView);

                tv_name = itemView.findViewById(R.id.tv_name);
                tv_mobile = itemView.findViewById(R.id.tv_mobile);
                tv_role_name = itemView.findViewById(R.id.tv_role_name);
                switch_active = itemView.findViewById(R.id.switch_active);
            }
        }

        public MyAdapter(ArrayList<UserDetail> subUserList) {
            list = subUserList;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Holders are never reused, so listeners set below belong to one bound row only.
            holder.setIsRecyclable(false);
            UserDetail subUser = list.get(position);
            holder.tv_name.setText(subUser.name);
            holder.tv_mobile.setText(subUser.mobile);
            holder.tv_role_name.setText(subUser.role_name);
            // Only 1 counts as active; any other value shows the switch off.
            holder.switch_active.setChecked(subUser.is_active == 1);
            // A click listener, not a change listener, so the setChecked above and rebinds send no
            // request.
            holder.switch_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch has already toggled when onClick runs, so isChecked is the state
                    // being asked for.
                    activateMember(position, holder.switch_active.isChecked() ? 1 : 0);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SubUserListActivity.this, SubuserActivity.class);
                    // The whole member is passed under "data"; a return reloads the list through
                    // resultLauncher.
                    intent.putExtra("data", subUser);
                    resultLauncher.launch(intent);
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subuser, parent, false);
            return new MyViewHolder(view);
        }
    }
}
