/*
 * Shows an admin a paged, searchable list of users loaded from the
 * "warehouse_owner_user_detail_list" endpoint. Each row lets the admin dial or email the user,
 * open the user's details or warehouses, and the screen can add a user. getUserList posts the
 * token, page index, a page size of 60 and an optional search key, then merges the returned
 * UserDetail items into the adapter's list. Swipe refresh, onPageChange and every return from a
 * launched screen go through resetData, which clears the list and loads page 0 again. Scrolling to
 * the last row loads the next page. A shared request counter makes callbacks of superseded
 * requests do nothing, and page_index steps back when a page is empty or fails.
 */
package com.brivafen.ownerji.Admin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.UserDetail;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Utility;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the navigation activity's OnPageChangeListener so the list can be reloaded from
 * scratch through onPageChange.
 */
public class AdminUserListFragment extends Fragment implements AdminNavigationActivity.OnPageChangeListener {
    RecyclerView recyclerView;
    Adapter adapter;
    EditText et_search;
    View btn_search;
    SwipeRefreshLayout srl;
    /**
     * Zero-based page number sent to the server. It is incremented before a next-page request and
     * decremented again when that page comes back empty or the request fails, so the next scroll
     * asks for the same index.
     */
    int page_index = 0;
    /**
     * Counts issued list requests. Each getUserList call captures its own number, and only the
     * callback whose number still equals this field may change the spinner, list or page index.
     */
    int list_request_no = 0;
    /**
     * Taken from the latest successful response that contains "imgbaseurl". It stays null until
     * then, so no avatar images are loaded before the first such response.
     */
    String imgbaseurl;
    View v_add, tv_add;

    /**
     * Inflates the layout, wires refresh, search, pagination and add handlers, registers both
     * result launchers, and starts the first load of page 0 before returning the view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_admin_userlist, container,false);
        v_add=v.findViewById(R.id.cv_add);
        tv_add=v.findViewById(R.id.tv_add);
        et_search=v.findViewById(R.id.et_search);
        recyclerView=v.findViewById(R.id.rv);
        srl=v.findViewById(R.id.srl);
        srl=v.findViewById(R.id.srl);
        btn_search=v.findViewById(R.id.btn_search);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty list. getUserList only ever appends to it, and
        // resetData or the search button clear it.
        adapter=new Adapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        // Without a network the refresh only stops the spinner and sends no request, so the
        // current list stays on screen.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utility.isNetworkAvailable(requireContext())) {
                    resetData();
                } else {
                    srl.setRefreshing(false);
                }
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Typing does not filter or fetch anything; it only redraws rows. A server search
            // happens only through the search button, and any text in the box disables pagination.
            @Override
            public void afterTextChanged(Editable editable) {
                adapter.notifyDataSetChanged();
            }
        });
        // Starts a fresh search from page 0. The key is sent only when it has more than two
        // characters. For example, "ab" is sent as an empty key, so the unfiltered first page
        // comes back.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.list.clear();
                page_index = 0;
                adapter.notifyDataSetChanged();
                getUserList();
            }
        });
        // for pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Requests the next page once scrolling stops with the last row visible. For
                // example, with 60 rows, a last visible position of 59 is at least 60 − 1, so
                // page_index becomes 1. The refreshing check acts as an in-flight guard, because
                // getUserList shows the spinner until its callback hides it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!srl.isRefreshing() && adapter.list.size() > 0 && TextUtils.isEmpty(et_search.getText())) {
                        int pos_last = layoutManager.findLastVisibleItemPosition();
                        int numItems = layoutManager.getItemCount();
                        if (pos_last >= numItems-1) {
                            page_index++;
                            getUserList();
                        }
                    }
                }
            }
        });
        // Both launchers reload the list from page 0 whenever the launched screen returns,
        // whatever its result code, so edits made there show up.
        userResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        resetData();
                    }
                });
        warehouseResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        resetData();
                    }
                });
        page_index=0;
        getUserList();

        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(requireActivity(), AdminAddUserActivity.class);
                userResultLauncher.launch(intent);
                requireActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(requireActivity(), AdminAddUserActivity.class);
                userResultLauncher.launch(intent);
                requireActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });

        // Users whose invoice access level is below 2 cannot reach the add-user screen, because
        // both add controls are hidden.
        if(AppPreference.getInvoiceAccess(requireContext())<2){
            v_add.setVisibility(View.GONE);
            tv_add.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Sends one page request for the current page_index and search text, and shows the spinner
     * until the matching callback runs. It is called by the first load, search, pagination and
     * resetData.
     */
    public void getUserList(){
        srl.setRefreshing(true);
        // Claiming a new number here makes any earlier request still in flight stale, so its
        // response is ignored when it arrives.
        final int request_no = ++list_request_no;
        JSONObject jsonObject=new JSONObject();
        //add data
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("is_detail",true);
            jsonObject.put("page_index",page_index);
            jsonObject.put("page_size",60);
            // Search text of three or more characters is sent as search_key. Shorter text is sent
            // as an empty key.
            if(et_search.getText().toString().length()>2){
                jsonObject.put("search_key",et_search.getText().toString());
            } else {
                jsonObject.put("search_key","");
            }
        } catch (Exception e1){
            e1.printStackTrace();
        }

