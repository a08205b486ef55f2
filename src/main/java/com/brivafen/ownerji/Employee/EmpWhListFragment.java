/*
 * Shows a paged, searchable list of warehouses on the employee screen. The list is fetched from
 * the "get_warehouse_list_for_admin" endpoint and drawn by the inner WarehouseAdapter.
 * Swipe-to-refresh, the search button, the filter chip's close button, page changes reported by
 * EmployeeNavigationActivity and results from launched activities each clear the list, set
 * page_index to 0 and call getWareHouseList again. Scrolling to the end of an unsearched list
 * increments page_index and appends the next page. The listing filter is the host activity's
 * wh_list_type field: setType reads it to show the chip, and the request sends it as
 * wh_listing_type.
 */
package com.brivafen.ownerji.Employee;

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
import com.brivafen.ownerji.model.WhDetailModel;
import com.brivafen.ownerji.utils.Process;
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

public class EmpWhListFragment extends Fragment implements EmployeeNavigationActivity.OnPageChangeListener {
    /**
     * view_wh_type is the filter chip shown while wh_list_type is 1 or 2, and vclose_wh_type is
     * its close button.
     */
    View view_wh_type,vclose_wh_type;
    TextView tv_wh_type;
    TextView tv_title;
    String TAG = getClass().getName();
    View btn_search;
    SwipeRefreshLayout srl;
    EditText et_search;
    RecyclerView recyclerView;
    WarehouseAdapter adapter;
    /**
     * Replaced by each successful list response; banner URLs are built as imgbaseurl + warehouse
     * id + "/" + banner_img.
     */
    String imgbaseurl = "";
    /**
     * Zero-based page asked for next. It is stepped back when a page comes back empty, with status
     * false, unparsable or failed, so the next scroll asks for the same page again.
     */
    int page_index = 0;
    /**
     * Incremented for each list request; a callback whose captured number no longer equals this
     * field is ignored.
     */
    int request_seq = 0;
    /**
     * DecimalFormat takes the grouping size from the last group, so 1234567 prints as 1,234,567,
     * with at most two decimals kept.
     */
    DecimalFormat formatter = new DecimalFormat("#,##,###.##");


    /**
     * Finds the views, installs an adapter over an empty list, wires the refresh, search, add,
     * scroll and activity-result handlers, then requests page 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emp_wh_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        srl = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        et_search = rootView.findViewById(R.id.et_search);
        btn_search = rootView.findViewById(R.id.btn_search);
        view_wh_type = rootView.findViewById(R.id.view_wh_type);
        vclose_wh_type = rootView.findViewById(R.id.vclose_wh_type);
        tv_wh_type = rootView.findViewById(R.id.tv_wh_type);

        // Runs before the first load so the chip already matches the filter that the request will
        // send.
        setType();


        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WarehouseAdapter(new ArrayList());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);


        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh is cancelled by stopping the spinner; the current list
                // is kept.
                if (Utility.isNetworkAvailable(requireContext())) {
                    // Clearing the search text makes the reload unfiltered and lets the scroll
                    // listener page again.
                    et_search.setText("");
                    if (adapter.list != null)
                        adapter.list.clear();
                    page_index = 0;
                    adapter.notifyDataSetChanged();
                    getWareHouseList();
                } else {
                    srl.setRefreshing(false);
                }
            }
        });

        rootView.findViewById(R.id.btn_add_warehouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), AddShortWh1Activity.class);
                activityResultLauncher.launch(intent);
            }
        });

        // Same screen as the add button, but with for_spot set to 1.
        rootView.findViewById(R.id.btn_spot_warehouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), AddShortWh1Activity.class);
                intent.putExtra("for_spot",1);
                activityResultLauncher.launch(intent);
            }
        });


        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is sent only when it is longer than two characters (see
                // getWareHouseList), so a shorter entry reloads the unfiltered list.
                adapter.list.clear();
                page_index = 0;
                adapter.notifyDataSetChanged();
                getWareHouseList();
            }
        });

        // Load the next page once the list is scrolled to its end (only when not searching)
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The spinner doubles as a busy flag, because getWareHouseList turns it on. Paging
                // therefore waits for any load in flight, needs a non-empty list and is off while
                // the search box holds text.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && !srl.isRefreshing() && adapter.list.size() > 0 && TextUtils.isEmpty(et_search.getText())) {
                    int pos_last = layoutManager.findLastVisibleItemPosition();
                    int numItems = layoutManager.getItemCount();
                    // With 100 rows loaded, the last visible position 99 is at least 100 - 1, so
                    // page 1 is requested.
                    if (pos_last >= numItems - 1) {
                        page_index++;
                        getWareHouseList();
                    }
                }
            }
        });


        // Any return from a launched activity, whatever its result code, clears the search and
        // reloads from page 0.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            public void onActivityResult(ActivityResult result) {
                et_search.setText("");
                if (adapter.list != null)
                    adapter.list.clear();
                page_index = 0;
                adapter.notifyDataSetChanged();
                getWareHouseList();
            }
        });

        page_index = 0;
        getWareHouseList();

        rootView.findViewById(R.id.btn_add_warehouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(requireContext(), AddShortWh1Activity.class);
                activityResultLauncher.launch(intent);
            }
        });

        return rootView;
    }



    /**
     * Called through EmployeeNavigationActivity.OnPageChangeListener; it re-reads the filter
     * before reloading so the chip and the request agree.
     */
    @Override
    public void onPageChange() {
        setType();
        resetData();
    }

