/*
 * Shows the saved files of one warehouse ownership document and lets a user with enough access add
 * new files and send them to the server. The record passed in the intent chooses which layout goes
 * into the view stub, which labels and number field appear, and how many thumbnail lists the
 * screen uses. The screen opens read-only with the button labelled "Edit"; pressing it relabels
 * the button "Save", and the camera and gallery buttons work only then. Each picked file is added
 * to the first or the second list according to is_back, and Save checks the lists and posts every
 * file not yet sent as a multipart form. Tapping a thumbnail opens a local file directly, or
 * downloads a saved file into the cache and then opens it.
 */
package com.brivafen.ownerji.warehouse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.WhDocImg;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All state lives in the activity's fields: the document record and its extras, the two adapters
 * whose lists hold every thumbnail, and the side flag and camera path that connect a tap to its
 * later result.
 */
public class DocDetailActivity2 extends BaseActivity {

    /**
     * Log tag used for the upload responses.
     */
    private static String TAG = "WarehouseActivity";
    /**
     * v_cam and v_gal add to the first list, v_cam2 and v_gal2 to the second; vlayout_doc2 is only
     * looked up in the branches that hide it.
     */
    View v_cam, v_gal, v_cam2, v_gal2, view_et, vlayout_doc2;
    TextView tv_doc_type, tv_doc_type2, tv_title, tv_text, tv_et_tital, tv_or;
    EditText et_document_number;
    RecyclerView rv_doc, rv_doc2;
    PicAdapter pic_adapter, pic_adapter2;
    Button btn_next;
    /**
     * The record being edited. Its document_type picks the layout, texts, checks and upload path,
     * so it must be present in the intent. The loop locals of the same name further down shadow
     * this field.
     */
    WhDocImg whDocImg = null;
    /**
     * docbaseurl is put in front of each saved file name to build the URL that a thumbnail loads
     * and downloads.
     */
    String created_at, warehouse_name, docbaseurl = "";
    /**
     * Path of the photo the camera will write, kept from launch until the result arrives and
     * cleared after every result.
     */
    String file_uri ="";
    int warehouse_id = -1;
    /**
     * Set by whichever side button was tapped, just before launching, so the result callback knows
     * which list gets the new file.
     */
    boolean is_back = false;
    /**
     * All documents of the warehouse; read only when the opened type is index 3 or 4, where each
     * of the two lists comes from its own record.
     */
    ArrayList<WhDocImg> doc_list = new ArrayList<>();

