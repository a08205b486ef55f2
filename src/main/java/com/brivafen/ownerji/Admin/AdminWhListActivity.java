/*
 * Shows an admin a paged, searchable list of the warehouses tied to one user, whose `user_id`
 * comes from the launching intent, and fetches pages from the server through the
 * `get_warehouse_list_for_admin` POST call. Fetched rows build up in `warehouseList`, while the
 * adapter's own `list` holds only the rows the current search text lets through. Typing filters
 * locally, scrolling to the bottom with an empty search fetches the next page, and pull-to-refresh
 * or returning from a launched screen clears both lists and reloads from page 0. The adapter picks
 * one of two row layouts from each warehouse's `for_marketplace` value.
 */
package com.brivafen.ownerji.Admin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Warehouse;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.warehouse.AddShortWh1Activity;
import com.brivafen.ownerji.warehouse.WhdetailActivity;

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

public class AdminWhListActivity extends BaseActivity {

    RecyclerView recyclerView;
    SwipeRefreshLayout srl;
    String TAG=this.getClass().getName();
    /**
     * Every row fetched so far across pages, in arrival order; the adapter's list is a filtered
     * subset drawn from it, so a reset must clear both.
     */
    ArrayList<Warehouse> warehouseList=new ArrayList<>();
    /**
     * URL prefix taken from the last successful response and put in front of `banner_img` when
     * binding; it stays empty until a load succeeds.
     */
    String imgbaseurl="";
    /**
     * Zero-based page to request; it is raised before a load-more and lowered again when a page
     * comes back empty or fails, so the next scroll asks for the same page.
     */
    int page_index=0;
    /**
     * DecimalFormat applies the last grouping interval throughout and keeps at most two fraction
     * digits, so 1234567.5 formats as "1,234,567.5".
     */
    DecimalFormat formatter = new DecimalFormat("#,##,###.##");
    WarehouseAdapter adapter;
    TextView tv_title;
    EditText et_search;
    /**
     * Stays -1 when the intent carries no `user_id` extra, and is sent to the server unchanged.
     */
    int user_id=-1;

