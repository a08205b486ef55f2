/*
 * Lets a user view a warehouse's photos, grouped by main category and image type, and in edit mode
 * add, remove and upload new ones. A vertical RecyclerView holds one row per main category, and
 * each row holds a GridView of sub-category tiles showing up to four thumbnails with gallery,
 * camera and remove controls. Gallery and camera results arrive in picResultLauncher, and single
 * images pass through UCrop into cropResultLauncher. Both paths file a new WhDocImg under the tile
 * recorded in current_main_cat and current_image_type. Saving calls uploadDoc, which walks every
 * image and posts pending ones one request at a time, each next step started from the previous
 * network callback.
 */
package com.brivafen.ownerji.warehouse;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.WhDocImg;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.volley.InputStreamVolleyRequest;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must be a WhdetailActivity: setImages and uploadDoc cast requireActivity() to
 * it to read image_list, imgbaseurl and warehouse_id.
 */
public class WarehouseImagesEdtFragment extends Fragment {
    SwipeRefreshLayout srl;
    RecyclerView rv;
    OuterAdapter outerAdapter;
    Button btn_next;
    String TAG="WarehouseImages";
    /**
     * Set by a tile's gallery or camera tap just before the picker opens, and read when the result
     * returns to choose which sub category receives the image, so both must hold the tile that
     * started the pick.
     */
    int current_image_type;
    String current_main_cat;
    /**
     * Camera output path, filled by checkPermission from the camera intent's "filepath" extra and
     * used by picResultLauncher when the result carries neither a data URI nor clip data.
     */
    String file_uri="";
    ActivityResultLauncher<Intent> picResultLauncher;
    ActivityResultLauncher<Intent> cropResultLauncher;

