/*
 * Shows admin users a paged, searchable list of warehouses and reloads it whenever something may
 * have changed it. onCreateView wires the views and requests page 0. getWareHouseList posts the
 * token, page_index, a page size of 100 and the search key, then adds the warehouses it has not
 * seen yet to the adapter. A pull-to-refresh, a search tap, a return from a launched activity or a
 * page change resets page_index to 0 and reloads. Scrolling to the end with an empty search box
 * asks for the next page. page_index is rolled back when a page brings nothing, so the next scroll
 * asks for that page again.
 */
package com.brivafen.ownerji.Admin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdminWhListFragment extends Fragment implements AdminNavigationActivity.OnPageChangeListener {

    /**
     * Tag for the raw response log in getWareHouseList.
     */
    String TAG = getClass().getName();
    /**
     * Collects every loaded warehouse separately from adapter.list, because the adapter gets its
     * own empty list when it is created. The response handler keeps the two lists in step.
     */
    ArrayList<Warehouse> warehouseList = new ArrayList<>();
    WarehouseAdapter adapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout srl;
    /**
     * Prefix for banner images, taken from the last successful response. It stays empty until
     * then, so rows bound before the first response have no usable image URL.
     */
    String imgbaseurl = "";
    /**
     * Zero-based page for the next request. Scrolling to the end raises it, a reload resets it to
     * 0, and an empty or failed response lowers it by one.
     */
    int page_index = 0;
    /**
     * The newest request. Callbacks from older requests compare themselves against it and return,
     * so a slow old page cannot add rows after a reset.
     */
    Call<ResponseBody> listCall;
    EditText et_search;
    View btn_search;
    TextView tv_title;
    ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * java.text.DecimalFormat uses only the last grouping interval, so this groups in threes and
     * keeps at most two decimals. For example, 1234567.5 formats as 1,234,567.5.
     */
    DecimalFormat formatter = new DecimalFormat("#,##,###.##");;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_admin_wh_list, container, false);
        this.recyclerView = v.findViewById(R.id.rv);
        this.srl = v.findViewById(R.id.srl);
        this.tv_title = v.findViewById(R.id.tv_title);
        this.et_search = v.findViewById(R.id.et_search);
        this.btn_search = v.findViewById(R.id.btn_search);
        // The scroll listener also captures this layout manager to find the last visible row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets a new list rather than warehouseList, so both lists must be cleared and
        // filled separately.
        adapter = new WarehouseAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network nothing is requested, so the spinner has to be stopped here or
                // it would keep spinning.
                if (Utility.isNetworkAvailable(requireContext())) {
                    // The search box is emptied first so that the reload sends an empty search key
                    // and paging is enabled again.
                    AdminWhListFragment.this.et_search.setText("");
                    if (AdminWhListFragment.this.warehouseList != null)
                        AdminWhListFragment.this.warehouseList.clear();
                    if (AdminWhListFragment.this.adapter.list != null)
                        AdminWhListFragment.this.adapter.list.clear();
                    AdminWhListFragment.this.page_index = 0;
                    AdminWhListFragment.this.adapter.notifyDataSetChanged();
                    AdminWhListFragment.this.getWareHouseList();
                } else
                    AdminWhListFragment.this.srl.setRefreshing(false);
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the rows on screen and asks for page 0 with the current search text.
                // That text is sent only if it is longer than two characters.
                adapter.list.clear();
                AdminWhListFragment.this.page_index = 0;
                adapter.notifyDataSetChanged();
                AdminWhListFragment.this.getWareHouseList();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs once per finished scroll gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A refresh that is still spinning counts as a request in flight, so no second
                    // page is asked for. Search results never page, because the search box must be
                    // empty.
                    if (!srl.isRefreshing() && adapter.list.size() > 0 && TextUtils.isEmpty(et_search.getText())) {
                        int pos_last = layoutManager.findLastVisibleItemPosition();
                        int numItems = layoutManager.getItemCount();
                        // This fires when the last row is showing. For example, with 100 rows and
                        // last visible position 99, the test 99 >= 99 passes and page 1 is
                        // requested.
                        if (pos_last >= numItems - 1) {
                            AdminWhListFragment.this.page_index++;
                            AdminWhListFragment.this.getWareHouseList();
                        }
                    }
                }
            }
        });
        // Must be registered while the fragment is being created. The result code is ignored, so
        // any return from the add or detail screen clears the list and reloads it from page 0.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        AdminWhListFragment.this.et_search.setText("");
                        if (AdminWhListFragment.this.warehouseList != null)
                            AdminWhListFragment.this.warehouseList.clear();
                        if (AdminWhListFragment.this.adapter.list != null)
                            AdminWhListFragment.this.adapter.list.clear();
                        AdminWhListFragment.this.page_index = 0;
                        AdminWhListFragment.this.adapter.notifyDataSetChanged();
                        AdminWhListFragment.this.getWareHouseList();
                    }
                });
        this.page_index = 0;
        // Initial load of the first page.
        getWareHouseList();

        v.findViewById(R.id.cv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), AddShortWh1Activity.class);
                activityResultLauncher.launch(intent);
            }
        });
        // Users with a warehouse access level below 2 cannot add a warehouse, so the add card is
        // hidden.
        if (AppPreference.getWarehouseAccess(requireContext()) < 2) {
            v.findViewById(R.id.cv_add).setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onPageChange() {
        // Called by the navigation activity when its page changes, so the list is fresh each time
        // it is shown.
        resetData();
    }

    /**
     * Works like pull-to-refresh, but without the network check and without clearing
     * warehouseList.
     */
    public void resetData() {
        et_search.setText("");
        adapter.list.clear();
        page_index = 0;
        adapter.notifyDataSetChanged();
        getWareHouseList();
    }

    /**
     * Starts the spinner and sends one page request. The spinner is stopped only by the callback
     * of the newest call.
     */
    public void getWareHouseList() {
        this.srl.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("page_index", this.page_index);
            jsonObject.put("page_size", 100);
            // Short search text is sent as empty. For example, "ab" sends "" and so returns the
            // full list, while "abc" is sent as typed.
            if (et_search.getText().toString().length() > 2)
                jsonObject.put("search_key", et_search.getText().toString());
            else
                jsonObject.put("search_key", "");
        } catch (Exception exception) {
            // If a put throws, the request is still sent with whatever fields were added before
            // the failure.
            exception.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_warehouse_list_for_admin", requestBody);
        // Recorded before enqueue so that any earlier call still in flight is treated as stale.
        listCall = call;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stale response: it is dropped, and the spinner is left to the newer call.
                if (call != listCall) return;
                srl.setRefreshing(false);
                try {
                    // Retrofit gives a null body for non-2xx responses. The resulting exception
                    // lands in the catch, which rolls page_index back.
                    String res = response.body().string();
                    Log.e(AdminWhListFragment.this.TAG, "response: " + res);
                    JSONObject jsonresponse = new JSONObject(res);
                    if (jsonresponse.getBoolean("status")) {
                        // This base URL must be stored before notifyDataSetChanged so that rows
                        // bound after it can build banner URLs.
                        AdminWhListFragment.this.imgbaseurl = jsonresponse.getString("imgbaseurl");
                        Type listType = new TypeToken<List<Warehouse>>() {}.getType();
                        ArrayList<Warehouse> list = new Gson().fromJson(jsonresponse.getJSONArray("data").toString(), listType);
                        // An empty page means the end of the data. The index goes back so that the
                        // next scroll asks for the same page again; for example, if page 3 is
                        // empty, page_index returns to 2 and the next scroll requests 3 again.
                        if (list.size() == 0)
                            page_index--;
                        // contains relies on Warehouse.equals to skip warehouses already present,
                        // so pages that overlap do not create duplicate rows.
                        for (int a = 0; a < list.size(); a++) {
                            if (!AdminWhListFragment.this.warehouseList.contains(list.get(a)))
                                AdminWhListFragment.this.warehouseList.add(list.get(a));
                            if (!AdminWhListFragment.this.adapter.list.contains(list.get(a)))
                                AdminWhListFragment.this.adapter.list.add(list.get(a));
                        }
                    } else
                        page_index--;
                    // Runs after both success and a status of false, so a reset list is redrawn
                    // even when nothing is added.
                    AdminWhListFragment.this.adapter.notifyDataSetChanged();
                } catch (Exception e) { page_index--; e.printStackTrace(); }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Stale failures are ignored so that they cannot undo the index of a newer
                // request.
                if (call != listCall) return;
                AdminWhListFragment.this.srl.setRefreshing(false);
                // Rolls the page back so that the next scroll retries the page that failed.
                AdminWhListFragment.this.page_index--;
            }
        });
    }

    @Override
    public void onResume() {
        // Nothing is reloaded here. Reloads come from the launcher callback and from onPageChange.
        super.onResume();
    }

    /**
     * Binds warehouses to one of two row layouts chosen by for_marketplace. Only marketplace rows
     * show an image, space figures and a progress ring.
     */
    public class WarehouseAdapter extends RecyclerView.Adapter<WarehouseAdapter.MyViewHolder> {
        ArrayList<Warehouse> list;

        public  WarehouseAdapter(ArrayList<Warehouse> warehouseList) {
            this.list = warehouseList;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // Non-recyclable holders are not reused for other rows, so an image or button text
            // from one warehouse cannot appear on another.
            holder.setIsRecyclable(false);

            final Warehouse warehouseData = list.get(position);
            holder.tv_warehouse_name.setText(warehouseData.name);
            holder.tv_warehouse_address.setText(warehouseData.address + ", " + warehouseData.city + ", " + warehouseData.state);
            // Opens the detail screen through the shared launcher, so returning from it reloads
            // the list.
            holder.btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(requireContext(), WhdetailActivity.class);
                    intent.putExtra("warehouse_id", warehouseData.id);
                    intent.putExtra("for_marketplace", warehouseData.for_marketplace);
                    activityResultLauncher.launch(intent);
                }
            });
            if (warehouseData.for_marketplace == 1){
                // The image view is checked for null because the holder looks it up in either
                // layout.
                if (!TextUtils.isEmpty(warehouseData.banner_img) && holder.warehouse_listing_image != null) {
                    Glide.with(requireContext()).load(imgbaseurl + warehouseData.banner_img).into(holder.warehouse_listing_image);
                    Log.e("url", imgbaseurl + warehouseData.banner_img);
                }
                holder.tv_total_space.setText(warehouseData.total_storage + " sq.ft");
                holder.tv_available.setText(formatter.format(warehouseData.available_storage) + " sq.ft");
                // Defaults to 100% when total_storage is 0, which also avoids dividing by zero.
                int availablepercentage = 100;
                if (warehouseData.total_storage > 0) {
                    // The result is assigned to an int, so the division truncates and negative
                    // values are clamped to 0. For example, 333 available of 1000 gives 33, and
                    // -50 of 1000 gives 0.
                    availablepercentage = Math.max(warehouseData.available_storage * 100 / warehouseData.total_storage, 0);
                }
                holder.progress.setProgress(availablepercentage, 100.0);
                // Only a fully complete listing relabels the button. Otherwise the label comes
                // from the layout.
                if (warehouseData.percentage == 100){
                    holder.btn_next.setText("View");
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the raw for_marketplace value. 1 selects the full layout and every
            // other value selects the short one.
            return list.get(position).for_marketplace;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.item_warehouse_list, parent, false);
                MyViewHolder vh = new MyViewHolder(view);
                return vh;
            } else {
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.item_warehouse_short_list, parent, false);
                MyViewHolder vh = new MyViewHolder(view);
                return vh;
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView warehouse_listing_image;
            private TextView tv_warehouse_name, tv_warehouse_address, tv_total_space, tv_available;
            Button btn_next;
            CircularProgressIndicator progress;

            /**
             * Every view is looked up in both layouts. Lookups of views a layout lacks return
             * null, so the binder touches those only for marketplace rows.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                warehouse_listing_image = itemView.findViewById(R.id.warehouse_listing_image);
                tv_warehouse_name = itemView.findViewById(R.id.tv_warehouse_name);
                tv_warehouse_address = itemView.findViewById(R.id.tv_warehouse_address);
                tv_total_space = itemView.findViewById(R.id.tv_total_space);
                tv_available = itemView.findViewById(R.id.tv_available);
                btn_next = itemView.findViewById(R.id.btn_next);
                progress = itemView.findViewById(R.id.circular_progress);
            }
        }
    }
}
