/*
 * Shows a form for creating or editing one service-type record and, optionally, attaching an icon
 * image to it. When editing, onCreate fills the form from an OrderType passed as the "data" extra
 * and sets the title from the "category" extra. The camera and gallery buttons both deliver their
 * result to picResultLauncher, which passes the image to UCrop through cropResultLauncher; the
 * cropped and reduced file path ends up in icon_path. Pressing next checks the name and HSN code,
 * then saveData posts the record. On success it either finishes, or, when icon_path is set, hands
 * the returned id to uploadIcon, which finishes after its own request. file_path carries the
 * camera output path from checkPermission to the pick callback.
 */
package com.brivafen.ownerji.Order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.OrderType;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceMasterActivity extends BaseActivity {
    static final String TAG = "CustomerContact";

    TextView tv_gallery;

    TextView tv_camera;

    TextView tv_title;

    EditText et_service_name, et_hsn_code, et_unit;

    Button btn_next;

    TextInputLayout til_service_name, til_hsn_code, til_unit, til_service_type;


    AutoCompleteTextView at_tax_type;

    ArrayAdapter<String> adapter_tax_type;

    /**
     * Null while creating a record; set from the "data" extra when editing, and its id is then
     * sent as order_type_id by saveData.
     */
    OrderType orderType = null;

    /**
     * Stays -1 when no "category" extra is given; saveData sends the category only when it is
     * above zero.
     */
    int category = -1;

    ImageView iv_icon;

    /**
     * file_path holds the camera target path between launching the camera and handling its result.
     * icon_path holds the cropped, reduced image to upload; while it is empty, saveData finishes
     * without calling uploadIcon.
     */
    String file_path = "", icon_path = "";

    /**
     * Receives both gallery picks and camera captures; cropResultLauncher then receives the UCrop
     * output.
     */
    ActivityResultLauncher<Intent> picResultLauncher;

    ActivityResultLauncher<Intent> cropResultLauncher;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_master);

        btn_next = (Button) findViewById(R.id.btn_next);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_gallery = (TextView) findViewById(R.id.tv_gallery);
        tv_camera = (TextView) findViewById(R.id.tv_camera);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);

        at_tax_type = (AutoCompleteTextView) findViewById(R.id.at_gst_type);

        et_service_name = (EditText) findViewById(R.id.et_service_name);
        et_hsn_code = (EditText) findViewById(R.id.et_hsn_code);
        et_unit = (EditText) findViewById(R.id.et_unit);


        til_unit = (TextInputLayout) findViewById(R.id.til_unit);
        til_service_type = (TextInputLayout) findViewById(R.id.til_service_type);
        til_hsn_code = (TextInputLayout) findViewById(R.id.til_hsn_code);
        til_service_name = (TextInputLayout) findViewById(R.id.til_service_name);

        // The dropdown shows the labels in C.tax_types; each label's position is later used to
        // pick the matching id from C.tax_type_ids.
        adapter_tax_type = new ArrayAdapter<String>(this, R.layout.item_atv, R.id.tv, C.tax_types);
        at_tax_type.setAdapter(adapter_tax_type);

        Utility.setDropDown(at_tax_type);


        try {
            // One try block covers all pre-filling, so an exception on one field stops the fields
            // after it from being filled without closing the screen. For example, a non-numeric
            // tax makes Integer.parseInt throw, and then the unit and icon are left blank.
            if (getIntent() != null && getIntent().hasExtra("data")) {

                orderType = (OrderType) getIntent().getSerializableExtra("data");

                // Values equal to the text "null" are treated as empty, so that text never
                // appears in the fields.
                if (!TextUtils.isEmpty(orderType.type) && !orderType.type.equalsIgnoreCase("null")) {
                    et_service_name.setText(orderType.type);
                }
                if (!TextUtils.isEmpty(orderType.hsn_code) && !orderType.hsn_code.equalsIgnoreCase("null")) {
                    et_hsn_code.setText(orderType.hsn_code);
                }
                if (!TextUtils.isEmpty(orderType.tax) && !orderType.tax.equalsIgnoreCase("null")) {
                    // tax holds a numeric id. findIndex locates it in C.tax_type_ids, and the same
                    // index picks the label from C.tax_types. Passing false sets the text without
                    // running the dropdown filter.
                    at_tax_type.setText(C.tax_types[Utility.findIndex(C.tax_type_ids, Integer.parseInt(orderType.tax))], false);
                }
                if (!TextUtils.isEmpty(orderType.unit) && !orderType.unit.equalsIgnoreCase("null")) {
                    et_unit.setText(orderType.unit);
                }
                if (orderType.icon != null && !TextUtils.isEmpty(orderType.icon) && !orderType.icon.equalsIgnoreCase("null")) {
                    // The icon is stored as a relative name, so it is appended to the "imgbaseurl"
                    // extra that the list screen sends along with the record.
                    Glide.with(this)
                            .load(getIntent().getSerializableExtra("imgbaseurl") + orderType.icon)
                            .into(iv_icon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only categories 2 and 3 change the title; any other value keeps the title from the
        // layout.
        if (getIntent() != null && getIntent().hasExtra("category")) {
            category = getIntent().getIntExtra("category", -1);
            if (category == 2) {
                tv_title.setText("Add MHE Master");
            } else if (category == 3) {
                tv_title.setText("Add Other Service");
            }
        }


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The name is checked first, and the HSN code only once the name is filled, so each press
        // shows at most one error. Unit and tax are optional.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (TextUtils.isEmpty(et_service_name.getText().toString())) {
                    til_service_name.setError("Service Type Name required");
                    til_service_name.setErrorEnabled(true);
                } else {

                    if (TextUtils.isEmpty(et_hsn_code.getText().toString())) {
                        til_hsn_code.setError("HSN code required");
                        til_hsn_code.setErrorEnabled(true);
                    } else {

                        saveData();
                    }
                }
            }
        });


        // Below access level 2 the save button is hidden, so the screen only displays the record.
        // For example, level 1 can view and level 2 can save.
        if (AppPreference.getServiceMasterAccess(this) < 2) {
            btn_next.setVisibility(View.GONE);
        }

        // Only these two fields are validated, so only they need their error cleared while the
        // user types.
        setTextListener(et_service_name, til_service_name);
        setTextListener(et_hsn_code, til_hsn_code);

        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The camera path goes through a CAMERA permission check first; the gallery path
                // launches directly.
                checkPermission(picResultLauncher);


            }
        });

        tv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectFile(picResultLauncher);
            }
        });

        // Both launchers are registered in onCreate, as the Activity Result API requires
        // registration before the activity starts. The click listeners above read
        // picResultLauncher only when tapped, by which time it has been assigned.
        picResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {

                            if (result.getResultCode() == Activity.RESULT_OK) {

                                // A gallery pick returns a content Uri in the result data. A
                                // camera capture that returns none falls back to the file path
                                // that checkPermission stored.
                                if (result.getData() != null && result.getData().getData() != null) {
                                    UCrop.startCrop(ServiceMasterActivity.this, result.getData().getData(), cropResultLauncher);
                                } else if (!TextUtils.isEmpty(file_path)) {
                                    UCrop.startCrop(ServiceMasterActivity.this, FileUtils.getUri(ServiceMasterActivity.this, file_path), cropResultLauncher);
                                }

                                // Reset after every successful result, so a later gallery pick
                                // cannot reuse an old camera path.
                                file_path = "";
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
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            if (result.getData() != null) {
                                // UCrop.getOutput reads the Uri of the cropped image from the
                                // result intent, and FileUtils.getPath turns it into a file path
                                // for resizing.
                                final Uri resultUri = UCrop.getOutput(result.getData());
                                Log.e("akm_uri", resultUri.toString());
                                String path = FileUtils.getPath(ServiceMasterActivity.this, resultUri);
                                Log.e("akm_path", path);

                                // The reduced copy's path replaces the cropped one. Only a path
                                // that exists on disk is accepted as the icon and previewed.
                                path = FileUtils.getReducePic(ServiceMasterActivity.this, path);

                                if (new File(path).exists()) {
                                    icon_path = path;
                                    Glide.with(ServiceMasterActivity.this)
                                            .load(icon_path)
                                            .into(iv_icon);
                                } else {
                                    Utility.showToast("Something wrong!", false);
                                }

                            }

                        }
                    }
                });


    }

    /**
     * Always reports RESULT_OK with an empty intent; the list screen's result callback reloads the
     * list on any result.
     */
    @Override
    public void onBackPressed() {

        Intent mIntent = new Intent();
        setResult(Activity.RESULT_OK, mIntent);
        finish();

    }


    /**
     * Sends the icon for the record whose id saveData received from the server. It posts a
     * multipart form with token, order_type_id and, when icon_path is set, the image file to
     * "save_service_icon". A progress dialog covers the request and is hidden in both callbacks.
     */
    public void uploadIcon(String id) {


        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("token", AppPreference.getTokenKey(this));
        builder.addFormDataPart("order_type_id", id);

        if (!TextUtils.isEmpty(icon_path))
            builder.addFormDataPart("order_type_icon", FileUtils.getFileName(icon_path), RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(icon_path)));

        RequestBody multipartBody = builder.build();

        Process process = new Process(this);
        process.show();

        Call<ResponseBody> call = RetrofitClient
                .getInstance(this)
                .create(GetRetrofitData.class)
                .getPostBody("save_service_icon", multipartBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                process.hide();
                try {

                    // If the body is null or the JSON lacks "message", the exception is caught and
                    // the screen stays open.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);

                    JSONObject jsonObject = new JSONObject(res);
                    Utility.showToast(jsonObject.getString("message"), false);


                    // Finishes once the reply parses. On a network failure it finishes too,
                    // because the record itself was already saved.
                    Intent mIntent = new Intent();
                    setResult(Activity.RESULT_OK, mIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                process.hide();

                Utility.showToast("Icon upload failed", false);
                Intent mIntent = new Intent();
                setResult(Activity.RESULT_OK, mIntent);
                finish();
            }
        });
    }

    /**
     * Builds the JSON request from the form and session, posts it to "save_order_type", and on a
     * true status either finishes or continues with uploadIcon. A false status or failure leaves
     * the screen open with a toast.
     */
    public void saveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));

            // order_type_id is sent only when editing an existing record.
            if (orderType != null) {
                jsonObject.put("order_type_id", orderType.id);
            }

            if (category > 0) {
                jsonObject.put("category", category);
            }

            jsonObject.put("type_name", et_service_name.getText().toString());
            jsonObject.put("unit", et_unit.getText().toString());
            jsonObject.put("hsn_code", et_hsn_code.getText().toString());

            // An empty tax field defaults to the first label. The label's index in C.tax_types
            // picks the id at the same position: a label at index 2 sends C.tax_type_ids[2]. Text
            // not in the list gives index -1, and the resulting exception is caught, so the
            // request goes without a tax field.
            String tax_type = at_tax_type.getText().toString();
            if (TextUtils.isEmpty(tax_type)) {
                tax_type = C.tax_types[0];
            }

            jsonObject.put("tax", C.tax_type_ids[Arrays.asList(C.tax_types).indexOf(tax_type)]);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The logged copy leaves out the session token
        JSONObject loggedRequest = new JSONObject();
        try {
            // Re-parsing creates a separate object, so removing a key from it leaves the request
            // that is sent unchanged.
            loggedRequest = new JSONObject(jsonObject.toString());
            loggedRequest.remove("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + loggedRequest.toString());

        Process process = new Process(this);
        process.show();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());

        Call<ResponseBody> call = RetrofitClient
                .getInstance(this)
                .create(GetRetrofitData.class)
                .getPostBody("save_order_type", requestBody);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    process.hide();

                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);

                    JSONObject jsonObject1 = new JSONObject(res);


                    boolean status = jsonObject1.getBoolean("status");
                    // The id for uploadIcon comes from this response, because a new record has no
                    // id until the server assigns one.
                    if (status) {

                        if (TextUtils.isEmpty(icon_path)) {
                            Intent mIntent = new Intent();
                            setResult(Activity.RESULT_OK, mIntent);
                            finish();
                        } else {
                            uploadIcon(jsonObject1.getInt("order_type_id") + "");
                        }
                    }


                    // The server message is shown for both outcomes; after success it appears
                    // while the screen closes or the icon uploads.
                    Utility.showToast(jsonObject1.getString("message"), false);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, such as a missing "status" key or a null body, are shown to
                    // the user as the exception text.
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
     * Clears the error once the field has any text. A field that is emptied again gets no error
     * until the next press of next.
     */
    public void setTextListener(EditText et, TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable text) {

                if (et.getText().length() > 0) {
                    til.setErrorEnabled(false);
                }
            }
        });

    }


    public void selectFile(ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activityResultLauncher.launch(i);
    }


    /**
     * With CAMERA granted, FileUtils.cameraProcess builds the capture intent and reports its
     * target path in the "filepath" extra. That path is stored before launching so the pick
     * callback can crop it. Without the permission, it only requests it, with request code 100.
     */
    private void checkPermission(ActivityResultLauncher<Intent> activityResultLauncher) {

        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = FileUtils.cameraProcess(this);

                file_path = intent.getStringExtra("filepath");

                activityResultLauncher.launch(intent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