        //rawJson passing
        RequestBody requestBody= RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        //get response with model
        GetRetrofitData getRetrofitData= RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class);
        Call<ResponseBody> call=getRetrofitData.getPostBody("warehouse_owner_user_detail_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A stale response returns before touching the spinner, so the newer request keeps
                // control of it.
                if (request_no != list_request_no) return;
                srl.setRefreshing(false);
                try {
                    String res=response.body().string();
                    Log.e("response user list",res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // A false status is treated like a failure: the page index steps back and the
                    // list is left unchanged.
                    if (jsonResponse.getBoolean("status")) {
                        if(jsonResponse.has("imgbaseurl")) imgbaseurl=jsonResponse.getString("imgbaseurl");
                        Type listType = new TypeToken<List<UserDetail>>() {}.getType();
                        ArrayList<UserDetail> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // An empty page means the end was reached. Stepping back keeps the index
                        // pointing at the last page that returned data.
                        if(list.size()==0) page_index--;
                        for(int i=0;i<list.size();i++){
                            // Items the list already holds, compared with UserDetail.equals, are
                            // skipped. This avoids duplicate rows when pages overlap or a page is
                            // requested twice.
                            if(!adapter.list.contains(list.get(i)))adapter.list.add(list.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        page_index--;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    page_index--;
                } finally {
                    // Runs on every non-stale response. The add text is hidden once the list has
                    // rows; when the list is empty it is left as it was.
                    if(adapter.list.size()>0)tv_add.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Stale failures are ignored, just like stale responses. Otherwise the page index
                // steps back so a later scroll retries the same page.
                if (request_no != list_request_no) return;
                srl.setRefreshing(false);
                page_index--;
            }
        });
    }

    @Override
    public void onPageChange() {
        resetData();
    }

    /**
     * Clearing the search text before fetching makes the reload send an empty search_key. setText
     * also fires afterTextChanged, which only redraws.
     */
    public void resetData(){
        et_search.setText("");
        adapter.list.clear();
        page_index = 0;
        adapter.notifyDataSetChanged();
        getUserList();
    }

    /**
     * Adapter over the fragment's user list. Its list field is shared with the fragment, which
     * adds and clears items directly and then calls notifyDataSetChanged.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {
        ArrayList<UserDetail> list;
        public Adapter(ArrayList<UserDetail> list){
            this.list=list;
        }
        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(AdminUserListFragment.Adapter.MyViewHolder holder, int position) {
            // Holders are not reused. The phone click listener and the avatar image are set only
            // under conditions, and a reused holder could keep another user's number or picture.
            holder.setIsRecyclable(false);
            UserDetail userDetail=list.get(position);
                holder.tv_user_name.setText(userDetail.name);
                holder.tv_total_warehouse.setText(""+userDetail.warehouse_count);
                // Uses the last ten digits of the stored number. For example, "0919876543210" is
                // shown as "+919876543210", while the dial intent uses "tel:9876543210" without
                // the prefix. Numbers shorter than ten characters get no text and no click
                // handler.
                if(userDetail.mobile!=null && userDetail.mobile.length()>=10){
                    holder.tv_mobile.setText("+91"+userDetail.mobile.substring(userDetail.mobile.length() - 10));
                    holder.tv_mobile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_DIAL);
                            String p = "tel:" + userDetail.mobile.substring(userDetail.mobile.length() - 10);
                            i.setData(Uri.parse(p));
                            startActivity(i);
                        }
                    });
                }

                holder.tv_email.setText(userDetail.email);
                holder.tv_email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(userDetail.email)){
                            try{
                                final Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
                                // Builds a mailto URI with an empty subject and a body of "Hi "
                                // plus the name, both URI-encoded. The same greeting is also put
                                // in EXTRA_TEXT.
                                Uri uri = Uri.parse("mailto:"+userDetail.email+"?"+"&subject=" + Uri.encode("") + "&body=" + Uri.encode("Hi " + userDetail.name));
                                shareIntent.setData(uri);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hi " + userDetail.name);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // Searches the apps that handle ACTION_SEND of any type for the
                                // first package ending in ".gm" and targets it. If none matches,
                                // the default name is kept. If the targeted app is absent,
                                // startActivity throws, and the exception is only printed.
                                String package_name="com.google.android.gm";
                                PackageManager pm = requireContext().getPackageManager();
                                Intent tempIntent = new Intent(Intent.ACTION_SEND);
                                tempIntent.setType("*/*");
                                List<ResolveInfo> resInfo = pm.queryIntentActivities(tempIntent, 0);
                                for (int i = 0; i < resInfo.size(); i++) {
                                    ResolveInfo ri = resInfo.get(i);
                                    if (ri.activityInfo.packageName.endsWith(".gm")) {
                                        package_name=ri.activityInfo.packageName;
                                        break;
                                    }
                                }
                                shareIntent.setPackage(package_name);
                                requireActivity().startActivity(shareIntent);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // An image loads only when both the base URL and the user's image path are
                // present; the two are joined with "/".
                if(!TextUtils.isEmpty(imgbaseurl)&&!TextUtils.isEmpty(userDetail.image)){
                    Glide.with(requireContext())
                            .load(imgbaseurl+"/"+userDetail.image)
                            .into(holder.iv_user);
                }
            // The edit icon and the avatar both open the user info screen with the user's id. They
            // go through userResultLauncher, so the list reloads on return.
            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requireContext(), AdminUserInfoActivity.class);
                    intent.putExtra("user_id", userDetail.id);
                    userResultLauncher.launch(intent);
                }
            });
            holder.iv_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requireContext(), AdminUserInfoActivity.class);
                    intent.putExtra("user_id", userDetail.id);
                    userResultLauncher.launch(intent);
                }
            });
            // Opens this user's warehouse list. The return goes through warehouseResultLauncher,
            // which also reloads the list.
            holder.v_warehouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requireContext(), AdminWhListActivity.class);
                    intent.putExtra("user_id", userDetail.id);
                    warehouseResultLauncher.launch(intent);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public AdminUserListFragment.Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emp_user, parent, false);
            AdminUserListFragment.Adapter.MyViewHolder vh = new AdminUserListFragment.Adapter.MyViewHolder(view);
            return vh;
        }

        /**
         * Caches the views of one item_emp_user row so binding does not look them up again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_user_name, tv_mobile, tv_email, tv_total_warehouse;
            SwitchCompat switch_active;
            ImageView iv_edit, iv_user;
            View v_warehouse;
            public MyViewHolder(View itemView) {
                super(itemView);
                tv_user_name=itemView.findViewById(R.id.tv_user_name);
                tv_mobile=itemView.findViewById(R.id.tv_mobile);
                tv_email=itemView.findViewById(R.id.tv_email);
                tv_total_warehouse=itemView.findViewById(R.id.tv_total_warehouse);
                iv_edit=itemView.findViewById(R.id.iv_edit);
                iv_user=itemView.findViewById(R.id.iv_user);
                v_warehouse=itemView.findViewById(R.id.v_warehouse);
            }
        }
    }

    /**
     * Resolves the content URI to a file path only to pick a MIME type from the file name, then
     * asks an app to view the URI with read permission. If no app can handle it, a toast is shown
     * followed by a chooser. Any other error is only printed.
     */
    public void openFile(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            Log.e("uri open file", uri.toString());
            File file = new File(FileUtils.getPath(requireContext(), uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);
        } catch (ActivityNotFoundException e){
            e.printStackTrace();
            Utility.showToast("Download application to open this file.",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Select app to open file"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both launchers are assigned in onCreateView before any click handler can use them. The add
     * and edit clicks use the user launcher, and the warehouse row uses the warehouse launcher.
     */
    ActivityResultLauncher<Intent> userResultLauncher, warehouseResultLauncher;
}
