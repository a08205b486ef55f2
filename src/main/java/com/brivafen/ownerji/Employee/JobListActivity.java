/*
 * Fetches the user's jobs from the "get-job-list" endpoint by posting the stored token as JSON,
 * and lists them in a RecyclerView with pull-to-refresh and text search. jobList keeps the full
 * fetched set and the adapter keeps its own list of what is shown; search rebuilds the shown list
 * from jobList, while refresh and any return from a launched screen empty both and fetch again.
 * Rows open the detail screen, the add-warehouse screen or, when the job already has warehouses,
 * the warehouse list, all through one launcher whose callback reloads. Row layout is picked by
 * warehouse_count.
 */
package com.brivafen.ownerji.Employee;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Job;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.warehouse.AddShortWh1Activity;
import com.brivafen.ownerji.warehouse.WarehouseListActivity;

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

public class JobListActivity extends BaseActivity {
    RecyclerView recyclerView;
    SwipeRefreshLayout srl;
    TextView tv_title;
    JobAdapter adapter;
    EditText et_search;
    String TAG = getClass().getName();
    /**
     * Full, unfiltered result of the last fetch; the search filter reads from it and never removes
     * entries from it.
     */
    ArrayList<Job> jobList = new ArrayList<>();
    String imgbaseurl = "";
    ActivityResultLauncher<Intent> activityResultLauncher;

