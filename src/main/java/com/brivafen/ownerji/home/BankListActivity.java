/*
 * Loads the bank accounts with one POST of the stored token to "get_banks_list" and shows them in
 * a RecyclerView whose adapter owns the only copy of the rows. getBankList runs once from
 * onCreate, again on each swipe refresh while online, and again whenever a screen started through
 * resultLauncher returns, whatever its result. A successful reply replaces the whole list; a
 * refused or unreadable one leaves the shown rows as they are. The swipe indicator is switched on
 * at each request and off when any answer or failure arrives.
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
import com.brivafen.ownerji.model.BankAccount;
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
 * Lists the account's bank accounts, the default one marked. A row opens BankAccountDetailActivity
 * and the add button BankAccountActivity; the list reloads when either returns. Every exit returns
 * RESULT_OK, so the profile screen reloads.
 */
public class BankListActivity extends BaseActivity {

    /**
     * The add button; hidden when the bank access level is below 2.
     */
    View v_add;
    RecyclerView recyclerView;
    SwipeRefreshLayout srl;
    BankAdapter adapter;
    /**
     * Shared by the add button and every row, so any return from either screen leads to the same
     * reload.
     */
    ActivityResultLauncher<Intent> resultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);

        v_add = findViewById(R.id.cv_add);
        recyclerView = findViewById(R.id.rv);
        srl = findViewById(R.id.srl);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; getBankList fills adapter.list in place rather than setting a new adapter.
        adapter = new BankAdapter(new ArrayList<BankAccount>());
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
                // Offline, the refresh is cancelled at once so the indicator does not spin with no
                // request behind it.
                if (Utility.isNetworkAvailable(BankListActivity.this)) {
                    getBankList();
                } else {
                    srl.setRefreshing(false);
                }
            }
        });

        // Any return from the add or detail screen reloads the list.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        getBankList();
                    }
                });

        // Must come after srl and the adapter are set, since getBankList uses both straight away.
        getBankList();

        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BankListActivity.this, BankAccountActivity.class);
                resultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        // Below access level 2 accounts can be seen but not added; the detail screen hides its own
        // edit and default controls.
        if (AppPreference.getBankAccess(this) < 2) {
            v_add.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for the account's banks and, when status is true, swaps all rows for the reply's "data"
     * array.
     */
    public void getBankList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also shown for the first load and for reloads after a returning screen, not just for a
        // user swipe.
        srl.setRefreshing(true);
        // The body is the JSON object {"token": ...}; if the put above fails the object is sent
        // empty.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_banks_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Turned off before parsing so a bad reply cannot leave the indicator
                    // spinning.
                    srl.setRefreshing(false);
                    // For an error status Retrofit gives a null body; the exception falls to the
                    // catch below and the rows stay.
                    String res = response.body().string();
                    Log.e("response banks", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // A false status leaves the current rows on screen.
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<BankAccount>>() {
                        }.getType();
                        // Clearing and refilling the same list object keeps the adapter's
                        // reference valid; an empty "data" array leaves no rows.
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
                t.printStackTrace();
                // A network failure keeps the current rows and only stops the indicator.
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result carries no extras; RESULT_OK alone tells the caller to reload.
        Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Binds one BankAccount per row from list, which the activity fills and clears directly.
     */
    public class BankAdapter extends RecyclerView.Adapter<BankAdapter.MyViewHolder> {
        ArrayList<BankAccount> list;

        public BankAdapter(ArrayList<BankAccount> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Holders are never reused, so each row scrolled in is inflated fresh and gets its own
            // listener.
            holder.setIsRecyclable(false);
            final BankAccount bankAccount = list.get(position);
            holder.tv_bank_name.setText(bankAccount.bank_name);
            holder.tv_account_number.setText(bankAccount.account_number);
            holder.tv_ifsc_code.setText(bankAccount.ifsc);
            holder.tv_branch_name.setText(bankAccount.branch_name);
            // status 2 marks the default account
            holder.tv_primary.setVisibility(bankAccount.status == 2 ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BankListActivity.this, BankAccountDetailActivity.class);
                    // bankAccount is captured for this row, so a later reload of the list does not
                    // change which account the tap sends.
                    intent.putExtra("data", bankAccount);
                    resultLauncher.launch(intent);
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout sizes but not attached; RecyclerView attaches
            // it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_account, parent, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_bank_name, tv_account_number, tv_ifsc_code, tv_branch_name, tv_primary;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_bank_name = itemView.findViewById(R.id.tv_bank_name);
                tv_account_number = itemView.findViewById(R.id.tv_account_number);
                tv_ifsc_code = itemView.findViewById(R.id.tv_ifsc_code);
                tv_branch_name = itemView.findViewById(R.id.tv_branch_name);
                tv_primary = itemView.findViewById(R.id.tv_primary);
            }
        }
    }
}
