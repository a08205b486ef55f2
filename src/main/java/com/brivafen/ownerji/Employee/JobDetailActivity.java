/*
 * Shows one job handed in under the "data" extra, filling its text fields and tinting the status
 * and priority areas by the job's status and priority codes. Status text is looked up in
 * C.job_status by the raw status value, while priority and job type are 1-based strings turned
 * into list indexes. The add button opens AddShortWh1Activity for this job through a result
 * launcher whose callback does nothing. onBackPressed, which the back icon also calls, sets
 * RESULT_OK before finishing so the caller's launcher callback runs.
 */
package com.brivafen.ownerji.Employee;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.model.Job;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.warehouse.AddShortWh1Activity;

public class JobDetailActivity extends BaseActivity {
    Job job;
    View view_status, view_priority, vadd_wh, view_priority_circle;
    TextView tv_title, tv_status, tv_priority, tv_job_type, tv_area, tv_timeline, tv_customer, tv_description;
    ImageView iv_status;
    ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        view_status = findViewById(R.id.view_status);
        view_priority = findViewById(R.id.view_priority);
        view_priority_circle = findViewById(R.id.view_priority_circle);
        vadd_wh = findViewById(R.id.vadd_wh);
        iv_status = findViewById(R.id.iv_status);
        tv_title = findViewById(R.id.tv_title);
        tv_status = findViewById(R.id.tv_status);
        tv_priority = findViewById(R.id.tv_priority);
        tv_job_type = findViewById(R.id.tv_job_type);
        tv_area = findViewById(R.id.tv_area);
        tv_timeline = findViewById(R.id.tv_timeline);
        tv_customer = findViewById(R.id.tv_customer);
        tv_description = findViewById(R.id.tv_description);
        // The caller must put a Job under "data"; every binding line below dereferences it without
        // a check.
        job = (Job) getIntent().getSerializableExtra("data");

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tv_title.setText(job.job_code);
        tv_status.setText(C.job_status.get(job.status));
        // priority and job_type hold 1-based numbers as strings, so "2" reads index 1; a
        // non-numeric value throws NumberFormatException here.
        tv_priority.setText(C.priority.get(Integer.parseInt(job.priority) - 1));
        tv_job_type.setText(C.job_types.get(Integer.parseInt(job.job_type) - 1));
        tv_area.setText("" + job.scouting_area);
        // Reformats the stored yyyy-MM-dd end date into day, short month name and year for
        // display.
        tv_timeline.setText(Utility.convertDate(job.job_end_date, "yyyy-MM-dd", "dd MMM yyyy"));
        tv_customer.setText(job.customer_name);
        tv_description.setText(job.description);

        // Status 0 gets color1 with the progress icon, status 4 gets color3 with the completed
        // icon, and any other status falls to color2.
        if (job.status == 0) {
            tv_status.setTextColor(getResources().getColor(R.color.job_color1));
            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_progress));
            view_status.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light1)));
        } else if (job.status == 4) {
            tv_status.setTextColor(getResources().getColor(R.color.job_color3));
            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.progress_complted));
            view_status.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light3)));
        } else {
            tv_status.setTextColor(getResources().getColor(R.color.job_color2));
            iv_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_progress));
            view_status.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light2)));
        }
        // Priority is compared as a string, so anything other than "1" or "2", including blank,
        // takes the color3 styling.
        if (job.priority.equalsIgnoreCase("1")) {
            tv_priority.setTextColor(getResources().getColor(R.color.job_color1));
            view_priority_circle.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color1)));
            view_priority.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light1)));

        } else if (job.priority.equalsIgnoreCase("2")) {
            tv_priority.setTextColor(getResources().getColor(R.color.job_color2));
            view_priority_circle.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color2)));

            view_priority.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light2)));

        } else {
            tv_priority.setTextColor(getResources().getColor(R.color.job_color3));
            view_priority_circle.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color3)));

            view_priority.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.job_color_light3)));
        }

        vadd_wh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JobDetailActivity.this, AddShortWh1Activity.class);
                intent.putExtra("job_id", job.job_id);
                intent.putExtra("job_location_id", job.job_location_id);
                // The launcher is assigned further down in onCreate, but a click can only arrive
                // after onCreate returns, so it is set by then.
                activityResultLauncher.launch(intent);
            }
        });
        // registerForActivityResult has to run before the activity is started, which is why it
        // sits in onCreate rather than inside the click handler.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                    }
                });

    }


    @Override
    public void onBackPressed() {
        // The returned intent carries no extras; the caller only looks at the fact that a result
        // came back.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
