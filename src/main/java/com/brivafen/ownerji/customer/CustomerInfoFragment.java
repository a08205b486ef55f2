/*
 * Shows one customer's profile, contacts and addresses, and lets the user edit them, change the
 * picture and logo, or delete the customer. The host must be CustomerDetailActivity, because every
 * method casts requireActivity() to it to read customer_id and to read or replace its customer
 * object, which is the state shared with the edit screens. onCreateView wires the views, registers
 * the result launchers and starts three independent POST requests whose callbacks fill the basic,
 * contact and address sections. Each edit screen is started through a launcher whose RESULT_OK
 * callback re-fetches only the section it changed. Image changes run as a chain: chooser dialog,
 * camera or gallery, crop, size reduction, local preview, then a multipart upload.
 */
package com.brivafen.ownerji.customer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Customer;
import com.brivafen.ownerji.model.CustomerAddress;
import com.brivafen.ownerji.model.CustomerContact;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerInfoFragment extends Fragment {
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own simple
     * name.
     */
    String TAG = getClass().getSimpleName();
    ImageView iv_customer,iv_logo,iv_edit_pic,iv_edit_logo;
    LinearLayout contact_container;
    View v_add_contact, v_edit_billing_address,v_edit_shipping_address,v_add_billing_address,v_add_shipping_address,v_edit, v_delete;
    TextView tv_customer_name,tv_company_name,tv_customer_type,tv_gst_no,tv_number,tv_email,tv_billing_address,tv_shipping_address, tv_previous_dues, tv_due_month;
    ActivityResultLauncher<Intent> contactResultLauncher, editResultLauncher, addressResultLauncher,picResultLauncher,logoResultLauncher,cropPicResultLauncher,cropLogoResultLauncher;
    /**
     * Contacts from the last get_customer_contacts response. It is cleared and refilled in place
     * rather than replaced, and setContactData captures indexes into it for the enable_cc
     * switches, so those indexes only stay meaningful while this list is unchanged.
     */
    public ArrayList<CustomerContact> contact_list=new ArrayList<>();
    /**
     * Both stay null until an address of type 1 (billing) or type 2 (shipping) arrives. While
     * null, the add buttons stay in their layout state and the address screens receive a null
     * "address" extra.
     */
    public CustomerAddress billingAddress=null,shippingAddress=null;
    /**
     * Prefix joined to the customer's image and logo file names for Glide. It stays empty until
     * the first successful detail response, so an edit screen opened before then receives an empty
     * base URL.
     */
    String imgbaseurl="";

    /**
     * DecimalFormat only uses the last grouping interval, so this pattern groups by three. For
     * example, 1234567.89 formats as "1,234,567.9", and 2500.0 as "2,500" because the single
     * fraction digit is optional.
     */
    DecimalFormat formatter=new DecimalFormat("#,##,###.#");
    /**
     * Path of the file the camera intent was told to write to. The pic and logo result callbacks
     * share it and clear it after each RESULT_OK. A cancelled capture leaves it set until the next
     * camera launch overwrites it.
     */
    String file_path="";




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view reference is looked up once here. The listeners and the network callbacks
        // below use these fields and assume this inflation has already happened.
        View view=inflater.inflate(R.layout.fragment_customer_info, container, false);
        contact_container=view.findViewById(R.id.contact_container);
        iv_customer=view.findViewById(R.id.iv_customer);
        iv_logo=view.findViewById(R.id.iv_logo);
        iv_edit_pic=view.findViewById(R.id.iv_edit_pic);
        iv_edit_logo=view.findViewById(R.id.iv_edit_logo);
        v_add_contact=view.findViewById(R.id.v_add_contact);
        v_edit_billing_address=view.findViewById(R.id.v_edit_billing_address);
        v_edit_shipping_address=view.findViewById(R.id.v_edit_shipping_address);
        v_add_billing_address=view.findViewById(R.id.v_add_billing_address);
        v_add_shipping_address=view.findViewById(R.id.v_add_shipping_address);
        v_edit=view.findViewById(R.id.v_edit);
        v_delete=view.findViewById(R.id.v_delete);

        tv_customer_name=view.findViewById(R.id.tv_customer_name);
        tv_company_name=view.findViewById(R.id.tv_company_name);
        tv_customer_type=view.findViewById(R.id.tv_customer_type);
        tv_gst_no=view.findViewById(R.id.tv_gst_no);
        tv_number=view.findViewById(R.id.tv_number);
        tv_email=view.findViewById(R.id.tv_email);
        tv_billing_address=view.findViewById(R.id.tv_billing_address);
        tv_shipping_address=view.findViewById(R.id.tv_shipping_address);
        tv_due_month=view.findViewById(R.id.tv_due_month);
        tv_previous_dues=view.findViewById(R.id.tv_previous_dues);




        // Opens the edit screen with the loaded customer object and the image base URL. Its
        // RESULT_OK re-fetches the details through editResultLauncher. Until the first detail
        // response arrives, the customer is null and the tap does nothing.
        v_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(((CustomerDetailActivity)requireActivity()).customer!=null){
                    Intent intent=new Intent(requireActivity(),CustomerEditActivity.class);
                    intent.putExtra("data",((CustomerDetailActivity)requireActivity()).customer);
                    intent.putExtra("imgbaseurl",imgbaseurl);
                    editResultLauncher.launch(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                }
            }
        });
        // Second entry point to the same edit flow as v_edit, with identical extras and launcher.
        view.findViewById(R.id.v_edit2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(((CustomerDetailActivity)requireActivity()).customer!=null){
                    Intent intent=new Intent(requireActivity(),CustomerEditActivity.class);
                    intent.putExtra("data",((CustomerDetailActivity)requireActivity()).customer);
                    intent.putExtra("imgbaseurl",imgbaseurl);
                    editResultLauncher.launch(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                }
            }
        });
        // Deletion always goes through the confirmation dialog first. deleteCustomer is only
        // called from that dialog's Delete button.
        v_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteAlertDialog();
            }
        });

        tv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A number shorter than 10 characters is ignored, because the dial URI uses the
                // last 10 characters.
                if(((CustomerDetailActivity)requireActivity()).customer!=null && !TextUtils.isEmpty(((CustomerDetailActivity)requireActivity()).customer.mobile)  && ((CustomerDetailActivity)requireActivity()).customer.mobile.length()>=10){
                    Intent intent=new Intent(Intent.ACTION_DIAL);
                    // Keeping only the last 10 characters drops any prefix. For example,
                    // "+919876543210" dials "9876543210".
                    intent.setData(Uri.parse("tel:"+ ((CustomerDetailActivity)requireActivity()).customer.mobile.substring(((CustomerDetailActivity)requireActivity()).customer.mobile.length()-10)));
                    startActivity(intent);
                }
            }
        });
        tv_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds a mailto URI with an empty subject and a greeting body. Any exception,
                // including no activity being able to handle the intent, is caught and only
                // printed.
                if(((CustomerDetailActivity)requireActivity()).customer!=null && !TextUtils.isEmpty(((CustomerDetailActivity)requireActivity()).customer.email)){
                    try {

                        Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
                        Uri data = Uri.parse("mailto:"
                        + ((CustomerDetailActivity)requireActivity()).customer.email+ "?&subject=" + Uri.encode("")
                                + "&body=" + Uri.encode("Hi " + ((CustomerDetailActivity)requireActivity()).customer.name));
                        shareIntent.setData(data);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi " + ((CustomerDetailActivity)requireActivity()).customer.name);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // Default target package. The loop below may replace it with the first
                        // installed ACTION_SEND handler whose package name ends in ".gm".
                        String package_name = "com.google.android.gm";
                        PackageManager pm = requireContext().getPackageManager();
                        Intent tempIntent = new Intent(Intent.ACTION_SEND);
                        tempIntent.setType("*/*");
                        List<ResolveInfo> resInfo = pm.queryIntentActivities(tempIntent, 0);
                        for (int i = 0; i < resInfo.size(); i++) {
                            ResolveInfo ri = resInfo.get(i);
                            if (ri.activityInfo.packageName.endsWith(".gm")) {
                                package_name = ri.activityInfo.packageName;
                                break;
                            }
                        }
                        // Pinning the package skips the app chooser. If that package has no
                        // matching activity, startActivity throws and the catch below swallows the
                        // error.
                        shareIntent.setPackage(package_name);
                        requireActivity().startActivity(shareIntent);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        // All launchers are registered here while the fragment is still in its CREATED state. The
        // activity-result API rejects registration once the fragment has started.
        contactResultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try{
                            // Only RESULT_OK triggers a refresh, so backing out of the contact
                            // screen leaves the list unchanged.
                            if (result.getResultCode() == Activity.RESULT_OK) {

                                getCustomerContacts();

                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
        // A confirmed edit reloads the whole customer object, which also redraws the name, dues
        // and images through setBasicData.
        editResultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try{
                            if (result.getResultCode() == Activity.RESULT_OK) {

                                getCustomerDetail();

                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
        // One launcher serves all four address buttons. Any confirmed add or edit re-fetches both
        // addresses together.
        addressResultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try{
                            if (result.getResultCode() == Activity.RESULT_OK) {

                                getCustomerAddress();

                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
        // The shake animation plays first, and the contact screen opens 300 ms later from the
        // posted runnable.
        v_add_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animation= AnimationUtils.loadAnimation(requireContext(),R.anim.shake);
                v_add_contact.startAnimation(animation);
                // The new Handler binds to the looper of the thread running this click, which is
                // the main thread, so the delayed launch also runs on the UI thread.
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        // The null check runs at launch time, after the delay, not at the moment
                        // of the tap.
                        if(((CustomerDetailActivity)requireActivity()).customer!=null){
                            Intent intent=new Intent(requireContext(),CustomerContactActivity.class);
                            intent.putExtra("customer_name",((CustomerDetailActivity)requireActivity()).customer.name);
                            // customer_id goes to the contact screen as a String, while the
                            // address screens below receive it with its own type. Each receiving
                            // screen must read it with the matching getter.
                            intent.putExtra("customer_id",""+((CustomerDetailActivity)requireActivity()).customer_id);
                            intent.putExtra("activity","add");
                            contactResultLauncher.launch(intent);
                        }
                    }
                },300);

            }
        });
        // The billing edit passes the current billingAddress together with activity "edit". The
        // add variant further down passes the same keys with "add".
        v_edit_billing_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animation= AnimationUtils.loadAnimation(requireContext(),R.anim.shake);
                v_edit_billing_address.startAnimation(animation);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        if(((CustomerDetailActivity)requireActivity()).customer!=null){
                            Intent intent=new Intent(requireContext(),CustomerAddressActivity.class);
                            intent.putExtra("customer_name",((CustomerDetailActivity)requireActivity()).customer.name);
                            intent.putExtra("address",billingAddress);
                            intent.putExtra("address_type","billing");
                            intent.putExtra("activity","edit");
                            intent.putExtra("customer_id",((CustomerDetailActivity)requireActivity()).customer_id);
                            addressResultLauncher.launch(intent);
                        }
                    }
                },300);

            }
        });
        // Besides its own address, the shipping screen also receives billingAddress under
        // "billing_address", so the shipping form has the billing data available.
        v_edit_shipping_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animation= AnimationUtils.loadAnimation(requireContext(),R.anim.shake);
                v_edit_shipping_address.startAnimation(animation);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        if(((CustomerDetailActivity)requireActivity()).customer!=null){
                            Intent intent=new Intent(requireContext(),CustomerAddressActivity.class);
                            intent.putExtra("customer_name",((CustomerDetailActivity)requireActivity()).customer.name);
                            intent.putExtra("address",shippingAddress);
                            // This extra is null when no billing address has been loaded yet.
                            intent.putExtra("billing_address",billingAddress);
                            intent.putExtra("address_type","shipping");
                            intent.putExtra("activity","edit");
                            intent.putExtra("customer_id",((CustomerDetailActivity)requireActivity()).customer_id);
                            addressResultLauncher.launch(intent);
                        }
                    }
                },300);

            }
        });
        // Add mode still passes the billingAddress field, which is null whenever this button is
        // the one shown after setAddressData.
        v_add_billing_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animation= AnimationUtils.loadAnimation(requireContext(),R.anim.shake);
                v_add_billing_address.startAnimation(animation);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        if(((CustomerDetailActivity)requireActivity()).customer!=null){
                            Intent intent=new Intent(requireContext(),CustomerAddressActivity.class);
                            intent.putExtra("customer_name",((CustomerDetailActivity)requireActivity()).customer.name);
                            intent.putExtra("address",billingAddress);
                            intent.putExtra("address_type","billing");
                            intent.putExtra("activity","add");
                            intent.putExtra("customer_id",((CustomerDetailActivity)requireActivity()).customer_id);
                            addressResultLauncher.launch(intent);
                        }
                    }
                },300);

            }
        });
        // Shipping add mode mirrors the shipping edit mode, including the billing_address extra,
        // and differs only in activity "add".
        v_add_shipping_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animation= AnimationUtils.loadAnimation(requireContext(),R.anim.shake);
                v_add_shipping_address.startAnimation(animation);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        if(((CustomerDetailActivity)requireActivity()).customer!=null){
                            Intent intent=new Intent(requireContext(),CustomerAddressActivity.class);
                            intent.putExtra("customer_name",((CustomerDetailActivity)requireActivity()).customer.name);
                            intent.putExtra("address",shippingAddress);
                            intent.putExtra("billing_address",billingAddress);
                            intent.putExtra("address_type","shipping");
                            intent.putExtra("activity","add");
                            intent.putExtra("customer_id",((CustomerDetailActivity)requireActivity()).customer_id);
                            addressResultLauncher.launch(intent);
                        }
                    }
                },300);

            }
        });
        // Receives the raw image for the customer picture, from either the gallery or the camera,
        // and forwards it to cropping.
        picResultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                // A gallery pick returns a content URI in the result data. The
                                // camera intent from FileUtils.cameraProcess is expected to write
                                // to file_path instead, which is why that path is used as the
                                // fallback.
                                if(result.getData()!=null && result.getData().getData()!=null){
                                    UCrop.startCrop(requireActivity(),result.getData().getData(), cropPicResultLauncher);
                                }
                                else if(!TextUtils.isEmpty(file_path)){
                                    // Turns the saved camera path into a URI for the cropper. The
                                    // crop result arrives in cropPicResultLauncher, not in this
                                    // callback.
                                    UCrop.startCrop(requireActivity(), FileUtils.getUri(requireContext(),file_path), cropPicResultLauncher);
                                }
                                // Cleared so that a later gallery pick without data cannot fall
                                // back to an old camera file.
                                file_path="";
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

        // Same flow as picResultLauncher, but cropping results go to cropLogoResultLauncher, so
        // the image ends up as the logo.
        logoResultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if(result.getData()!=null && result.getData().getData()!=null){
                                    UCrop.startCrop(requireActivity(),result.getData().getData(), cropLogoResultLauncher);
                                }
                                else if(!TextUtils.isEmpty(file_path)){
                                    UCrop.startCrop(requireActivity(), FileUtils.getUri(requireContext(),file_path), cropLogoResultLauncher);
                                }
                                file_path="";
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

        // The callback of picResultLauncher refers to this field, which is assigned only a few
        // lines later. That works because the callback reads the field when a result arrives, long
        // after onCreateView has returned.
        cropPicResultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        // Unlike the other callbacks, this one has no try/catch. An exception from
                        // getOutput, getPath or getReducePic propagates out of the callback.
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData()!=null) {


                            // The cropped image URI is read from the result intent that UCrop
                            // filled in.
                            Uri resultUri= UCrop.getOutput(result.getData());

                            Log.e("akm_uri",resultUri.toString());
                            // Resolves the cropped content URI to a filesystem path, because
                            // getReducePic and the upload both work on paths.
                            String path=FileUtils.getPath(requireContext(),resultUri);
                            Log.e("akm_path",path);
                            // The upload uses the path returned here, not the crop output path.
                            path=FileUtils.getReducePic(requireContext(),path);
                            File file = new File(path);
                            // The preview and the upload both require the reduced file to exist.
                            // Otherwise the user only gets a toast, and iv_customer keeps its old
                            // image.
                            if(file.exists()){
                                // The local file is shown right away, before the upload finishes.
                                // If the upload fails, the preview is not reverted.
                                Glide.with(requireContext()).load(path).into(iv_customer);
                                uploadPic(path);
                            }
                            else{
                                Utility.showToast("Something wrong!",false);
                            }



                        }


                    }
                });
        // Logo crop results follow the same steps as the picture flow, but preview into iv_logo
        // and upload through uploadLogo.
        cropLogoResultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if (result.getResultCode() == Activity.RESULT_OK && result.getData()!=null) {


                            Uri resultUri= UCrop.getOutput(result.getData());

                            Log.e("akm_uri",resultUri.toString());
                            String path=FileUtils.getPath(requireContext(),resultUri);
                            Log.e("akm_path",path);
                            path=FileUtils.getReducePic(requireContext(),path);
                            File file = new File(path);
                            if(file.exists()){

                                Glide.with(requireContext()).load(path).into(iv_logo);
                              uploadLogo(path);
                            }
                            else{
                                Utility.showToast("Something wrong!",false);
                            }



                        }


                    }
                });
        // Both edit icons open the same chooser. The launcher passed in decides whether the result
        // becomes the picture or the logo.
        iv_edit_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectImgDialog(requireContext(),picResultLauncher);
            }
        });
        iv_edit_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectImgDialog(requireContext(),logoResultLauncher);
            }
        });

        // The three requests are sent at the same time and may finish in any order. Each response
        // touches only its own views, so the order does not matter.
        getCustomerDetail();
        getCustomerContacts();
        getCustomerAddress();

        // An access level below 2 hides the customer edit button, both address edit buttons and
        // the add-contact button. The second edit button, delete, the add-address buttons and the
        // image edit icons keep their layout visibility.
        if(AppPreference.getCustomerAccess(requireContext())<2){
            v_edit.setVisibility(View.GONE);
            v_edit_billing_address.setVisibility(View.GONE);
            v_edit_shipping_address.setVisibility(View.GONE);
            v_add_contact.setVisibility(View.GONE);
        }


        return view;
    }
    /**
     * Fetches the customer record and publishes it on the host activity, where the edit button and
     * setBasicData read it.
     */
    public void getCustomerDetail(){



            // If put throws, the exception is only printed and the request is still sent with
            // whatever keys were added.
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
                jsonObject.put("customer_id", ((CustomerDetailActivity)requireActivity()).customer_id);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            // the token is kept out of the log
            Log.e(TAG,"request: customer_id="+((CustomerDetailActivity)requireActivity()).customer_id);
            // This OkHttp overload takes the media type first, then the content, and sends the
            // JSON text as the POST body.
            RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());

            // The endpoint name is passed as the first argument of the generic getPostBody call.
            // The other server calls in this fragment use the same pattern.
            Call<ResponseBody> call= RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_customer_details",requestBody);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try{
                        String res="";
                        // Retrofit returns a null body for an unsuccessful HTTP status. The call
                        // then throws here, and the catch below swallows it without any message to
                        // the user.
                        res=response.body().string();
                        Log.e(TAG,"response: "+res);
                        JSONObject jsonResponse=new JSONObject(res);
                        // A false status or a missing key leaves the old customer and views
                        // unchanged.
                        if(jsonResponse.getBoolean("status")){
                            // imgbaseurl is stored before setBasicData runs, because the image and
                            // logo URLs are built from it.
                            imgbaseurl=jsonResponse.getString("imgbaseurl");
                            ((CustomerDetailActivity)getActivity()).customer=new Gson().fromJson(jsonResponse.getJSONObject("data").toString(),Customer.class);
                            // Runs only after the activity's customer has been replaced, because
                            // setBasicData dereferences it without a null check.
                            setBasicData();
                        }


                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });

    }
    /**
     * Reloads the contact list and rebuilds the contact rows. It runs at start-up and after any
     * confirmed add or edit on the contact screen.
     */
    public void getCustomerContacts(){



        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("customer_id", ((CustomerDetailActivity)requireActivity()).customer_id);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        Log.e(TAG,"request: customer_id="+((CustomerDetailActivity)requireActivity()).customer_id);
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());

        Call<ResponseBody> call= RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_customer_contacts",requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try{
                    String res="";
                    res=response.body().string();
                    Log.e(TAG,"response: "+res);
                    JSONObject jsonResponse=new JSONObject(res);
                    if(jsonResponse.getBoolean("status")){
                        Type type=new TypeToken<List<CustomerContact>>(){}.getType();
                        // TypeToken keeps the generic element type, so Gson builds CustomerContact
                        // objects instead of maps.
                        ArrayList<CustomerContact> list=new Gson().fromJson(jsonResponse.getJSONArray("data").toString(),type);

                           // Clearing before addAll makes repeated refreshes replace the contacts
                           // rather than add duplicates.
                           contact_list.clear();
                        contact_list.addAll(list);
                        // Rebuilding also re-creates every switch listener, so their captured
                        // positions match the refreshed list.
                        setContactData();
                    }


                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }
    /**
     * Loads the customer's addresses and sorts them into the billing and shipping fields by their
     * type code.
     */
    public void getCustomerAddress(){



        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("customer_id", ((CustomerDetailActivity)requireActivity()).customer_id);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        Log.e(TAG,"request: customer_id="+((CustomerDetailActivity)requireActivity()).customer_id);
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());

        Call<ResponseBody> call= RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_customer_addresses",requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try{
                    String res="";
                    res=response.body().string();
                    Log.e(TAG,"response: "+res);
                    JSONObject jsonResponse=new JSONObject(res);
                    if(jsonResponse.getBoolean("status")){
                        Type type=new TypeToken<List<CustomerAddress>>(){}.getType();
                        ArrayList<CustomerAddress> list=new Gson().fromJson(jsonResponse.getJSONArray("data").toString(),type);
                        // With several addresses of the same type, the last one wins. Types other
                        // than 1 and 2 are ignored.
                        for(int i=0;i<list.size();i++){
                            // The fields are not reset before this loop, so a type missing from a
                            // fresh response keeps its previously loaded object.
                            if(list.get(i).type==1){
                                billingAddress=list.get(i);

                            }
                            if(list.get(i).type==2){
                                shippingAddress=list.get(i);

                            }
                        }

                        // Called even when neither type was found, in which case it changes
                        // nothing.
                        setAddressData();
                    }


                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }
    /**
     * Sends the processed logo file as multipart form data together with the token and
     * customer_id, and shows a progress dialog while the call runs.
     */
    public void uploadLogo(String path){


        // The FORM type gives a multipart/form-data request, with one part per field.
        MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("token",AppPreference.getTokenKey(requireContext()))
        .addFormDataPart("customer_id",String.valueOf(((CustomerDetailActivity)requireActivity()).customer_id));
        // The whole file is read into memory through FileUtils.getBytes and sent under the part
        // name "logo", keeping the local file name.
        builder.addFormDataPart("logo",new File(path).getName(), RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(path)));
        RequestBody multipartBody=builder.build();
        // The dialog is shown before enqueue and hidden first thing in both callbacks, so a failed
        // call does not leave it on screen.
        Process process=new Process(requireContext());
        process.show();
        Call<ResponseBody> call= RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("upload_customer_logo",multipartBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try{
                    String res="";
                    res=response.body().string();
                    Log.e(TAG,"response: "+res);
                    JSONObject jsonObject=new JSONObject(res);
                    // Both branches show the server's message, so success and rejection differ
                    // only in the text the server returns.
                    if(jsonObject.getBoolean("status")){
                        Utility.showToast(jsonObject.getString("message"),false);
                    }
                    else{
                        Utility.showToast(jsonObject.getString("message"),false);
                    }
                }
                catch(Exception e){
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
     * Same request shape as uploadLogo, but the file part is named "customer_image" and the
     * endpoint is upload_customer_image.
     */
    public void uploadPic(String path){


        MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("token",AppPreference.getTokenKey(requireContext()))
          .addFormDataPart("customer_id",String.valueOf(((CustomerDetailActivity)requireActivity()).customer_id));
        // The server tells the picture and the logo apart by this part name.
        builder.addFormDataPart("customer_image",new File(path).getName(), RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(path)));
        Process process=new Process(requireContext());
        process.show();
          RequestBody multipartBody=builder.build();
        Call<ResponseBody> call= RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("upload_customer_image",multipartBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try{
                    String res="";
                    res=response.body().string();
                    Log.e(TAG,"response: "+res);
                    JSONObject jsonObject=new JSONObject(res);
                    if(jsonObject.getBoolean("status")){
                        Utility.showToast(jsonObject.getString("message"),false);
                    }
                    else{
                        Utility.showToast(jsonObject.getString("message"),false);
                    }
                }
                catch(Exception e){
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
     * Asks the server to delete the customer and, on success, closes the host activity with
     * RESULT_OK so whoever opened it can refresh.
     */
    public void deleteCustomer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("customer_id", ((CustomerDetailActivity)requireActivity()).customer_id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: customer_id=" + ((CustomerDetailActivity)requireActivity()).customer_id);
        Process process=new Process(requireContext());
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // The request carries only the token and customer_id. No confirmation is asked here,
        // because deleteAlertDialog already did that.
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("delete_customer_status", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = "";
                    res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // finish() only ends the activity, so the toast below still runs in both the
                    // success and the failure case.
                    if (jsonResponse.getBoolean("status")) {
                        Intent intent=new Intent();
                        // The result intent is empty. The caller learns of the deletion only from
                        // RESULT_OK.
                        getActivity().setResult(Activity.RESULT_OK,intent);
                        getActivity().finish();

                    }
                    // The second toast argument differs from the other calls in this fragment,
                    // which pass false.
                    Utility.showToast(jsonResponse.getString("message"),true);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                process.hide();
            }
        });

    }
    /**
     * Copies the activity's customer into the header views. Each text field is only overwritten
     * when its value is non-empty, so an empty value keeps whatever the view already showed.
     */
    public void setBasicData(){
        if(!TextUtils.isEmpty(((CustomerDetailActivity)requireActivity()).customer.name)){
            tv_customer_name.setText(((CustomerDetailActivity)requireActivity()).customer.name);
        }
        if(!TextUtils.isEmpty(((CustomerDetailActivity)requireActivity()).customer.company_name)){
            tv_company_name.setText(((CustomerDetailActivity)requireActivity()).customer.company_name);
        }

        if(!TextUtils.isEmpty(((CustomerDetailActivity)requireActivity()).customer.gst_no)){
            tv_gst_no.setText(((CustomerDetailActivity)requireActivity()).customer.gst_no);
        }
        // Only type 1 is shown as Business. Any other value, including 0 or an unknown code, is
        // shown as Individual.
        if(((CustomerDetailActivity)requireActivity()).customer.type==1){
            tv_customer_type.setText("Business");
        }
        else{
            tv_customer_type.setText("Individual");
        }
        if(!TextUtils.isEmpty(((CustomerDetailActivity)requireActivity()).customer.mobile)){
            tv_number.setText(((CustomerDetailActivity)requireActivity()).customer.mobile);
        }
        if(!TextUtils.isEmpty(((CustomerDetailActivity)requireActivity()).customer.email)){
            tv_email.setText(((CustomerDetailActivity)requireActivity()).customer.email);
        }
        // The dues arrive as strings and are parsed to double. A null value or non-numeric text
        // throws here, and the images below are then skipped, because the exception leaves
        // setBasicData and is caught in the response handler.
        tv_due_month.setText(formatter.format(Double.parseDouble(((CustomerDetailActivity)requireActivity()).customer.due_this_month)));
        tv_previous_dues.setText(formatter.format(Double.parseDouble(((CustomerDetailActivity)requireActivity()).customer.due_previous_month)));



        // Glide loads from the base URL plus the stored file name. For example, base ".../img/"
        // and image "c12.jpg" give ".../img/c12.jpg".
        if(!TextUtils.isEmpty(((CustomerDetailActivity)requireActivity()).customer.image)){
            Glide.with(requireContext()).load(imgbaseurl+(((CustomerDetailActivity)requireActivity()).customer.image)).into(iv_customer);
        }
        if(!TextUtils.isEmpty(((CustomerDetailActivity)requireActivity()).customer.logo)){
            Glide.with(requireContext()).load(imgbaseurl+(((CustomerDetailActivity)requireActivity()).customer.logo)).into(iv_logo);
        }
    }
    /**
     * For each address that exists, shows its text and swaps the add button for the edit button.
     * Nothing here switches back to add mode.
     */
    public void setAddressData(){
        if(billingAddress!=null){
            // Fields are joined with ", " in a fixed order, and a null field appears as the text
            // "null". For example, "Line1, City, State, 400001, 9000000000".
            String billing_address=billingAddress.address+", "+billingAddress.city+", "+billingAddress.state+", "+billingAddress.pincode+", "+billingAddress.mobile;
            tv_billing_address.setText(billing_address);
            tv_billing_address.setVisibility(View.VISIBLE);

            v_add_billing_address.setVisibility(View.GONE);
            v_edit_billing_address.setVisibility(View.VISIBLE);
        }
        if(shippingAddress!=null){
            String shipping_address=shippingAddress.address+", "+shippingAddress.city+", "+shippingAddress.state+", "+shippingAddress.pincode+", "+shippingAddress.mobile;
            tv_shipping_address.setText(shipping_address);
            tv_shipping_address.setVisibility(View.VISIBLE);

            v_add_shipping_address.setVisibility(View.GONE);
            v_edit_shipping_address.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Rebuilds one row per contact, with its name, role, phone, email, an edit button and a CC
     * switch.
     */
    public void setContactData(){
        // Removing the old rows first keeps the container in step with contact_list after every
        // refresh.
        contact_container.removeAllViews();
        for(int i=0;i<contact_list.size();i++){
            // Inflating with a null parent means the root layout parameters from item_contact are
            // not applied. addView then gives the row the container's default parameters.
            View contactView=getLayoutInflater().inflate(R.layout.item_contact,null);

            TextView tv_contact_name=contactView.findViewById(R.id.tv_contact_name);
            TextView tv_other=contactView.findViewById(R.id.tv_other);
            TextView tv_contact_mobile=contactView.findViewById(R.id.tv_mobile);
            TextView tv_contact_email=contactView.findViewById(R.id.tv_email);
            View v_edit_contact=contactView.findViewById(R.id.v_edit_contact);
            SwitchCompat switch_cc=contactView.findViewById(R.id.switch_active);


            CustomerContact customerContact=contact_list.get(i);
            tv_contact_name.setText(customerContact.name);

            String designation="",department="";
            // The literal text "null", in any letter case, is treated like an empty value, the
            // same as an actual null.
            if(!TextUtils.isEmpty(customerContact.designation) && !customerContact.designation.equalsIgnoreCase("null")){
                designation=customerContact.designation;
            }
            if(!TextUtils.isEmpty(customerContact.department) && !customerContact.department.equalsIgnoreCase("null")){
                department=customerContact.department;
            }
            // With an empty department, only the designation is shown, which may itself be empty.
            // With an empty designation, only the department is shown. With both, "Manager" and
            // "Sales" give "Manager (Sales )", including the space before the bracket.
            if(TextUtils.isEmpty(department)){
                tv_other.setText(designation);
            }
            else if(TextUtils.isEmpty(designation)){
                tv_other.setText(department);
            }
            else if(!TextUtils.isEmpty(designation) && !TextUtils.isEmpty(department) ){
                tv_other.setText(designation+" ("+department+" )");
            }



            // Numbers shorter than 10 characters leave the mobile view at its layout text.
            // Otherwise the last 10 characters get a +91 prefix, so "09876543210" shows as
            // "+919876543210". The if applies only to the next line.
            if(customerContact.mobile!=null && customerContact.mobile.length()>=10)
            tv_contact_mobile.setText("+91"+customerContact.mobile.substring(customerContact.mobile.length()-10));
            tv_contact_email.setText(customerContact.email);
            // setChecked runs before the listener is attached, so filling in the initial state
            // does not send a save request.
            switch_cc.setChecked(customerContact.enable_cc==1);
            // Copies the loop index into a local variable that the listener can capture, so each
            // switch saves at its own index.
            int position=i;
            // Each toggle saves right away. There is no debounce, so fast repeated toggles send
            // one request each.
            switch_cc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // The switch state maps to 1 when checked and 0 when unchecked, which is also
                    // the value enable_cc holds.
                    saveCustomerContact(""+customerContact.id, checked?1:0, position);
                }
            });

            v_edit_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's own contact object is passed to the contact screen as
                    // "contact_data" in edit mode. The customer name is read at click time, from
                    // the activity's current customer.
                    Intent intent=new Intent(requireContext(), CustomerContactActivity.class);
                    intent.putExtra("customer_name",((CustomerDetailActivity)requireActivity()).customer.name);
                    intent.putExtra("activity","edit");
                    intent.putExtra("customer_id",""+((CustomerDetailActivity)requireActivity()).customer_id);
                    intent.putExtra("contact_data",customerContact);
                    contactResultLauncher.launch(intent);
                }
            });


            contact_container.addView(contactView);
        }

    }
    /**
     * Saves a single contact's enable_cc flag and, if the server accepts it, mirrors the new value
     * into contact_list at the given index.
     */
    public void saveCustomerContact( String contact_id, int enable_cc, int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("contact_id", contact_id);
            jsonObject.put("enable_cc", enable_cc);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: contact_id=" + contact_id + ", enable_cc=" + enable_cc);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("save_customer_contact", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = "";
                    res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject=new JSONObject(res);
                    boolean status=jsonObject.getBoolean("status");
                    if(status){

                       // The local value changes only after the server confirms. On rejection or a
                       // network failure, the switch is left where the user put it.
                       contact_list.get(position).enable_cc=enable_cc;

                    }
                    else{
                        // On a rejected save, the server's message is shown. A parse error instead
                        // shows the exception text.
                        Utility.showToast(jsonObject.getString("message"),false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast(e.toString(),false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure shows a fixed message. The switch is not reset.
                Utility.showToast("Try latter",false);
            }
        });
    }
    /**
     * Shows a confirmation dialog that cannot be cancelled. Delete is the only path to
     * deleteCustomer, and Cancel just closes the dialog.
     */
    public void deleteAlertDialog() {
        Dialog dialog = new Dialog(requireContext(), R.style.Dialog);
        // Back presses and outside taps are ignored, so the user must choose one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView tv = dialog.findViewById(R.id.tv);

        tv.setText("Alert!\nAre you sure to delete this customer?");
        TextView tv_positive = dialog.findViewById(R.id.v_positive);
        tv_positive.setText("Delete");
        TextView tv_negative = dialog.findViewById(R.id.v_negative);
        tv_negative.setText("Cancel");

        // The Delete button starts transparent. The visibility calls leave it INVISIBLE, which
        // means it cannot be tapped yet.
        tv_positive.setAlpha(0);
        tv_positive.setVisibility(View.VISIBLE);
        tv_positive.setVisibility(View.INVISIBLE);
        Handler handler = new Handler();
        // After one second the button becomes visible and clickable, then fades to full opacity
        // over two seconds. It can be tapped while it is still faint.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_positive.setVisibility(View.VISIBLE);
                tv_positive.animate().alpha(1f).setDuration(2000).setListener(null);
                handler.removeCallbacks(this);
            }
        }, 1000);
        // The red tint marks Delete as the destructive choice, and the tint works through the
        // button's background.
        tv_positive.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the request starts, so only the progress dialog from
                // deleteCustomer stays on screen.
                dialog.dismiss();
                deleteCustomer();
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        // The window dims what is behind it to 40 percent. The transparent background lets the
        // layout's own shape show instead of the default window frame.
        dialog.getWindow().setDimAmount(0.4f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Offers camera or gallery as the image source. Whichever is chosen is started through the
     * given launcher, and that launcher's callback passes the image on to cropping.
     */
    public void selectImgDialog(Context context, ActivityResultLauncher activityResultLauncher) {
        // A full-screen light theme with its own drawable background. The content comes from
        // dialog_img.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_white));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_img);
        View vclose = dialog.findViewById(R.id.vclose);

        // Showing the dialog before wiring the listeners is fine, because the views already exist
        // after setContentView.
        dialog.show();

        View menu_camera = dialog.findViewById(R.id.menu_camera);
        View menu_gallery = dialog.findViewById(R.id.menu_gallery);

        menu_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation= AnimationUtils.loadAnimation(context,R.anim.shake);
                menu_camera.startAnimation(animation);
                Handler handler=new Handler();
                // The camera path runs 400 ms after the tap, so the shake animation can play
                // before the dialog closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        // checkPermission either starts the camera or asks for permission. In both
                        // cases the chooser is then dismissed.
                        checkPermission(activityResultLauncher);
                        dialog.dismiss();
                    }
                },400);
            }
        });
        menu_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation= AnimationUtils.loadAnimation(context,R.anim.shake);
                menu_gallery.startAnimation(animation);
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        // The gallery path needs no permission here. It goes straight to the
                        // system content picker.
                        selectFile(activityResultLauncher);
                        dialog.dismiss();
                    }
                },400);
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
     * Starts the camera only when CAMERA permission is already granted. Otherwise it asks the
     * activity for the permission, and the user has to choose the camera option again afterwards.
     */
    private void checkPermission(ActivityResultLauncher activityResultLauncher) {
        try {
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = FileUtils.cameraProcess(requireContext());
                // The path is saved before launch. The camera result callback falls back to it
                // when the returned intent carries no data URI.
                file_path = intent.getStringExtra("filepath");
                activityResultLauncher.launch(intent);
            } else {
                // The request goes through the activity with request code 100, so the grant result
                // arrives at the activity, not at this fragment.
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system picker for any image type. The chosen content URI comes back through the
     * launcher that was passed in.
     */
    public void selectFile(ActivityResultLauncher activityResultLauncher) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        // The flag asks for read access to the returned content URI, so the cropper can open it.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activityResultLauncher.launch(i);
    }

}