    /**
     * Shared by the add button and every row's button; whatever result comes back, the list is
     * reloaded from page 0.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_wh_list);

        user_id=getIntent().getIntExtra("user_id",-1);

        recyclerView=findViewById(R.id.rv);
        srl=findViewById(R.id.srl);
        tv_title=findViewById(R.id.tv_title);
        et_search=findViewById(R.id.et_search);

        // Kept final so the scroll listener below can ask it for the last visible position and the
        // item count.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets its own empty list, separate from `warehouseList`, so filtering never
        // removes fetched rows.
        adapter = new WarehouseAdapter(new ArrayList<Warehouse>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh only stops the spinner and keeps the rows already
                // shown.
                if(Utility.isNetworkAvailable(AdminWhListActivity.this)){
                    // Clearing the text fires `afterTextChanged`, which first refills the adapter
                    // with every fetched row; the clears just below then empty both lists before
                    // the reload.
                    et_search.setText("");
                    if(warehouseList!=null)
                        warehouseList.clear();
                    if(adapter.list!=null)
                        adapter.list.clear();
                    page_index=0;
                    adapter.notifyDataSetChanged();
                    getWareHouseList();
                }else {
                    srl.setRefreshing(false);
                }

            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminWhListActivity.super.onBackPressed();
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
                // The visible list is rebuilt from `warehouseList` on each edit, so no
                // filtered-out row is lost.
                if (adapter.list != null) {
                    adapter.list.clear();
                }
                // Filtering starts at two characters: "a" shows all rows, while "ab" keeps rows
                // whose name or address contains "ab", ignoring case under `Locale.ROOT`.
                if(et_search.getText().toString().length() > 1) {
                    for(int i=0;i<warehouseList.size();i++) {
                        if(warehouseList.get(i).name.toLowerCase(Locale.ROOT).contains(et_search.getText().toString().toLowerCase(Locale.ROOT)) ||
                                warehouseList.get(i).address.toLowerCase(Locale.ROOT).contains(et_search.getText().toString().toLowerCase(Locale.ROOT))) {
                            adapter.list.add(warehouseList.get(i));
                        }
                    }
                } else {
                    adapter.list.addAll(warehouseList);
                }
                adapter.notifyDataSetChanged();
            }

        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The spinner doubles as an in-flight flag, because `getWareHouseList` turns
                    // it on until the reply arrives. Paging is also skipped while a search is
                    // typed or the list is empty.
                    if (!srl.isRefreshing() && adapter.list.size() > 0 &&
                            (TextUtils.isEmpty(et_search.getText()))
                    ) {
                        int pos_last = layoutManager.findLastVisibleItemPosition();
                        int numItems = layoutManager.getItemCount ();
                        // With 100 items, reaching position 99 means the end is visible, so the
                        // next page is requested.
                        if (pos_last >= numItems - 1) {
                            // page ends here
                            page_index++;
                            getWareHouseList();
                        }
                    }
                }
            }
        });

        // The result code is ignored. This does the same reset as pull-to-refresh but skips the
        // network check.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                et_search.setText("");
                if(warehouseList!=null)
                    warehouseList.clear();
                if(adapter.list!=null)
                    adapter.list.clear();
                page_index=0;
                adapter.notifyDataSetChanged();
                getWareHouseList();
            }
        });
        // First load on creation, starting at page 0.
        page_index=0;
        getWareHouseList();
        findViewById(R.id.cv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdminWhListActivity.this, AddShortWh1Activity.class);
                intent.putExtra("user_id",user_id);
                activityResultLauncher.launch(intent);
            }
        });
        // Users whose warehouse access level is below 2 cannot reach the add screen.
        if (AppPreference.getWarehouseAccess(this) < 2) {
            findViewById(R.id.cv_add).setVisibility(View.GONE);
        }
    }

    /**
     * Posts the token, the current `page_index` and `user_id`, and a page size of 100. Rows from a
     * successful reply are merged into both lists, and any failure steps `page_index` back by one.
     */
    public void getWareHouseList(){
        srl.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token",AppPreference.getTokenKey(this));
            jsonObject.put("page_index",page_index);
            jsonObject.put("user_id",user_id);
            jsonObject.put("page_size",100);

        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e(TAG, "request: page_index="+page_index+", user_id="+user_id );
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (jsonObject).toString());
        GetRetrofitData getRetrofitData = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call;
       call = getRetrofitData.getPostBody("get_warehouse_list_for_admin", requestBody);


        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                srl.setRefreshing(false);
                try {
                    // Retrofit gives a null body for non-2xx replies, so the call here throws; the
                    // catch below then lowers `page_index`.
                    String res=response.body().string();
                    Log.e(TAG, "response: "+res );
                    JSONObject jsonresponse=new JSONObject(res);
                    if(jsonresponse.getBoolean("status")){
                        imgbaseurl=jsonresponse.getString("imgbaseurl");
                        Type listType = new TypeToken<List<Warehouse>>() {}.getType();
                        ArrayList<Warehouse> list=new Gson().fromJson(jsonresponse.getJSONArray("data").toString(), listType);
                        // An empty page means the end has been reached. Lowering the index lets a
                        // later scroll retry it: page 3 empty goes back to 2, and the next scroll
                        // asks for 3 again.
                        if(list.size()==0){
                            page_index--;
                        }
                        for(int i=0;i<list.size();i++){
                            // `contains` uses Warehouse's equals, so a row already held under that
                            // comparison is not added twice when a page is fetched again.
                            if(!warehouseList.contains(list.get(i)))
                                warehouseList.add(list.get(i));
                            String query=et_search.getText().toString().toLowerCase(Locale.ROOT);
                            // New rows reach the screen only if they pass the same rule as the
                            // text watcher (query of one character or less, or a name/address
                            // match), so a page arriving mid-search matches the filter.
                            if(!adapter.list.contains(list.get(i)) && (et_search.getText().toString().length() <= 1 ||
                                    list.get(i).name.toLowerCase(Locale.ROOT).contains(query) ||
                                    list.get(i).address.toLowerCase(Locale.ROOT).contains(query)))
                                adapter.list.add(list.get(i));
                        }
                    }else {
                        // A false status counts as a failed page, just like an exception or a
                        // network failure.
                        page_index--;
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    page_index--;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                srl.setRefreshing(false);
                page_index--;
            }
        });
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Sends `warehouse_id` with the token to `publish_warehouse_brivafen` while a blocking
     * progress dialog is shown, then toasts the server's message. The dialog is hidden on both
     * success and failure.
     */
    public void publishWarehouse(int id){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token",AppPreference.getTokenKey(this));
            jsonObject.put("warehouse_id",id);
        }catch (Exception e){
            e.printStackTrace();
        }

        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (jsonObject).toString());
        GetRetrofitData getRetrofitData = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call;
        call = getRetrofitData.getPostBody("publish_warehouse_brivafen", requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    String res=response.body().string();
                    Log.e("response publish",res);
                    JSONObject jsonResponse=new JSONObject(res);
                    // The status value is read but not used; the message toast appears either way,
                    // while a missing key throws and skips the toast.
                    jsonResponse.getBoolean("status");
                    Utility.showToast(jsonResponse.getString("message"),true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                t.printStackTrace();
            }
        });
    }

    /**
     * Binds warehouse rows from its own `list`, which the activity edits directly before calling
     * `notifyDataSetChanged`.
     */
    public class WarehouseAdapter extends RecyclerView.Adapter<WarehouseAdapter.MyViewHolder> {


        ArrayList<Warehouse> list;


        public WarehouseAdapter(ArrayList<Warehouse> warehouseList) {
            list = warehouseList;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Holders are not reused, so the image and the "View" label, set only for marketplace
            // rows, cannot carry over to a row bound later.
            holder.setIsRecyclable(false);

            final Warehouse warehouseData=list.get(position);
            holder.tv_warehouse_name.setText(warehouseData.name);
            // The address line joins address, city and state with commas.
            holder.tv_warehouse_address.setText(warehouseData.address+", "+warehouseData.city+", "+warehouseData.state);

            holder.btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(AdminWhListActivity.this, WhdetailActivity.class);
                    intent.putExtra("warehouse_id",warehouseData.id);
                    intent.putExtra("user_id",user_id);
                    intent.putExtra("for_marketplace",warehouseData.for_marketplace);
                    // Opens the detail screen through the shared launcher, so coming back reloads
                    // the list from page 0.
                    activityResultLauncher.launch(intent);
                }
            });

            // Only marketplace rows use the full layout with image, space figures and progress
            // ring; short rows show just the name, address and button.
            if(warehouseData.for_marketplace == 1) {
                if (!TextUtils.isEmpty(warehouseData.banner_img) && holder.warehouse_listing_image != null) {
                    Glide.with(AdminWhListActivity.this).load(imgbaseurl + warehouseData.banner_img).into(holder.warehouse_listing_image);
                    Log.e("url", imgbaseurl + warehouseData.banner_img);
                }
                holder.tv_total_space.setText(warehouseData.total_storage + " sq.ft");
                holder.tv_available.setText(formatter.format((warehouseData.available_storage)) + " sq.ft");
                int availablepercentage = 100;
                // The percentage uses whole-number math and is clamped at 0. For example, 250 of
                // 1000 sq.ft gives 25, and 333 gives 33; when total storage is 0 the ring shows
                // 100.
                if (warehouseData.total_storage > 0)
                    availablepercentage = Math.max((100 * warehouseData.available_storage) / warehouseData.total_storage, 0);
                holder.progress.setProgress(availablepercentage, 100);

                // Fully complete listings get "View"; otherwise the button keeps its label from
                // the layout.
                if (warehouseData.percentage == 100) {
                    holder.btn_next.setText("View");
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the raw `for_marketplace` value: 1 selects the full layout, and any
            // other value selects the short one.
            return list.get(position).for_marketplace;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == 1) {
                View view = (View) LayoutInflater.from(AdminWhListActivity.this).inflate(R.layout.item_warehouse_list, parent, false);
                MyViewHolder vh = new MyViewHolder(view);
                return vh;
            } else {
                View view = (View) LayoutInflater.from(AdminWhListActivity.this).inflate(R.layout.item_warehouse_short_list, parent, false);
                MyViewHolder vh = new MyViewHolder(view);
                return vh;
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView warehouse_listing_image;

            private TextView tv_warehouse_name;
            private TextView tv_warehouse_address;
            private TextView tv_total_space;
            private TextView tv_available;
            Button btn_next;
            CircularProgressIndicator progress;

            public MyViewHolder(View itemView) {
                super(itemView);
                // In the short layout, views that layout lacks come back null, which is why the
                // image is null-checked before loading and the space and progress views are used
                // only for type 1 rows.
                warehouse_listing_image = (ImageView) itemView.findViewById(R.id.warehouse_listing_image);
                tv_warehouse_name = (TextView) itemView.findViewById(R.id.tv_warehouse_name);
                tv_warehouse_address = (TextView) itemView.findViewById(R.id.tv_warehouse_address);
                tv_total_space = (TextView) itemView.findViewById(R.id.tv_total_space);
                tv_available = (TextView) itemView.findViewById(R.id.tv_available);
                btn_next = (Button) itemView.findViewById(R.id.btn_next);
                progress = (CircularProgressIndicator) itemView.findViewById(R.id.circular_progress);
            }
        }
    }
}
