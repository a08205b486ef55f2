/*
 * Shows a warehouse's documents as a vertical list of rows and opens a detail screen for each one.
 * Rows come from the type and title lists in C, keeping only aadhar, pan and ownership, plus one
 * combined electricity bill or tax receipt row. Each row then takes its number and first file from
 * the host WhdetailActivity's doc_list, and every access casts to that host, so it must be a
 * WhdetailActivity. A row button launches DocDetailActivity2 through the launcher, and when that
 * screen returns, getWareHouseDetail re-fetches the details, refills doc_list in place and merges
 * it into the rows again.
 */
package com.brivafen.ownerji.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.WhDetailModel;
import com.brivafen.ownerji.model.WhDocImg;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.FileUtils;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarehouseDocEdtFragment extends Fragment {

    public static final String TAG = "KycComplianceFragment";
    RecyclerView recyclerView;
    /**
     * Its list is filled directly by onCreateView and changed by getWareHouseDetail; changes
     * appear only after notifyDataSetChanged.
     */
    Adapter adapter;
    /**
     * Shared by both row buttons; its callback runs the refresh after DocDetailActivity2 returns.
     */
    ActivityResultLauncher<Intent> activityResultLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_warehouse_doc_edt, container, false);
        recyclerView = v.findViewById(R.id.rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; rows are appended straight into adapter.list below.
        adapter = new Adapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        // Reads C.doc_types by index and takes the title at the same index from C.doc_titles, so
        // the two lists must line up and doc_titles must be at least as long. Types other than the
        // three matched below get no row. Matching ignores case, so "PAN" also yields the pan row
        // with its own icon.
        for (int i = 0; i < C.doc_types.size(); i++) {

            if (C.doc_types.get(i).equalsIgnoreCase("aadhar")) {
                WhDocImg whDocImg = new WhDocImg();
                whDocImg.setDrawable(R.drawable.ic_aadhar);
                whDocImg.setDocumentType(C.doc_types.get(i));
                adapter.list.add(whDocImg.setDocumentType(C.doc_types.get(i))
                        .setDocTitle(C.doc_titles.get(i)));
            }
            if (C.doc_types.get(i).equalsIgnoreCase("pan")) {
                WhDocImg whDocImg = new WhDocImg();
                whDocImg.setDrawable(R.drawable.ic_pan);
                whDocImg.setDocumentType(C.doc_types.get(i));
                adapter.list.add(whDocImg.setDocumentType(C.doc_types.get(i))
                        .setDocTitle(C.doc_titles.get(i)));
            }
            if (C.doc_types.get(i).equalsIgnoreCase("ownership")) {
                WhDocImg whDocImg = new WhDocImg();
                whDocImg.setDrawable(R.drawable.ic_ownership);
                whDocImg.setDocumentType(C.doc_types.get(i));
                adapter.list.add(whDocImg.setDocumentType(C.doc_types.get(i))
                        .setDocTitle(C.doc_titles.get(i)));
            }
        }


        // The combined row is always added after all typed rows.
        WhDocImg whDocImg = new WhDocImg();
        whDocImg.setDrawable(R.drawable.ic_other_doc);
        whDocImg.setDocTitle("Electricity Bill/Tax Receipt");

        // Every doc_list entry of either type overwrites this row, so the last one wins: with
        // entries [electricity_bill_copy, property_tax] the row ends as property_tax titled Tax
        // Receipt. With neither, its type is never set here, so the merge below skips it and it
        // keeps the generic icon.
        for (int i = 0; i < ((WhdetailActivity) requireActivity()).doc_list.size(); i++) {
            if (((WhdetailActivity) requireActivity()).doc_list.get(i).document_type.equalsIgnoreCase("electricity_bill_copy")) {
                whDocImg.setDocumentType("electricity_bill_copy")
                        .setUploadStatus(2).setDocTitle("Electricity Bil");
            } else if (((WhdetailActivity) requireActivity()).doc_list.get(i).document_type.equalsIgnoreCase("property_tax")) {
                whDocImg.setDocumentType("property_tax")
                        .setUploadStatus(2).setDocTitle("Tax Receipt");
            }
        }
        adapter.list.add(whDocImg);

        adapter.notifyDataSetChanged();

        // Copies data into each row from the first doc_list entry with the same type, ignoring
        // case; the break stops at that first match, and rows with no type are skipped. The file
        // URL is docbaseurl plus the first comma-separated name, so documents "a.jpg,b.pdf" gives
        // docbaseurl + "a.jpg".
        for (int i = 0; i < adapter.list.size(); i++) {
            WhDocImg doc = adapter.list.get(i);
            for (int j = 0; j < ((WhdetailActivity) requireActivity()).doc_list.size(); j++) {
                if (!TextUtils.isEmpty(doc.document_type) && doc.document_type.equalsIgnoreCase(((WhdetailActivity) requireActivity()).doc_list.get(j).document_type)) {
                    doc.document_number = ((WhdetailActivity) requireActivity()).doc_list.get(j).document_number;

                    // A documents string of two characters or fewer leaves file_url and documents
                    // unset, so the row keeps its upload button.
                    if (((WhdetailActivity) requireActivity()).doc_list.get(j).documents.length() > 2) {
                        doc.setFileUrl(((WhdetailActivity) requireActivity()).docbaseurl + ((WhdetailActivity) requireActivity()).doc_list.get(j).documents.split(",")[0]);
                        doc.documents = ((WhdetailActivity) requireActivity()).doc_list.get(j).documents;
                    }
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();

        // Registered during view creation, before the fragment reaches the started state, as
        // registerForActivityResult requires. The result code is only logged; any return, a cancel
        // included, triggers the refresh.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        Log.e("resultcode", String.valueOf(result.getResultCode()));
                        getWareHouseDetail();
                    }
                });
        return v;
    }

    /**
     * Re-fetches the warehouse details and rebuilds row data from them. The progress dialog is
     * shown before the call and hidden on both response and failure.
     */
    public void getWareHouseDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A failure while filling the JSON is only printed, and the request is still sent with
            // whatever fields were put.
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));

            jsonObject.put("warehouse_id", ((WhdetailActivity) requireActivity()).warehouse_id);
            // Admins and employees also send the host's user_id and use the admin endpoint; other
            // users use the plain endpoint with the token alone.
            if (C.isAdmin(requireContext()) || C.isEmployee(requireContext())) {
                jsonObject.put("user_id", ((WhdetailActivity) requireActivity()).user_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the request holds the token, so only the warehouse id is logged
        Log.e(TAG, "request wh: " + ((WhdetailActivity) requireActivity()).warehouse_id);

        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(requireContext());
        process.show();

        String url;
        if (C.isAdmin(requireContext()) || C.isEmployee(requireContext())) {
            url = "get_warehouse_details_for_admin";
        } else {
            url = "get_warehouse_details";
        }

        // The JSON travels as the raw request body; getPostBody receives the endpoint name chosen
        // above.
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        GetRetrofitData service = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody(url, requestBody);
        // Runs asynchronously; Retrofit on Android delivers these callbacks on the main thread, so
        // the adapter can be updated here.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    // On an error response body() is null, and the resulting exception lands in
                    // the catch below, so nothing is updated.
                    String res = response.body().string();
                    // logged in two halves so a long response is not cut off
                    int chunkSize = res.length() / 2;
                    // chunkSize is half the length rounded down, so a 9-character response logs 4
                    // then 5 characters; an empty one logs two empty halves.
                    Log.e(TAG, "warehouse response11: " + res.substring(0, chunkSize));
                    Log.e(TAG, "warehouse response22: " + res.substring(chunkSize));

                    JSONObject object = new JSONObject(res);
                    // A false status leaves doc_list and the rows untouched; a missing status
                    // field throws into the catch.
                    if (object.getBoolean("status")) {
                        // Parsed into WhDetailModel only for its document_list; doc_list is then
                        // refilled in place, so the same list object keeps being handed to
                        // DocDetailActivity2.
                        WhDetailModel whDetailModel = new Gson().fromJson(res, WhDetailModel.class);

                        ((WhdetailActivity) requireActivity()).doc_list.clear();
                        ((WhdetailActivity) requireActivity()).doc_list.addAll(whDetailModel.document_list);

                        // Same merge as in onCreateView with one addition: a row without a type
                        // takes the type of the first doc_list entry that is
                        // electricity_bill_copy, property_tax, service_provider or gst, and the
                        // match check right after pairs it with that same entry. With doc_list
                        // [gst, property_tax], an untyped row becomes gst and gets gst's number
                        // and file; its title is not changed.
                        for (int i = 0; i < adapter.list.size(); i++) {
                            WhDocImg whDocImg = adapter.list.get(i);
                            for (int j = 0; j < ((WhdetailActivity) requireActivity()).doc_list.size(); j++) {
                                if (TextUtils.isEmpty(whDocImg.document_type)) {
                                    if (((WhdetailActivity) requireActivity()).doc_list.get(j).document_type.equalsIgnoreCase("electricity_bill_copy")) {
                                        whDocImg.setDocumentType("electricity_bill_copy")
                                                .setUploadStatus(2);
                                    }
                                    if (((WhdetailActivity) requireActivity()).doc_list.get(j).document_type.equalsIgnoreCase("property_tax")) {
                                        whDocImg.setDocumentType("property_tax")
                                                .setUploadStatus(2);
                                    }
                                    if (((WhdetailActivity) requireActivity()).doc_list.get(j).document_type.equalsIgnoreCase("service_provider")) {
                                        whDocImg.setDocumentType("service_provider")
                                                .setUploadStatus(2);
                                    }
                                    if (((WhdetailActivity) requireActivity()).doc_list.get(j).document_type.equalsIgnoreCase("gst")) {
                                        whDocImg.setDocumentType("gst")
                                                .setUploadStatus(2);
                                    }
                                }

                                if (!TextUtils.isEmpty(whDocImg.document_type) && whDocImg.document_type.equalsIgnoreCase(((WhdetailActivity) requireActivity()).doc_list.get(j).document_type)) {
                                    whDocImg.document_number = ((WhdetailActivity) requireActivity()).doc_list.get(j).document_number;

                                    if (((WhdetailActivity) requireActivity()).doc_list.get(j).documents.length() > 2) {
                                        whDocImg.setFileUrl(((WhdetailActivity) requireActivity()).docbaseurl + ((WhdetailActivity) requireActivity()).doc_list.get(j).documents.split(",")[0]);
                                        whDocImg.documents = ((WhdetailActivity) requireActivity()).doc_list.get(j).documents;
                                    }
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    // Parse failures are only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure only the dialog is dismissed; rows keep their previous
                // data.
                process.hide();
            }
        });

    }

    /**
     * Binds WhDocImg rows to item_doc_main views and launches DocDetailActivity2 from either row
     * button.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
        ArrayList<WhDocImg> list;

        public Adapter(ArrayList<WhDocImg> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Binding only hides views and never shows them again, so holders are kept out of
            // reuse; otherwise a recycled row could keep a hidden button or divider from an
            // earlier row.
            holder.setIsRecyclable(false);

            holder.tv_document.setText(list.get(position).doc_title);

            // The row at index 3 always shows the combined label instead of its own title; that is
            // the combined row only when exactly three typed rows precede it.
            if (position == 3) {
                holder.tv_document.setText("Electricity Bill/Tax Receipt");
            }
            // An empty number leaves the layout's own text in place.
            if (!TextUtils.isEmpty(list.get(position).document_number)) {
                holder.tv_document_number.setText(list.get(position).document_number);
            }

            // The last row drops its connector line.
            if (position == (list.size() - 1)) {
                holder.vline.setVisibility(View.GONE);
            }

            // A row with a file hides its next button and keeps the uploaded one; a row without a
            // file hides the uploaded button. Only image files are loaded with Glide; other files
            // leave the ImageView as inflated.
            if (!TextUtils.isEmpty(list.get(position).file_url)) {
                if (FileUtils.isImage(list.get(position).file_url)) {
                    Glide
                            .with(requireContext())
                            .load(list.get(position).file_url)
                            .into(holder.iv_document);
                }

                holder.btn_next.setVisibility(View.GONE);
            } else {
                holder.iv_document.setImageResource(list.get(position).drawable);

                holder.btn_uploaded.setVisibility(View.GONE);
            }


            // Both buttons send the same extras: the row itself, the whole doc_list, the base URL,
            // and the warehouse id, name and creation time. putExtra therefore needs WhDocImg and
            // the list's elements to be Serializable or Parcelable. The result comes back to the
            // launcher's callback, which refreshes.
            holder.btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("ggggggggggggg", "" + list.get(position).document_type);

                    Intent intent = new Intent(requireContext(), DocDetailActivity2.class);
                    intent.putExtra("data", list.get(position));
                    intent.putExtra("data_list", ((WhdetailActivity) requireActivity()).doc_list);
                    intent.putExtra("url", ((WhdetailActivity) requireActivity()).docbaseurl);
                    intent.putExtra("warehouse_id", ((WhdetailActivity) requireActivity()).warehouse_id);
                    intent.putExtra("warehouse_name", ((WhdetailActivity) requireActivity()).warehouse.name);
                    intent.putExtra("created_at", ((WhdetailActivity) requireActivity()).warehouse.created_at);

                    activityResultLauncher.launch(intent);
                }
            });

            // Same launch as the next button, for rows that already have a file.
            holder.btn_uploaded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("ggggggggggggg", "" + list.get(position).document_type);

                    Intent intent = new Intent(requireContext(), DocDetailActivity2.class);
                    intent.putExtra("data", list.get(position));
                    intent.putExtra("data_list", ((WhdetailActivity) requireActivity()).doc_list);
                    intent.putExtra("url", ((WhdetailActivity) requireActivity()).docbaseurl);
                    intent.putExtra("warehouse_id", ((WhdetailActivity) requireActivity()).warehouse_id);
                    intent.putExtra("warehouse_name", ((WhdetailActivity) requireActivity()).warehouse.name);
                    intent.putExtra("created_at", ((WhdetailActivity) requireActivity()).warehouse.created_at);

                    activityResultLauncher.launch(intent);
                }
            });
        }

        /**
         * Returns the default type, so all rows share one layout.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, since RecyclerView attaches it
            // itself.
            View view = LayoutInflater.from(requireContext()).
                    inflate(R.layout.item_doc_main, parent, false);

            MyViewHolder vh = new MyViewHolder(view);

            return vh;
        }

        /**
         * Looks up the row's views once per holder.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_document;
            private TextView tv_document_number;
            private ImageView iv_document;
            CircularProgressIndicator progress;
            MaterialButton btn_next, btn_uploaded;
            View vline;

            public MyViewHolder(View itemView) {
                super(itemView);
                btn_next = itemView.findViewById(R.id.btn_next);
                btn_uploaded = itemView.findViewById(R.id.btn_uploaded);

                iv_document = itemView.findViewById(R.id.iv_document);
                tv_document = itemView.findViewById(R.id.tv_document);
                tv_document_number = itemView.findViewById(R.id.tv_document_number);

                vline = itemView.findViewById(R.id.vline);

            }
        }
    }
}
