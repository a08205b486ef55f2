/*
 * Shows a customer's log as a chat-style list, loads older entries from the server page by page,
 * and lets users whose log access is 2 comment, reply to an entry by swiping it, and edit or
 * delete their own entries. onCreateView wires the views and listeners and calls getLogs for page
 * 0. getLogs appends each page to the adapter's list. addComment and deleteLogs post a change and,
 * on success, clear the list and reload from page 0. The fields page_index, log_id, ref_log_id and
 * scrollingEnable are shared state: the swipe handler, edit popup and cancel button set or reset
 * the two ids, which addComment sends with the next comment. The customer id is read from the host
 * activity, so the fragment must be hosted by CustomerDetailActivity.
 */
package com.brivafen.ownerji.customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.LogData;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.SwipeReply;
import com.brivafen.ownerji.utils.Utility;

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

public class CustomerLogsFragment extends Fragment {

    RecyclerView recyclerView;
    SwipeRefreshLayout srl;
    EditText et_message;
    TextView tv_message;
    LogAdapter adapter;
    View vcancel;
    /**
     * Zero-based page last requested from get_logs. It is raised before a paging load and lowered
     * again when that load fails, returns status false or returns no rows, so the next scroll to
     * the end asks for the same page.
     */
    int page_index = 0;
    /**
     * vrefrence0 is the reply/edit preview bar, and its visibility also blocks the long-press
     * popup while it shows. vrefrence1 gets the bubble background that matches the quoted entry.
     */
    View vrefrence0, vrefrence1;
    /**
     * While false, the touch listener installed for access level 2 consumes every touch on the
     * list, freezing it during a reply or while the popup is open.
     */
    boolean scrollingEnable = true;
    /**
     * Id of the entry being replied to, or -1. addComment sends it only when it is positive.
     */
    int ref_log_id = -1;
    /**
     * Id of the user's own entry being edited, or -1. addComment sends it only when it is
     * positive.
     */
    int log_id = -1;
    /**
     * Popup from the most recent long-press. Its menu handlers close it through this field, and
     * its dismiss listener restores scrolling and the row colour.
     */
    PopupWindow my_popup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, binds views, installs the refresh, paging, swipe, send and cancel
     * handlers, and starts the first load before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_customer_logs, container, false);
        et_message = v.findViewById(R.id.et_message);
        tv_message = v.findViewById(R.id.tv_message);
        vcancel = v.findViewById(R.id.vcancel);
        vrefrence0 = v.findViewById(R.id.vrefrence0);
        vrefrence1 = v.findViewById(R.id.vrefrence1);
        recyclerView = v.findViewById(R.id.rv);
        srl = v.findViewById(R.id.srl);
        // reverseLayout=true puts position 0, the first row the server returns, at the bottom.
        // Higher positions sit further up the screen, so reaching the last position means the user
        // has scrolled to the top of the history.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LogAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        // Pull-to-refresh reloads only when no entries are loaded, or stops at once when offline.
        // With entries present it just stops the spinner, and the list is rebuilt by the reloads
        // after addComment or deleteLogs.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utility.isNetworkAvailable(requireContext())) {
                    if (adapter.list.size() == 0) {
                        adapter.list.clear();
                        page_index = 0;
                        adapter.notifyDataSetChanged();
                        getLogs();
                    } else {
                        srl.setRefreshing(false);
                    }
                } else {
                    srl.setRefreshing(false);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked once per fling rather than on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // getLogs turns the spinner on for the length of a request, so this check
                    // keeps one idle event from starting a second page load while another is still
                    // running.
                    if (!srl.isRefreshing()) {
                        // An empty list means the first page has not arrived yet, so paging waits
                        // for it.
                        if (adapter.list.size() > 0) {
                            int pos_last = layoutManager.findLastVisibleItemPosition();
                            int numItems = layoutManager.getItemCount();
                            // Example: with 100 rows loaded, a last visible position of 99 means
                            // the oldest row is on screen, so page_index goes from 0 to 1 and the
                            // next 100 rows are requested.
                            if (pos_last >= numItems - 1) {
                                page_index += 1;
                                getLogs();
                            }
                        }
                    }
                }
            }
        });


        // Access level 2 turns on the list freeze and swipe-to-reply. Any other value hides
        // ll_bottom and attaches no swipe handler.
        if (AppPreference.getLogAccess(requireContext()) == 2) {

            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the event, so the list can neither scroll nor swipe
                    // while scrollingEnable is false.
                    if (scrollingEnable) {
                        return false;
                    }
                    return true;
                }
            });

            SwipeReply.SwipeControllerActions swipeControllerActions = new SwipeReply.SwipeControllerActions() {
                @Override
                public void showReplyUI(int position) {
                    Log.e("akmposition", "" + position);
                    final LogData logData = adapter.list.get(position);
                    // Type 1 entries keep their text in comment and use the own-bubble style; all
                    // other types use message and the other bubble. Entries with empty text start
                    // no reply.
                    if (logData.log_type_id == 1) {
                        if (!TextUtils.isEmpty(logData.comment)) {
                            // The time is built by replacing the ISO 'T' with a space and keeping
                            // the first 19 characters, turning YYYY-MM-DDThh:mm:ss... into
                            // YYYY-MM-DD hh:mm:ss. This needs created_at to be at least 19
                            // characters long.
                            tv_message.setText(logData.comment + "\n" + logData.created_at.replace("T", " ").substring(0, 19));
                            ref_log_id = logData.id;
                            log_id = -1;
                            vrefrence0.setVisibility(View.VISIBLE);
                            vrefrence1.setBackground(getResources().getDrawable(R.drawable.chat_me_bg));
                            tv_message.setTextColor(Color.GRAY);
                            et_message.setText("");
                            // Freezes the list until the cancel button or the popup's dismiss
                            // listener sets the flag back to true.
                            scrollingEnable = false;
                        }
                    } else {
                        if (!TextUtils.isEmpty(logData.message)) {
                            tv_message.setText(logData.message + "\n" + logData.created_at.replace("T", " ").substring(0, 19));
                            ref_log_id = logData.id;
                            log_id = -1;
                            vrefrence0.setVisibility(View.VISIBLE);
                            vrefrence1.setBackground(getResources().getDrawable(R.drawable.chat_other_bg));
                            tv_message.setTextColor(Color.WHITE);
                            et_message.setText("");
                            scrollingEnable = false;
                        }
                    }
                }

            };

            ItemTouchHelper itemTouchhelper = new ItemTouchHelper(new SwipeReply(requireContext(), swipeControllerActions));
            itemTouchhelper.attachToRecyclerView(recyclerView);

        } else {
            v.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }

        v.findViewById(R.id.vsend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only non-empty text. addComment attaches log_id or ref_log_id from
                // whatever reply or edit state is current.
                if (!TextUtils.isEmpty(et_message.getText()) && !TextUtils.isEmpty(et_message.getText().toString())) {
                    addComment(et_message.getText().toString());
                }
            }
        });

        vcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops any pending reply or edit, hides the preview, unfreezes the list and
                // redraws all rows.
                et_message.setText("");
                tv_message.setText("");
                ref_log_id = -1;
                log_id = -1;
                vrefrence0.setVisibility(View.GONE);
                scrollingEnable = true;
                adapter.notifyDataSetChanged();
            }
        });

        // Every time the view is created, loading starts again from page 0.
        page_index = 0;
        getLogs();
        return v;
    }

    /**
     * Posts get_logs for the current page_index with a page size of 100 and appends the rows it
     * returns to the adapter. The spinner stays on while the request is in flight, which the
     * scroll listener relies on.
     */
    public void getLogs() {
        srl.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            // This cast requires the hosting activity to be CustomerDetailActivity.
            jsonObject.put("customer_id", ((CustomerDetailActivity) requireActivity()).customer_id);
            jsonObject.put("page_index", page_index);
            jsonObject.put("page_size", 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("get_logs", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                srl.setRefreshing(false);
                try {
                    // Retrofit gives a null body for non-2xx responses, so those end in the catch
                    // below like a parse error and roll page_index back.
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<LogData>>() {
                        }.getType();
                        ArrayList<LogData> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // An empty page means there are no older entries. Stepping page_index back
                        // makes the next scroll to the end request that page again.
                        if (list.size() == 0) {
                            page_index -= 1;
                        }
                        // Appends in server order and skips any row that List.contains, using
                        // LogData.equals, reports as already present.
                        for (int a = 0; a < list.size(); a += 1) {
                            if (!adapter.list.contains(list.get(a))) {
                                adapter.list.add(list.get(a));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A response with status false counts as a failed load, so the page is
                        // rolled back.
                        page_index -= 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    page_index -= 1;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                srl.setRefreshing(false);
                // A network failure also rolls back page_index, so the same page is requested on
                // the next scroll to the end.
                page_index -= 1;
            }
        });
    }

    /**
     * Posts delete_log for the given id behind a Process progress dialog. On success the list is
     * cleared and reloaded from page 0. On failure or status false only the dialog is hidden.
     */
    public void deleteLogs(int id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("log_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Process process = new Process(requireContext());
        process.show();
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("delete_log", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        adapter.list.clear();
                        page_index = 0;
                        adapter.notifyDataSetChanged();
                        getLogs();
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
     * Saves a type 1 entry through save_log. log_id is included when editing and ref_log_id when
     * replying, each only if positive, so -1 means the field is left out.
     */
    public void addComment(String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("customer_id", ((CustomerDetailActivity) requireActivity()).customer_id);
            jsonObject.put("log_type_id", 1);
            jsonObject.put("comment", message);
            if (log_id > 0) {
                jsonObject.put("log_id", log_id);
            }
            if (ref_log_id > 0) {
                jsonObject.put("ref_log_id", ref_log_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Process process = new Process(requireContext());
        process.show();
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class).getPostBody("save_log", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // On success the input, preview and both ids are reset and the list reloads
                    // from page 0, so the saved entry shows up in the rebuilt list.
                    if (jsonResponse.getBoolean("status")) {
                        et_message.setText("");
                        adapter.list.clear();
                        page_index = 0;
                        adapter.notifyDataSetChanged();
                        tv_message.setText("");
                        log_id = -1;
                        ref_log_id = -1;
                        vrefrence0.setVisibility(View.GONE);
                        getLogs();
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
     * Asks for confirmation in a custom dialog and calls deleteLogs with the given id only when
     * the positive button is tapped. The negative button, or cancelling the dialog, just closes
     * it.
     */
    public void deleteDialog(int log_id) {
        final Dialog dialog = new Dialog(requireContext(), R.style.Dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog);
        TextView tv = dialog.findViewById(R.id.tv);
        tv.setText("Delete Comment?");
        TextView tv_positive = dialog.findViewById(R.id.v_positive);
        TextView tv_negative = dialog.findViewById(R.id.v_negative);
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteLogs(log_id);
            }
        });
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Adapter over the list that getLogs, addComment, deleteLogs and onRefresh change directly
     * before calling notifyDataSetChanged. Every row inflates item_chat, which holds both bubbles,
     * and binding hides the one that does not apply.
     */
    public class LogAdapter extends RecyclerView.Adapter<LogAdapter.MyViewHolder> {
        ArrayList<LogData> list;

        public LogAdapter(ArrayList<LogData> list) {
            this.list = list;
        }

        /**
         * Holds the views for the own bubble, the other bubble and the quoted-entry block inside
         * the own bubble.
         */
        public  class MyViewHolder extends RecyclerView.ViewHolder {

            View box_other;
            private TextView tv_message_other;
            private TextView tv_date_other;
            private TextView tv_other_info;

            View box_me;
            private TextView tv_message_me;
            private TextView tv_date_me;

            View v_ref;
            private TextView tv_date_ref;
            private TextView tv_message_ref;
            private TextView tv_info_ref;


            public MyViewHolder(View itemView) {
                super(itemView);

                box_other = itemView.findViewById(R.id.box_other);
                box_me = itemView.findViewById(R.id.box_me);
                v_ref = itemView.findViewById(R.id.v_ref);

                tv_message_me = (TextView) itemView.findViewById(R.id.tv_message_me);
                tv_message_other = (TextView) itemView.findViewById(R.id.tv_message_other);
                tv_date_me = (TextView) itemView.findViewById(R.id.tv_date_me);
                tv_date_other = (TextView) itemView.findViewById(R.id.tv_date_other);
                tv_other_info = (TextView) itemView.findViewById(R.id.tv_other_info);

                tv_message_ref = (TextView) itemView.findViewById(R.id.tv_message_ref);
                tv_info_ref = (TextView) itemView.findViewById(R.id.tv_info_ref);
                tv_date_ref = (TextView) itemView.findViewById(R.id.tv_date_ref);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat,parent,false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder( final MyViewHolder holder, final int position) {
            // A non-recyclable holder is not reused for another position, so binding only sets
            // what the current entry needs. Visibility changes here are never reversed.
            holder.setIsRecyclable(false);
            final LogData logData = list.get(position);

            // A type 1 entry is drawn in box_me with its comment. A quoted block is added when it
            // refers to another entry.
            if (logData.log_type_id == 1) {
                holder.box_other.setVisibility(View.GONE);
                holder.tv_message_me.setText(logData.comment);
                holder.tv_date_me.setText(Utility.dateFromUTC(logData.created_at));

                // The quote needs both a positive ref_log_id and embedded ref_log_data. Otherwise
                // v_ref keeps its layout default.
                if (logData.ref_log_id > 0 && logData.ref_log_data != null) {
                    holder.v_ref.setVisibility(View.VISIBLE);
                    holder.tv_message_ref.setVisibility(View.VISIBLE);
                    holder.tv_date_ref.setVisibility(View.VISIBLE);
                    holder.tv_date_ref.setText(Utility.dateFromUTC(logData.ref_log_data.created_at));

                    // A quoted type 1 entry uses the own-bubble background and its comment. Other
                    // types use the other background and their message, plus a summary built from
                    // their JSON data.
                    if (logData.ref_log_data.log_type_id == 1) {
                        holder.v_ref.setBackground(getResources().getDrawable(R.drawable.chat_me_bg));
                        holder.tv_message_ref.setText(logData.ref_log_data.comment);
                        holder.tv_message_ref.setTextColor(Color.BLACK);
                        holder.tv_date_ref.setTextColor(Color.parseColor("#111111"));
                    } else {
                        holder.v_ref.setBackground(getResources().getDrawable(R.drawable.chat_other_bg));
                        holder.tv_message_ref.setText(logData.ref_log_data.message);
                        try {
                            if (!TextUtils.isEmpty(logData.ref_log_data.data)) {
                                String info = "";
                                JSONObject jdata = new JSONObject(logData.ref_log_data.data);
                                holder.tv_info_ref.setVisibility(View.VISIBLE);
                                // Each case reads a fixed set of keys from data. A missing key
                                // throws; the catch logs it and tv_info_ref stays visible with its
                                // earlier text. Types with no case set an empty summary.
                                switch (logData.ref_log_data.log_type_id) {
                                    case 2: {
                                        info += "Invoice No :  " + jdata.getString("invoice_no") + "\n";
                                        info += "Total ₹ :  " + jdata.getString("total");
                                    } break;
                                    case 3: {
                                        info += "Invoice No :  " + jdata.getString("invoice_no") + "\n";
                                        info += "Total ₹ :  " + jdata.getString("total");
                                    } break;
                                    case 4: {
                                        info += "From Date :  " + jdata.getString("from_date") + "\n";
                                        info += "To Date :  " + jdata.getString("to_date") + "\n";
                                        info += "Quantity :  " + jdata.getString("quantity") + "\n";
                                        info += "Rent ₹ :  " + jdata.getString("rent");
                                    } break;
                                    case 5: {
                                        info += "From Date :  " + jdata.getString("from_date") + "\n";
                                        info += "To Date :  " + jdata.getString("to_date") + "\n";
                                        info += "Quantity :  " + jdata.getString("quantity") + "\n";
                                        info += "Rent ₹ :  " + jdata.getString("rent");
                                    } break;
                                    case 6: {
                                        info += "Amount ₹ :  " + jdata.getString("amount_received");
                                    } break;
                                    case 7: {
                                        info += "Amount ₹ :  " + jdata.getString("amount_received");
                                    } break;
                                    case 16: {
                                        info += "Info :  " + jdata.getString("type");
                                    } break;
                                    case 17: {
                                        info += "Invoice No :  " + jdata.getString("invoice_no") + "\n";
                                        info += "Customer Name :  " + jdata.getString("customer_name") + "\n";
                                        info += "Amount :  " + jdata.getString("total") + "\n";
                                        info += "From Date :  " + jdata.getString("from_date") + "\n";
                                        info += "To Date :  " + jdata.getString("to_date");
                                    } break;
                                }
                                holder.tv_info_ref.setText(info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Tapping the quote looks for the referenced id among the loaded rows and
                    // smooth-scrolls to it, snapping it to the start edge. If that entry is not
                    // loaded yet, a toast asks the user to load more.
                    holder.v_ref.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int ref_position = -1;
                            // Linear scan over the loaded rows. The first row with a matching id
                            // wins, and ref_position stays -1 if none matches.
                            for (int a = 0; a < adapter.list.size(); a += 1) {
                                if (adapter.list.get(a).id == logData.ref_log_id) {
                                    ref_position = a;
                                    break;
                                }
                            }
                            Log.e("refpo", "" + ref_position);
                            if (ref_position >= 0) {
                                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(requireContext()) {
                                    @Override protected int getVerticalSnapPreference() {
                                        return LinearSmoothScroller.SNAP_TO_START;
                                    }
                                };
                                smoothScroller.setTargetPosition(ref_position);
                                recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                            } else {
                                Utility.showToast("Log not found. load more data!", false);
                            }
                        }
                    });
                }
            } else {
                // Any other type is drawn in box_other with its message. When data holds JSON, a
                // per-type summary goes in tv_other_info.
                holder.box_me.setVisibility(View.GONE);
                holder.tv_message_other.setText(logData.message);
                holder.tv_date_other.setText(Utility.dateFromUTC(logData.created_at));
                // Empty data leaves tv_other_info in its layout state. Bad JSON or a missing key
                // is caught, so the summary is just not set.
                if (!TextUtils.isEmpty(logData.data)) {
                    try {
                        holder.tv_other_info.setVisibility(View.VISIBLE);
                        String info = "";
                        JSONObject jdata = new JSONObject(logData.data);
                        switch (logData.log_type_id) {
                            case 2: {
                                info += "Invoice No :  " + jdata.getString("invoice_no") + "\n";
                                info += "Total ₹ :  " + jdata.getString("total") + "\n";
                                // For this type from_date and to_date are optional and are added
                                // only when present.
                                if (jdata.has("from_date")) {
                                    info += "From Date :  " + jdata.getString("from_date") + "\n";
                                }
                                if (jdata.has("to_date")) {
                                    info += "To Date :  " + jdata.getString("to_date");
                                }
                            } break;
                            case 3: {
                                // When data has a type key, the service fields are listed first,
                                // and each of them must then be present or the catch drops the
                                // whole summary.
                                if(jdata.has("type")){
                                    info += "Event :  " + jdata.getString("type") + "\n";
                                    info += "Quantity :  " + jdata.getString("quantity") + "\n";
                                    info += "Service Amount :  " + jdata.getString("total") + "\n";
                                    info += "Discount Percent :  " + jdata.getString("discount_percent") + "\n";
                                    info += "Tax Type :  " + jdata.getString("tax_type") + "\n";
                                    info += "TDS Type :  " + jdata.getString("tds_type") + "\n";
                                }
                                // For this type the invoice number comes from the entry itself,
                                // not from data.
                                info += "Invoice No :  " + logData.invoice_no + "\n";
                                info += "Total ₹ :  " + jdata.getString("total") + "\n";
                                if (jdata.has("from_date")) {
                                    info += "From Date :  " + jdata.getString("from_date") + "\n";
                                }
                                if (jdata.has("to_date")) {
                                    info += "To Date :  " + jdata.getString("to_date");
                                }
                            } break;
                            case 4: {
                                info += "From Date :  " + jdata.getString("from_date") + "\n";
                                info += "To Date :  " + jdata.getString("to_date") + "\n";
                                info += "Quantity :  " + jdata.getString("quantity") + "\n";
                                info += "Rent ₹ :  " + jdata.getString("rent");
                            } break;
                            case 5: {
                                info += "From Date :  " + jdata.getString("from_date") + "\n";
                                info += "To Date :  " + jdata.getString("to_date") + "\n";
                                info += "Quantity :  " + jdata.getString("quantity") + "\n";
                                info += "Rent ₹ :  " + jdata.getString("rent");
                            } break;
                            case 6: {
                                info += "Amount ₹ :  " + jdata.getString("amount_received");
                            } break;
                            case 7: {
                                info += "Amount ₹ :  " + jdata.getString("amount_received");
                            } break;
                            case 16: {
                                info += "Info :  " + jdata.getString("type");
                            } break;
                            case 17: {
                                info += "Invoice No :  " + jdata.getString("invoice_no") + "\n";
                                info += "Customer Name :  " + jdata.getString("customer_name") + "\n";
                                info += "Amount :  " + jdata.getString("total") + "\n";
                                info += "From Date :  " + jdata.getString("from_date") + "\n";
                                info += "To Date :  " + jdata.getString("to_date");
                            } break;
                        }
                        holder.tv_other_info.setText(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Long-press opens the edit/delete popup unless a reply or edit preview is showing.
            // Returning false leaves the event unconsumed.
            holder.box_me.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (vrefrence0.getVisibility() != View.VISIBLE) {
                        setMyPopUp(v, holder.itemView, logData);
                    }
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    // Shows the edit/delete popup for one of the user's own log entries
    private void setMyPopUp(View v, View itemView, LogData logData) {
        // Clears any reply or edit state, freezes the list and tints the pressed row. The dismiss
        // listener undoes the freeze and repaints the row white.
        tv_message.setText("");
        log_id = -1;
        ref_log_id = -1;
        vrefrence0.setVisibility(View.GONE);
        scrollingEnable = false;
        itemView.setBackgroundColor(getResources().getColor(R.color.color_page1));
        LayoutInflater layoutInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View popupView = layoutInflater.inflate(R.layout.popup_my_log, null);
        popupView.findViewById(R.id.menu_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit loads the entry into the input and the preview and sets log_id, so the next
                // send carries this entry's id. An entry with an empty comment only closes the
                // popup.
                if (!TextUtils.isEmpty(logData.comment)) {
                    tv_message.setText(logData.comment + "\n" + logData.created_at.replace("T", " ").substring(0, 19));
                    log_id = logData.id;
                    vrefrence0.setVisibility(View.VISIBLE);
                    et_message.setText(logData.comment);
                    vrefrence1.setBackground(getResources().getDrawable(R.drawable.chat_me_bg));
                    tv_message.setTextColor(Color.GRAY);
                }
                my_popup.dismiss();
            }
        });
        popupView.findViewById(R.id.menu_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete calls deleteLogs at once, without going through deleteDialog.
                if (logData != null) {
                    deleteLogs(logData.id);
                }
                my_popup.dismiss();
            }
        });
        // Created as focusable, so the popup takes key and touch focus while shown.
        my_popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        my_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                scrollingEnable = true;
                itemView.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        });
        // The popup was built with WRAP_CONTENT height (-2), so the y offset works out to 2 minus
        // the anchor height. For a 120 px bubble the popup drops down from 118 px above the
        // bubble's bottom, which is near its top edge.
        my_popup.showAsDropDown(v, 0, -v.getHeight() - my_popup.getHeight());
    }

}