    /**
     * A single launcher serves both camera and picker; the result callback tells the two apart by
     * whether a data Uri came back.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;
    View inflated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_detail2);

        // whDocImg is dereferenced right away, so callers must always pass "data"; warehouse_id
        // falls back to -1 when absent.
        whDocImg = (WhDocImg) getIntent().getSerializableExtra("data");
        docbaseurl = getIntent().getStringExtra("url");
        warehouse_name = getIntent().getStringExtra("warehouse_name");
        created_at = getIntent().getStringExtra("created_at");
        warehouse_id = getIntent().getIntExtra("warehouse_id", -1);
        // Must be supplied whenever the type is index 3 or 4, because it is iterated without a
        // check in that case.
        doc_list = (ArrayList<WhDocImg>) getIntent().getSerializableExtra("data_list");

        // A ViewStub can be inflated only once, and the branches below are exclusive, so at most
        // one layout is inflated.
        ViewStub layout_stub = findViewById(R.id.layout_stub);
        // An empty type and the types at indices 3 and 4 share layout_doc2 with both sections
        // visible; the labels set later make these the bill and tax receipt pair.
        if(TextUtils.isEmpty(whDocImg.document_type)
                || whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(3))
                || whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(4))){
            layout_stub.setLayoutResource(R.layout.layout_doc2);
            inflated = layout_stub.inflate();
        }
        else if(whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(0))){
            //Adhar
            layout_stub.setLayoutResource(R.layout.layout_doc1);
            inflated = layout_stub.inflate();
        }
        else if(whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(1))){
            //PAN
            layout_stub.setLayoutResource(R.layout.layout_doc1);
            inflated = layout_stub.inflate();
            vlayout_doc2 = inflated.findViewById(R.id.vlayout_doc2);
            vlayout_doc2.setVisibility(View.GONE);
        }
        else if(whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(2))){
            //deed
            layout_stub.setLayoutResource(R.layout.layout_doc2);
            inflated = layout_stub.inflate();
            vlayout_doc2 = inflated.findViewById(R.id.vlayout_doc2);
            tv_or = inflated.findViewById(R.id.tv_or);
            vlayout_doc2.setVisibility(View.GONE);
            tv_or.setVisibility(View.GONE);
        }

        // These lookups run after inflation, because findViewById only finds views that inflate()
        // has already added to the hierarchy.
        v_cam = findViewById(R.id.v_cam);
        v_gal = findViewById(R.id.v_gal);
        v_cam2 = findViewById(R.id.v_cam2);
        v_gal2 = findViewById(R.id.v_gal2);
        view_et = findViewById(R.id.view_et);
        btn_next = findViewById(R.id.btn_next);
        tv_title = findViewById(R.id.tv_title);
        tv_text = findViewById(R.id.tv_text);
        tv_et_tital = findViewById(R.id.tv_et_tital);
        tv_doc_type = findViewById(R.id.tv_doc_type);
        tv_doc_type2 = findViewById(R.id.tv_doc_type2);

        // Default title; each recognized type replaces it below.
        tv_title.setText(whDocImg.doc_title + " Details");
        tv_text.setText(warehouse_name);


        et_document_number = findViewById(R.id.et_document_number);

        //Electricity Bill
        if(TextUtils.isEmpty(whDocImg.document_type)
                || whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(3))
                || whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(4))) {
            tv_doc_type.setText("ELECTRICITY BIL");
            tv_doc_type2.setText("TAX RECEIPT");
            if(TextUtils.isEmpty(whDocImg.document_type)){
                tv_title.setText("Ownership Deed");
                tv_text.setText("Upload a recent Electricity Bill or Property Tax Receipt clearly showing:\n" +
                        ". Warehouse address\n" +
                        ". Owner or company name\n" +
                        ". Bill/receipt date");
            }
            else{
                tv_title.setText("Ownership Deed");
                tv_text.setText("Upload a recent Electricity Bill or Property Tax Receipt clearly showing:\n" +
                        ". Warehouse address\n" +
                        ". Owner or company name\n" +
                        ". Bill/receipt date");
            }
        }
        else if(whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(0))) {
            //Adhar
            tv_title.setText("Aadhar Card");
            tv_text.setText("Please capture both front and back side of the Aadhar card clearly.");
            // The document number field is shown only for indices 0 and 1; every other type leaves
            // it hidden, but its text is still sent.
            view_et.setVisibility(View.VISIBLE);
            tv_et_tital.setText("Enter Aadhar Number");
            tv_doc_type.setText("Aadhar (Front Side)");
            tv_doc_type2.setText("Aadhar (Back Side)");

            et_document_number.setHint("Enter 12-digit Aadhar Number");
            // Numeric keyboard, and the length filter cuts typed or pasted text at 12 characters;
            // the digits themselves are not checked further.
            et_document_number.setInputType(InputType.TYPE_CLASS_NUMBER);
            et_document_number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            // An existing number is shown again so that saving keeps it.
            if(!TextUtils.isEmpty(whDocImg.document_number)){
                et_document_number.setText(whDocImg.document_number);
            }
        }
        else if(whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(1))) {
            //Pan
            tv_title.setText("PAN Card");
            tv_text.setText("Please ensure the PAN image is clear and readable.");
            view_et.setVisibility(View.VISIBLE);
            tv_et_tital.setText("Enter PAN Number");
            tv_doc_type.setText("PAN Card");

            et_document_number.setHint("ABCDE1234F (Your 10-digit PAN)");
            // No input type is set, so letters are allowed; the filter caps input at 10
            // characters.
            et_document_number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            if(!TextUtils.isEmpty(whDocImg.document_number)){
                et_document_number.setText(whDocImg.document_number);
            }
        }
        else if(whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(2))) {
            //deed
            tv_title.setText("Ownership Deed");
            tv_text.setText("Capture all relevant pages of the ownership or lease deed. Make sure pages are not cropped or blurry.");
            tv_doc_type.setText("OWNERSHIP Deed");
        }




        // Two horizontal lists, each with its own adapter and backing list; onCreate fills them
        // with saved files, and the result callback appends newly picked ones.
        rv_doc = findViewById(R.id.rv_doc);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_doc.setLayoutManager(layoutManager);
        pic_adapter = new PicAdapter(new ArrayList<>());
        rv_doc.setAdapter(pic_adapter);
        pic_adapter.notifyDataSetChanged();
        rv_doc.setHasFixedSize(false);
        rv_doc.setNestedScrollingEnabled(true);


        rv_doc2 = findViewById(R.id.rv_doc2);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rv_doc2.setLayoutManager(layoutManager2);
        pic_adapter2 = new PicAdapter(new ArrayList<>());
        rv_doc2.setAdapter(pic_adapter2);
        pic_adapter2.notifyDataSetChanged();
        rv_doc2.setHasFixedSize(false);
        rv_doc2.setNestedScrollingEnabled(true);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The button label is the only mode flag: picking is allowed only when it reads "Save",
        // otherwise a toast asks for Edit first. is_back false sends the result to the first list.
        v_cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(btn_next.getText().toString().equalsIgnoreCase("Save")) {
                    is_back = false;
                    checkPermission(activityResultLauncher);
                }
                else
                    Utility.showToast("Press Edit button", false);
            }
        });
        v_gal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(btn_next.getText().toString().equalsIgnoreCase("Save")) {
                    is_back = false;
                    selectFile(activityResultLauncher);
                }
                else
                    Utility.showToast("Press Edit button", false);
            }
        });
        // The second-side buttons set is_back to true, so their results go to the second list.
        v_cam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(btn_next.getText().toString().equalsIgnoreCase("Save")) {
                    is_back = true;
                    checkPermission(activityResultLauncher);
                }
                else
                    Utility.showToast("Press Edit button", false);
            }
        });
        v_gal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(btn_next.getText().toString().equalsIgnoreCase("Save")) {
                    is_back = true;
                    selectFile(activityResultLauncher);
                }
                else
                    Utility.showToast("Press Edit button", false);
            }
        });

        // In Edit mode the button only switches to Save; in Save mode it checks the input and
        // starts the upload.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(btn_next.getText().toString().equalsIgnoreCase("save")) {
                    // The checks run in a fixed order and stop at the first failure. Example: an
                    // Aadhar with a number and two front images but no back image shows the
                    // both-sides toast and sends nothing.
                    if (!TextUtils.isEmpty(whDocImg.document_type) && whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(0))
                            && TextUtils.isEmpty(et_document_number.getText().toString())) {
                        Utility.showToast("Enter Aadhar Number!", false);
                        return;
                    }
                    if (!TextUtils.isEmpty(whDocImg.document_type) && whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(1))
                            && TextUtils.isEmpty(et_document_number.getText().toString())) {
                        Utility.showToast("Enter PAN Number!", false);
                        return;
                    }
                    if (!TextUtils.isEmpty(whDocImg.document_type) && whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(0))
                            && (pic_adapter.list.size() == 0 || pic_adapter2.list.size() == 0)) {
                        Utility.showToast("Please add aadhar's both side images!", false);
                        return;
                    }
                    if (!TextUtils.isEmpty(whDocImg.document_type) && whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(1))
                            && pic_adapter.list.size() == 0) {
                        Utility.showToast("Please add PAN card photo", false);
                        return;
                    }
                    // The sizes include files already saved on the server (status 2), so a screen
                    // that holds only saved files passes this check.
                    if (pic_adapter.list.size() + pic_adapter2.list.size()==0) {
                        Utility.showToast("Please add document file!", false);
                        return;
                    }

                    // Indices 0 to 2 go out as one request under the record's own type; uploadDoc
                    // also adds back images, but only for index 0.
                    if(!TextUtils.isEmpty(whDocImg.document_type) && (whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(0))
                            || whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(1))
                            || whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(2)))) {
                        uploadDoc(whDocImg.document_type);
                    }
                    else if(TextUtils.isEmpty(whDocImg.document_type)
                            || whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(3))
                            || whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(4))) {
                        int pending_first = 0, pending_second = 0;
                        for (int i = 0; i < pic_adapter.list.size(); i++) {
                            if (pic_adapter.list.get(i).upload_status == 0) {
                                pending_first++;
                            }
                        }
                        for (int i = 0; i < pic_adapter2.list.size(); i++) {
                            if (pic_adapter2.list.get(i).upload_status == 0) {
                                pending_second++;
                            }
                        }
                        Log.e("akmmm", pending_first + "      " + pending_second);
                        if (pending_first > 0) {
                            uploadDoc(C.doc_types.get(3));
                        }
                        if (pending_second > 0) {
                            uploadDoc2(C.doc_types.get(4));
                        }
                    }
                }
                else{
                    // Edit mode: unlock the pickers and the number field.
                    setEnable(true);
                }
            }
        });

        // For types 3 and 4, both lists are filled from doc_list whichever of the two was opened:
        // bill records go to the first list and receipt records to the second.
        if(!TextUtils.isEmpty(whDocImg.document_type)
                && (whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(3))
                || whDocImg.document_type.equalsIgnoreCase(C.doc_types.get(4)))){
            for(int m=0; m<doc_list.size(); m++){
                if(doc_list.get(m).document_type.equalsIgnoreCase(C.doc_types.get(3))) {
                    // documents is a comma-separated list of saved names. Strings of two
                    // characters or fewer are skipped, and each name becomes a status 2 item whose
                    // URL is docbaseurl plus that name.
                    if(!TextUtils.isEmpty(doc_list.get(m).documents) && doc_list.get(m).documents.length()>2) {
                        String[] names = doc_list.get(m).documents.split(",");
                        for (int i = 0; i < names.length; i++) {
                            WhDocImg whDocImg = new WhDocImg()
                                    .setFileUrl(docbaseurl + names[i])
                                    .setUploadStatus(2);
                            pic_adapter.list.add(whDocImg);
                        }
                        pic_adapter.notifyDataSetChanged();
                    }
                }
                else if(doc_list.get(m).document_type.equalsIgnoreCase(C.doc_types.get(4))) {
                    if(!TextUtils.isEmpty(doc_list.get(m).documents) && doc_list.get(m).documents.length()>2) {
                        String[] names = doc_list.get(m).documents.split(",");
                        for (int i = 0; i < names.length; i++) {
                            WhDocImg whDocImg = new WhDocImg()
                                    .setFileUrl(docbaseurl + names[i])
                                    .setUploadStatus(2);
                            pic_adapter2.list.add(whDocImg);
                        }
                        pic_adapter2.notifyDataSetChanged();
                    }
                }
            }
        }
        else {
            // Every other type shows the record's own documents string, split by name into the two
            // lists as the comment below describes.
            if (!TextUtils.isEmpty(whDocImg.documents) && whDocImg.documents.length() > 2) {
                String[] names = whDocImg.documents.split(",");
                for (int i = 0; i < names.length; i++) {
                    // Saved names containing "-back" or "_back" in any case go to the second list
                    // and all others to the first. This is how both sides of a two-sided document
                    // are shown again.
                    if (names[i].toLowerCase().contains("-back") || names[i].toLowerCase().contains("_back")) {
                        WhDocImg whDocImg = new WhDocImg()
                                .setFileUrl(docbaseurl + names[i])
                                .setUploadStatus(2);
                        pic_adapter2.list.add(whDocImg);
                    } else {
                        WhDocImg whDocImg = new WhDocImg()
                                .setFileUrl(docbaseurl + names[i])
                                .setUploadStatus(2);
                        pic_adapter.list.add(whDocImg);
                    }
                }
                pic_adapter.notifyDataSetChanged();
                pic_adapter2.notifyDataSetChanged();
            }
        }

        // Registered in onCreate, before the activity is started, as AndroidX requires. The picker
        // returns a content Uri that is turned into a file path, and images are replaced by a
        // reduced copy. The camera returns no Uri, so the path saved in file_uri is reduced
        // instead. When neither source gives a path, the empty path fails the exists check and the
        // toast is shown.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            String path = "";
                            if (result.getData() != null && result.getData().getData() != null) {
                                path = FileUtils.getPath(DocDetailActivity2.this, result.getData().getData());
                                if(FileUtils.isImage(path))
                                    path = FileUtils.getReducePic(DocDetailActivity2.this, path);
                            }
                            else if(!TextUtils.isEmpty(file_uri)){
                                path = FileUtils.getReducePic(DocDetailActivity2.this, file_uri);
                            }
                            // Cleared so that a later picker result that lacks a Uri cannot reuse
                            // an old camera path.
                            file_uri = "";
                            if(new File(path).exists()) {
                                // New local files start at status 0, which marks them for upload
                                // and shows their close icon.
                                WhDocImg whDocImg = new WhDocImg()
                                        .setPath(path)
                                        .setUploadStatus(0);
                                if (!is_back) {
                                    pic_adapter.list.add(whDocImg);
                                    pic_adapter.notifyDataSetChanged();
                                }
                                else {
                                    pic_adapter2.list.add(whDocImg);
                                    pic_adapter2.notifyDataSetChanged();
                                }
                            }
                            else{
                                Utility.showToast("Problem while accessing file! Please select another!", true);
                            }
                        }
                    }
                });
        // The screen always opens read-only.
        setEnable(false);
        // Below access level 2 the button is hidden but keeps its space; because the label stays
        // "Edit", the camera and gallery taps are refused too, so the screen is view-only.
        if(AppPreference.getWarehouseAccess(DocDetailActivity2.this) < 2) {
            btn_next.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every exit, including the one after a successful save, returns RESULT_OK with an empty
     * intent.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        finish();

    }

    /**
     * Besides the label that the click handlers read, Save mode sets the four picker buttons to
     * full opacity and enables the number field; Edit mode dims the buttons to 0.7 and disables
     * the field.
     */
    public void setEnable(boolean en){
        if(en){
            btn_next.setText("Save");
            v_gal.setAlpha(1f);
            v_gal2.setAlpha(1f);
            v_cam.setAlpha(1f);
            v_cam2.setAlpha(1f);
            et_document_number.setEnabled(true);
        }
        else{
            btn_next.setText("Edit");
            v_gal.setAlpha(0.7f);
            v_gal2.setAlpha(0.7f);
            v_cam.setAlpha(0.7f);
            v_cam2.setAlpha(0.7f);
            et_document_number.setEnabled(false);
        }
    }

