/*
 * Shows one invoice inside InvoiceDetailActivity: its header fields, its line items, its attached
 * documents and the amount still due. It also lets the user edit, copy, download or share the
 * invoice as a PDF. Data flows from server POSTs, each carrying the stored token and the
 * activity's invoice_id, into fields the activity holds: invoice, order_types and due. Order types
 * must load first, because getOrderTypes then starts the detail and item requests, and item names
 * for non-space services are looked up in that list. The detail response in turn triggers the
 * payment request that computes the dues. Sharing stores a target in shareTo, downloads the PDF
 * into the external cache directory, and then opens it or sends it by WhatsApp or Gmail.
 */
package com.brivafen.ownerji.Invoice;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.home.PersonalInfoActivity;
import com.brivafen.ownerji.model.CustomerContact;
import com.brivafen.ownerji.model.Invoice;
import com.brivafen.ownerji.model.InvoiceDoc;
import com.brivafen.ownerji.model.InvoiceService;
import com.brivafen.ownerji.model.OrderType;
import com.brivafen.ownerji.model.Payment;
import com.brivafen.ownerji.model.WhDocImg;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;
import com.brivafen.ownerji.volley.InputStreamVolleyRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment that reads and writes the host's state by casting requireActivity() or getActivity()
 * to InvoiceDetailActivity, so it can only be attached to that activity.
 */
public class InvoiceInfoFragment extends Fragment {
    /**
     * Log tag taken from the runtime class's simple name.
     */
    String TAG = getClass().getSimpleName();
    TextView tv_total, tv_dues,
            tv_note, tv_supply_place, tv_invoice_date, tv_due_date, tv_from_date, tv_to_date, tv_gst;
    RecyclerView rv_services,rv_doc;
    ItemAdapter adapter;
    PicAdapter pic_adapter;
    /**
     * Base URL from the last get_invoice_docs response; each document's file_name is appended to
     * it after a slash.
     */
    String docbaseurl="";
    /**
     * The edit and copy buttons; their visibility is set by setBasicData and getInvoiceServices.
     */
    View cv_edit,cv_copy;
    /**
     * itemResultLauncher reloads the detail and the items after an item update screen returns;
     * editResultLauncher reloads only the detail after the edit or copy screen returns.
     */
    ActivityResultLauncher<Intent> itemResultLauncher,editResultLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up once here and kept in fields, so the network callbacks below can
        // fill them later.
        View view = inflater.inflate(R.layout.fragment_invoice_info, container, false);
        tv_total = view.findViewById(R.id.tv_total);
        tv_dues = view.findViewById(R.id.tv_dues);
        tv_note = view.findViewById(R.id.tv_note);
        tv_invoice_date = view.findViewById(R.id.tv_invoice_date);
        tv_due_date = view.findViewById(R.id.tv_due_date);
        tv_from_date = view.findViewById(R.id.tv_from_date);
        tv_to_date = view.findViewById(R.id.tv_to_date);
        tv_gst = view.findViewById(R.id.tv_gst);
        tv_supply_place = view.findViewById(R.id.tv_supply_place);
        cv_edit= view.findViewById(R.id.cv_edit);
        cv_copy= view.findViewById(R.id.cv_copy);

        rv_doc = view.findViewById(R.id.rv_doc);
        rv_services = view.findViewById(R.id.rv_services);

        // Both lists scroll horizontally, each with its own layout manager, because a RecyclerView
        // cannot share a manager with another.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        rv_doc.setLayoutManager(layoutManager);

        // Adapters start empty and are filled in place later by getInvoiceDocs and
        // getInvoiceServices, which add to their list fields and notify.
        pic_adapter = new PicAdapter(new ArrayList<>());
        rv_doc.setAdapter(pic_adapter);
        pic_adapter.notifyDataSetChanged();
        rv_doc.setHasFixedSize(false);

        rv_doc.setNestedScrollingEnabled(true);

        LinearLayoutManager lm = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        rv_services.setLayoutManager(lm);

        adapter = new ItemAdapter(new ArrayList<>());
        rv_services.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        rv_services.setHasFixedSize(false);

        rv_services.setNestedScrollingEnabled(true);

