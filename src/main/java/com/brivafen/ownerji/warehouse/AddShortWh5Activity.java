/*
 * Collects warehouse details passed in by the launching Intent, lets the user attach photos for
 * each image type from the gallery or the camera (with uCrop cropping), and submits everything to
 * the server. onCreate copies the extras into fields and fills OuterAdapter with the MainCat
 * entries from C.getMainCat(); each row's GridView uses an InnerAdapter whose buttons set
 * current_main_cat and current_image_type before launching a picker, so the result callbacks know
 * which SubCat's img_list receives the new WhDocImg. The next button requires at least five images
 * in total, then postData sends one JSON request. When the response status is true, it stores
 * warehouse_id and uploadDoc walks every image in order, sending each pending one as a multipart
 * request. At the end of the walk, showCongrates shows a dialog whose OK button restarts the task
 * at a navigation screen.
 */
package com.brivafen.ownerji.warehouse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.brivafen.ownerji.Admin.AdminNavigationActivity;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.Employee.EmployeeNavigationActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.home.NavigationActivity;
import com.brivafen.ownerji.model.WhDocImg;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.volley.InputStreamVolleyRequest;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddShortWh5Activity extends BaseActivity {

    private static String TAG = "WarehouseActivity";
    RecyclerView rv;
    SwipeRefreshLayout srl;
    OuterAdapter outerAdapter;
    /**
     * picResultLauncher receives both gallery and camera results, and cropResultLauncher receives
     * the cropped image. Both add images to outerAdapter.list.
     */
    ActivityResultLauncher<Intent> picResultLauncher;
    ActivityResultLauncher<Intent> cropResultLauncher;
    /**
     * Path of the camera output file, set by checkPermission before launch. The pick callback
     * reads it only when the result carries no data, then resets it to "".
     */
    String file_uri = "";
    /**
     * Filled from the postData response and sent as a form field with every image upload, so it
     * must be set before uploadDoc runs.
     */
    String warehouse_id = "";
    /**
     * The current target, set by the gallery and camera click handlers. The result callbacks add
     * an image to every SubCat whose img_type equals current_image_type inside a MainCat whose
     * main_category matches current_main_cat, ignoring case.
     */
    int current_image_type;
    String current_main_cat;

    String name;
    String address;
    String pincode;
    String city;
    String state;
    String description;
    String plot_no;
    String three_pl_person_name;
    String three_pl_person_mobile_no;
    String three_pl_person_email;
    String three_pl_person_company_name;
    String broker_name;
    String broker_mobile_no;
    String broker_email;
    String owner_name;
    String owner_mobile_no;
    String owner_email;
    String other_person_name;
    String other_person_mobile_no;
    String other_person_email;

    /**
     * -1 means the value was not provided. The fields stay -1 when for_spot is 1 because their
     * extras are then not read, and postData does not send them in that case.
     */
    int storage_type = -1;
    int availability = -1;
    int construction_type = -1;
    int lighting = -1;
    int is_electricity_connected = -1;

    String available_from;
    String storage_height;
    String clear_height;
    String storage_space;
    String available_space;
    String price_rate;
    String dock_count;
    String plinth_height;
    String extinguisher;
    String tank_capacity;
    String toilet_male;
    String toilet_female;
    String office_area;
    String worker_room;
    String parking;
    String power_load;
    String amenitiesArray;
    /**
     * Stays -1 unless the Intent has a job_id extra and C.isEmployee is true. postData and
     * showCongrates act on it only when it is greater than 0.
     */
    int job_id = -1;
    int job_location_id = -1;
    /**
     * Only the value 1 skips the storage extras and posts wh_listing_type 2. Any other value,
     * including the -1 default when the extra is absent, takes the full path with wh_listing_type
     * 1.
     */
    int for_spot = -1;

    /**
     * Read only when C.isAdmin is true. Otherwise it stays -1 and postData does not send it.
     */
    int user_id = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_short_wh5);

        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        rv = (RecyclerView) findViewById(R.id.rv);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        // The adapter starts empty, and the MainCat entries are then added into that same list.
        // outerAdapter.list is the one store of images that validation, uploading and display all
        // read.
        outerAdapter = new OuterAdapter(new ArrayList<C.MainCat>());
        rv.setAdapter(outerAdapter);
        rv.setHasFixedSize(false);
        outerAdapter.notifyDataSetChanged();
        outerAdapter.list.addAll(C.getMainCat());
        outerAdapter.notifyDataSetChanged();

        name = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");
        pincode = getIntent().getStringExtra("pincode");
        city = getIntent().getStringExtra("city");
        state = getIntent().getStringExtra("state");
        description = getIntent().getStringExtra("description");
        plot_no = getIntent().getStringExtra("plot_no");

        // Read only when present, so an absent extra keeps the -1 default.
        if (getIntent().hasExtra("for_spot")) {
            for_spot = getIntent().getIntExtra("for_spot", -1);
        }

        if (for_spot != 1) {
            storage_type = getIntent().getIntExtra("storage_type", -1);
            availability = getIntent().getIntExtra("availability", -1);
            construction_type = getIntent().getIntExtra("construction_type", -1);
            storage_height = getIntent().getStringExtra("storage_height");
            clear_height = getIntent().getStringExtra("clear_height");
            storage_space = getIntent().getStringExtra("storage_space");
            available_space = getIntent().getStringExtra("available_space");
            price_rate = getIntent().getStringExtra("price_rate");
            dock_count = getIntent().getStringExtra("dock_count");
            plinth_height = getIntent().getStringExtra("plinth_height");
            available_from = getIntent().getStringExtra("available_from");
            lighting = getIntent().getIntExtra("lighting", -1);
            extinguisher = getIntent().getStringExtra("extinguisher");
            tank_capacity = getIntent().getStringExtra("tank_capacity");
            toilet_male = getIntent().getStringExtra("toilet_male");
            toilet_female = getIntent().getStringExtra("toilet_female");
            office_area = getIntent().getStringExtra("office_area");
            worker_room = getIntent().getStringExtra("worker_room");
            parking = getIntent().getStringExtra("parking");
            // Unlike the other int extras, this one defaults to 0, so an absent extra is posted as
            // 0 rather than -1.
            is_electricity_connected = getIntent().getIntExtra("is_electricity_connected", 0);
            power_load = getIntent().getStringExtra("power_load");
            // Holds a JSON array as text from the "other_details" extra. postData parses it with
            // new JSONArray.
            amenitiesArray = getIntent().getStringExtra("other_details");
        }

        // The contact extras are read only in this branch. Otherwise the fields stay null, and
        // postData sends them only under the same condition.
        if (C.isEmployee(this)) {
            three_pl_person_name = getIntent().getStringExtra("three_pl_person_name");
            three_pl_person_mobile_no = getIntent().getStringExtra("three_pl_person_mobile_no");
            three_pl_person_email = getIntent().getStringExtra("three_pl_person_email");
            three_pl_person_company_name = getIntent().getStringExtra("three_pl_person_company_name");

            broker_name = getIntent().getStringExtra("broker_name");
            broker_mobile_no = getIntent().getStringExtra("broker_mobile_no");
            broker_email = getIntent().getStringExtra("broker_email");

            owner_name = getIntent().getStringExtra("owner_name");
            owner_mobile_no = getIntent().getStringExtra("owner_mobile_no");
            owner_email = getIntent().getStringExtra("owner_email");

            other_person_name = getIntent().getStringExtra("other_person_name");
            other_person_mobile_no = getIntent().getStringExtra("other_person_mobile_no");
            other_person_email = getIntent().getStringExtra("other_person_email");

            // job_location_id is read only together with job_id, so it stays -1 whenever job_id
            // does.
            if (getIntent().hasExtra("job_id")) {
                job_id = getIntent().getIntExtra("job_id", -1);
                job_location_id = getIntent().getIntExtra("job_location_id", -1);
            }
        }

        if (C.isAdmin(this)) {
            user_id = getIntent().getIntExtra("user_id", -1);
        }

        // Refreshing reloads nothing. The listener only clears the indicator, so the gesture has
        // no effect on the data.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                srl.setRefreshing(false);
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts every image in every SubCat, whatever its upload_status. For example, two
                // SubCats with 3 and 2 images give n = 5 and pass; 3 and 1 give n = 4 and show the
                // toast.
                int n = 0;
                for (int a = 0; a < outerAdapter.list.size(); a++) {
                    for (int b = 0; b < outerAdapter.list.get(a).sub_cat_list.size(); b++) {
                        for (int c = 0; c < outerAdapter.list.get(a).sub_cat_list.get(b).img_list.size(); c++) {
                            n++;
                        }
                    }
                }

                if (n >= 5) {
                    postData();
                } else {
                    Utility.showToast("At least 5 images required!", false);
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Registered in onCreate because the Activity Result API requires launchers to be
        // registered before the activity reaches STARTED.
        picResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == Activity.RESULT_OK) {

                                // A result takes one of three shapes: a single Uri in getData,
                                // several Uris in ClipData, or no data at all, which means the
                                // camera wrote to file_uri.
                                if (result.getData() != null && result.getData().getData() != null) {
                                    UCrop.startCrop(AddShortWh5Activity.this, result.getData().getData(), cropResultLauncher);
                                } else if (result.getData() != null && result.getData().getClipData() != null) {
                                    ClipData mClipData = result.getData().getClipData();

                                    // A single ClipData item is cropped like a single pick. Two or
                                    // more items skip cropping and are added directly.
                                    if (mClipData.getItemCount() == 1) {
                                        UCrop.startCrop(AddShortWh5Activity.this, mClipData.getItemAt(0).getUri(), cropResultLauncher);
                                    } else {
                                        for (int pickedImageCount = 0; pickedImageCount < mClipData.getItemCount(); pickedImageCount++) {
                                            String mypath = FileUtils.getPath(AddShortWh5Activity.this, mClipData.getItemAt(pickedImageCount).getUri());
                                            // Only paths that FileUtils.isImage accepts are
                                            // reduced. Any other path is stored as picked.
                                            if (FileUtils.isImage(mypath)) {
                                                mypath = FileUtils.getReducePic(AddShortWh5Activity.this, mypath);
                                            }

                                            // upload_status 0 marks the image as pending: the next
                                            // button counts it, uploadDoc uploads it, and the
                                            // close button in InnerAdapter may remove it.
                                            WhDocImg whDocImg = new WhDocImg().setImageType(current_image_type).setPath(mypath).setUploadStatus(0);

                                            // If no MainCat/SubCat pair matches, the image is
                                            // dropped silently. If several SubCats match, each
                                            // receives the same WhDocImg object.
                                            for (int a = 0; a < outerAdapter.list.size(); a++) {
                                                if (outerAdapter.list.get(a).main_category.equalsIgnoreCase(current_main_cat)) {
                                                    for (int b = 0; b < outerAdapter.list.get(a).sub_cat_list.size(); b++) {
                                                        if (outerAdapter.list.get(a).sub_cat_list.get(b).img_type == current_image_type) {
                                                            outerAdapter.list.get(a).sub_cat_list.get(b).img_list.add(whDocImg);
                                                        }
                                                    }
                                                }
                                            }
                                            // Runs once per picked item, so the list refreshes
                                            // after each addition.
                                            outerAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(file_uri)) {
                                    UCrop.startCrop(AddShortWh5Activity.this, FileUtils.getUri(AddShortWh5Activity.this, file_uri), cropResultLauncher);
                                }

                                // Cleared after every OK result, so a later result without data
                                // cannot reuse an old camera path.
                                file_uri = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        cropResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled crop adds nothing.
                        if (result.getResultCode() == RESULT_OK) {
                            if (result.getData() != null) {
                                final Uri resultUri = UCrop.getOutput(result.getData());
                                Log.e("akm_uri", resultUri.toString());
                                String path = FileUtils.getPath(AddShortWh5Activity.this, resultUri);
                                Log.e("akm_path", path);
                                // The cropped file is reduced as well, and the returned path is
                                // the one that is checked and stored.
                                path = FileUtils.getReducePic(AddShortWh5Activity.this, path);


                                // The image is added only when the resolved path names an existing
                                // file; otherwise a toast is shown.
                                if (new File(path).exists()) {
                                    WhDocImg whDocImg = new WhDocImg().setImageType(current_image_type).setPath(path).setUploadStatus(0);

                                    for (int a = 0; a < outerAdapter.list.size(); a++) {
                                        if (outerAdapter.list.get(a).main_category.equalsIgnoreCase(current_main_cat)) {
                                            for (int b = 0; b < outerAdapter.list.get(a).sub_cat_list.size(); b++) {
                                                if (outerAdapter.list.get(a).sub_cat_list.get(b).img_type == current_image_type) {
                                                    outerAdapter.list.get(a).sub_cat_list.get(b).img_list.add(whDocImg);
                                                }
                                            }
                                        }
                                    }
                                    outerAdapter.notifyDataSetChanged();

                                } else {
                                    Utility.showToast("Something wrong!", false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds one JSON body from the fields copied in onCreate, posts it, and on success starts the
     * image uploads. On Android, JSONObject.put with a null value removes the key, so extras that
     * were absent are left out rather than sent as null.
     */
    public void postData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));

            if (C.isEmployee(this)) {
                jsonObject.put("three_pl_person_name", three_pl_person_name);
                jsonObject.put("three_pl_person_mobile_no", three_pl_person_mobile_no);
                jsonObject.put("three_pl_person_email", three_pl_person_email);
                jsonObject.put("three_pl_person_company_name", three_pl_person_company_name);

                jsonObject.put("broker_name", broker_name);
                jsonObject.put("broker_mobile_no", broker_mobile_no);
                jsonObject.put("broker_email", broker_email);

                jsonObject.put("owner_name", owner_name);
                jsonObject.put("owner_mobile_no", owner_mobile_no);
                jsonObject.put("owner_email", owner_email);

                jsonObject.put("other_person_name", other_person_name);
                jsonObject.put("other_person_mobile_no", other_person_mobile_no);
                jsonObject.put("other_person_email", other_person_email);

                // Job ids are sent only for a real job, so the -1 default is never posted.
                if (job_id > 0) {
                    jsonObject.put("job_id", job_id);
                    jsonObject.put("job_location_id", job_location_id);
                }
            }

            if (C.isAdmin(this)) {
                jsonObject.put("user_id", user_id);
            }

            jsonObject.put("name", name);
            jsonObject.put("address", address);
            jsonObject.put("pincode", pincode);
            jsonObject.put("city", city);
            jsonObject.put("state", state);
            jsonObject.put("description", description);
            jsonObject.put("plot_no", plot_no);

            // Both branches send for_marketplace 1. wh_listing_type is 1 for the full form and 2
            // when for_spot is 1, in which case no storage keys are added.
            if (for_spot != 1) {
                jsonObject.put("storage_type", storage_type);
                jsonObject.put("availability", availability);
                // Several keys differ from the field names (construction_type becomes
                // warehouse_type, storage_space becomes total_storage, plinth_height becomes
                // dock_hight, and so on). Renaming keys has to match what the server expects.
                jsonObject.put("warehouse_type", construction_type);
                // available_from is added only when it is non-empty. The other string fields are
                // added even when empty.
                if (!TextUtils.isEmpty(available_from)) {
                    jsonObject.put("available_from", available_from);
                }
                jsonObject.put("storage_height", storage_height);
                jsonObject.put("clear_height", clear_height);
                jsonObject.put("total_storage", storage_space);
                jsonObject.put("available_storage", available_space);
                jsonObject.put("rate", price_rate);
                jsonObject.put("dock_count", dock_count);
                jsonObject.put("dock_hight", plinth_height);
                jsonObject.put("lighting_condition", lighting);
                jsonObject.put("extinguisher_count", extinguisher);
                jsonObject.put("hydrant_tank_capacity", tank_capacity);
                jsonObject.put("male_toilet_count", toilet_male);
                jsonObject.put("female_toilet_count", toilet_female);
                jsonObject.put("office_area", office_area);
                jsonObject.put("worker_room_count", worker_room);
                jsonObject.put("parking_capacity", parking);
                jsonObject.put("is_electricity_connected", is_electricity_connected);
                jsonObject.put("power_load", power_load);
                // If amenitiesArray is null or not a JSON array, the constructor throws, and the
                // catch below ends the building here.
                jsonObject.put("other_details", new JSONArray(amenitiesArray));

                jsonObject.put("for_marketplace", 1);
                jsonObject.put("wh_listing_type", 1);
            } else {
                jsonObject.put("for_marketplace", 1);
                jsonObject.put("wh_listing_type", 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the logged copy leaves out the session token
        try {
            // Round-tripping through toString gives a separate object, so removing the token for
            // the log leaves the request body intact.
            JSONObject loggedObject = new JSONObject(jsonObject.toString());
            loggedObject.remove("token");
            Log.e(TAG, "request add wh: " + loggedObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The progress dialog is hidden in both callbacks.
        final com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();

        // The partner endpoint is the default; the admin endpoint is used when either C.isAdmin or
        // C.isEmployee is true.
        String url = "save_warehouse_partner";
        if (C.isAdmin(this) || C.isEmployee(this)) {
            url = "save_warehouse_for_admin";
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody(url, requestBody);
        // The call runs asynchronously. Retrofit on Android delivers callbacks on the main thread,
        // which is why they can update the adapter and show dialogs directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    // For a non-2xx response body() is null, so the catch below shows the
                    // exception text as a toast.
                    String res = response.body().string();
                    Log.e(TAG, "response data: " + res);

                    JSONObject jsonObject = new JSONObject(res);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        // warehouse_id must be set before uploadDoc reads it for the form field.
                        warehouse_id = jsonObject.getString("warehouse_id");
                        // Counts pending images. If there are none, the success dialog is shown
                        // right away.
                        int n = 0;
                        for (int a = 0; a < outerAdapter.list.size(); a++) {
                            for (int b = 0; b < outerAdapter.list.get(a).sub_cat_list.size(); b++) {
                                for (int c = 0; c < outerAdapter.list.get(a).sub_cat_list.get(b).img_list.size(); c++) {
                                    if (outerAdapter.list.get(a).sub_cat_list.get(b).img_list.get(c).upload_status == 0) {
                                        n++;
                                    }
                                }
                            }
                        }
                        if (n > 0) {
                            // Starts the upload walk at the first image of the first SubCat of the
                            // first MainCat.
                            uploadDoc(AddShortWh5Activity.this, 0, 0, 0);
                        } else {
                            showCongrates(AddShortWh5Activity.this, "Congratulations! You have successfully added Warehouse Info.");
                        }
                    } else {
                        Utility.showToast(jsonObject.getString("message"), false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast(e.toString(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Walks three indices recursively: pos_out over outerAdapter.list, pos_in over sub_cat_list,
     * and pos_img over img_list. Each call either advances one index or sends one upload and
     * continues from its callback, so uploads run one at a time. Example with one MainCat holding
     * one SubCat of two images: (0,0,0) uploads, then (0,0,1) uploads, then (0,0,2) carries to
     * (0,1,0), which carries to (1,0,0), past the end, so the dialog is shown.
     */
    public void uploadDoc(final Context context, final int pos_out, final int pos_in, final int pos_img) {
        if (pos_out < outerAdapter.list.size()) {
            // Past the last SubCat of this MainCat, the walk carries to the next MainCat.
            if (pos_in >= outerAdapter.list.get(pos_out).sub_cat_list.size()) {
                uploadDoc(context, pos_out + 1, 0, 0);
            } else {
                // Past the last image of this SubCat, the walk carries to the next SubCat.
                if (pos_img >= outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.size()) {
                    uploadDoc(context, pos_out, pos_in + 1, 0);
                } else {
                    // Skips images that are already uploaded (status above 0) or have no local
                    // path, without any network call.
                    if (outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).upload_status > 0 ||
                            TextUtils.isEmpty(outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).path)) {
                        uploadDoc(context, pos_out, pos_in, pos_img + 1);
                    } else {
                        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                        // Each upload carries the warehouse id, the image's own type and the
                        // session token as form fields.
                        builder
                                .addFormDataPart("warehouse_id", "" + warehouse_id)
                                .addFormDataPart("image_type", "" + outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).image_type)
                                .addFormDataPart("token", AppPreference.getTokenKey(context))
                        ;
                        // The whole file is read into memory by FileUtils.getBytes and sent as the
                        // warehouse_image part under its file name.
                        builder.addFormDataPart("warehouse_image", new File(outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).path).getName(), RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).path)));


                        final com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(context);
                        process.show();

                        String url = "upload_warehouse_image";

                        RequestBody multipartBody = builder.build();
                        GetRetrofitData service = RetrofitClient.getInstance(context).create(GetRetrofitData.class);
                        Call<ResponseBody> call = service.getPostBody(url, multipartBody);
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                process.hide();
                                try {
                                    String res = response.body().string();
                                    Log.e(TAG, "response: " + res);
                                    JSONObject jsonObject = new JSONObject(res);
                                    boolean status = jsonObject.getBoolean("status");
                                    if (status) {
                                        // Only a true status marks the image as uploaded. A false
                                        // status leaves it at 0, and the walk still moves on, so
                                        // this pass does not retry it.
                                        outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).upload_status = 1;
                                        outerAdapter.notifyDataSetChanged();
                                    }
                                    uploadDoc(context, pos_out, pos_in, pos_img + 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utility.showToast("There is issue while uploading images.", false);
                                    outerAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                process.hide();
                                outerAdapter.notifyDataSetChanged();
                                uploadDoc(context, pos_out, pos_in, pos_img + 1);
                            }
                        });
                    }
                }
            }
        } else {
            // All indices are exhausted. The context parameter is not used here; the dialog is
            // shown on this activity.
            outerAdapter.notifyDataSetChanged();
            showCongrates(this, "Congratulations! You have successfully added Warehouse Info.");
        }
    }

    /**
     * Shows one row per MainCat, with its title and a GridView of its SubCats.
     */
    public class OuterAdapter extends RecyclerView.Adapter<OuterAdapter.MyViewHolder> {
        ArrayList<C.MainCat> list;

        public OuterAdapter(ArrayList<C.MainCat> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Holders are not recycled, so each bind builds a fresh InnerAdapter from the current
            // data.
            holder.setIsRecyclable(false);
            C.MainCat mainCat = list.get(position);

            holder.tv_tital.setText(mainCat.main_category);

            // The SubCat objects are shared with outerAdapter.list, so images added by the
            // callbacks appear here once outerAdapter.notifyDataSetChanged rebinds the rows.
            final InnerAdapter adapter = new InnerAdapter(AddShortWh5Activity.this, new ArrayList<C.SubCat>());
            holder.grid_view.setAdapter(adapter);
            adapter.list.addAll(mainCat.sub_cat_list);
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_outer_image, parent, false);

            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_tital;
            GridView grid_view;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_tital = (TextView) itemView.findViewById(R.id.tv_tital);
                grid_view = (GridView) itemView.findViewById(R.id.grid_view);
            }
        }
    }

    /**
     * Builds one grid cell per SubCat. Each cell shows up to four thumbnails and has gallery,
     * camera and remove-last buttons.
     */
    public class InnerAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Filled by the constructor's copy and also directly through adapter.list in
         * onBindViewHolder.
         */
        private final ArrayList<C.SubCat> list = new ArrayList<>();

        public InnerAdapter(Context c, ArrayList<C.SubCat> list) {
            mContext = c;
            this.list.addAll(list);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new view on every call and does not reuse convertView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View gridView;
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final C.SubCat subCat = list.get(position);

            // A SubCat with 0 or 1 images uses the single-image layout, and one with 2 or more
            // uses the multi-image layout.
            if (subCat.img_list.size() <= 1) {
                gridView = inflater.inflate(R.layout.item_inner_image1, null);
            } else {
                gridView = inflater.inflate(R.layout.item_inner_image2, null);
            }

            TextView tv_tital = (TextView) gridView.findViewById(R.id.tv_tital);
            ImageView iv1 = gridView.findViewById(R.id.iv1);
            ImageView iv2 = gridView.findViewById(R.id.iv2);
            ImageView iv3 = gridView.findViewById(R.id.iv3);
            ImageView iv4 = gridView.findViewById(R.id.iv4);
            final View view_count = gridView.findViewById(R.id.view_count);
            TextView tv_count = (TextView) gridView.findViewById(R.id.tv_count);
            View v_gal = gridView.findViewById(R.id.v_gal);
            View v_cam = gridView.findViewById(R.id.v_cam);
            ImageView vclose = (ImageView) gridView.findViewById(R.id.vclose);

            // Looks up img_type in C.img_types and takes the title at the same index in
            // C.img_titles, shortening "Warehouse" to "WH". An img_type missing from C.img_types
            // gives index -1, and get then throws.
            tv_tital.setText(C.img_titles.get(C.img_types.indexOf(Integer.valueOf(subCat.img_type))).replace("Warehouse", "WH"));

            if (subCat.img_list.size() > 1) {
                // With more than four images, an overlay shows the count (6 images show "6
                // Photos") and opens the full list on tap. With two to four images, the overlay is
                // hidden.
                if (subCat.img_list.size() > 4) {
                    view_count.setVisibility(View.VISIBLE);
                    tv_count.setText(subCat.img_list.size() + " Photos");
                    view_count.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.dialogViewImage(AddShortWh5Activity.this, subCat.img_list);
                        }
                    });
                } else {
                    view_count.setVisibility(View.GONE);
                    tv_count.setText("Photos");
                }
            }

            // The first four images fill iv1 to iv4 in order. A non-empty file_url is loaded with
            // Glide; otherwise the local path is shown.
            if (subCat.img_list.size() > 0) {
                if (!TextUtils.isEmpty(subCat.img_list.get(0).file_url)) {
                    Glide.with(AddShortWh5Activity.this).load(subCat.img_list.get(0).file_url).into(iv1);
                } else {
                    iv1.setImageURI(FileUtils.getUri(AddShortWh5Activity.this, subCat.img_list.get(0).path));
                }
                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A status of 2 is opened by downloading file_url. Any other status opens
                        // the local file at path.
                        if (subCat.img_list.get(0).upload_status == 2) {
                            downloadFile(subCat.img_list.get(0).file_url);
                        } else {
                            openFile(FileUtils.getUri(mContext, subCat.img_list.get(0).path));
                        }
                    }
                });
            }
            if (subCat.img_list.size() > 1) {
                if (!TextUtils.isEmpty(subCat.img_list.get(1).file_url)) {
                    Glide.with(AddShortWh5Activity.this).load(subCat.img_list.get(1).file_url).into(iv2);
                } else {
                    iv2.setImageURI(FileUtils.getUri(AddShortWh5Activity.this, subCat.img_list.get(1).path));
                }
                iv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (subCat.img_list.get(1).upload_status == 2) {
                            downloadFile(subCat.img_list.get(1).file_url);
                        } else {
                            openFile(FileUtils.getUri(mContext, subCat.img_list.get(1).path));
                        }
                    }
                });
            }
            if (subCat.img_list.size() > 2) {
                if (!TextUtils.isEmpty(subCat.img_list.get(2).file_url)) {
                    Glide.with(AddShortWh5Activity.this).load(subCat.img_list.get(2).file_url).into(iv3);
                } else {
                    iv3.setImageURI(FileUtils.getUri(AddShortWh5Activity.this, subCat.img_list.get(2).path));
                }
                iv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (subCat.img_list.get(2).upload_status == 2) {
                            downloadFile(subCat.img_list.get(2).file_url);
                        } else {
                            openFile(FileUtils.getUri(mContext, subCat.img_list.get(2).path));
                        }
                    }
                });
            }
            if (subCat.img_list.size() > 3) {
                if (!TextUtils.isEmpty(subCat.img_list.get(3).file_url)) {
                    Glide.with(AddShortWh5Activity.this).load(subCat.img_list.get(3).file_url).into(iv4);
                } else {
                    iv4.setImageURI(FileUtils.getUri(AddShortWh5Activity.this, subCat.img_list.get(3).path));
                }
                iv4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (subCat.img_list.get(3).upload_status == 2) {
                            downloadFile(subCat.img_list.get(3).file_url);
                        } else {
                            openFile(FileUtils.getUri(mContext, subCat.img_list.get(3).path));
                        }
                    }
                });
            }

            // Both buttons record the target SubCat before launching, and both results arrive at
            // picResultLauncher.
            v_gal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    current_main_cat = subCat.main_category;
                    current_image_type = subCat.img_type;

                    selectFile(picResultLauncher);
                }
            });

            v_cam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    current_main_cat = subCat.main_category;
                    current_image_type = subCat.img_type;

                    checkPermission(picResultLauncher);
                }
            });

            // The remove button is shown only when at least one image is still pending.
            int img_added = 0;
            for (int p = 0; p < subCat.img_list.size(); p++) {
                if (subCat.img_list.get(p).upload_status == 0) {
                    img_added++;
                }
            }

            if (img_added > 0) {
                vclose.setVisibility(View.VISIBLE);
                vclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Scans from the end and removes only the last pending image, then deletes
                        // its file. For statuses [1, 0, 0], index 2 is removed and indexes 0 and 1
                        // stay.
                        for (int p = subCat.img_list.size() - 1; p >= 0; p--) {
                            if (subCat.img_list.get(p).upload_status == 0) {
                                File file = new File(subCat.img_list.get(p).path);
                                subCat.img_list.remove(p);

                                try {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }

                        // Refreshes only this grid. Its SubCat is shared, so the outer list sees
                        // the removal too.
                        notifyDataSetChanged();
                    }
                });
            }

            return gridView;
        }
    }

    /**
     * Rewrites http to https, fetches the bytes with Volley, writes them into the external cache
     * directory under the name taken from the URL, and opens the file.
     */
    void downloadFile(String file_url) {
        file_url = file_url.replace("http://", "https://");
        final com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();
        final String finalFile_url = file_url;
        Log.e("fileakm", file_url);
        InputStreamVolleyRequest volley_request = new InputStreamVolleyRequest(Request.Method.GET, file_url,
                new com.android.volley.Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        process.hide();
                        if (response != null) {
                            try {
                                String name = FileUtils.getFileName(finalFile_url);

                                // getExternalCacheDir returns null when shared storage is
                                // unavailable. The call below then throws and is caught further
                                // down.
                                String myfolder = getExternalCacheDir().getAbsolutePath();
                                File f = new File(myfolder);
                                if (!f.exists()) {
                                    if (!f.mkdir()) {
                                        Toast.makeText(AddShortWh5Activity.this, myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                File file = new File(myfolder, name);
                                // A file with the same name in the cache is overwritten.
                                FileOutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
                                try {
                                    outputStream.write(response);
                                } finally {
                                    outputStream.close();
                                }

                                openFile(FileUtils.getUri(AddShortWh5Activity.this, file.getAbsolutePath()));

                            } catch (Exception e) {
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                process.hide();
                Log.e("error", "" + error);
            }
        }, null);
        volley_request.send(this);
    }

    /**
     * Shows a non-cancelable dialog whose OK button fades in over 2000 ms. Tapping OK dismisses
     * the dialog and starts a navigation screen in a fresh task, and the negative button is
     * hidden.
     */
    public void showCongrates(Activity activity, String text) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);

        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setText(text);

        TextView tv_positive = (TextView) dialog.findViewById(R.id.v_positive);
        tv_positive.setText("OK");

        TextView tv_negative = (TextView) dialog.findViewById(R.id.v_negative);

        tv_positive.setAlpha(0f);
        tv_positive.setVisibility(View.VISIBLE);

        tv_positive.animate()
                .alpha(1f)
                .setDuration(2000)
                .setListener(null);

        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent intent;

                // The target screen depends on the branch: EmployeeNavigationActivity gets action
                // "warehouse_job" when job_id is positive and "warehouse" otherwise,
                // AdminNavigationActivity gets "warehouse", and NavigationActivity gets
                // "warehouse" in all other cases.
                if (C.isEmployee(AddShortWh5Activity.this)) {
                    intent = new Intent(AddShortWh5Activity.this, EmployeeNavigationActivity.class);
                    if (job_id > 0) {
                        intent.putExtra("action", "warehouse_job");
                    } else {
                        intent.putExtra("action", "warehouse");
                    }
                } else if (C.isAdmin(AddShortWh5Activity.this)) {
                    intent = new Intent(AddShortWh5Activity.this, AdminNavigationActivity.class);
                    intent.putExtra("action", "warehouse");
                } else {
                    intent = new Intent(AddShortWh5Activity.this, NavigationActivity.class);
                    intent.putExtra("action", "warehouse");
                }

                // NEW_TASK together with CLEAR_TASK removes this activity and every activity below
                // it, so Back cannot return to the form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        tv_negative.setVisibility(View.GONE);

        dialog.getWindow().setDimAmount(.4f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Opens an image picker that allows several selections, which is why the pick callback also
     * handles ClipData.
     */
    public void selectFile(ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activityResultLauncher.launch(intent);
    }

    /**
     * With the camera permission granted, FileUtils.cameraProcess builds the capture Intent, and
     * its "filepath" extra is kept in file_uri for the callback. Otherwise the permission is
     * requested with code 100, and this call launches nothing.
     */
    private void checkPermission(ActivityResultLauncher<Intent> activityResultLauncher) {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = FileUtils.cameraProcess(this);
                file_uri = intent.getStringExtra("filepath");
                activityResultLauncher.launch(intent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the Uri to a path only to get the MIME type, then opens the Uri with ACTION_VIEW
     * and a read grant. If no app can handle it, a toast asks the user to install one.
     */
    public void openFile(Uri uri) {
        try {
            Log.e("uri open file", uri.toString());
            File file = new File(FileUtils.getPath(this, uri));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utility.showToast("Download application to open this file.", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
