/*
 * Shows a paged, searchable list of warehouses fetched from the server, and opens add or detail
 * screens for them. Two lists hold the state: warehouseList keeps every row loaded across pages,
 * while the adapter's own list holds only the rows on screen after the search filter.
 * getWareHouseList fills both, and the search watcher rebuilds the shown list from the full one.
 * page_index is raised before each next-page request and lowered again when that page comes back
 * empty, fails or throws, so it stays on the last page that delivered rows. First start,
 * pull-to-refresh and every return from a launched screen clear both lists, reset page_index to 0
 * and fetch again.
 */
package com.brivafen.ownerji.warehouse;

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
import com.brivafen.ownerji.model.Job;
import com.brivafen.ownerji.model.Warehouse;
import com.brivafen.ownerji.model.WhDetailModel;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarehouseListActivity extends BaseActivity {
    String TAG = getClass().getName();

    ActivityResultLauncher<Intent> activityResultLauncher;
    WarehouseAdapter adapter;
    RecyclerView recyclerView;
    SwipeRefreshLayout srl;
    TextView tv_title;
    View cv_add;
    EditText et_search;
    /**
     * Every row loaded so far across all pages; contains() checks in the response handler keep a
     * row that arrives twice from being added twice.
     */
    ArrayList<Warehouse> warehouseList=new ArrayList<>();
    /**
     * Prefix for banner image URLs, set from each successful list response; it stays empty until
     * the first one arrives.
     */
    String imgbaseurl="";
    /**
     * Zero-based page number sent with each list request.
     */
    int page_index=0;
    /**
     * Java's DecimalFormat applies only the last grouping interval, so this groups by threes with
     * up to two decimals: 1234567.5 prints as "1,234,567.5".
     */
    DecimalFormat formatter=new DecimalFormat("#,##,###.##");
    /**
     * Stays null unless the screen was opened with "job_data" and the C.isEmployee check passed;
     * when set, list requests carry the job's ids.
     */
    Job job=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouse_list);

        recyclerView = (RecyclerView) findViewById(R.id.rv);
        srl=(SwipeRefreshLayout)findViewById(R.id.srl);
        tv_title=(TextView)findViewById(R.id.tv_title);
        et_search=(EditText) findViewById(R.id.et_search);
        cv_add=findViewById(R.id.cv_add);

        // In this case the screen is tied to one job: the title shows its code, the add button is
        // hidden, and getWareHouseList adds job_id, job_location_id and wh_listing_type 1.
        if (C.isEmployee(this) && getIntent().hasExtra("job_data")) {
            job = (Job) getIntent().getSerializableExtra("job_data");
            tv_title.setText("#" + job.job_code + "  warehouses");
            cv_add.setVisibility(View.GONE);
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets its own empty list, separate from warehouseList, so the filter can drop
        // rows from view without losing loaded data.
        adapter = new WarehouseAdapter(new ArrayList<Warehouse>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);
        // Without a network the refresh spinner is stopped at once and nothing is cleared or
        // requested.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utility.isNetworkAvailable(WarehouseListActivity.this)) {
                    // Clearing the text fires the watcher, which refills the adapter's list from
                    // warehouseList; both lists are cleared only after that, so the order matters.
                    et_search.setText("");
                    if(warehouseList!=null){
                        warehouseList.clear();
                    }
                    if(adapter.list!=null)
                        adapter.list.clear();
                    page_index=0;
                    adapter.notifyDataSetChanged();
                    getWareHouseList();
                }else{
                    srl.setRefreshing(false);
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen with the parent class chain's default back behaviour.
                WarehouseListActivity.super.onBackPressed();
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
                // The shown list is rebuilt from scratch on every edit.
                if(adapter.list!=null)
                    adapter.list.clear();
                // Filtering starts at two characters: "a" shows every loaded row, while "ab" keeps
                // rows whose name or address contains "ab", ignoring case through Locale.ROOT.
                if(et_search.getText().toString().length()>1) {
                    for (int i = 0; i < warehouseList.size(); i++) {
                        if (warehouseList.get(i).name.toLowerCase(Locale.ROOT).contains(et_search.getText().toString().toLowerCase(Locale.ROOT)) || warehouseList.get(i).address.toLowerCase(Locale.ROOT).contains(et_search.getText().toString().toLowerCase(Locale.ROOT))) {
                            adapter.list.add(warehouseList.get(i));
                        }
                    }
                }else{
                    adapter.list.addAll(warehouseList);
                }
                adapter.notifyDataSetChanged();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pages load only when scrolling has stopped, no request is
                // running, rows exist and the search box is empty. A filtered list never asks for
                // more pages.
                if(newState==RecyclerView.SCROLL_STATE_IDLE && !srl.isRefreshing() && adapter.list.size()>0 && TextUtils.isEmpty(et_search.getText())){
                    // With 100 rows loaded, the last visible index 99 is at least 100 - 1, so the
                    // next page is requested; page_index is raised first and undone by the
                    // response handler if nothing comes back.
                    int pos_last=layoutManager.findLastVisibleItemPosition();
                    int numItems=layoutManager.getItemCount();
                    if(pos_last>=numItems-1){
                        //last item visible
                        page_index++;
                        getWareHouseList();
                    }
                }
            }
        });
        // Serves the add, detail and edit screens; every result, whatever its code, reloads the
        // list from page 0.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    et_search.setText("");
                    if(warehouseList!=null){
                        warehouseList.clear();
                    }
                    if(adapter.list!=null)
                        adapter.list.clear();
                    page_index=0;
                    adapter.notifyDataSetChanged();
                    getWareHouseList();
                }
            });

        // The first load happens after the launcher is registered and the listeners are set.
        page_index=0;
        getWareHouseList();

        cv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(WarehouseListActivity.this, AddShortWh1Activity.class);
                activityResultLauncher.launch(intent);
            }
        });
        // Independently of the job case, the add button is hidden when the stored warehouse access
        // level is below 2.
        if(AppPreference.getWarehouseAccess(this)<2)
            cv_add.setVisibility(View.GONE);
    }

    // Request as written to the log, with the session token left out
    private String loggableRequest(JSONObject request){
        // Every key except "token" is copied into a new object, so the original request keeps its
        // token; a key whose put throws is printed and left out.
        JSONObject copy=new JSONObject();
        Iterator<String> keys=request.keys();
        while(keys.hasNext()){
            String key=keys.next();
            if(!"token".equals(key)){
                try {
                    copy.put(key, request.opt(key));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return copy.toString();
    }

    /**
     * The spinner turns on before the request and off in both callbacks, and while it runs the
     * scroll listener asks for no further pages.
     */
    public void getWareHouseList(){
        srl.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("page_index", page_index);
            // Pages are fixed at 100 rows; after page 0, scrolling to the end asks for page 1, and
            // an empty reply sets page_index back to 0 so the next scroll asks for page 1 again.
            jsonObject.put("page_size", 100);
            if (job != null) {
                jsonObject.put("job_id", job.job_id);
                jsonObject.put("job_location_id", job.job_location_id);
                jsonObject.put("wh_listing_type", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url="get_warehouse_list";
        // When C.isAdmin or C.isEmployee returns true, the admin list endpoint is used with the
        // same request body.
        if(C.isAdmin(this) || C.isEmployee(this)){
            url="get_warehouse_list_for_admin";
        }
        Log.e(TAG,"request: "+loggableRequest(jsonObject));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (jsonObject.toString()));
        GetRetrofitData getRetroFitData = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call = getRetroFitData.getPostBody(url, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                srl.setRefreshing(false);
                try {
                    // On a non-success HTTP reply Retrofit's body() is null, so string() throws
                    // and the catch below undoes the page step.
                    String res=response.body().string();
                    Log.e(TAG, "response: " + res);

                    JSONObject jsonresponse = new JSONObject(res);
                    // A false status keeps the rows already loaded and only undoes the page step.
                    if (jsonresponse.getBoolean("status")) {
                        imgbaseurl=jsonresponse.getString("imgbaseurl");
                        Type listType = new TypeToken<List<Warehouse>>() {}.getType();
                        ArrayList<Warehouse> list=new Gson().fromJson(jsonresponse.getJSONArray("data").toString(),listType);
                        // An empty page undoes the increment made by the scroll listener, so the
                        // same page is asked for again on the next scroll.
                        if(list.size()==0){
                            page_index--;
                        }
                        for(int i=0;i<list.size();i++){
                            if(!warehouseList.contains(list.get(i))) {
                                warehouseList.add(list.get(i));
                            }
                            // New rows go into the shown list too when they match the search text.
                            String query=et_search.getText().toString().toLowerCase(Locale.ROOT);
                            // New rows follow the same two-character rule as the search watcher,
                            // so a reply landing while a query is typed shows only matching rows,
                            // and contains() keeps rows already on screen from being added again.
                            if(!adapter.list.contains(list.get(i)) && (et_search.getText().toString().length() <= 1 ||
                                    list.get(i).name.toLowerCase(Locale.ROOT).contains(query) ||
                                    list.get(i).address.toLowerCase(Locale.ROOT).contains(query))) {
                                adapter.list.add(list.get(i));
                            }
                        }
                    }else{
                        page_index--;
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error or missing key also undoes the page step, the same as a
                    // false status.
                    page_index--;
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                srl.setRefreshing(false);
                // A network failure undoes the step too, so a later scroll retries the same page.
                page_index--;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts the warehouse id to the publish endpoint behind a Process dialog and shows the
     * server's message as a toast; on failure the dialog is hidden and nothing is shown.
     */
    public void publishWarehouse(int id){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("token",AppPreference.getTokenKey(this));
            jsonObject.put("warehouse_id",id);
        }catch (Exception e){
            e.printStackTrace();
        }
        Process process=new Process(this);
        process.show();

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (jsonObject.toString()));
        GetRetrofitData getRetroFitData = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call = getRetroFitData.getPostBody("publish_warehouse_brivafen", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    String res=response.body().string();
                    Log.e("response publish",res);
                    JSONObject jsonResponse = new JSONObject(res);
                    jsonResponse.getBoolean("status");
                    Utility.showToast(jsonResponse.getString("message"),true);
                }catch (Exception e){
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
     * Binds warehouse rows from its own list and picks one of three row layouts per row through
     * getItemViewType.
     */
    public class WarehouseAdapter extends RecyclerView.Adapter<WarehouseAdapter.MyViewHolder> {
        ArrayList<Warehouse> list;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView warehouse_listing_image;
            private TextView tv_warehouse_name;
            private TextView tv_warehouse_address;
            private TextView tv_total_space;
            private TextView tv_available;
            Button btn_next;
             CircularProgressIndicator progress;

            public MyViewHolder(View view) {
                super(view);
                warehouse_listing_image = (ImageView) view.findViewById(R.id.warehouse_listing_image);
                tv_warehouse_name = (TextView) view.findViewById(R.id.tv_warehouse_name);
                tv_warehouse_address=(TextView) view.findViewById(R.id.tv_warehouse_address);
                tv_total_space=(TextView) view.findViewById(R.id.tv_total_space);
                tv_available=(TextView) view.findViewById(R.id.tv_available);
                btn_next=(Button) view.findViewById(R.id.btn_next);
                progress = view.findViewById(R.id.circular_progress);

            }
        }

        public WarehouseAdapter(ArrayList<Warehouse> warehouseList) {
            this.list = warehouseList;

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // The image, storage texts and "View" label are set only for marketplace rows and
            // never reset, so keeping holders out of reuse stops those values from appearing on
            // other rows.
            holder.setIsRecyclable(false);
            final Warehouse warehouseData = list.get(position);
            holder.tv_warehouse_name.setText(warehouseData.name);
            // The address line joins address, city and state with ", ".
            holder.tv_warehouse_address.setText(warehouseData.address+", "+warehouseData.city+", "+warehouseData.state);

            // Each branch opens WhdetailActivity with the warehouse id and marketplace flag
            // through the launcher, so coming back reloads the list.
            holder.btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(C.isEmployee(WarehouseListActivity.this) && warehouseData.wh_listing_type==2){
                        Intent intent = new Intent(WarehouseListActivity.this,WhdetailActivity.class);
                        intent.putExtra("warehouse_id", warehouseData.id);
                        intent.putExtra("for_marketplace", warehouseData.for_marketplace);
                        activityResultLauncher.launch(intent);
                    }else{
                        Intent intent = new Intent(WarehouseListActivity.this,WhdetailActivity.class);
                        intent.putExtra("warehouse_id", warehouseData.id);
                        intent.putExtra("for_marketplace", warehouseData.for_marketplace);
                        activityResultLauncher.launch(intent);
                    }

                }
            });
            // Only marketplace rows show the banner, the storage figures and the progress ring;
            // other rows keep whatever their layout shows by default.
            if(warehouseData.for_marketplace==1) {
                if (!TextUtils.isEmpty(warehouseData.banner_img) && holder.warehouse_listing_image != null) {
                    // The URL is imgbaseurl, the warehouse id, a slash and the banner file name:
                    // id 42 with banner "b.jpg" loads imgbaseurl + "42/b.jpg".
                    Glide.with(WarehouseListActivity.this).load(imgbaseurl + warehouseData.id + "/" + warehouseData.banner_img).into(holder.warehouse_listing_image);
                    Log.e("url",imgbaseurl + warehouseData.id + "/" + warehouseData.banner_img);
                }
                holder.tv_total_space.setText(warehouseData.total_storage+" sq.ft");
                holder.tv_available.setText(formatter.format(warehouseData.available_storage)+" sq.ft");
                // A total of 0 keeps the default of 100 and skips the division; otherwise 250
                // available of 1000 gives 25, and Math.max turns a negative result into 0.
                int availablepercentage=100;
                if(warehouseData.total_storage>0){
                    availablepercentage=Math.max(warehouseData.available_storage*100/warehouseData.total_storage,0);
                }
                // The ring's maximum is 100, so the value reads directly as a percentage.
                holder.progress.setProgress(availablepercentage, 100d);
                // Rows whose percentage is exactly 100 get the "View" label on their button.
                if(warehouseData.percentage==100){
                    holder.btn_next.setText("View");
                }
            }
        }

        /**
         * wh_listing_type 2 is checked first, so such a row gets type 1 even when it is also a
         * marketplace row; marketplace rows get 2 and all others 3.
         */
        @Override
        public int getItemViewType(int position) {
            if(list.get(position).wh_listing_type==2){
                return 1;
            }
            if(list.get(position).for_marketplace==1){
                return 2;
            }
            return 3;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 uses item_wh_emp_short, type 2 item_warehouse_list and any other value
            // item_warehouse_short_list; the one holder class looks up the same view ids in all
            // three.
            if(viewType==1){
                View itemView = LayoutInflater.from(WarehouseListActivity.this).inflate(R.layout.item_wh_emp_short, parent, false);
                MyViewHolder vh = new MyViewHolder(itemView);
                return vh;
            }
            if(viewType==2){
                View itemView = LayoutInflater.from(WarehouseListActivity.this).inflate(R.layout.item_warehouse_list, parent, false);
                MyViewHolder vh = new MyViewHolder(itemView);
                return vh;
            }else{
                View itemView = LayoutInflater.from(WarehouseListActivity.this).inflate(R.layout.item_warehouse_short_list, parent, false);
                MyViewHolder vh = new MyViewHolder(itemView);
                return vh;
            }
        }
    }


    /**
     * Loads one warehouse's full details behind a Process dialog, using the admin endpoint when
     * C.isAdmin or C.isEmployee returns true, and on success opens AddShortWh1Activity with them;
     * a false status or failure only hides the dialog.
     */
    public void getWareHouseDetail(int warehouse_id){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("warehouse_id", warehouse_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG,"request warehouse: "+loggableRequest(jsonObject));
        Process process=new Process(this);
        process.show();
        String url="get_warehouse_details";
        if(C.isAdmin(this) || C.isEmployee(this)){
            url="get_warehouse_details_for_admin";
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (jsonObject.toString()));
        GetRetrofitData getRetroFitData = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call = getRetroFitData.getPostBody(url, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res=response.body().string();
                    // The body is logged as two entries split at its midpoint; a 10-character body
                    // logs characters 0 to 4, then 5 to 9.
                    Log.e(TAG, "warehouse response1: " + res.substring(0,res.length()/2));
                    Log.e(TAG, "warehouse response2: " + res.substring(res.length()/2));

                    JSONObject jsonresponse = new JSONObject(res);
                    if (jsonresponse.getBoolean("status")) {
                        // The whole response, not only a data field, is parsed into WhDetailModel
                        // and passed as "spot_data", and the launcher reloads the list when that
                        // screen returns.
                        WhDetailModel whDetailModel=new Gson().fromJson(res, WhDetailModel.class);
                        Intent intent=new Intent(WarehouseListActivity.this,AddShortWh1Activity.class);
                        intent.putExtra("spot_data",(WhDetailModel) whDetailModel);
                        activityResultLauncher.launch(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
            }
        });
    }

}
