/*
 * Collects one payment against an expense: mode, amount, date, reference, note and an optional
 * attached document, either saving it to the server or handing the values back to the calling
 * screen. onCreate reads the ids and amount cap from the launching Intent, wires validation and
 * the picker, and prefills the form through getPaymentDetails when editing. On submit with a
 * positive expense_id, saveData posts the payment and, if a document was picked, chains into
 * uploadDoc before finishing with RESULT_OK. The camera and gallery choices in selectDialog both
 * launch through the shared picResultLauncher, whose callback is the only place file_path is set,
 * while checkPermission leaves camera_path for that callback to read.
 */
package com.brivafen.ownerji.Expenses;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.ExpensePayment;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.volley.InputStreamVolleyRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExpensePaymentActivity extends BaseActivity {

    /**
     * tv_title2 is hidden together with the picker view v_pic when the screen is opened from the
     * add-expense flow.
     */
    TextView tv_title, tv_title2;
    AutoCompleteTextView at_payment_mode;
    ArrayAdapter<String> adapter_payment_mode;
    Button btn_next;

    TextInputLayout til_payment_mode, til_amount, til_ref_no, til_note, til_payment_date;

    EditText et_payment_date, et_amount, et_ref_no, et_note;
    /**
     * Base address returned by the details call; a stored document name is appended to it with a
     * slash to build the image URL.
     */
    String imgbaseurl;

    ActivityResultLauncher<Intent> picResultLauncher;
    ImageView iv_document;
    /**
     * Path of the picked document, or empty for none; saveData and uploadDoc only attach a
     * document when this points to an existing file.
     */
    String file_path = "";
    /**
     * Output path chosen for the camera photo before the camera starts; read back when the result
     * carries no Uri.
     */
    String camera_path = "";
    View v_pic;

    /**
     * -1 means the Intent did not supply the id; each check in this class tests for a value above
     * zero, so 0 is treated the same as missing.
     */
    int payment_id = -1, vendor_id = -1, expense_id = -1;
    static final String TAG = "CustomerContact";
    /**
     * Upper limit for the amount, taken as a string from the Intent; empty means no limit is
     * checked on submit.
     */
    String max_amount = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expense_payment);

        v_pic = findViewById(R.id.v_pic);
        iv_document = findViewById(R.id.iv_document);
        btn_next = findViewById(R.id.btn_next);
        tv_title = findViewById(R.id.tv_title);
        tv_title2 = findViewById(R.id.tv_title2);


        at_payment_mode = findViewById(R.id.at_payment_mode);

        et_amount = findViewById(R.id.et_amount);
        et_payment_date = findViewById(R.id.et_payment_date);

        et_ref_no = findViewById(R.id.et_ref_no);

        et_note = findViewById(R.id.et_note);

        til_payment_mode = findViewById(R.id.til_payment_mode);
        til_amount = findViewById(R.id.til_amount);

        til_ref_no = findViewById(R.id.til_ref_no);
        til_note = findViewById(R.id.til_note);

        til_payment_date = findViewById(R.id.til_payment_date);

        // The dropdown shows the labels in C.payment_modes; saveData and getPaymentDetails
        // translate between these labels and C.payment_mode_ids by array position.
        adapter_payment_mode = new ArrayAdapter<String>(this, R.layout.item_atv, R.id.tv, C.payment_modes);
        at_payment_mode.setAdapter(adapter_payment_mode);
        Utility.setDropDown(at_payment_mode);

        if (getIntent() != null && getIntent().hasExtra("vendor_id")) {
            vendor_id = getIntent().getIntExtra("vendor_id", -1);
        }

        if (getIntent() != null && getIntent().hasExtra("expense_id")) {
            expense_id = getIntent().getIntExtra("expense_id", -1);
        }

        if (getIntent() != null && getIntent().hasExtra("payment_id")) {
            payment_id = getIntent().getIntExtra("payment_id", -1);
        }

        if (getIntent() != null && getIntent().hasExtra("amount")) {
            // The same amount fills the field as a default and becomes the cap, so the user can
            // pay part of it but not more.
            max_amount = getIntent().getStringExtra("amount");
            et_amount.setText(max_amount);
        }

        // Opened from the add-expense flow, the attachment view is removed; the title is
        // left-aligned because the second title next to it is gone.
        if (getIntent() != null && getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("add_expense")) {
            v_pic.setVisibility(View.GONE);
            tv_title2.setVisibility(View.GONE);
            tv_title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure, in the order date, mode, amount cap, amount
                // present, so only one field shows an error per tap.
                if (TextUtils.isEmpty(et_payment_date.getText().toString())) {
                    til_payment_date.setError("Date required!");
                    til_payment_date.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(at_payment_mode.getText().toString())) {
                    til_payment_mode.setError("Payment mode required");
                    til_payment_mode.setErrorEnabled(true);
                } else if (!TextUtils.isEmpty(max_amount) && !TextUtils.isEmpty(et_amount.getText().toString().replace(".", ""))
                        && Float.parseFloat(et_amount.getText().toString()) > Float.parseFloat(max_amount)) {
                    til_amount.setError("Amount should <= " + max_amount);
                    til_amount.setErrorEnabled(true);
                } else if (TextUtils.isEmpty(et_amount.getText().toString().replace(".", ""))) {
                    til_amount.setError("Amount required");
                    til_amount.setErrorEnabled(true);
                } else {
                    // With a known expense the payment is saved to the server here; without one
                    // the values go back to the caller in the result Intent, which must save them
                    // itself.
                    if (expense_id > 0) {
                        saveData();
                    } else {
                        Intent mIntent = new Intent();

                        mIntent.putExtra("payment_mode", at_payment_mode.getText().toString());
                        mIntent.putExtra("amount_paid", et_amount.getText().toString());
                        mIntent.putExtra("ref_no", !TextUtils.isEmpty(et_ref_no.getText().toString()) ? et_ref_no.getText().toString() : "");
                        mIntent.putExtra("note", !TextUtils.isEmpty(et_note.getText().toString()) ? et_note.getText().toString() : "");
                        // The field holds day-month-year text while the result carries
                        // year-month-day, the same format saveData sends to the server.
                        mIntent.putExtra("payment_date", Utility.convertDate(et_payment_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
                        // An empty path tells the caller that no document was picked.
                        mIntent.putExtra("path", file_path);
                        setResult(RESULT_OK, mIntent);
                        finish();
                    }
                }
            }
        });

        et_payment_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.closeKeyBoard(ExpensePaymentActivity.this);
                Utility.selectDate(ExpensePaymentActivity.this, et_payment_date);
            }
        });

        setTextListener(at_payment_mode, til_payment_mode);
        setTextListener(et_amount, til_amount);
        setTextListener(et_payment_date, til_payment_date);

        // The details request is asynchronous, so the next line first fills in today's date and
        // the fetched payment date replaces it when the reply arrives.
        if (payment_id > 0) getPaymentDetails();
        et_payment_date.setText(Utility.getDate("dd-MM-yyyy"));

        v_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDialog(ExpensePaymentActivity.this);
            }
        });
        // Registered during onCreate because AndroidX requires result launchers to be registered
        // before the activity is started; both the camera and the gallery routes deliver here.
        picResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == RESULT_OK) {
                                String path = "";
                                // A gallery pick returns a content Uri that is resolved to a file
                                // path, and only images are reduced; a camera capture returns no
                                // Uri, so the prepared camera_path is used and always passed
                                // through reduction.
                                if (result.getData() != null && result.getData().getData() != null) {
                                    path = FileUtils.getPath(ExpensePaymentActivity.this, result.getData().getData());
                                    if (FileUtils.isImage(path)) path = FileUtils.getReducePic(ExpensePaymentActivity.this, path);
                                } else if (!TextUtils.isEmpty(camera_path)) {
                                    // no data returned: the camera wrote to the prepared camera_path
                                    path = FileUtils.getReducePic(ExpensePaymentActivity.this, camera_path);
                                }
                                // Cleared before the existence check so that a failed pick drops
                                // any earlier choice rather than keeping a stale file.
                                file_path = "";
                                File file = new File(path);
                                // An empty path makes a File that does not exist, so both a
                                // missing Uri and an empty camera_path end in the toast below.
                                if (file.exists()) {
                                    file_path = path;
                                    if (FileUtils.isImage(path)) {
                                        Glide.with(ExpensePaymentActivity.this).load(path).into(iv_document);
                                    } else {
                                        // Non-image documents get a fixed placeholder instead of a
                                        // preview.
                                        iv_document.setImageDrawable(getResources().getDrawable(R.drawable.doc_bg));
                                    }
                                } else {
                                    Utility.showToast("Problem while accessing file! Please select another!", true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The button is made INVISIBLE rather than GONE, so the layout keeps its space while the
     * fields are locked.
     */
    public void setEnable(boolean b) {
        if (b) btn_next.setVisibility(View.VISIBLE);
        else btn_next.setVisibility(View.INVISIBLE);

        at_payment_mode.setEnabled(b);

        et_payment_date.setEnabled(b);

        et_ref_no.setEnabled(b);

        et_note.setEnabled(b);
    }

    /**
     * Re-parses the JSON into a separate object so removing the token for logging does not touch
     * the object that is sent; a parse failure logs an empty string.
     */
    private static String withoutToken(JSONObject json) {
        try {
            JSONObject copy = new JSONObject(json.toString());
            copy.remove("token");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Posts the payment as JSON to save_expense_payment; on success it either uploads the picked
     * document or finishes with RESULT_OK, and on a false status it stays open and shows the
     * server message.
     */
    public void saveData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));
            // The id is only sent when editing an existing payment; without it the request
            // describes a new one.
            if (payment_id > 0) jsonObject.put("expense_payment_id", payment_id);
            jsonObject.put("expense_id", expense_id);
            jsonObject.put("vendor_id", vendor_id);

            // Turns the chosen label into its id by looking up the label's position in
            // C.payment_modes and reading C.payment_mode_ids at that same position.
            jsonObject.put("payment_mode", C.payment_mode_ids[Arrays.asList(C.payment_modes).indexOf(at_payment_mode.getText().toString())]);
            jsonObject.put("amount_paid", et_amount.getText().toString());
            jsonObject.put("ref_no", et_ref_no.getText().toString());
            jsonObject.put("note", et_note.getText().toString());
            // The field shows day-month-year; the server receives year-month-day.
            jsonObject.put("payment_date", Utility.convertDate(et_payment_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));

        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.e(TAG, "request: " + withoutToken(jsonObject));
        // The loader is shown before the call and hidden first in each callback, so every outcome,
        // error included, removes it.
        Process process = new Process(this);
        process.show();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("save_expense_payment", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    // For a non-2xx reply Retrofit gives a null body, so this throws and the catch
                    // shows the exception text as a toast.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        // The document upload needs the payment id, so it can only run after this
                        // save has returned one; without a file the screen closes at once.
                        File file = new File(file_path);
                        if (file.exists()) {
                            // The document goes to the id in the reply, which a new payment only has now.
                            payment_id = jsonObject.getInt("expense_payment_id");
                            uploadDoc();
                        } else {
                            Intent mIntent = new Intent();
                            setResult(RESULT_OK, mIntent);
                            finish();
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
                // Reached on network failure or an unreadable response; the screen stays open so
                // the user can tap again.
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Fetches the payment named by payment_id and copies its fields into the form; a failed or
     * false-status reply leaves the defaults in place.
     */
    public void getPaymentDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("expense_payment_id", payment_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + withoutToken(jsonObject));
        Process process = new Process(this);
        process.show();
        okhttp3.RequestBody body = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_expense_payment_details", body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "booked space response: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        imgbaseurl = jsonResponse.getString("imgbaseurl");
                        ExpensePayment expensePayment = new Gson().fromJson(jsonResponse.getJSONObject("data").toString(), ExpensePayment.class);
                        if (expensePayment != null) {
                            // Maps the stored mode id back to its label through the shared array
                            // positions; passing false to setText keeps the dropdown from
                            // filtering and popping open while the form is being filled.
                            at_payment_mode.setText(C.payment_modes[Utility.findIndex(C.payment_mode_ids, Integer.parseInt(expensePayment.payment_mode))], false);
                            et_amount.setText(expensePayment.amount_paid);
                            // The server date arrives year-month-day and is shown day-month-year,
                            // the format the submit path converts back from.
                            et_payment_date.setText(Utility.convertDate(expensePayment.payment_date, "yyyy-MM-dd", "dd-MM-yyyy"));
                            if (!TextUtils.isEmpty(expensePayment.ref_no)) {
                                et_ref_no.setText(expensePayment.ref_no);
                            }
                            if (!TextUtils.isEmpty(expensePayment.note)) {
                                et_note.setText(expensePayment.note);
                            }
                            // Only image documents are previewed from the server URL; any other
                            // stored document shows the same placeholder as a local non-image
                            // pick.
                            if (!TextUtils.isEmpty(expensePayment.doc)) {
                                if (FileUtils.isImage(expensePayment.doc)) {
                                    Glide.with(ExpensePaymentActivity.this).load(imgbaseurl + "/" + expensePayment.doc).into(iv_document);
                                } else if (!TextUtils.isEmpty(expensePayment.doc)) {
                                    iv_document.setImageDrawable(getResources().getDrawable(R.drawable.doc_bg));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The form stays with its defaults; no message is shown on failure.
                process.hide();
            }
        });
    }

    /**
     * Sends the picked document as multipart form data to upload_expense_payment_doc, tied to the
     * payment_id that saveData set from the save reply.
     */
    public void uploadDoc() {
        okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);
        builder.addFormDataPart("token", AppPreference.getTokenKey(ExpensePaymentActivity.this));
        builder.addFormDataPart("expense_payment_id", payment_id + "");
        // A document part is only added when a path is set; the token and payment id are always
        // included.
        if (!TextUtils.isEmpty(file_path))
            builder.addFormDataPart("doc", FileUtils.getFileName(file_path), RequestBody.create(okhttp3.MultipartBody.FORM, FileUtils.getBytes(file_path)));

        RequestBody multipart_body = builder.build();
        Process process = new Process(ExpensePaymentActivity.this);
        process.show();
        Call<ResponseBody> call = RetrofitClient.getInstance(ExpensePaymentActivity.this).create(GetRetrofitData.class).getPostBody("upload_expense_payment_doc", multipart_body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                // The server message is shown whether the upload succeeded or not, since the reply
                // is only used for its text.
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    Utility.showToast(jsonObject.getString("message"), false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Intent mIntent = new Intent();
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                Intent mIntent = new Intent();
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    /**
     * Used on the mode, amount and date fields so an error set on submit clears as soon as the
     * field gets text again.
     */
    public void setTextListener(EditText et, TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field does not bring the error back; that only happens on the next
                // submit.
                if (et.getText().length() > 0) {
                    til.setErrorEnabled(false);
                }
                // The end icon is shown only once there are at least two characters.
                til.setEndIconVisible(et.getText().length() >= 2);
            }
        });
    }

    /**
     * When the camera permission is granted, builds the camera Intent and keeps its "filepath"
     * extra in camera_path before launching, because the result callback needs that path when no
     * Uri comes back.
     */
    private void checkPermission(ActivityResultLauncher<Intent> activityResultLauncher) {
        try {
            if (ActivityCompat.checkSelfPermission(ExpensePaymentActivity.this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {

                Intent intent = FileUtils.cameraProcess(ExpensePaymentActivity.this);
                camera_path = intent.getStringExtra("filepath");
                activityResultLauncher.launch(intent);
            } else {
                // Only asks for the permission with request code 100; this call does not start the
                // camera, so the user has to pick the camera option again once it is granted.
                ActivityCompat.requestPermissions(ExpensePaymentActivity.this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a local file in another app, resolving the Uri to a path only to work out its MIME
     * type; a missing viewer ends in a toast.
     */
    public void openFile(Uri uri) {
        try {
            Log.e("uri open file", uri.toString());
            File file = new File(FileUtils.getPath(ExpensePaymentActivity.this, uri));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The viewing app is given read access to the Uri so it can open content this app
            // owns.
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

    /**
     * Opens the system content picker for documents that can be opened as a stream.
     */
    public void selectFile(ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        String[] mimeTypes = {"image/*", "application/pdf", "application/msword", "text/*", "application/vnd.ms-excel"};
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        if (mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activityResultLauncher.launch(intent);
    }

    /**
     * Full-screen chooser between camera and gallery; both routes report back through
     * picResultLauncher, so the pick lands in the same callback.
     */
    public void selectDialog(final Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_white));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_img);
        View vclose = dialog.findViewById(R.id.vclose);

        dialog.show();
        final View menu_camera = dialog.findViewById(R.id.menu_camera);
        final View menu_gallery = dialog.findViewById(R.id.menu_gallery);
        menu_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The shake plays first, and the 400 ms delay lets it be seen before the dialog
                // closes and the next screen opens.
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                menu_camera.startAnimation(shake);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        checkPermission(picResultLauncher);
                        dialog.dismiss();
                    }
                }, 400);
            }
        });

        menu_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                menu_gallery.startAnimation(shake);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        selectFile(picResultLauncher);
                        dialog.dismiss();
                    }
                }, 400);

            }
        });

        vclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Downloads a file with a POST through InputStreamVolleyRequest, writes the bytes into the
     * external cache folder under the file name taken from the URL, then opens it through
     * openFile.
     */
    void downloadFile(String file_url) {
        String secureUrl = file_url.replace("http://", "https://");
        Process process = new Process(this);
        process.show();
        final String finalFile_url = secureUrl;
        InputStreamVolleyRequest volley_request = new InputStreamVolleyRequest(Request.Method.POST, secureUrl,
                new com.android.volley.Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        process.hide();
                        if (response != null) {
                            try {
                                String name = FileUtils.getFileName(finalFile_url);
                                String myfolder = getExternalCacheDir().getAbsolutePath();
                                File dir = new File(myfolder);
                                // A folder that cannot be created only produces a toast; the write
                                // below then fails and its exception is logged by the catch.
                                if (!dir.exists() && !dir.mkdir()) {
                                    Toast.makeText(ExpensePaymentActivity.this, myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                                }
                                File file = new File(myfolder, name);

                                FileOutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
                                try {
                                    // The stream is closed in finally, so a failed write does not
                                    // leave the file handle open.
                                    outputStream.write(response);
                                } finally {
                                    outputStream.close();
                                }

                                openFile(FileUtils.getUri(ExpensePaymentActivity.this, file.getAbsolutePath()));
                            } catch (Exception e) {
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                } ,
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // A failed download only hides the loader and logs the error; the user
                        // sees no message.
                        process.hide();
                        Log.e("error", error + "");
                    }
                }, null);
        volley_request.send(this);
    }
}