    /**
     * Builds the form parts token, warehouse_id, document_type and document_number, then adds only
     * the status 0 files of the first list. They are numbered without gaps from zero, so a list of
     * saved, new, new produces documents[0] and documents[1].
     */
    public void uploadDoc(String doc_type){

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        builder
                .addFormDataPart("token", AppPreference.getTokenKey(this))
                .addFormDataPart("warehouse_id", ""+warehouse_id)
                .addFormDataPart("document_type", doc_type)
                .addFormDataPart("document_number", et_document_number.getText().toString());

        int n = 0, m = 0;
        for (int i = 0; i < pic_adapter.list.size(); i++) {
            if (pic_adapter.list.get(i).upload_status == 0) {
                builder.addFormDataPart("documents[" + n + "]",
                        new File(pic_adapter.list.get(i).path).getName(),
                        RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(pic_adapter.list.get(i).path)));
                n++;
            }
        }
        // Only for index 0, back images continue the same numbering. Example: two new fronts and
        // one new back give documents[0], documents[1] and documents[2], with the last one sent
        // under a "_back" name.
        if(doc_type.equalsIgnoreCase(C.doc_types.get(0))) {
            m = n;
            for (int i = 0; i < pic_adapter2.list.size(); i++) {
                if (pic_adapter2.list.get(i).upload_status == 0) {
                    // Only the multipart file name is changed: "_back" is inserted before the
                    // extension, so "img.jpg" is sent as "img_back.jpg". The bytes are still read
                    // from the original path. On a later open, the "_back" check above sorts saved
                    // files by their name.
                    String path2 = pic_adapter2.list.get(i).path.replace(FileUtils.getExtension(pic_adapter2.list.get(i).path), "_back" + FileUtils.getExtension(pic_adapter2.list.get(i).path));

                    builder.addFormDataPart("documents[" + m + "]",
                            new File(path2).getName(),
                            RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(pic_adapter2.list.get(i).path)));
                    m++;
                }
            }
        }

        // The progress dialog stays up until the callback or the failure handler hides it.
        Process process = new Process(this);
        process.show();
        RequestBody requestBody = builder.build();
        String url = "save_warehouse_docs";
        GetRetrofitData service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody(url, requestBody);
        // enqueue runs the request off the main thread, and Retrofit delivers the callbacks on the
        // main thread on Android, so the views can be updated inside them.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx response has a null body. The NPE that follows is caught below,
                // logged, and an error message is shown.
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response111: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    // On success, new first-list items move to status 1, which hides their close
                    // icons, and the screen closes through onBackPressed. The server's message is
                    // shown whether the status is true or false. A false status leaves Save mode
                    // on, so pressing Save again resends the same status 0 files.
                    if (status) {
                        setEnable(false);
                        for(int i=0; i<pic_adapter.list.size(); i++){
                            if(pic_adapter.list.get(i).upload_status==0){
                                pic_adapter.list.get(i).upload_status = 1;
                            }
                        }
                        pic_adapter.notifyDataSetChanged();
                        setEnable(false);
                        onBackPressed();
                    }
                    // A reply with no "status" or "message" key throws a JSONException here and
                    // ends in the generic error toast.
                    Utility.showToast(jsonResponse.getString("message"), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast("Problem while saving document! Please try again.", false);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
            }
        });
    }
    /**
     * Same form as uploadDoc, but filled only from the second list's status 0 files under the
     * given type; used for the receipt list. Example: one saved and two new receipts are sent as
     * documents[0] and documents[1].
     */
    public void uploadDoc2(String doc_type){

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        builder
                .addFormDataPart("token", AppPreference.getTokenKey(this))
                .addFormDataPart("warehouse_id", ""+warehouse_id)
                .addFormDataPart("document_type", doc_type)
                .addFormDataPart("document_number", et_document_number.getText().toString());

        int n = 0;
        for (int i = 0; i < pic_adapter2.list.size(); i++) {
            if (pic_adapter2.list.get(i).upload_status == 0) {
                builder.addFormDataPart("documents[" + n + "]",
                        new File(pic_adapter2.list.get(i).path).getName(),
                        RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(pic_adapter2.list.get(i).path)));
                n++;
            }
        }

        Process process = new Process(this);
        process.show();
        RequestBody requestBody = builder.build();
        String url = "save_warehouse_docs";
        GetRetrofitData service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody(url, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response222: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    // When both bill and receipt requests were started, the first one to succeed
                    // closes the screen.
                    if (status) {
                        setEnable(false);
                        for(int i=0; i<pic_adapter.list.size(); i++){
                            if(pic_adapter.list.get(i).upload_status==0){
                                pic_adapter.list.get(i).upload_status = 1;
                            }
                        }
                        pic_adapter.notifyDataSetChanged();
                        setEnable(false);
                        onBackPressed();
                    }
                    Utility.showToast(jsonResponse.getString("message"), false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast("Problem while saving document! Please try again.", false);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
            }
        });
    }

    /**
     * With the camera permission granted, FileUtils.cameraProcess builds the capture intent, and
     * the output path it carries in the "filepath" extra is saved, because the result will not
     * return a Uri. Without the permission, it is requested with request code 100 and nothing is
     * launched. Any exception is only logged.
     */
    private void checkPermission(ActivityResultLauncher<Intent> activityResultLauncher) {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent imageTakeIntent = FileUtils.cameraProcess(DocDetailActivity2.this);
                file_uri = imageTakeIntent.getStringExtra("filepath");
                activityResultLauncher.launch(imageTakeIntent);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a local file in another app through the Uri from FileUtils.getUri, with a MIME type
     * guessed from the path, and grants that app read access. If no app can handle the type, the
     * user is asked to install one.
     */
    public void openFile(File file) {
        try {
            Uri fileUrl = FileUtils.getUri(DocDetailActivity2.this, file.getAbsolutePath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUrl, FileUtils.getMimeType(file.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utility.showToast("Download application to open this file.", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity adds items to list and changes their status directly, then calls
     * notifyDataSetChanged. upload_status means: 0 a new local file at path, 1 sent in this
     * session, 2 already on the server at file_url.
     */
    public class PicAdapter extends RecyclerView.Adapter<PicAdapter.MyViewHolder> {
        ArrayList<WhDocImg> list;

        public PicAdapter(ArrayList<WhDocImg> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int pos) {
            // Holders are not recycled, and the listeners below keep the position they were bound
            // with; notifyDataSetChanged after a removal rebinds every row, which replaces those
            // positions.
            holder.setIsRecyclable(false);
            int position = pos;
            // Saved images are loaded from their URL with Glide, and other saved files get a
            // placeholder icon. Local images are shown from their Uri, while a local non-image
            // keeps the layout's default image.
            if(list.get(position).upload_status == 2 && !TextUtils.isEmpty(list.get(position).file_url)) {
                if (FileUtils.isImage(list.get(position).file_url)) {
                    Glide.with(DocDetailActivity2.this).load(list.get(position).file_url).into(holder.iv);
                    holder.tv_doc_name.setText(new File(list.get(position).file_url).getName());
                } else {
                    holder.iv.setImageResource(R.drawable.doc_bg);
                    holder.tv_doc_name.setText(FileUtils.getFileName(list.get(position).file_url));
                }
            }
            else {
                if (FileUtils.isImage(list.get(position).path)) {
                    holder.iv.setImageURI(FileUtils.getUri(DocDetailActivity2.this, list.get(position).path));
                }
                holder.tv_doc_name.setText(FileUtils.getFileName(list.get(position).path));
            }
            // Only new local files can be removed; sent and saved ones have no close icon.
            if(list.get(position).upload_status == 1
                    || list.get(position).upload_status == 2){
                holder.vclose.setVisibility(View.GONE);
            }
            else
                holder.vclose.setVisibility(View.VISIBLE);

            holder.vclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is checked again at tap time, so removing an item that is no
                    // longer new does nothing. Removal also deletes the file at the item's path
                    // when it exists.
                    if(list.get(position).upload_status == 0){
                        File file = new File(list.get(position).path);
                        list.remove(position);
                        notifyDataSetChanged();
                        try {
                            if (file.exists())
                                file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A saved file has to be downloaded before it can be opened; a local one opens
                    // directly.
                    if(list.get(position).upload_status==2){
                        downloadFile(list.get(position).file_url);
                    }
                    else {
                        openFile(new File(list.get(position).path));
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(DocDetailActivity2.this).inflate(R.layout.item_doc_thumb, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv;
            View vclose;
            TextView tv_doc_name;

            public MyViewHolder(View view) {
                super(view);
                iv = view.findViewById(R.id.iv);
                vclose = view.findViewById(R.id.vclose);
                tv_doc_name = view.findViewById(R.id.tv_doc_name);
            }
        }
    }

    public void selectFile(ActivityResultLauncher<Intent> activityResultLauncher){
        //OPEN FILE MANAGER TO SELECT THE FILE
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
     * Dialog offering camera or gallery. Each choice plays the shake animation, then after 400 ms
     * launches and dismisses, so the animation can be seen. is_back is not set here, so the result
     * goes to whichever list the last side button chose.
     */
    public void selectDialog(Context context, ActivityResultLauncher<Intent> activityResultLauncher) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_white));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_img);

        View vclose = dialog.findViewById(R.id.vclose);
        dialog.show();
        View menu_camera = dialog.findViewById(R.id.menu_camera);
        View menu_gallery = dialog.findViewById(R.id.menu_gallery);

        menu_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                menu_camera.startAnimation(shake);
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        checkPermission(activityResultLauncher);
                        dialog.dismiss();
                    }
                };
                handler.postDelayed(runnable, 400);
            }
        });
        menu_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
                menu_gallery.startAnimation(shake);
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        selectFile(activityResultLauncher);
                        dialog.dismiss();
                    }
                };
                handler.postDelayed(runnable, 400);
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
     * The URL is absolute and is passed to the dynamic-URL call. On success the body goes to
     * writeToDisk, which saves the file and opens it; a server error or a failure shows the same
     * retry toast.
     */
    void downloadFile(String url) {
        Log.e("akm", url);
        Process process = new Process(this);
        process.show();
        GetRetrofitData service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.downloadFileWithDynamicUrlSync(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The progress dialog is hidden on success, on a server error and on a
                    // failure.
                    process.hide();
                    Log.d("akm", "server contacted and has file");
                    boolean writtenToDisk = writeToDisk(response.body(), url, process);
                    Log.d("akm", "file downloaded " + writtenToDisk);
                } else {
                    Log.d("akm", "server error");
                    process.hide();
                    Utility.showToast("Problem while opening file! Please try again.", false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("akm", "error");
                process.hide();
                Utility.showToast("Problem while opening file! Please try again.", false);
            }
        });
    }


    /**
     * Saves the body into a folder named after the app inside the external cache dir, and
     * overwrites any file with the same name. If mkdir fails, only a toast is shown; opening the
     * stream then throws, and the method returns false. Returns true only after the whole body is
     * copied and flushed.
     */
    private boolean writeToDisk(ResponseBody body, String path, Process process) {
        try {
            String name = FileUtils.getFileName(path);

            String myfolder = getExternalCacheDir() + File.separator + getResources().getString(R.string.app_name);
            // create a instance of File and pass the path of the folder
            File f = new File(myfolder);
            if (!f.exists()) {
                // call mkdir() method to create the folder
                boolean success = f.mkdir();
                if (!success) {
                    Toast.makeText(this, myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                }
            }
            File file = new File(myfolder, name);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            boolean done = false;

            try {
                // Copies in 4096-byte chunks until read returns -1. fileSize is only logged, and
                // OkHttp reports -1 for it when the length is unknown.
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("akm", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();
                done = true;

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Both streams are closed on every path. An IOException from close() reaches the
                // outer catch, which returns false and skips the open step, even after a full
                // copy.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }

                // The file is opened only after a complete copy.
                if (done && file.exists()) {
                    openFile(file);
                }
                // The dialog is hidden here as well, so it closes whether the copy worked or not.
                process.hide();
            }
        } catch (IOException e) {
            process.hide();
            return false;
        }
    }
}