        // The callback runs for any result code, including a cancelled screen, so the detail and
        // the items are reloaded whenever the item update screen closes.
        itemResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            // The detail comes first so that the header, the edit button and the
                            // dues match any change in the item totals.
                            getInvoiceDetail();
                            getInvoiceServices();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Only the header needs a refresh after the invoice edit screen, so items and documents
        // are not reloaded here.
        editResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            getInvoiceDetail();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        view.findViewById(R.id.cv_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PDF can only be produced once a company name is stored, so an empty name
                // sends the user to PersonalInfoActivity instead of showing the share choices.
                String name=AppPreference.getCompanyName(requireContext());
                if (TextUtils.isEmpty(name)){
                    Utility.showToast("Add company name first!", true);
                    startActivity(new Intent(requireContext(), PersonalInfoActivity.class));
                    requireActivity().overridePendingTransition(R.anim.in,R.anim.out);
                }else {
                    sharePopup(v);
                }
            }
        });

        cv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invoice passed as "data" is the one last parsed by getInvoiceDetail and kept
                // on the activity.
                Intent intent=new Intent(requireContext(), InvoiceEditActivity.class);
                intent.putExtra("data",((InvoiceDetailActivity)requireActivity()).invoice);
                editResultLauncher.launch(intent);
                requireActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);

            }
        });

        cv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy screen receives the customer id, the current invoice and the item list
                // as shown in the adapter. Because that list is only filled by getInvoiceServices,
                // cv_copy is made visible only after that call succeeds.
                Intent intent=new Intent(requireContext(), AddInvoiceActivity.class);
                intent.putExtra("customer_id",((InvoiceDetailActivity)requireActivity()).invoice.customer_id);
                intent.putExtra("data",((InvoiceDetailActivity)requireActivity()).invoice);
                intent.putExtra("list",adapter.list);
                editResultLauncher.launch(intent);
                requireActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
                // The host activity is finished right after the launch, so this screen is not kept
                // open behind the new invoice.
                requireActivity().finish();
            }
        });


        // Only order types and documents are requested here. The detail, the items and the
        // payments follow from the order-type response, and the documents load in parallel, since
        // they need no other data.
        getOrderTypes();
        getInvoiceDocs();

        return view;
    }

    /**
     * Builds a send intent aimed at WhatsApp with the invoice PDF and a greeting that names the
     * customer and the invoice period. customer_number needs at least 10 characters, because its
     * last ten are taken; downloadInvoice checks this before it calls.
     */
    public void shareWhatsapp(String customer_number,String customer_name,File file){

        // from_date and to_date are converted from the yyyy-MM-dd pattern to the dd MMM yyyy
        // pattern for the message.
        String text= "Dear "+customer_name+",\n\nPlease find attached the invoice for " +
                Utility.convertDate(((InvoiceDetailActivity)getActivity()).invoice.from_date,"yyyy-MM-dd","dd MMM yyyy")+
                " to "+
                Utility.convertDate(((InvoiceDetailActivity)getActivity()).invoice.to_date,"yyyy-MM-dd","dd MMM yyyy");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra("jid", "91" + customer_number.substring(customer_number.length() - 10) + "@s.whatsapp.net");
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(requireActivity(),file.getAbsolutePath()));

        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(requireActivity(),file.getAbsolutePath()));
        // The consumer app is preferred when installed, then the business app. If neither is
        // found, only a toast is shown and the intent keeps no package.
        if (Utility.isPackageExisted(requireContext(),"com.whatsapp")){
            shareIntent.setPackage("com.whatsapp");
        }
        else if (Utility.isPackageExisted(requireContext(),"com.whatsapp.w4b")){
            shareIntent.setPackage("com.whatsapp.w4b");
        }
        else {
            Utility.showToast("Whatsapp not installed!",false);
        }
        // This second setType replaces "text/plain", so the intent goes out typed with the file's
        // MIME type. The read grant lets the receiver open the content URI from FileUtils.getUri.
        shareIntent.setType(FileUtils.getMimeType(file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        requireActivity().startActivity(shareIntent);

    }

    /**
     * Sends the invoice PDF by email to the customer with the given CC addresses. It prefers an
     * installed app whose package ends in ".gm" and otherwise uses the fixed Gmail package name.
     */
    public void shareGmail(String customer_email,String customer_name,File file,ArrayList<String> cc_list){

        // The CC list becomes an array of the same length; an empty list gives an empty array.
        String[] cc=cc_list.toArray(new String[cc_list.size()]);

        // The action set by setAction replaces ACTION_MAIN, so the intent is sent as ACTION_SEND.
        Intent shareIntent = new Intent(Intent.ACTION_MAIN);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{customer_email});
        shareIntent.putExtra(Intent.EXTRA_CC , cc);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Invoice");
        shareIntent.putExtra(Intent.EXTRA_TEXT   , "Dear "+customer_name+",\n\nPlease find attached the invoice for " +
                Utility.convertDate(((InvoiceDetailActivity)getActivity()).invoice.from_date,"yyyy-MM-dd","dd MMM yyyy")+
                " to "+
                Utility.convertDate(((InvoiceDetailActivity)getActivity()).invoice.to_date,"yyyy-MM-dd","dd MMM yyyy"));

        shareIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUri(requireActivity(),file.getAbsolutePath()));

        shareIntent.setType(FileUtils.getMimeType(file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // This default is used when no matching app is found in the query below.
        String package_name="com.google.android.gm";

        PackageManager pm = requireContext().getPackageManager();

        // The probe intent asks for every activity that accepts ACTION_SEND of any type. The first
        // one, in the order queryIntentActivities returns them, whose package ends with ".gm"
        // replaces the default.
        Intent tempIntent = new Intent(Intent.ACTION_SEND);
        tempIntent.setType("*/*");
        List<ResolveInfo> resInfo = pm.queryIntentActivities(tempIntent, 0);
        for(int i = 0; i< resInfo.size(); i++)
        {
            ResolveInfo ri = resInfo.get(i);
            if (ri.activityInfo.packageName.endsWith(".gm"))
            {
                package_name=ri.activityInfo.packageName;
                break;
            }
        }

        // setPackage limits delivery to that package, so no chooser is shown.
        shareIntent.setPackage(package_name);
        requireActivity().startActivity(shareIntent);
    }

    /**
     * Loads the order types into the activity's shared order_types list, and on success starts the
     * detail and item requests that depend on it. The filters are sent as comma-separated strings.
     */
    public void getOrderTypes() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("category", "1,2,3");
            jsonObject.put("auto_menual", "2,3");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_order_types", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response order types", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // On a false status or any exception, nothing after this point runs, so the
                    // detail and items are not loaded through this path either.
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<OrderType>>() {
                        }.getType();
                        ((InvoiceDetailActivity)requireActivity()).order_types.clear();
                        ((InvoiceDetailActivity)requireActivity()).order_types.addAll(new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType));
                        // Both requests start together and their responses can arrive in either
                        // order. getInvoiceServices only reads order_types, which is already
                        // filled at this point.
                        getInvoiceDetail();
                        getInvoiceServices();
                    }
                } catch (Exception e) {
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
     * Shows a yes/no dialog; only the positive button calls deleteInvoiceService with the given
     * item and invoice ids. Tapping outside or the negative button just closes it.
     */
    public void deleteDialog(int service_id,int invoice_id) {
        Dialog dialog = new Dialog(requireContext(), R.style.Dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog);
        TextView tv=dialog.findViewById(R.id.tv);
        // The dialog is built from a shared layout, so the question text is set here for this use.
        tv.setText("Are you sure to delete this invoice item ?");
        TextView tv_positive = dialog.findViewById(R.id.v_positive);
        TextView tv_negative = dialog.findViewById(R.id.v_negative);

        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts; the request shows its own
                // progress view.
                dialog.dismiss();
                deleteInvoiceService(service_id,invoice_id);
            }
        });

        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fetches the invoice for the activity's invoice_id and replaces the activity's invoice object
     * with it. It then fills the header, saves the customer as a phone contact if missing, and
     * requests the payments. getPaymentList must follow this, because it reads invoice.total.
     */
    public void getInvoiceDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("invoice_id", ((InvoiceDetailActivity)requireActivity()).invoice_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request invoice_id: " + ((InvoiceDetailActivity)requireActivity()).invoice_id);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_invoice_details", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        ((InvoiceDetailActivity)getActivity()).invoice = new Gson().fromJson(jsonResponse.getJSONObject("data").toString(), Invoice.class);
                        // setBasicData runs after the activity's invoice is replaced, so it reads
                        // the new object.
                        setBasicData();

                        Invoice invoice = ((InvoiceDetailActivity)requireActivity()).invoice;
                        // The contact is keyed by the last ten characters of the number. Numbers
                        // shorter than ten, or empty, are skipped, because substring would
                        // otherwise get a negative index. The WhatsApp share later checks the same
                        // ten characters with contactExists.
                        if (!TextUtils.isEmpty(invoice.customer_number) && invoice.customer_number.length() >= 10) {
                            if (!Utility.contactExists(requireContext(), invoice.customer_number.substring(invoice.customer_number.length() - 10))) {
                                Utility.saveContact(requireContext(), ((InvoiceDetailActivity)requireActivity()).invoice.customer_name, invoice.customer_number.substring(invoice.customer_number.length() - 10));
                            }
                        }

                        // Dues are recomputed on every detail load, including after an edit or an
                        // item delete.
                        getPaymentList();
                    }
                } catch (Exception e) {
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
     * Loads the invoice's stored documents and appends them to the document strip as finished
     * uploads. It appends without clearing, so each call adds the whole list again; only
     * onCreateView calls it.
     */
    public void getInvoiceDocs() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("invoice_id", ((InvoiceDetailActivity)requireActivity()).invoice_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request invoice_id: " + ((InvoiceDetailActivity)requireActivity()).invoice_id);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_invoice_docs", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        // getString throws when "docbaseurl" is missing; the catch below then
                        // leaves the list as it was.
                        docbaseurl=jsonResponse.getString("docbaseurl");
                        Type listType = new TypeToken<List<InvoiceDoc>>() {
                        }.getType();
                        ArrayList<InvoiceDoc> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        for (int i = 0; i < list.size(); i++) {
                            // Upload status 2 marks a server file. PicAdapter then loads it from
                            // file_url and hides its remove button. With base "B" and file
                            // "x.pdf", the URL is "B/x.pdf".
                            WhDocImg whDocImg = new WhDocImg().setFileUrl(docbaseurl+"/"+list.get(i).file_name).setUploadStatus(2);
                            pic_adapter.list.add(whDocImg);
                        }
                        pic_adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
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
     * Reloads the invoice items. Non-space items take their display name and unit from the
     * matching order type, and the copy button appears once the list is in place.
     */
    public void getInvoiceServices() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("invoice_id", ((InvoiceDetailActivity)requireActivity()).invoice_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request services invoice_id: " + ((InvoiceDetailActivity)requireActivity()).invoice_id);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_invoice_services", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response services: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<InvoiceService>>() {
                        }.getType();
                        ArrayList<InvoiceService> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // Clearing and notifying before the refill makes the list start empty on
                        // each reload instead of growing.
                        adapter.list.clear();
                        adapter.notifyDataSetChanged();

                        for (int i = 0; i < list.size(); i++) {
                            // Service type 1 keeps its own space_name from the server. Every other
                            // type looks up its name and unit in order_types by service_id.
                            if (list.get(i).service_type != 1) {
                                for (int j = 0; j < ((InvoiceDetailActivity)requireActivity()).order_types.size(); j++) {
                                    // This is a linear search, and the first order type whose id
                                    // equals service_id wins. With no match, space_name and unit
                                    // keep whatever the server sent.
                                    if (list.get(i).service_id == ((InvoiceDetailActivity)requireActivity()).order_types.get(j).id) {
                                        list.get(i).space_name = ((InvoiceDetailActivity)requireActivity()).order_types.get(j).type;
                                        list.get(i).unit = ((InvoiceDetailActivity)requireActivity()).order_types.get(j).unit;
                                        break;
                                    }
                                }
                            }
                            adapter.list.add(list.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        // Copying depends on adapter.list, so the button is shown only after a
                        // successful load.
                        cv_copy.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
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
     * Fills the header from the activity's invoice and sets the title views on the activity. Each
     * field is set only when its string is non-empty, so an empty value keeps the previous or
     * layout text.
     */
    public void setBasicData() {

        // The title reads "INVOICE : " followed by the invoice number.
        if (!TextUtils.isEmpty(((InvoiceDetailActivity)requireActivity()).invoice.invoice_no)) {
            ((InvoiceDetailActivity)requireActivity()).tv_title.setText("INVOICE : " + ((InvoiceDetailActivity)requireActivity()).invoice.invoice_no);
        }
        if (!TextUtils.isEmpty(((InvoiceDetailActivity)requireActivity()).invoice.customer_name)){
            ((InvoiceDetailActivity)requireActivity()).tv_title2.setText(((InvoiceDetailActivity)requireActivity()).invoice.customer_name);
        }
        if (!TextUtils.isEmpty(((InvoiceDetailActivity)requireActivity()).invoice.total)) {
            tv_total.setText(((InvoiceDetailActivity)requireActivity()).invoice.total);
        }
        if (!TextUtils.isEmpty(((InvoiceDetailActivity)requireActivity()).invoice.note)) {
            tv_note.setText(((InvoiceDetailActivity)requireActivity()).invoice.note);
        }
        if (!TextUtils.isEmpty(((InvoiceDetailActivity)requireActivity()).invoice.gst_no)) {
            tv_gst.setText(((InvoiceDetailActivity)requireActivity()).invoice.gst_no);
        }
        if (!TextUtils.isEmpty(((InvoiceDetailActivity)requireActivity()).invoice.invoice_date)) {
            tv_invoice_date.setText(((InvoiceDetailActivity)requireActivity()).invoice.invoice_date);
        }
        if (!TextUtils.isEmpty(((InvoiceDetailActivity)requireActivity()).invoice.due_date)) {
            tv_due_date.setText(((InvoiceDetailActivity)requireActivity()).invoice.due_date);
        }
        if (!TextUtils.isEmpty(((InvoiceDetailActivity)requireActivity()).invoice.from_date)) {
            tv_from_date.setText(((InvoiceDetailActivity)requireActivity()).invoice.from_date);
        }
        if (!TextUtils.isEmpty(((InvoiceDetailActivity)requireActivity()).invoice.to_date)) {
            tv_to_date.setText(((InvoiceDetailActivity)requireActivity()).invoice.to_date);
        }
        if (!TextUtils.isEmpty(((InvoiceDetailActivity)requireActivity()).invoice.supply_place)) {
            tv_supply_place.setText(((InvoiceDetailActivity)requireActivity()).invoice.supply_place);
        }

        // A positive order_id hides editing in every case; only invoices with order_id 0 or below
        // can be edited.
        if (((InvoiceDetailActivity)requireActivity()).invoice.order_id>0){
            cv_edit.setVisibility(View.GONE);
        }
        else {
            // Among those, the edit button shows only when the stored invoice access level is
            // exactly 2.
            if (AppPreference.getInvoiceAccess(requireContext()) == 2) {
                cv_edit.setVisibility(View.VISIBLE);
            } else cv_edit.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one card per invoice item, with amounts formatted to two decimals, and edit and delete
     * actions when the invoice and the access level allow them.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyViewHolder> {
        /**
         * Shared with the fragment: getInvoiceServices refills it and the copy button passes it
         * on.
         */
        ArrayList<InvoiceService> list;

        /**
         * Holds the card's text views and its edit and remove icons, found once per inflated view.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_service_type,tv_space,tv_total,tv_subtotal,tv_quantity,tv_rental,tv_discount,tv_tax,tv_tds,tv_discount2,tv_tds2,tv_tax2;
            ImageView vedit,vclose;

            public MyViewHolder(View itemView) {
                super(itemView);
                vedit = itemView.findViewById(R.id.vedit);
                vclose = itemView.findViewById(R.id.vclose);
                tv_service_type = itemView.findViewById(R.id.tv_service_type);
                tv_space = itemView.findViewById(R.id.tv_space);
                tv_total= itemView.findViewById(R.id.tv_total);
                tv_subtotal = itemView.findViewById(R.id.tv_subtotal);
                tv_quantity = itemView.findViewById(R.id.tv_quantity);
                tv_rental = itemView.findViewById(R.id.tv_rental);
                tv_discount = itemView.findViewById(R.id.tv_discount);
                tv_tax = itemView.findViewById(R.id.tv_tax);
                tv_tds = itemView.findViewById(R.id.tv_tds);
                tv_discount2= itemView.findViewById(R.id.tv_discount2);
                tv_tds2 = itemView.findViewById(R.id.tv_tds2);
                tv_tax2 = itemView.findViewById(R.id.tv_tax2);

            }
        }


        public ItemAdapter(ArrayList<InvoiceService> list) {
            this.list = list;

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Each numeric field arrives as a string and must parse as a float; otherwise
         * Float.parseFloat throws inside the bind.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int pos) {
            final int position = pos;
            // Holders are marked not recyclable, so a bound card is not reused for another row
            // with its old visibility and listeners.
            holder.setIsRecyclable(false);

            final InvoiceService invoiceService = list.get(position);

            // Items of an invoice with a positive order_id cannot be edited or deleted, matching
            // the rule for cv_edit in setBasicData.
            if (((InvoiceDetailActivity)getActivity()).invoice.order_id>0){
                holder.vedit.setVisibility(View.INVISIBLE);
                holder.vclose.setVisibility(View.INVISIBLE);
            }
            else {
                holder.vedit.setVisibility(View.VISIBLE);
                holder.vclose.setVisibility(View.VISIBLE);
            }

            // Type 1 is shown as "Space Booking" with the space name on a second line. Other types
            // show the name copied from the order type in the type line and hide the second line.
            if (invoiceService.service_type == 1) {
                holder.tv_service_type.setText("Space Booking");

                if (!TextUtils.isEmpty(invoiceService.space_name)){
                    holder.tv_space.setVisibility(View.VISIBLE);
                    holder.tv_space.setText(invoiceService.space_name);
                }
            } else {
                holder.tv_service_type.setText(invoiceService.space_name);
                holder.tv_space.setVisibility(View.INVISIBLE);
            }

            // Amounts use two decimals with a rupee prefix; for example, "1234.5" is shown as "₹
            // 1234.50". The separator follows the default locale of String.format.
            holder.tv_total.setText("₹ " + String.format("%.2f", Float.parseFloat(invoiceService.total)));
            holder.tv_subtotal.setText("₹ " + String.format("%.2f", Float.parseFloat(invoiceService.sub_total)));
            holder.tv_quantity.setText(String.format("%.2f", Float.parseFloat(invoiceService.quantity))+ " "+invoiceService.unit);
            holder.tv_rental.setText(String.format("%.2f", Float.parseFloat(invoiceService.rate)));
            holder.tv_discount.setText(String.format("%.2f", Float.parseFloat(invoiceService.discount_percent))+"%");
            // tax_type and tds_type are parsed as ints, and Utility.findIndex turns each into an
            // index for the label arrays.
            holder.tv_tax.setText(C.tax_types[Utility.findIndex(C.tax_type_ids,Integer.parseInt(invoiceService.tax_type))]);
            holder.tv_tds.setText(C.tds[Utility.findIndex(C.tds_ids,Integer.parseInt(invoiceService.tds_type))]);

            holder.tv_discount2.setText("₹ "+String.format("%.2f", Float.parseFloat(invoiceService.discount_amount)));
            holder.tv_tax2.setText("₹ "+String.format("%.2f", Float.parseFloat(invoiceService.tax_amount)));
            holder.tv_tds2.setText("₹ "+String.format("%.2f", Float.parseFloat(invoiceService.tds_amount)));


            // The update screen receives the item and the invoice number. Its return goes through
            // itemResultLauncher, which reloads the detail and the items.
            holder.vedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(requireContext(), InvoiceItemUpdateActivity.class);
                    intent.putExtra("invoice_number",((InvoiceDetailActivity)requireActivity()).invoice.invoice_no);
                    intent.putExtra("data",invoiceService);
                    itemResultLauncher.launch(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);

                }
            });

            // Delete asks for confirmation first, passing the item's own id and invoice_id.
            holder.vclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog(invoiceService.id,invoiceService.invoice_id);
                }
            });

            // Checked last, so an access level below 2 hides both icons even when the earlier
            // order_id check showed them.
            if (AppPreference.getInvoiceAccess(requireContext())<2){
                holder.vedit.setVisibility(View.INVISIBLE);
                holder.vclose.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_invoice, parent, false);
            MyViewHolder vh = new MyViewHolder(view);

            return vh;
        }
    }

    /**
     * Shows document thumbnails. Server files load from file_url and local files from path, images
     * as pictures and other files as a generic icon with the file name.
     */
    public class PicAdapter extends RecyclerView.Adapter<PicAdapter.MyViewHolder> {
        /**
         * Filled by getInvoiceDocs; every entry added there has upload_status 2.
         */
        ArrayList<WhDocImg> list;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv,vupload;
            View vclose;
            TextView tv_doc_name;

            public MyViewHolder(View itemView) {
                super(itemView);
                iv = itemView.findViewById(R.id.iv);
                vupload = itemView.findViewById(R.id.vupload);
                vclose = itemView.findViewById(R.id.vclose);
                tv_doc_name = itemView.findViewById(R.id.tv_doc_name);

            }
        }


        public PicAdapter(ArrayList<WhDocImg> list) {
            this.list = list;

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * The adapter position is captured in pos for the click handlers below. Since holders are
         * not recycled, each handler keeps the position of its own bind.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final int pos = position;
            holder.setIsRecyclable(false);

            // Status 2 with a non-empty file_url counts as a server file; anything else is read
            // from the local path.
            if (list.get(position).upload_status == 2 && !TextUtils.isEmpty(list.get(position).file_url)) {
                if (FileUtils.isImage(list.get(position).file_url)) {
                    Glide.with(requireContext())
                            .load(list.get(position).file_url)
                            .into(holder.iv);
                    holder.tv_doc_name.setText("");
                } else {
                    holder.iv.setImageResource(R.drawable.doc_bg);
                    holder.tv_doc_name.setText(FileUtils.getFileName(list.get(position).file_url));
                }
            } else {
                if (FileUtils.isImage(list.get(position).path)) {
                    holder.iv.setImageURI(FileUtils.getUri(requireContext(),list.get(position).path));
                    holder.tv_doc_name.setText("");
                } else {
                    holder.iv.setImageResource(R.drawable.doc_bg);
                    holder.tv_doc_name.setText(FileUtils.getFileName(list.get(position).path));
                }
            }
            // Statuses 1 and 2 show the completion icon and hide the remove button. Other statuses
            // leave the remove button visible.
            if (list.get(position).upload_status == 1 || list.get(position).upload_status == 2) {
                holder.vupload.setImageResource(R.drawable.progress_complted);
                holder.vclose.setVisibility(View.GONE);
            } else holder.vclose.setVisibility(View.VISIBLE);

            // Remove drops the entry at the captured position, refreshes the whole list, and
            // deletes the local file when it exists.
            holder.vclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file=new File(list.get(pos).path);
                    list.remove(pos);
                    notifyDataSetChanged();
                    try {
                        if (file.exists()){
                            file.delete();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });


            // Tapping the thumbnail downloads the entry's file_url and opens it through
            // downloadFile.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFile(list.get(pos).file_url);
                }
            });

        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_thumb2, parent, false);
            MyViewHolder vh = new MyViewHolder(view);

            return vh;
        }
    }

    /**
     * Downloads one document to the external cache directory under the name taken from its URL,
     * then opens it with openFile. A progress view is shown until the response or the error
     * arrives.
     */
    void downloadFile(String file_url){
        String https_url=file_url.replace("http://","https://");

        Process process=new Process(requireContext());
        process.show();

        // The request is a POST with no form parameters, since the last argument is null.
        InputStreamVolleyRequest volley_request = new InputStreamVolleyRequest(Request.Method.POST,https_url,
                new com.android.volley.Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        process.hide();

                        // A null body only hides the progress view; nothing is written or opened.
                        if (response!=null) {
                            try {

                                // A file of the same name in the cache directory is overwritten.
                                String name = FileUtils.getFileName(https_url);
                                // getExternalCacheDir can return null, for example when shared
                                // storage is unavailable. The resulting exception is caught below
                                // and only logged.
                                final String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                                File f = new File(myfolder);
                                if (!f.exists()) {
                                    if (!f.mkdir()) {
                                        Toast.makeText(requireContext(), myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                File file = new File(myfolder, name);

                                FileOutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
                                try {
                                    outputStream.write(response);
                                } finally {
                                    outputStream.close();
                                }

                                // The file is fully written and closed before it is opened,
                                // because the finally block closes the stream first.
                                openFile(FileUtils.getUri(requireContext(),file.getAbsolutePath()));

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
                Log.e("error",""+error);
            }
        },
                null);

        volley_request.send(requireContext());

    }

    /**
     * Requests the invoice's payments, sums the received amounts of those with status 1, and shows
     * invoice.total minus that sum as the dues. The result is also stored in the activity's due
     * field.
     */
    public void getPaymentList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("invoice_id", ((InvoiceDetailActivity)requireActivity()).invoice_id);
            // A single page of up to 1000 payments is read; payments beyond that are not counted.
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_payment_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<Payment>>() {
                        }.getType();
                        ArrayList<Payment> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // For example, payments of 1000 and 200.5 with status 1 and one of 300
                        // with another status give 1200.5 paid.
                        float total_paid = 0;
                        for (int a = 0; a < list.size(); a++) {
                            // amount_received must parse as a float, or the whole update stops in
                            // the catch below.
                            if (list.get(a).status == 1) {
                                total_paid += Float.parseFloat(list.get(a).amount_received);
                            }
                        }
                        // With a total of "1500" and 1200.5 paid, the dues read "₹  299.50".
                        tv_dues.setText("₹  " + String.format("%.2f", Float.parseFloat(((InvoiceDetailActivity)requireActivity()).invoice.total) - total_paid));
                        ((InvoiceDetailActivity)requireActivity()).due = Float.parseFloat(((InvoiceDetailActivity)requireActivity()).invoice.total) - total_paid;
                        // Dues of 1 or more are shown in red; anything below 1, including negative
                        // overpayment, is shown in green.
                        if (((InvoiceDetailActivity)requireActivity()).due >= 1) {
                            tv_dues.setTextColor(getResources().getColor(R.color.colorRed));
                        } else tv_dues.setTextColor(getResources().getColor(com.brivafen.ownerji.R.color.colorGreen));
                    }
                } catch (Exception e) {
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
     * Kept as a field so each option's click handler can dismiss the popup after starting its
     * work.
     */
    PopupWindow share_popup;

    /**
     * Shows the download, Gmail and WhatsApp options below the print button. Each option records
     * its target in shareTo and deletes any cached PDF of the same name. It then starts
     * downloadInvoice, whose callback reads shareTo.
     */
    private void sharePopup(View v) {
        LayoutInflater layoutInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_share, null);

        view.findViewById(R.id.cv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The cached copy is deleted first, so the file that is opened or shared is
                    // the one just downloaded.
                    shareTo = "download";
                    String name=((InvoiceDetailActivity)requireActivity()).invoice.invoice_no+".pdf";
                    String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                    File file = new File(myfolder, name);
                    if (file.exists()){
                        file.delete();
                    }
                    downloadInvoice();
                }catch (Exception e){
                    e.printStackTrace();
                }

                share_popup.dismiss();
            }
        });

        view.findViewById(R.id.cv_gmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    shareTo="gmail";
                    String name=((InvoiceDetailActivity)requireActivity()).invoice.invoice_no+".pdf";
                    String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                    File file = new File(myfolder, name);
                    if (file.exists()){
                        file.delete();
                    }
                    downloadInvoice();
                }catch (Exception e){
                    e.printStackTrace();
                }
                share_popup.dismiss();
            }
        });
        view.findViewById(R.id.cv_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    shareTo="whatsapp";
                    String name=((InvoiceDetailActivity)requireActivity()).invoice.invoice_no+".pdf";
                    String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                    File file = new File(myfolder, name);
                    if (file.exists()){
                        file.delete();
                    }
                    downloadInvoice();
                }catch (Exception e){
                    e.printStackTrace();
                }
                share_popup.dismiss();
            }
        });

        // The popup is focusable, which makes a touch outside or the back key close it.
        share_popup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        share_popup.showAsDropDown(v,0,0);

    }

    /**
     * The share target chosen in the popup: "download", "gmail" or "whatsapp". downloadInvoice's
     * response handler reads it when the PDF arrives, so a second choice before that response
     * would change the target.
     */
    String shareTo="";

    /**
     * POSTs form data for the invoice PDF and saves a valid response to the external cache
     * directory as invoice_no plus ".pdf". It then opens or shares the file according to shareTo.
     * A progress view covers the request.
     */
    void downloadInvoice(){
        Process process=new Process(requireContext());
        process.show();

        // The body is form parameters, not JSON: the token, the invoice id as a string, and the
        // type "mobile".
        HashMap<String,String> data=new HashMap<>();
        data.put("token",AppPreference.getTokenKey(requireContext()));
        data.put("invoice_id",""+((InvoiceDetailActivity)requireActivity()).invoice_id);
        data.put("type","mobile");

        InputStreamVolleyRequest volley_request = new InputStreamVolleyRequest(Request.Method.POST, RetrofitClient.base_url+"invoice_download",
                new com.android.volley.Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        process.hide();
                        try {
                            // A body longer than 10000 bytes or starting with "%PDF" is taken as the
                            // PDF. Anything else is parsed as a JSON error and its "message" is
                            // shown. A null body throws inside this try and is only logged.
                            if (response!=null && (response.length>10000 || new String(response, 0, Math.min(response.length, 4), StandardCharsets.US_ASCII).equals("%PDF"))) {
                                // The same name the popup deleted is reused, so the new PDF
                                // replaces it.
                                String name=((InvoiceDetailActivity)requireActivity()).invoice.invoice_no+".pdf";
                                final String myfolder = requireContext().getExternalCacheDir().getAbsolutePath();
                                File f = new File(myfolder);
                                if (!f.exists()) {
                                    if (!f.mkdir()) {
                                        Toast.makeText(requireContext(), myfolder + " can't be created.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                File file = new File(myfolder, name);
                                FileOutputStream outputStream = new FileOutputStream(file.getAbsolutePath());
                                try {
                                    outputStream.write(response);
                                } finally {
                                    outputStream.close();
                                }


                                Invoice invoice =((InvoiceDetailActivity)requireActivity()).invoice;

                                // WhatsApp needs a number of at least ten characters. It shares
                                // only when contactExists finds the last ten digits, which
                                // getInvoiceDetail saves when they are missing.
                                if (shareTo.equals("whatsapp")) {
                                    if (!TextUtils.isEmpty(invoice.customer_number) && invoice.customer_number.length() >= 10) {
                                        if (Utility.contactExists(requireContext(),invoice.customer_number.substring(invoice.customer_number.length() - 10))) {
                                            shareWhatsapp(invoice.customer_number, invoice.customer_name,file);
                                        }
                                    } else Utility.showToast("Please add customer mobile number first!", false);
                                }
                                else if (shareTo.equals("gmail")) {
                                    // Email sharing first fetches the customer's CC contacts and
                                    // then calls shareGmail from that callback.
                                    if (!TextUtils.isEmpty(invoice.customer_email))
                                        getCustomerContacts(invoice.customer_id,invoice.customer_email,invoice.customer_name,file);
                                    else Utility.showToast("Please add customer email id first!", false);
                                }
                                else if (shareTo.equals("download")) {
                                    // For "download" the PDF is only opened in a viewer, through
                                    // openFile.
                                    openFile(FileUtils.getUri(requireActivity(),file.getAbsolutePath()));

                                }

                            }
                            else {
                                JSONObject jsonObject=new JSONObject(new String(response, StandardCharsets.UTF_8));
                                Utility.showToast(jsonObject.getString("message"),false);
                            }

                        } catch (Exception e) {
                            Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                process.hide();
                Log.e("error",""+error);
            }
        },
                data);

        volley_request.send(requireContext());

    }

    /**
     * Deletes one invoice item on the server while a progress view is shown, then reloads the list
     * and the header when the status is true.
     */
    public void deleteInvoiceService(int service_id,int invoice_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("invoice_item_id", service_id);
            jsonObject.put("invoice_id", invoice_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The progress view is hidden in both callbacks, so it does not stay on screen after a
        // network failure.
        Process process=new Process(requireContext());
        process.show();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("delete_invoice_service", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The progress view is hidden before parsing, so a parse error still removes it.
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // After a delete, the service list and the invoice detail are reloaded, and
                    // the detail in turn reloads the dues.
                    if (jsonResponse.getBoolean("status")) {
                        getInvoiceServices();
                        getInvoiceDetail();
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
     * Opens a content URI in a viewer app with read permission, resolving the MIME type from the
     * file path. When no app handles the type, it shows a toast and a chooser instead.
     */
    public void openFile(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Log.e("uri open file",uri.toString());
            // FileUtils.getPath turns the URI back into a file path only to find the MIME type;
            // the intent itself carries the URI.
            File file=new File(FileUtils.getPath(requireContext(),uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utility.showToast("Download application to open this file." ,true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent,"Select app to open file"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the customer's contacts and passes the CC-enabled email addresses to shareGmail
     * along with the main email and the PDF. On a false status or any error, no email intent is
     * sent.
     */
    public void getCustomerContacts(int customer_id,String customer_email,String customer_name,File file) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("customer_id", customer_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("contact_request", "request customer_id: " + customer_id);

        // The progress view is hidden in both callbacks before any parsing.
        Process process=new Process(requireContext());
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_customer_contacts", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e("contact", "response: " + res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<CustomerContact>>() {
                        }.getType();
                        ArrayList<CustomerContact> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        ArrayList<String> contacts=new ArrayList<>();
                        for (CustomerContact contact:list)
                        {
                            // CC gets only contacts with enable_cc equal to 1 and a non-empty
                            // email that passes isValidEmail. An empty result gives an empty CC
                            // array.
                            if (contact.enable_cc==1 && !TextUtils.isEmpty(contact.email) && Utility.isValidEmail(contact.email))
                                contacts.add(contact.email);
                        }
                        // The email is sent only after the contacts arrive, so the CC list always
                        // comes from this response.
                        shareGmail(customer_email,customer_name,file,contacts);

                    }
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

}