    /**
     * wh_list_type 1 shows the chip as "Added Warehouse", 2 as "Spotted Warehouse", and any other
     * value hides it. The close button sets the activity's field to 0 and reloads, so the next
     * request sends wh_listing_type 0. If getActivity() is null or not an
     * EmployeeNavigationActivity, the exception is printed and the views are left as they were.
     */
    public void setType(){
        try{
            if(((EmployeeNavigationActivity)getActivity()).wh_list_type==1){
                view_wh_type.setVisibility(View.VISIBLE);
                tv_wh_type.setText("Added Warehouse");
                vclose_wh_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view_wh_type.setVisibility(View.GONE);
                        ((EmployeeNavigationActivity)getActivity()).wh_list_type=0;
                        resetData();
                    }
                });
            }  else if(((EmployeeNavigationActivity)getActivity()).wh_list_type==2){
                view_wh_type.setVisibility(View.VISIBLE);
                tv_wh_type.setText("Spotted Warehouse");
                vclose_wh_type.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view_wh_type.setVisibility(View.GONE);
                        ((EmployeeNavigationActivity)getActivity()).wh_list_type=0;
                        resetData();
                    }
                });
            }
            else{
                view_wh_type.setVisibility(View.GONE);
                tv_wh_type.setText("Warehouse");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same reset as the refresh and search paths. If it runs before onCreateView has set et_search
     * and adapter, the NullPointerException is caught and printed.
     */
    public void resetData(){
        try{
            et_search.setText("");
            adapter.list.clear();
            page_index = 0;
            adapter.notifyDataSetChanged();
            getWareHouseList();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts token, page_index, a page size of 100, the search key and the current filter, then
     * merges the returned page into the adapter.
     */
    public void getWareHouseList() {
        // The scroll listener reads this spinner state to avoid starting a second load.
        srl.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("page_index", page_index);
            jsonObject.put("page_size", 100);
            // Search text of one or two characters is sent as an empty key, which gives the same
            // result as no search.
            if (et_search.getText().toString().length() > 2) {
                jsonObject.put("search_key", et_search.getText().toString());
            } else {
                jsonObject.put("search_key", "");
            }
            jsonObject.put("wh_listing_type",((EmployeeNavigationActivity)getActivity()).wh_list_type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body is serialised before the token is removed, so the sent request still carries
        // it.
        String request = jsonObject.toString();
        // The auth token is kept out of the log
        jsonObject.remove("token");
        Log.e(TAG, "request: " + jsonObject.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request);
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_warehouse_list_for_admin", requestBody);
        // If a refresh starts while a scroll load is pending, the scroll load holds seq 3 and the
        // refresh seq 4. The response for 3 then returns early without touching page_index, the
        // list or the spinner, and the response for 4 stops the spinner.
        final int seq = ++request_seq;

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (seq != request_seq) return;
                srl.setRefreshing(false);
                try {
                    // A missing body or unparsable JSON ends in the catch block. The spinner is
                    // already stopped, and page_index is stepped back.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonresponse = new JSONObject(res);
                    // status false steps page_index back and still calls notifyDataSetChanged.
                    if (jsonresponse.getBoolean("status")) {
                        imgbaseurl = jsonresponse.getString("imgbaseurl");
                        Type listType = new TypeToken<List<Warehouse>>() {
                        }.getType();
                        ArrayList<Warehouse> list = new Gson().fromJson(jsonresponse.getJSONArray("data").toString(), listType);
                        // An empty page means the end has been passed; stepping back makes a later
                        // scroll ask for this page again instead of skipping ahead.
                        if (list.size() == 0) {
                            page_index--;
                        }
                        // Rows already present, as judged by Warehouse's equals, are not added
                        // again when pages overlap or the same page is fetched twice.
                        for (int i = 0; i < list.size(); i++) {
                            if (!adapter.list.contains(list.get(i)))
                                adapter.list.add(list.get(i));
                        }
                    } else {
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
                // The same stale check as onResponse; a current failure stops the spinner and
                // steps the page back.
                if (seq != request_seq) return;
                srl.setRefreshing(false);
                page_index--;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * Fetches one warehouse's details behind a modal Process dialog. With status true, the whole
     * response is parsed into a WhDetailModel and passed to AddShortWh1Activity as "spot_data";
     * that screen's return reloads the list through activityResultLauncher. With status false, a
     * parse error or a network failure, the code only hides the dialog.
     */
    public void getWareHouseDetail(int warehouse_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("warehouse_id", warehouse_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String request = jsonObject.toString();
        // The auth token is kept out of the log
        jsonObject.remove("token");
        Log.e(TAG, "request warehouse: " + jsonObject.toString());

        Process process = new Process(requireContext());
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request);
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_warehouse_details_for_admin", requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    // The response is logged in two halves, split at length / 2, so a 9-character
                    // body is logged as 4 and then 5 characters.
                    Log.e(TAG, "warehouse response1: " + res.substring(0, res.length() / 2));
                    Log.e(TAG, "warehouse response2: " + res.substring(res.length() / 2));
                    JSONObject jsonresponse = new JSONObject(res);
                    if (jsonresponse.getBoolean("status")) {
                        WhDetailModel whDetailModel = new Gson().fromJson(res, WhDetailModel.class);
                        Intent intent = new Intent(requireContext(), AddShortWh1Activity.class);
                        intent.putExtra("spot_data", whDetailModel);
                        activityResultLauncher.launch(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
            }
        });
    }

    /**
     * The fragment clears and appends to list directly and calls notifyDataSetChanged itself after
     * each change.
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
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // The holder is marked not recyclable, so RecyclerView does not rebind this row's
            // views to other positions.
            holder.setIsRecyclable(false);
            Warehouse warehouseData = list.get(position);
            Log.e("akm error", warehouseData.for_marketplace + "  " + warehouseData.wh_listing_type);
            holder.tv_warehouse_name.setText(warehouseData.name);
            holder.tv_warehouse_address.setText(warehouseData.address + ", " + warehouseData.city + ", " + warehouseData.state);
            // Opens WhdetailActivity with the warehouse id and for_marketplace; returning from it
            // reloads the list from page 0.
            holder.btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (warehouseData.wh_listing_type == 2) {
                        Intent intent = new Intent(requireContext(), WhdetailActivity.class);
                        intent.putExtra("warehouse_id", warehouseData.id);
                        intent.putExtra("for_marketplace",warehouseData.for_marketplace);
                        activityResultLauncher.launch(intent);
                    } else {
                        Intent intent = new Intent(requireContext(), WhdetailActivity.class);
                        intent.putExtra("warehouse_id", warehouseData.id);
                        intent.putExtra("for_marketplace",warehouseData.for_marketplace);
                        activityResultLauncher.launch(intent);
                    }
                }
            });
            // The banner is requested only when banner_img is non-empty and the row layout has the
            // image view; findViewById returns null for views a layout lacks.
            if (!TextUtils.isEmpty(warehouseData.banner_img)) {
                if (holder.warehouse_listing_image != null) {
                    Glide.with(requireContext())
                            .load(imgbaseurl + warehouseData.id + "/" + warehouseData.banner_img)
                            .into(holder.warehouse_listing_image);
                    Log.e("url", imgbaseurl + warehouseData.id + "/" + warehouseData.banner_img);
                }
            }
            // Storage figures and the progress ring are filled only for marketplace warehouses
            // with listing type 1; each view is null-checked for the same reason as the banner.
            if (warehouseData.for_marketplace == 1 && warehouseData.wh_listing_type == 1) {
                if (holder.tv_total_space != null) {
                    holder.tv_total_space.setText(warehouseData.total_storage + " sq.ft");
                }
                if (holder.tv_available != null) {
                    holder.tv_available.setText(formatter.format(warehouseData.available_storage) + " sq.ft");
                }
                int availablepercentage = 100;
                if (warehouseData.total_storage > 0) {
                    // Integer arithmetic truncates: available 333 of 1000 gives 33300 / 1000 = 33.
                    // A negative result is clamped to 0, and a total of 0 keeps the default 100 so
                    // no division happens.
                    availablepercentage = Math.max(warehouseData.available_storage * 100 / warehouseData.total_storage, 0);
                }
                if (holder.progress != null) {
                    holder.progress.setProgress(availablepercentage, 100);
                }
                // A percentage of 100 changes the row's button label to "View".
                if (warehouseData.percentage == 100) {
                    holder.btn_next.setText("View");
                }
            }
        }

        /**
         * Returns 1 for listing type 2, 2 for other marketplace warehouses and 3 for the rest;
         * onCreateViewHolder maps each code to its row layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (list.get(position).wh_listing_type == 2) {
                return 1;
            } else if (list.get(position).for_marketplace == 1) {
                return 2;
            } else {
                return 3;
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.item_wh_emp_short, parent, false);
                MyViewHolder vh = new MyViewHolder(view);
                return vh;
            } else if (viewType == 2) {
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.item_warehouse_list, parent, false);
                MyViewHolder vh = new MyViewHolder(view);
                return vh;
            } else {
                View view = LayoutInflater.from(requireContext()).inflate(R.layout.item_warehouse_short_list, parent, false);
                MyViewHolder vh = new MyViewHolder(view);
                return vh;
            }
        }


        /**
         * One holder class serves all three row layouts; any field whose view is missing from the
         * inflated layout stays null.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView warehouse_listing_image;
            private TextView tv_warehouse_name;
            private TextView tv_warehouse_address;
            private TextView tv_total_space;
            private TextView tv_available;
            Button btn_next;
            CircularProgressIndicator progress;

            public MyViewHolder(View v) {
                super(v);
                warehouse_listing_image = (ImageView) v.findViewById(R.id.warehouse_listing_image);
                tv_warehouse_name = (TextView) v.findViewById(R.id.tv_warehouse_name);
                tv_warehouse_address = (TextView) v.findViewById(R.id.tv_warehouse_address);
                tv_total_space = (TextView) v.findViewById(R.id.tv_total_space);
                tv_available = (TextView) v.findViewById(R.id.tv_available);
                btn_next = (Button) v.findViewById(R.id.btn_next);
                progress = (CircularProgressIndicator) v.findViewById(R.id.circular_progress);
            }
        }
    }
}