    DecimalFormat formatter = new DecimalFormat("#,##,###.##");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);
        recyclerView = findViewById(R.id.rv);
        srl = findViewById(R.id.srl);
        tv_title = findViewById(R.id.tv_title);
        et_search = findViewById(R.id.et_search);

        LinearLayoutManager layoutManager = new LinearLayoutManager(JobListActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets its own empty list, separate from jobList, so filtering the shown rows
        // leaves the full set intact.
        adapter = new JobAdapter(new ArrayList<Job>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner is stopped at once and the current rows stay on
                // screen.
                if (Utility.isNetworkAvailable(JobListActivity.this)) {
                    // Clearing the search text fires the watcher, which refills the adapter list
                    // from the old jobList; the two clears below therefore have to come after it.
                    et_search.setText("");
                    if (jobList != null)
                        jobList.clear();
                    if (adapter.list != null) {
                        adapter.list.clear();
                    }
                    adapter.notifyDataSetChanged();
                    getJobList();
                } else
                    srl.setRefreshing(false);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The shown list is always rebuilt from jobList, so deleting characters brings
                // back rows that an earlier, longer query hid.
                if (adapter.list != null)
                    adapter.list.clear();
                // Filtering starts at two characters: with "a" every job is shown, with "ab" only
                // jobs whose job_code, customer_name or scouting_area contain "ab"
                // case-insensitively.
                if (et_search.getText().toString().length() > 1) {
                    for (int j = 0; j < jobList.size(); j++) {
                        if (jobList.get(j).job_code.toLowerCase(Locale.ROOT).contains(et_search.getText().toString().toLowerCase(Locale.ROOT))
                                || jobList.get(j).customer_name.toLowerCase(Locale.ROOT).contains(et_search.getText().toString().toLowerCase(Locale.ROOT))
                                || jobList.get(j).scouting_area.toLowerCase(Locale.ROOT).contains(et_search.getText().toString().toLowerCase(Locale.ROOT))) {
                            adapter.list.add(jobList.get(j));
                        }
                    }
                } else {
                    adapter.list.addAll(jobList);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // One launcher serves the detail, add-warehouse and warehouse-list screens; its callback
        // ignores the result code and reloads in each case.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Reload the list whenever a launched screen returns
                        et_search.setText("");
                        jobList.clear();
                        adapter.list.clear();
                        adapter.notifyDataSetChanged();
                        getJobList();
                    }
                });
        // First load; the spinner is shown by getJobList itself.
        getJobList();
    }


    /**
     * Posts {"token": <stored token>} to "get-job-list" and appends the returned jobs to both
     * jobList and the adapter list. It only appends, so callers that want a fresh list clear both
     * lists first, as the refresh and launcher callbacks do. A failed token lookup is only logged
     * and the request is still sent with whatever the object holds.
     */
    public void getJobList() {
        srl.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(JobListActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (jsonObject.toString()));
        Call<ResponseBody> call = RetrofitClient.getInstance(JobListActivity.this).create(GetRetrofitData.class).getPostBody("get-job-list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                srl.setRefreshing(false);
                try {
                    // On an unsuccessful HTTP response the body is null and the exception is
                    // caught below, so the rows stay as they were.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonresponse = new JSONObject(res);
                    // When the server reports status false nothing is added, yet the adapter is
                    // still notified so any earlier clear shows as an empty list.
                    if (jsonresponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<Job>>() {
                        }.getType();
                        ArrayList<Job> list = new Gson().fromJson(jsonresponse.getJSONArray("data").toString(), listType);
                        // contains compares with Job.equals, so a job already held is not added
                        // twice to either list; duplicates are judged by whatever equality Job
                        // defines.
                        for (int i = 0; i < list.size(); i++) {
                            if (!jobList.contains(list.get(i)))
                                jobList.add(list.get(i));
                            if (!adapter.list.contains(list.get(i)))
                                adapter.list.add(list.get(i));
                        }
                    }

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only hides the spinner; lists emptied before the call remain
                // empty.
                srl.setRefreshing(false);
            }
        });


    }

    /**
     * The activity reaches into list directly to clear, filter and refill it, then calls
     * notifyDataSetChanged; the adapter never copies or owns that data.
     */
    public class JobAdapter extends RecyclerView.Adapter<JobAdapter.MyViewHolder> {
        ArrayList<Job> list;


        public JobAdapter(ArrayList<Job> jobList) {
            list = jobList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 (no warehouses yet) inflates item_job; any other type inflates item_job2.
            if (viewType == 0) {
                View view = LayoutInflater.from(JobListActivity.this).inflate(R.layout.item_job, parent, false);
                MyViewHolder vh = new MyViewHolder(view);
                return vh;
            } else {
                View view = LayoutInflater.from(JobListActivity.this).inflate(R.layout.item_job2, parent, false);
                MyViewHolder vh = new MyViewHolder(view);
                return vh;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The raw warehouse_count is the view type, so counts 1, 2 and 5 are distinct types
            // that all inflate item_job2.
            return list.get(position).warehouse_count;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Holders are kept out of the recycle pool, so each bind starts from a newly inflated
            // row and the count text and click handler that are set only for jobs with warehouses
            // never carry over to another job.
            holder.setIsRecyclable(false);
            Job job = list.get(position);
            holder.tv_job_name.setText("#" + job.job_code);
            holder.tv_status.setText(C.job_status.get(job.status));
            // Same 1-based lookup as on the detail screen: priority "3" reads C.priority index 2.
            holder.tv_priority.setText(C.priority.get(Integer.parseInt(job.priority) - 1));
            holder.tv_job_type.setText(C.job_types.get(Integer.parseInt(job.job_type) - 1));
            holder.tv_area.setText("" + job.scouting_area);
            // required_space is shown as is with " sqft" appended; the DecimalFormat field is not
            // applied here.
            holder.tv_wh_size.setText(job.required_space + " sqft");
            holder.tv_timeline.setText(Utility.convertDate(job.job_end_date, "yyyy-MM-dd", "dd MMM yyyy"));
            if (job.warehouse_count > 0) {
                holder.tv_wh_added.setText("" + job.warehouse_count);
            }
            // Job type "1" gets the color3 pair; every other type gets black text on a fixed
            // yellow tint.
            if (job.job_type.equalsIgnoreCase("1")) {
                holder.tv_job_type.setTextColor(getResources().getColor(R.color.job_color3));
                holder.tv_job_type.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light3)));
            } else {
                holder.tv_job_type.setTextColor(Color.BLACK);
                holder.tv_job_type.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFE600")));
            }

            if (job.status == 0) {
                holder.tv_status.setTextColor(getResources().getColor(R.color.job_color1));
                holder.iv_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_progress));
                holder.view_status.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light1)));
            } else if (job.status == 4) {
                holder.tv_status.setTextColor(getResources().getColor(R.color.job_color3));
                holder.iv_status.setImageDrawable(getResources().getDrawable(R.drawable.progress_complted));
                holder.view_status.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light3)));
            } else {
                holder.tv_status.setTextColor(getResources().getColor(R.color.job_color2));
                holder.iv_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_progress));
                holder.view_status.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light2)));
            }
            if (job.priority.equalsIgnoreCase("1")) {
                holder.tv_priority.setTextColor(getResources().getColor(R.color.job_color1));
                holder.view_priority_circle.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color1)));
                holder.view_priority.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light1)));

            } else if (job.priority.equalsIgnoreCase("2")) {
                holder.tv_priority.setTextColor(getResources().getColor(R.color.job_color2));
                holder.view_priority_circle.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color2)));

                holder.view_priority.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light2)));

            } else {
                holder.tv_priority.setTextColor(getResources().getColor(R.color.job_color3));
                holder.view_priority_circle.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color3)));

                holder.view_priority.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light3)));

            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(JobListActivity.this, JobDetailActivity.class);
                    // JobDetailActivity reads the Job back from this same "data" key.
                    intent.putExtra("data", job);
                    activityResultLauncher.launch(intent);
                }
            });

            holder.btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(JobListActivity.this, AddShortWh1Activity.class);
                    intent.putExtra("job_id", job.job_id);
                    intent.putExtra("job_location_id", job.job_location_id);
                    activityResultLauncher.launch(intent);
                }
            });
            // Only rows with at least one warehouse open the warehouse list, passing the whole Job
            // under "job_data"; for a count of 0 the view gets no handler.
            if (job.warehouse_count > 0)
                holder.view_wh_added.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(JobListActivity.this, WarehouseListActivity.class);
                        intent.putExtra("job_data", job);
                        activityResultLauncher.launch(intent);
                    }
                });

        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_job_name, tv_status, tv_priority, tv_job_type, tv_area, tv_wh_size, tv_timeline, tv_wh_added;
            View view_status, view_priority, view_wh_added, view_priority_circle;
            ImageView iv_status;
            Button btn_next;

            public MyViewHolder(View itemView) {
                super(itemView);
                view_status = itemView.findViewById(R.id.view_status);
                view_priority = itemView.findViewById(R.id.view_priority);
                view_priority_circle = itemView.findViewById(R.id.view_priority_circle);
                view_wh_added = itemView.findViewById(R.id.view_wh_added);
                iv_status = itemView.findViewById(R.id.iv_status);
                btn_next = itemView.findViewById(R.id.btn_next);
                tv_job_name = itemView.findViewById(R.id.tv_job_name);
                tv_status = itemView.findViewById(R.id.tv_status);
                tv_priority = itemView.findViewById(R.id.tv_priority);
                tv_job_type = itemView.findViewById(R.id.tv_job_type);
                tv_area = itemView.findViewById(R.id.tv_area);
                tv_wh_size = itemView.findViewById(R.id.tv_wh_size);
                tv_timeline = itemView.findViewById(R.id.tv_timeline);
                tv_wh_added = itemView.findViewById(R.id.tv_wh_added);
            }
        }
    }

    /**
     * Nothing reloads here; refetching on return is handled by the launcher callback, so adding a
     * fetch here would load the list twice.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