    /**
     * The mode starts as ONLY_SHOW; in that mode tiles dim their gallery and camera controls and
     * ignore taps on them.
     */
    public final String CAN_EDIT="mode_edit";
    public final String ONLY_SHOW="mode_show";
    public String mode=ONLY_SHOW;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_warehouse_edit5,container,false);
        srl = v.findViewById(R.id.srl);

        rv = v.findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,false);
        rv.setLayoutManager(linearLayoutManager);
        // The adapter holds this same list object, so the addAll below fills the adapter's data
        // directly.
        outerAdapter = new OuterAdapter(new ArrayList<>());
        rv.setAdapter(outerAdapter);
        rv.setHasFixedSize(false);
        // This notify runs on an empty list; the categories added next appear once setEditShowMode
        // and setImages notify again at the end of onCreateView.
        outerAdapter.notifyDataSetChanged();
        outerAdapter.list.addAll(C.getMainCat());

        btn_next = v.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles: in show mode a tap only enters edit mode and relabels it,
                // and in edit mode a tap saves.
                if(mode.equalsIgnoreCase(ONLY_SHOW)){
                    mode=CAN_EDIT;
                    setEditShowMode();
                }else {
                    // The count covers every image in every sub category, including ones already
                    // on the server, so 3 server images plus 2 new picks gives 5 and passes the
                    // check.
                    int n=0;
                    for(int a=0;a<outerAdapter.list.size();a++){
                        for(int b=0;b<outerAdapter.list.get(a).sub_cat_list.size();b++){
                            for(int c=0;c<outerAdapter.list.get(a).sub_cat_list.get(b).img_list.size();c++){
                                n++;
                            }
                        }
                    }

                    if(n>=5){
                        // Upload starts at the first image of the first sub category of the first
                        // main category and advances through uploadDoc's own recursion.
                        uploadDoc(requireContext(),0,0,0);
                    }else {
                        Utility.showToast("At least 5 images required!",false);
                    }
                }
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only stops the spinner; it reloads nothing.
                srl.setRefreshing(false);
            }
        });

        picResultLauncher=registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            // A cancelled pick does nothing, and file_uri is then kept.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if (result.getData() != null && result.getData().getData() != null) {
                                    // A single picked image goes through cropping, and the crop
                                    // callback adds it.
                                    UCrop.startCrop(requireActivity(), result.getData().getData(), cropResultLauncher);
                                } else if (result.getData() != null && result.getData().getClipData() != null) {
                                    ClipData mClipData = result.getData().getClipData();
                                    // A one-item clip is treated like a single pick and cropped.
                                    if (mClipData.getItemCount() == 1) {
                                        UCrop.startCrop(requireActivity(), mClipData.getItemAt(0).getUri(), cropResultLauncher);
                                    } else {
                                        // Several picks skip cropping: each URI is resolved to a
                                        // path, shrunk by FileUtils.getReducePic when it is an
                                        // image, and added straight away.
                                        for (int pickedImageCount = 0; pickedImageCount < mClipData.getItemCount(); pickedImageCount++) {
                                            String mypath = FileUtils.getPath(requireContext(), mClipData.getItemAt(pickedImageCount).getUri());
                                            if (FileUtils.isImage(mypath)) {
                                                mypath=FileUtils.getReducePic(requireContext(),mypath);
                                            }

                                            // Upload status 0 marks a local image not yet sent;
                                            // uploadDoc uploads only these and the remove control
                                            // deletes only these.
                                            WhDocImg whDocImg = new WhDocImg()
                                                    .setImageType(current_image_type)
                                                    .setPath(mypath)
                                                    .setUploadStatus(0);


                                            // The target sub category matches both the main
                                            // category name, ignoring case, and the image type;
                                            // every matching sub category gets the same object.
                                            for(int a=0;a<outerAdapter.list.size();a++){
                                                if(outerAdapter.list.get(a).main_category.equalsIgnoreCase(current_main_cat)){
                                                    for(int b=0;b<outerAdapter.list.get(a).sub_cat_list.size();b++){
                                                        if(outerAdapter.list.get(a).sub_cat_list.get(b).img_type==current_image_type){
                                                            outerAdapter.list.get(a).sub_cat_list.get(b).img_list.add(whDocImg);
                                                        }
                                                    }
                                                }
                                            }
                                            outerAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else if(!TextUtils.isEmpty(file_uri)){
                                    // With no data and no clip, the result comes from the camera,
                                    // which wrote to the path saved in file_uri; that file is
                                    // cropped.
                                    UCrop.startCrop(requireActivity(),FileUtils.getUri(requireContext(),file_uri),cropResultLauncher);
                                }

                                // Cleared after every OK result so a later gallery result cannot
                                // fall back to an old camera path.
                                file_uri="";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        cropResultLauncher=registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if(result.getResultCode()==Activity.RESULT_OK&&result.getData()!=null) {
                            // UCrop.getOutput gives the cropped image's URI, which is resolved to
                            // a file path and then shrunk.
                            Uri resultUri = UCrop.getOutput(result.getData());
                            Log.e("akm_uri",resultUri.toString());
                            String path=FileUtils.getPath(requireContext(),resultUri);
                            Log.e("akm_path",path);

                            path=FileUtils.getReducePic(requireContext(),path);

                            // The existence check is made on the path returned by getReducePic,
                            // which replaced the cropped path.
                            if(new File(path).exists()) {
                                WhDocImg whDocImg = new WhDocImg()
                                        .setImageType(current_image_type)
                                        .setPath(path)
                                        .setUploadStatus(0);

                                // Same matching as for multi-picks: main category name, ignoring
                                // case, plus image type.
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
                            }else {
                                Utility.showToast("Something wrong!",false);
                            }
                        }
                    }
                });

        setEditShowMode();
        setImages();
        return v;
    }

    /**
     * Copies the images already on the server from the host activity into the sub-category lists
     * with upload status 2 and file_url set to imgbaseurl plus image_name.
     */
    public void setImages(){
        try {
            for(int m=0;m<((WhdetailActivity)requireActivity()).image_list.size();m++){
                WhDocImg img=((WhdetailActivity)requireActivity()).image_list.get(m);
                // A type not found in C.img_types makes indexOf return -1, and the code then uses
                // index 9 of that list, so the image goes to whichever sub category has that type.
                int index=C.img_types.indexOf(img.image_type);
                if(index==-1){
                    index=9;
                }
                WhDocImg whDocImg = new WhDocImg()
                        .setImageType(C.img_types.get(index))
                        .setFileUrl(((WhdetailActivity)requireActivity()).imgbaseurl+img.image_name)
                        .setUploadStatus(2);

                Log.e("fileurl0",whDocImg.file_url);

                // Unlike picker results, only the image type is matched, across all main
                // categories, so a type listed under two main categories puts the image in both.
                for(int a=0;a<outerAdapter.list.size();a++){
                    for(int b=0;b<outerAdapter.list.get(a).sub_cat_list.size();b++){
                        if(outerAdapter.list.get(a).sub_cat_list.get(b).img_type==whDocImg.image_type){
                            outerAdapter.list.get(a).sub_cat_list.get(b).img_list.add(whDocImg);
                            Log.e("fileurl1",whDocImg.file_url);
                        }
                    }
                }
            }

            outerAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Relabels the button for the current mode and redraws all rows so each tile re-applies its
     * dimmed or active controls.
     */
    public void setEditShowMode(){
        if(mode.equals(CAN_EDIT)) {
            btn_next.setText("Save");
            Utility.showToast("You can update information now.",false);
        }else {
            btn_next.setText("Edit");
        }
        outerAdapter.notifyDataSetChanged();
    }

    /**
     * Depth-first walk over main category, sub category and image indices. Index overflow moves to
     * the next level: with two sub categories, (0,2,0) becomes (1,0,0). Images with status above 0
     * or an empty path are skipped synchronously, and a pending image is posted, the next call
     * coming from its callback, so at most one upload is in flight. Passing the last main category
     * ends the walk and returns to show mode.
     */
    public void uploadDoc(Context context,int pos_out,int pos_in,int pos_img){
        if(pos_out<outerAdapter.list.size()){
            if(pos_in>=outerAdapter.list.get(pos_out).sub_cat_list.size()){
                uploadDoc(context,pos_out+1,0,0);
            }
            else if(pos_img>=outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.size()){
                uploadDoc(context,pos_out,pos_in+1,0);
            }
            else if(outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).upload_status>0||
                    TextUtils.isEmpty(outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).path)){
                uploadDoc(context,pos_out,pos_in,pos_img+1);
            }
            else {
                // Whether the file exists is only logged; the request is built either way.
                boolean b=new File(outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).path).exists();
                Log.e("File Exist",b+"    "+outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).path);
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                // Form fields: the host activity's warehouse id, the image's type and the stored
                // token key.
                builder.addFormDataPart("warehouse_id", "" + ((WhdetailActivity)requireActivity()).warehouse_id)
                        .addFormDataPart("image_type", "" + outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).image_type)
                        .addFormDataPart("token", AppPreference.getTokenKey(context));

                // The file part takes the file name from the path and its whole content from
                // FileUtils.getBytes, with MultipartBody.FORM as its media type.
                builder.addFormDataPart("warehouse_image", new File(
                        outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).path).getName(),
                        RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(
                                outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).path)));

                Log.e("imgtype","" + outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).image_type);

                // Each image gets its own progress dialog, shown here and hidden in whichever
                // callback runs.
                Process process=new Process(context);

                process.show();
                String url="upload_warehouse_image";
                RequestBody multipartBody=builder.build();
                GetRetrofitData service = RetrofitClient.getInstance(context).create(GetRetrofitData.class);
                Call<ResponseBody> call=service.getPostBody(url, multipartBody);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        process.hide();
                        try {
                            String res=response.body().string();
                            Log.e(TAG, "response: " + res);
                            JSONObject jsonObject=new JSONObject(res);
                            // Only a JSON status of true marks the image as 1; otherwise it stays
                            // 0 and is counted as pending when the walk ends.
                            if(jsonObject.getBoolean("status")){
                                outerAdapter.list.get(pos_out).sub_cat_list.get(pos_in).img_list.get(pos_img).upload_status=1;
                                outerAdapter.notifyDataSetChanged();
                            }

                            // The walk advances whatever the server answered.
                            uploadDoc(context,pos_out,pos_in,pos_img+1);
                        }catch (Exception e){
                            // A body that cannot be read or parsed ends the chain here: no further
                            // uploadDoc call is made, so later images are not sent and the
                            // fragment stays in edit mode.
                            e.printStackTrace();
                            Utility.showToast("There is issue while uploading images.",false);
                            outerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure leaves the image at status 0 and moves on to the next
                        // one.
                        process.hide();
                        outerAdapter.notifyDataSetChanged();
                        uploadDoc(context,pos_out,pos_in,pos_img+1);
                    }
                });
            }
        }else {
            // The walk is finished: the fragment returns to show mode and reports the outcome.
            mode=ONLY_SHOW;
            setEditShowMode();
            outerAdapter.notifyDataSetChanged();
            boolean pending=false;
            for(int a=0;a<outerAdapter.list.size();a++){
                for(int b=0;b<outerAdapter.list.get(a).sub_cat_list.size();b++){
                    for(WhDocImg img:outerAdapter.list.get(a).sub_cat_list.get(b).img_list){
                        // Pending means a local image (status 0 with a path) that did not get a
                        // true server status.
                        if(img.upload_status==0&&!TextUtils.isEmpty(img.path)){
                            pending=true;
                        }
                    }
                }
            }
            if(pending){
                Utility.showToast("Some images could not be uploaded. Please try again.",false);
            }else {
                Utility.showToast("Congratulations! You have successfully added Warehouse images.",true);
            }
        }
    }

    /**
     * Opens the system content picker for images with multiple selection allowed; the result
     * arrives either as a single data URI or as clip data, the two cases picResultLauncher
     * handles.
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
     * With camera permission granted, FileUtils.cameraProcess builds the capture intent and its
     * "filepath" extra is kept in file_uri before launch. Otherwise the permission is only
     * requested, and the camera opens on a later tap made once it is granted.
     */
    private void checkPermission(ActivityResultLauncher<Intent> activityResultLauncher) {
        try {
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED) {
                Intent intent= FileUtils.cameraProcess(requireContext());
                file_uri=intent.getStringExtra("filepath");
                activityResultLauncher.launch(intent);
            } else {
                ActivityCompat.requestPermissions(requireActivity(),
                        new String[]{Manifest.permission.CAMERA}, 100);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a file in an external viewer, taking the MIME type from the path that
     * FileUtils.getPath resolves from the URI.
     */
    public void openFile(Uri uri){
        try {
            Log.e("uri open file",uri.toString());
            File file=new File(FileUtils.getPath(requireContext(),uri));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);
        }catch (ActivityNotFoundException e){
            e.printStackTrace();
            Utility.showToast("Download application to open this file.",true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Downloads a server image into the app's external cache and opens it. The URL is forced to
     * https, and the file name comes from the URL, so downloading the same name again overwrites
     * the earlier copy.
     */
    void downloadFile(String file_url) {
        file_url=file_url.replace("http://","https://");

        Process process=new Process(requireContext());
        process.show();

        String finalFile_url = file_url;
        InputStreamVolleyRequest volley_request = new InputStreamVolleyRequest(Request.Method.GET, file_url,
                new com.android.volley.Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        process.hide();
                        if (response != null) {
                            try {
                                String name = FileUtils.getFileName(finalFile_url);
                                // If there is no external cache directory, getExternalCacheDir
                                // returns null, and the exception is caught below.
                                String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                                File f = new File(myfolder);
                                if (!f.exists())
                                    if (!f.mkdir()) {
                                        Toast.makeText(requireContext(), myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                                    }
                                File file = new File(myfolder, name);
                                FileOutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
                                try {
                                    outputStream.write(response);
                                } finally {
                                    outputStream.close();
                                }

                                openFile(FileUtils.getUri(requireContext(),file.getAbsolutePath()));

                            } catch (Exception e) {
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        process.hide();
                        Log.e("error", "" + error);
                    }
                }, null);
        volley_request.send(requireContext());
    }

    /**
     * Binds one row per main category; each row's grid shows that category's sub categories.
     */
    public class OuterAdapter extends RecyclerView.Adapter<OuterAdapter.MyViewHolder> {

        ArrayList<C.MainCat> list;
        public OuterAdapter(ArrayList<C.MainCat> list) {
            this.list=list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outer_image, parent, false);
            MyViewHolder vh = new MyViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Rows are not recycled and a fresh InnerAdapter is built on every bind, so each
            // notifyDataSetChanged on this adapter rebuilds all grids from the current image
            // lists.
            holder.setIsRecyclable(false);
            C.MainCat mainCat = list.get(position);
            holder.tv_tital.setText(mainCat.main_category);

            // The inner adapter copies the references to the sub-category objects, so images added
            // to or removed from their img_list show on the next redraw.
            InnerAdapter adapter=new InnerAdapter(requireContext(),new ArrayList<>());
            holder.grid_view.setAdapter(adapter);
            adapter.list.addAll(mainCat.sub_cat_list);
            adapter.notifyDataSetChanged();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_tital;
            GridView grid_view;

            public MyViewHolder(View itemView) {
                super(itemView);

                tv_tital = itemView.findViewById(R.id.tv_tital);
                grid_view = itemView.findViewById(R.id.grid_view);
            }
        }
    }

    /**
     * Draws one tile per sub category with thumbnails, an overflow count, add controls and a
     * remove control; no view is recycled.
     */
    public class InnerAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Filled once in the constructor and not replaced later, so the tiles change only through
         * the shared img_list objects.
         */
        private final ArrayList<C.SubCat> list = new ArrayList<>();

        public InnerAdapter(Context c,ArrayList<C.SubCat> list) {
            mContext = c;
            this.list.addAll(list);
        }

        public int getCount() {
            return list.size();
        }

        /**
         * getItem returns the position itself, and getItemId returns 0 for every item.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new view is inflated on every call; convertView is ignored, so no earlier alpha or
         * listener state carries over.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View gridView;
            C.SubCat subCat=list.get(position);

            // Zero or one image uses the single-image layout, and two or more use the multi-image
            // one. The second to fourth thumbnails and the count views are touched only when there
            // are at least two images.
            if(subCat.img_list.size()<=1){
                gridView = layoutInflater.inflate(R.layout.item_inner_image1, null);
            }else {
                gridView = layoutInflater.inflate(R.layout.item_inner_image2, null);
            }

            TextView tv_tital = gridView.findViewById(R.id.tv_tital);
            ImageView iv1 = gridView.findViewById(R.id.iv1);
            ImageView iv2 = gridView.findViewById(R.id.iv2);
            ImageView iv3 = gridView.findViewById(R.id.iv3);
            ImageView iv4 = gridView.findViewById(R.id.iv4);

            View view_count = gridView.findViewById(R.id.view_count);
            TextView tv_count = gridView.findViewById(R.id.tv_count);

            View v_gal = gridView.findViewById(R.id.v_gal);

            View v_cam = gridView.findViewById(R.id.v_cam);

            ImageView vclose = gridView.findViewById(R.id.vclose);

            // The title is found by looking up the tile's type in C.img_types and taking the entry
            // at the same index in C.img_titles, with "Warehouse" shortened to "WH".
            tv_tital.setText(C.img_titles.get(C.img_types.indexOf(subCat.img_type))
                    .replace("Warehouse","WH"));

            if(subCat.img_list.size()>1){
                // Five or more images show the count overlay, which opens a dialog of the full
                // list; with two to four images the overlay is hidden.
                if(subCat.img_list.size()>4){
                    view_count.setVisibility(View.VISIBLE);
                    tv_count.setText(subCat.img_list.size()+" Photos");

                    view_count.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.dialogViewImage(requireActivity(),subCat.img_list);
                        }
                    });
                }else {
                    view_count.setVisibility(View.GONE);
                    tv_count.setText("Photos");
                }
            }

            // Only the first four images get thumbnails. Each one loads from file_url through
            // Glide when set and from the local path otherwise.
            if(subCat.img_list.size()>0) {
                if (!TextUtils.isEmpty(subCat.img_list.get(0).file_url)){
                    Glide.with(requireContext()).load(subCat.img_list.get(0).file_url).into(iv1);
                } else{
                    iv1.setImageURI(FileUtils.getUri(requireContext(),subCat.img_list.get(0).path));
                }

                iv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A server image (status 2) is downloaded and then opened, and a local one
                        // is opened from its path.
                        if(subCat.img_list.get(0).upload_status==2){
                            downloadFile(subCat.img_list.get(0).file_url);
                        }else {
                            openFile(FileUtils.getUri(mContext,subCat.img_list.get(0).path));
                        }
                    }
                });
            }

            if(subCat.img_list.size()>1){
                if(!TextUtils.isEmpty(subCat.img_list.get(1).file_url)) {
                    Glide.with(requireContext()).load(subCat.img_list.get(1).file_url).into(iv2);
                }else {
                    iv2.setImageURI(FileUtils.getUri(requireContext(),subCat.img_list.get(1).path));
                }

                iv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(subCat.img_list.get(1).upload_status==2){
                            downloadFile(subCat.img_list.get(1).file_url);
                        }else {
                            openFile(FileUtils.getUri(mContext,subCat.img_list.get(1).path));
                        }
                    }
                });
            }

            if(subCat.img_list.size()>2){
                if(!TextUtils.isEmpty(subCat.img_list.get(2).file_url)) {
                    Glide.with(requireContext()).load(subCat.img_list.get(2).file_url).into(iv3);
                }else {
                    iv3.setImageURI(FileUtils.getUri(requireContext(),subCat.img_list.get(2).path));
                }

                iv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(subCat.img_list.get(2).upload_status==2){
                            downloadFile(subCat.img_list.get(2).file_url);
                        }else {
                            openFile(FileUtils.getUri(mContext,subCat.img_list.get(2).path));
                        }
                    }
                });
            }

            if(subCat.img_list.size()>3){
                if(!TextUtils.isEmpty(subCat.img_list.get(3).file_url)) {
                    Glide.with(requireContext()).load(subCat.img_list.get(3).file_url).into(iv4);
                }else {
                    iv4.setImageURI(FileUtils.getUri(requireContext(),subCat.img_list.get(3).path));
                }

                iv4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(subCat.img_list.get(3).upload_status==2){
                            downloadFile(subCat.img_list.get(3).file_url);
                        }else {
                            openFile(FileUtils.getUri(mContext,subCat.img_list.get(3).path));
                        }
                    }
                });
            }

            // In show mode the add controls are dimmed; their taps are also checked against the
            // mode below.
            if(!mode.equals(CAN_EDIT)){
                v_gal.setAlpha(0.5f);
                v_cam.setAlpha(0.5f);
            }

            v_gal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mode.equals(CAN_EDIT)) {
                        // The target tile is recorded before the picker opens so the result
                        // callbacks know where to file the image.
                        current_main_cat = subCat.main_category;
                        current_image_type = subCat.img_type;
                        selectFile(picResultLauncher);
                    }
                }
            });

            v_cam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mode.equals(CAN_EDIT)) {
                        current_main_cat = subCat.main_category;
                        current_image_type = subCat.img_type;
                        // The camera goes through the permission check and its result returns to
                        // the same picResultLauncher as gallery picks.
                        checkPermission(picResultLauncher);
                    }
                }
            });

            // The remove control appears only when the tile has at least one image still at status
            // 0.
            int img_added=0;
            for(int p = 0; p< subCat.img_list.size(); p++){
                if(subCat.img_list.get(p).upload_status==0){
                    img_added++;
                }
            }
            if(img_added>0) {
                vclose.setVisibility(View.VISIBLE);
                vclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // removes the most recently added image that is not yet uploaded
                        for(int p = subCat.img_list.size()-1;p>=0;p--){
                            if(subCat.img_list.get(p).upload_status==0){
                                // The File is taken before the entry is removed so the file at
                                // that path can then be deleted from disk.
                                File file = new File(subCat.img_list.get(p).path);
                                subCat.img_list.remove(p);
                                try {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }catch (Exception e){e.printStackTrace();}
                                // One tap removes one image: the newest status-0 entry.
                                break;
                            }
                        }

                        // Redrawing this grid also hides the remove control once no status-0
                        // images remain.
                        notifyDataSetChanged();
                    }
                });
            }

            return gridView;
        }
    }
}
