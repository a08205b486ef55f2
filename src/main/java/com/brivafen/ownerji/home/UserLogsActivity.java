/*
 * Shows a bottom-anchored, paged list of log entries fetched from the get_logs endpoint, and lets
 * a user whose stored log access value is 2 reply to entries and edit or delete their own
 * comments. onCreate wires up the list, pull-to-refresh, paging on scroll to the top and the input
 * bar, then calls getLogs for page 0. getLogs, addComment and deleteLogs each post a JSON body
 * carrying the stored token through the shared Retrofit client. The fields page_index, ref_log_id,
 * log_id and scrollingEnable are state shared between listeners. Swipe-to-reply sets ref_log_id,
 * the long-press popup's edit sets log_id, addComment sends whichever is positive, and a
 * successful save or delete clears the list and reloads from page 0. LogAdapter draws own comments
 * (log_type_id 1) in one box and every other type in the other, building a per-type detail text
 * from each entry's JSON data.
 */
package com.brivafen.ownerji.home;

import android.app.Dialog;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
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

/**
 * The activity owns the adapter's list and the reply/edit state; every network callback updates
 * them on return and then calls notifyDataSetChanged.
 */
public class UserLogsActivity extends BaseActivity {
    RecyclerView recyclerView;
    LogAdapter adapter;
    SwipeRefreshLayout srl;
    /**
     * vrefrence0 is the bar that quotes the entry being replied to or edited, and the long-press
     * handler checks its visibility. vrefrence1 is the quote's background view, and vcancel clears
     * the pending reply or edit.
     */
    View vrefrence0, vrefrence1, vcancel;
    EditText et_message;
    TextView tv_message;

    /**
     * Zero-based page that getLogs requests. It is incremented before loading more, and stepped
     * back by one when a page fails or comes back empty, so the next load retries that page.
     */
    int page_index = 0;
    /**
     * False while a reply, edit or popup is active. With log access 2, the list's touch listener
     * then consumes touches.
     */
    boolean scrollingEnable = true;
    PopupWindow my_popup;
    /**
     * Id of the entry being replied to, or -1 for none. addComment sends it only when it is
     * positive.
     */
    int ref_log_id = -1;
    /**
     * Id of the own comment being edited, or -1 for none. Like ref_log_id, it is sent only when
     * positive. Swipe-to-reply and the popup each reset both ids before setting their own.
     */
    int log_id = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_logs);

        et_message = findViewById(R.id.et_message);
        tv_message = findViewById(R.id.tv_message);
        vcancel = findViewById(R.id.vcancel);
        vrefrence0 = findViewById(R.id.vrefrence0);
        vrefrence1 = findViewById(R.id.vrefrence1);
        recyclerView = findViewById(R.id.rv);
        srl = findViewById(R.id.srl);

        // The third argument reverses the layout: adapter position 0 is drawn at the bottom and
        // later positions stack upward, so entries that getLogs appends appear above the rows
        // already shown.
        LinearLayoutManager layoutManager = new LinearLayoutManager(UserLogsActivity.this, LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LogAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads only when the network is up and the list is empty. Otherwise it
                // just stops the spinner, so pulling down on a filled list fetches nothing.
                if (Utility.isNetworkAvailable(UserLogsActivity.this) && adapter.list.size() == 0) {
                    adapter.list.clear();
                    page_index = 0;
                    adapter.notifyDataSetChanged();
                    getLogs();
                } else {
                    srl.setRefreshing(false);
                }
            }
        });
        // Loads the next page when scrolling settles with the last adapter position visible. In
        // the reversed layout that position is the topmost row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // getLogs turns the spinner on at once, so this check stops a second page
                    // request from starting while one is still in flight.
                    if (!srl.isRefreshing()) {
                        if (adapter.list.size() > 0) {
                            int pos_last = layoutManager.findLastVisibleItemPosition();
                            int numItems = layoutManager.getItemCount();
                            // Example: with 100 entries loaded, numItems is 100 and the check
                            // passes once position 99 is visible. page_index goes from 0 to 1 and
                            // page 1 is requested. If that page comes back empty, getLogs puts
                            // page_index back to 0.
                            if (pos_last >= numItems - 1) {
                                page_index++;
                                getLogs();
                            }
                        }
                    }
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Replying and editing are set up only when the stored log access value is 2. For any
        // other value, the input bar ll_bottom is hidden instead.
        if (AppPreference.getLogAccess(UserLogsActivity.this) == 2) {
            // Swallow touches on the list while a reply or edit is in progress
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the event, so the RecyclerView's own onTouchEvent is
                    // skipped and the list does not scroll by dragging.
                    return !scrollingEnable;
                }
            });

            // Called by SwipeReply with the swiped adapter position. An own comment (log_type_id
            // 1) is quoted by its comment text on the own-message background in gray. Any other
            // type is quoted by its message on the other background in white. An entry whose
            // quoted text is empty changes nothing.
            SwipeReply.SwipeControllerActions swipeControllerActions = new SwipeReply.SwipeControllerActions() {
                @Override
                public void showReplyUI(int position) {
                    Log.e("akmposition", "" + position);
                    LogData logData = adapter.list.get(position);
                    if (logData.log_type_id == 1) {
                        if (!TextUtils.isEmpty(logData.comment)) {
                            // The quoted time is created_at with the T separator turned into a
                            // space and cut to 19 characters: the date plus hours, minutes and
                            // seconds. A created_at shorter than 19 characters throws
                            // StringIndexOutOfBoundsException here.
                            tv_message.setText(logData.comment + "\n" + logData.created_at.replace("T", " ").substring(0, 19));
                            ref_log_id = logData.id;
                            // Clearing log_id drops any pending edit, so addComment sends only
                            // ref_log_id for this reply.
                            log_id = -1;
                            vrefrence0.setVisibility(View.VISIBLE);
                            vrefrence1.setBackground(getResources().getDrawable(R.drawable.chat_me_bg));
                            tv_message.setTextColor(Color.GRAY);
                            et_message.setText("");
                            // Locks the list while the quote is shown. The cancel button sets it
                            // back to true.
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

            // SwipeReply is passed to ItemTouchHelper as its callback and reports swipes through
            // swipeControllerActions.
            SwipeReply sw = new SwipeReply(UserLogsActivity.this, swipeControllerActions);
            ItemTouchHelper itemTouchhelper = new ItemTouchHelper(sw);
            itemTouchhelper.attachToRecyclerView(recyclerView);
        } else {
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }

        // Sends the typed text as a new comment, a reply or an edit, depending on ref_log_id and
        // log_id. Empty input does nothing.
        findViewById(R.id.vsend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_message.getText()) && !TextUtils.isEmpty(et_message.getText().toString()))
                    addComment(et_message.getText().toString());
            }
        });

        // Abandons the pending reply or edit: both ids return to -1, the quote bar hides, the list
        // is unlocked and all rows are rebound.
        vcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.setText("");
                tv_message.setText("");
                ref_log_id = -1;
                log_id = -1;
                vrefrence0.setVisibility(View.GONE);
                scrollingEnable = true;
                adapter.notifyDataSetChanged();
            }
        });

        // Setup ends by loading the first page, after every listener is attached.
        page_index = 0;
        getLogs();
    }

    /**
     * Requests page page_index, 100 entries per page, and appends the result to the adapter's
     * list. Callers set page_index first: 0 after clearing the list, or one past the last page
     * when paging. A transport failure, a false status, an exception while parsing or an empty
     * page each step page_index back by one.
     */
    public void getLogs() {
        // Showing the spinner also blocks the scroll listener until one of the callbacks clears
        // it.
        srl.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(UserLogsActivity.this));
            jsonObject.put("page_index", page_index);
            jsonObject.put("page_size", 100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData getRetrofitData = RetrofitClient.getInstance(UserLogsActivity.this).create(GetRetrofitData.class);
        Call<ResponseBody> call = getRetrofitData.getPostBody("get_logs", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The spinner is stopped before parsing, so it clears even when parsing throws.
                srl.setRefreshing(false);
                String res;
                try {
                    // A null body or invalid JSON throws into the catch below, which also rolls
                    // page_index back.
                    res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<LogData>>() {
                        }.getType();
                        ArrayList<LogData> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // An empty page means there is nothing further to load. Undoing the
                        // increment keeps page_index on the last page that returned data.
                        if (list.size() == 0) {
                            page_index--;
                        }

                        for (int a = 0; a < list.size(); a++) {
                            // Only entries not already in the list, as judged by List.contains and
                            // LogData.equals, are appended. They go at the end, which the reversed
                            // layout draws above the existing rows.
                            if (!adapter.list.contains(list.get(a))) {
                                adapter.list.add(list.get(a));
                            }
                        }

                        adapter.notifyDataSetChanged();
                    } else {
                        // A false status is treated like a failed load: the page number is undone
                        // so the same page is asked for again.
                        page_index--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    page_index--;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                srl.setRefreshing(false);
                // Network failure leaves the list unchanged and only undoes the page increment.
                page_index--;
            }
        });
    }

    /**
     * Deletes the log with the given id behind a progress dialog. On success it clears the list
     * and reloads from page 0 instead of removing one row. On failure, a false status or a parsing
     * error, the list stays as it was.
     */
    public void deleteLogs(int id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(UserLogsActivity.this));
            jsonObject.put("log_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The progress dialog is shown before the request and hidden first thing in both
        // callbacks.
        Process process = new Process(UserLogsActivity.this);
        process.show();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData getRetrofitData = RetrofitClient.getInstance(UserLogsActivity.this).create(GetRetrofitData.class);
        Call<ResponseBody> call = getRetrofitData.getPostBody("delete_log", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        // Clearing the list, resetting page_index to 0 and notifying the adapter
                        // must all happen before getLogs, so the reload starts from an empty
                        // adapter and the first page.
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
     * Saves a comment with log_type_id 1. With both ids at -1 it is a new comment. A positive
     * log_id sends the id of the comment being edited, and a positive ref_log_id sends the entry
     * being replied to. On success the input and quote bar are cleared, both ids reset and the
     * list reloads from page 0. On failure everything, including the typed text, is kept.
     */
    public void addComment(String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(UserLogsActivity.this));
            jsonObject.put("log_type_id", 1);
            jsonObject.put("comment", message);
            // Zero and negative ids are left out of the body, which is why -1 serves as the "not
            // set" value.
            if (log_id > 0)
                jsonObject.put("log_id", log_id);
            if (ref_log_id > 0)
                jsonObject.put("ref_log_id", ref_log_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Process process = new Process(UserLogsActivity.this);
        process.show();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData getRetrofitData = RetrofitClient.getInstance(UserLogsActivity.this).create(GetRetrofitData.class);
        Call<ResponseBody> call = getRetrofitData.getPostBody("save_log", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // Only a true status resets the input. A false status or a parsing error
                    // leaves the pending reply or edit in place so the user can send again.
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
     * Shows a confirmation dialog and calls deleteLogs with the given id only when the positive
     * button is tapped. The negative button, or cancelling the dialog, just closes it.
     */
    public void deleteDialog(int log_id) {
        Dialog dialog = new Dialog(UserLogsActivity.this, R.style.Dialog);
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
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the edit/delete menu for one of the user's own comments, anchored on the long-pressed
     * view v. It first drops any reply or edit state, locks the list and highlights itemView. The
     * popup's dismiss listener undoes the lock and the highlight, so closing the popup by either
     * menu item, back or an outside touch restores the list.
     */
    private void setMyPopUp(View v, View itemView, LogData logData) {
        tv_message.setText("");
        log_id = -1;
        ref_log_id = -1;
        vrefrence0.setVisibility(View.GONE);
        scrollingEnable = false;
        itemView.setBackgroundColor(getResources().getColor(R.color.color_page1));

        LayoutInflater layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.popup_my_log, null);
        popupView.findViewById(R.id.menu_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit copies the comment into the input and sets log_id, so the next send updates
                // that comment. An empty comment leaves edit mode off. The popup closes either
                // way, and its dismiss listener unlocks the list again even while the edit is
                // pending.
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
        // Delete calls deleteLogs at once; the confirmation in deleteDialog is not used on this
        // path.
        popupView.findViewById(R.id.menu_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logData != null) {
                    deleteLogs(logData.id);
                }
                my_popup.dismiss();
            }
        });


        // Passing true makes the popup focusable, so back or a touch outside dismisses it and runs
        // the dismiss listener.
        my_popup = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        my_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                scrollingEnable = true;
                // Resets the highlighted row to white. This is the only place the highlight set at
                // the start of setMyPopUp is removed.
                itemView.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        });

        // PopupWindow.getHeight returns the height given to the constructor, WRAP_CONTENT (-2),
        // not a measured size, so the y offset is -v.getHeight() + 2. For a 120-pixel anchor that
        // is -118, which places the menu's top almost level with the anchor's top instead of below
        // it.
        my_popup.showAsDropDown(v, 0, -v.getHeight() - my_popup.getHeight());
    }

    /**
     * Adapter over a list that the activity changes directly. Item count and binding both read
     * that same list, so every change to it must be followed by a notify call.
     */
    public class LogAdapter extends RecyclerView.Adapter<LogAdapter.MyViewHolder> {
        ArrayList<LogData> list;

        public LogAdapter(ArrayList<LogData> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Marking the holder non-recyclable stops its views being reused for another row.
            // Binding below only hides one of box_me and box_other and only ever makes quote and
            // info views visible, so each row depends on starting from a freshly inflated layout.
            holder.setIsRecyclable(false);
            LogData logData = list.get(position);
            // log_type_id 1 is the user's own comment, shown in box_me. Any other value is shown
            // in box_other, with its message and an optional detail block.
            if (logData.log_type_id == 1) {
                holder.box_other.setVisibility(View.GONE);
                holder.tv_message_me.setText(logData.comment);
                holder.tv_date_me.setText(Utility.dateFromUTC(logData.created_at));

                // A quoted entry is drawn only when ref_log_id is positive and its data came
                // embedded as ref_log_data. Otherwise the quote views keep their layout defaults.
                if (logData.ref_log_id > 0 && logData.ref_log_data != null) {
                    holder.v_ref.setVisibility(View.VISIBLE);
                    holder.tv_message_ref.setVisibility(View.VISIBLE);
                    holder.tv_date_ref.setVisibility(View.VISIBLE);
                    holder.tv_date_ref.setText(Utility.dateFromUTC(logData.ref_log_data.created_at));

                    // A quoted own comment uses the own style and its comment text. Any other
                    // quoted type uses the other style and its message, plus a detail block built
                    // the same way as for box_other rows.
                    if (logData.ref_log_data.log_type_id == 1) {
                        holder.v_ref.setBackground(getResources().getDrawable(R.drawable.chat_me_bg));
                        holder.tv_message_ref.setText(logData.ref_log_data.comment);
                        holder.tv_message_ref.setTextColor(Color.BLACK);
                        holder.tv_date_ref.setTextColor(Color.parseColor("#111111"));
                    } else {
                        holder.v_ref.setBackground(getResources().getDrawable(R.drawable.chat_other_bg));
                        holder.tv_message_ref.setText(logData.ref_log_data.message);
                        holder.tv_message_ref.setTextColor(Color.WHITE);
                        holder.tv_date_ref.setTextColor(Color.parseColor("#dddddd"));

                        // Values are read with getString, which throws JSONException when a key is
                        // absent. The catch then skips setText, so a quote with incomplete data
                        // keeps its info view visible but without the built text.
                        holder.tv_info_ref.setTextColor(Color.parseColor("#dddddd"));
                        try {
                            if (!TextUtils.isEmpty(logData.ref_log_data.data)) {
                                String info = "";
                                JSONObject jdata = new JSONObject(logData.ref_log_data.data);
                                holder.tv_info_ref.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(logData.ref_log_data.customer_name)) {
                                    info = info + "Customer :  " + logData.ref_log_data.customer_name + "\n";
                                }
                                // A type with no case, such as 18 or any value above 23, adds
                                // nothing beyond the optional customer line.
                                switch (logData.ref_log_data.log_type_id) {
                                    case 2:
                                        info = info + "Invoice No :  " + logData.ref_log_data.invoice_no + "\n";
                                        info = info + "Total \u20B9 :  " + jdata.getString("total") + "\n";

                                        if (jdata.has("from_date")) {
                                            info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                        }
                                        if (jdata.has("to_date")) {
                                            info = info + "To Date :  " + jdata.getString("to_date");
                                        }
                                        break;

                                    case 3:
                                        // Service details are added only when data has a type key.
                                        // total is read twice, once for the service amount and
                                        // once for the total line.
                                        if (jdata.has("type")) {
                                            info = info + "Event :  " + jdata.getString("type") + "\n";
                                            info = info + "Quantity :  " + jdata.getString("quantity") + "\n";

                                            info = info + "Service Amount :  " + jdata.getString("total") + "\n";
                                            info = info + "Discount Percent :  " + jdata.getString("discount_percent") + "\n";
                                            info = info + "Tax Type :  " + jdata.getString("tax_type") + "\n";
                                            info = info + "TDS Type :  " + jdata.getString("tds_type") + "\n";
                                        }
                                        info = info + "Invoice No :  " + logData.ref_log_data.invoice_no + "\n";
                                        info = info + "Total \u20B9 :  " + jdata.getString("total") + "\n";

                                        if (jdata.has("from_date")) {
                                            info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                        }
                                        if (jdata.has("to_date")) {
                                            info = info + "To Date :  " + jdata.getString("to_date");
                                        }
                                        break;

                                    case 4:
                                        info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                        info = info + "To Date :  " + jdata.getString("to_date") + "\n";
                                        info = info + "Quantity :  " + jdata.getString("quantity") + "\n";
                                        info = info + "Rent \u20B9 :  " + jdata.getString("rent");
                                        break;

                                    case 5:
                                        info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                        info = info + "To Date :  " + jdata.getString("to_date") + "\n";
                                        info = info + "Quantity :  " + jdata.getString("quantity") + "\n";
                                        info = info + "Rent \u20B9 :  " + jdata.getString("rent");
                                        break;

                                    case 6:
                                        info = info + "Amount \u20B9 :  " + jdata.getString("amount_received");
                                        break;

                                    case 7:
                                        info = info + "Amount \u20B9 :  " + jdata.getString("amount_received");
                                        break;

                                    case 8:
                                        info = info + "Subject :  " + jdata.getString("subject") + "\n";
                                        info = info + "Amount \u20B9 :  " + jdata.getString("amount");
                                        break;

                                    case 9:
                                        info = info + "Subject :  " + jdata.getString("subject") + "\n";
                                        info = info + "Amount \u20B9 :  " + jdata.getString("amount");
                                        break;

                                    case 10:
                                        info = info + "Amount Paid \u20B9 :  " + jdata.getString("amount_paid");
                                        break;

                                    case 11:
                                        info = info + "Amount Paid \u20B9 :  " + jdata.getString("amount_paid");
                                        break;

                                    case 12:
                                        info = info + "Mobile :  " + logData.ref_log_data.customer_mobile + "\n";
                                        info = info + "Email :  " + jdata.getString("email") + "\n";
                                        info = info + "GST No :  " + jdata.getString("gst_no");
                                        break;

                                    case 13:
                                        info = info + "Mobile :  " + logData.ref_log_data.customer_mobile + "\n";
                                        info = info + "Email :  " + jdata.getString("email") + "\n";
                                        info = info + "GST No :  " + jdata.getString("gst_no");
                                        break;

                                    case 14:
                                        info = info + "Name :  " + jdata.getString("name") + "\n";
                                        info = info + "Address :  " + jdata.getString("address") + "\n";
                                        info = info + "State :  " + jdata.getString("state") + "\n";
                                        info = info + "Total Storage :  " + jdata.getString("total_storage") + " sqft";
                                        break;

                                    case 15:
                                        info = info + "Name :  " + jdata.getString("name") + "\n";
                                        info = info + "Address :  " + jdata.getString("address") + "\n";
                                        info = info + "State :  " + jdata.getString("state") + "\n";
                                        info = info + "Total Storage :  " + jdata.getString("total_storage") + " sqft";
                                        break;

                                    case 16:
                                        info = info + "Invoice No :  " + jdata.getString("invoice_no") + "\n";
                                        info = info + "Total \u20B9 :  " + jdata.getString("total") + "\n";
                                        info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                        info = info + "To Date :  " + jdata.getString("to_date") + "\n";
                                        info = info + "Info :  " + jdata.getString("type");
                                        break;

                                    case 17:
                                        info = info + "Invoice No :  " + jdata.getString("invoice_no") + "\n";
                                        info = info + "Customer Name :  " + jdata.getString("customer") + "\n";
                                        info = info + "Amount :  " + jdata.getString("total") + "\n";
                                        info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                        info = info + "To Date :  " + jdata.getString("to_date");
                                        break;

                                    case 19:
                                        info = info + "Name :  " + jdata.getString("name") + "\n";
                                        info = info + "Invoice Prefix :  " + jdata.getString("inv_prefix") + "\n";
                                        info = info + "Address :  " + jdata.getString("address");
                                        break;

                                    case 20:
                                        info = info + "Account Number :  " + jdata.getString("account_number") + "\n";
                                        info = info + "IFSC Code :  " + jdata.getString("ifsc") + "\n";
                                        // A status of "2" reads as active and any other non-empty
                                        // value as inactive. An empty status adds no line, and a
                                        // missing status key throws and drops the whole text.
                                        if (!TextUtils.isEmpty(jdata.getString("status"))) {
                                            info = info + "Status :  " + (jdata.getString("status").equals("2") ? "Active for default" : "Inactive for default");
                                        }
                                        break;
                                    case 21:
                                        info = info + "Account Number :  " + jdata.getString("account_number") + "\n";
                                        info = info + "IFSC Code :  " + jdata.getString("ifsc") + "\n";
                                        if (!TextUtils.isEmpty(jdata.getString("status"))) {
                                            info = info + "Status :  " + (jdata.getString("status").equals("2") ? "Active for default" : "Inactive for default");
                                        }
                                        break;

                                    case 22:
                                        info = info + "GST No :  " + jdata.getString("gst_no") + "\n";
                                        info = info + "State :  " + jdata.getString("state") + "\n";
                                        if (!TextUtils.isEmpty(jdata.getString("status"))) {
                                            info = info + "Status :  " + (jdata.getString("status").equals("2") ? "Active for default" : "Inactive for default");
                                        }
                                        break;

                                    case 23:
                                        info = info + "GST No :  " + jdata.getString("gst_no") + "\n";
                                        info = info + "State :  " + jdata.getString("state") + "\n";
                                        if (!TextUtils.isEmpty(jdata.getString("status"))) {
                                            info = info + "Status :  " + (jdata.getString("status").equals("2") ? "Active for default" : "Inactive for default");
                                        }
                                        break;
                                }
                                holder.tv_info_ref.setText(info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Tapping the quote looks up the referenced id among the loaded entries only.
                    // An entry on a page not yet loaded gets a toast asking the user to load more.
                    holder.v_ref.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int ref_position = -1;
                            // Linear scan that stops at the first entry whose id matches, so
                            // ref_position stays -1 when nothing matches.
                            for (int a = 0; a < adapter.list.size(); a++) {
                                if (adapter.list.get(a).id == logData.ref_log_id) {
                                    ref_position = a;
                                    break;
                                }
                            }
                            Log.e("refpo", "" + ref_position);
                            if (ref_position >= 0) {
                                // SNAP_TO_START makes the scroller align the found row's top with
                                // the list's top instead of stopping as soon as the row becomes
                                // visible.
                                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(UserLogsActivity.this) {
                                    @Override
                                    protected int getVerticalSnapPreference() {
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
                holder.box_me.setVisibility(View.GONE);
                holder.tv_message_other.setText(logData.message);
                holder.tv_date_other.setText(Utility.dateFromUTC(logData.created_at));

                // The detail block appears only for entries with non-empty data. tv_other_info is
                // made visible before parsing, so a parse failure leaves it visible but unset.
                if (!TextUtils.isEmpty(logData.data)) {
                    try {
                        holder.tv_other_info.setVisibility(View.VISIBLE);
                        String info = "";
                        if (!TextUtils.isEmpty(logData.customer_name)) {
                            info = info + "Customer :  " + logData.customer_name + "\n";
                        }
                        JSONObject jdata = new JSONObject(logData.data);

                        // Same per-type formatting as the quoted block above, but using this
                        // entry's own fields. Here type 20 lists only the account number and IFSC
                        // code.
                        switch (logData.log_type_id) {
                            case 2:
                                info = info + "Invoice No :  " + logData.invoice_no + "\n";
                                info = info + "Total \u20B9 :  " + jdata.getString("total") + "\n";

                                if (jdata.has("from_date")) {
                                    info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                }
                                if (jdata.has("to_date")) {
                                    info = info + "To Date :  " + jdata.getString("to_date");
                                }
                                break;

                            case 3:
                                if (jdata.has("type")) {
                                    info = info + "Event :  " + jdata.getString("type") + "\n";
                                    info = info + "Quantity :  " + jdata.getString("quantity") + "\n";

                                    info = info + "Service Amount :  " + jdata.getString("total") + "\n";
                                    info = info + "Discount Percent :  " + jdata.getString("discount_percent") + "\n";
                                    info = info + "Tax Type :  " + jdata.getString("tax_type") + "\n";
                                    info = info + "TDS Type :  " + jdata.getString("tds_type") + "\n";
                                }
                                info = info + "Invoice No :  " + logData.invoice_no + "\n";
                                info = info + "Total \u20B9 :  " + jdata.getString("total") + "\n";

                                if (jdata.has("from_date")) {
                                    info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                }
                                if (jdata.has("to_date")) {
                                    info = info + "To Date :  " + jdata.getString("to_date");
                                }
                                break;

                            case 4:
                                info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                info = info + "To Date :  " + jdata.getString("to_date") + "\n";
                                info = info + "Quantity :  " + jdata.getString("quantity") + "\n";
                                info = info + "Rent \u20B9 :  " + jdata.getString("rent");
                                break;

                            case 5:
                                info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                info = info + "To Date :  " + jdata.getString("to_date") + "\n";
                                info = info + "Quantity :  " + jdata.getString("quantity") + "\n";
                                info = info + "Rent \u20B9 :  " + jdata.getString("rent");
                                break;

                            case 6:
                                info = info + "Amount \u20B9 :  " + jdata.getString("amount_received");
                                break;

                            case 7:
                                info = info + "Amount \u20B9 :  " + jdata.getString("amount_received");
                                break;

                            case 8:
                                info = info + "Subject :  " + jdata.getString("subject") + "\n";
                                info = info + "Amount \u20B9 :  " + jdata.getString("amount");
                                break;

                            case 9:
                                info = info + "Subject :  " + jdata.getString("subject") + "\n";
                                info = info + "Amount \u20B9 :  " + jdata.getString("amount");
                                break;

                            case 10:
                                info = info + "Amount Paid \u20B9 :  " + jdata.getString("amount_paid");
                                break;

                            case 11:
                                info = info + "Amount Paid \u20B9 :  " + jdata.getString("amount_paid");
                                break;

                            case 12:
                                info = info + "Mobile :  " + logData.customer_mobile + "\n";
                                info = info + "Email :  " + jdata.getString("email") + "\n";
                                info = info + "GST No :  " + jdata.getString("gst_no");
                                break;

                            case 13:
                                info = info + "Mobile :  " + logData.customer_mobile + "\n";
                                info = info + "Email :  " + jdata.getString("email") + "\n";
                                info = info + "GST No :  " + jdata.getString("gst_no");
                                break;

                            case 14:
                                info = info + "Name :  " + jdata.getString("name") + "\n";
                                info = info + "Address :  " + jdata.getString("address") + "\n";
                                info = info + "State :  " + jdata.getString("state") + "\n";
                                info = info + "Total Storage :  " + jdata.getString("total_storage") + " sqft";
                                break;

                            case 15:
                                info = info + "Name :  " + jdata.getString("name") + "\n";
                                info = info + "Address :  " + jdata.getString("address") + "\n";
                                info = info + "State :  " + jdata.getString("state") + "\n";
                                info = info + "Total Storage :  " + jdata.getString("total_storage") + " sqft";
                                break;

                            case 16:
                                info = info + "Invoice No :  " + jdata.getString("invoice_no") + "\n";
                                info = info + "Total \u20B9 :  " + jdata.getString("total") + "\n";
                                info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                info = info + "To Date :  " + jdata.getString("to_date") + "\n";
                                info = info + "Info :  " + jdata.getString("type");
                                break;

                            case 17:
                                info = info + "Invoice No :  " + jdata.getString("invoice_no") + "\n";
                                info = info + "Customer Name :  " + jdata.getString("customer") + "\n";
                                info = info + "Amount :  " + jdata.getString("total") + "\n";
                                info = info + "From Date :  " + jdata.getString("from_date") + "\n";
                                info = info + "To Date :  " + jdata.getString("to_date");
                                break;

                            case 19:
                                info = info + "Name :  " + jdata.getString("name") + "\n";
                                info = info + "Invoice Prefix :  " + jdata.getString("inv_prefix") + "\n";
                                info = info + "Address :  " + jdata.getString("address");
                                break;

                            case 20:
                                info = info + "Account Number :  " + jdata.getString("account_number") + "\n";
                                info = info + "IFSC Code :  " + jdata.getString("ifsc");
                                break;
                            case 21:
                                info = info + "Account Number :  " + jdata.getString("account_number") + "\n";
                                info = info + "IFSC Code :  " + jdata.getString("ifsc") + "\n";
                                if (!TextUtils.isEmpty(jdata.getString("status"))) {
                                    info = info + "Status :  " + (jdata.getString("status").equals("2") ? "Active for default" : "Inactive for default");
                                }
                                break;

                            case 22:
                                info = info + "GST No :  " + jdata.getString("gst_no") + "\n";
                                info = info + "State :  " + jdata.getString("state") + "\n";
                                if (!TextUtils.isEmpty(jdata.getString("status"))) {
                                    info = info + "Status :  " + (jdata.getString("status").equals("2") ? "Active for default" : "Inactive for default");
                                }
                                break;

                            case 23:
                                info = info + "GST No :  " + jdata.getString("gst_no") + "\n";
                                info = info + "State :  " + jdata.getString("state") + "\n";
                                if (!TextUtils.isEmpty(jdata.getString("status"))) {
                                    info = info + "Status :  " + (jdata.getString("status").equals("2") ? "Active for default" : "Inactive for default");
                                }
                                break;
                        }
                        holder.tv_other_info.setText(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Long-pressing an own comment opens the edit/delete popup, but not while the quote
            // bar shows a pending reply or edit. Rows of other types have box_me hidden, so only
            // own comments can trigger it. Returning false leaves the long press unconsumed.
            holder.box_me.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (vrefrence0.getVisibility() != View.VISIBLE)
                        setMyPopUp(v, holder.itemView, logData);
                    return false;
                }
            });
        }

        /**
         * Returns the base value, so the adapter has a single view type and every row inflates
         * item_chat, which holds both boxes.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        /**
         * Caches the two chat boxes, the quoted-entry views and the date and detail text views of
         * item_chat. onBindViewHolder decides which of them are shown.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            View box_other, box_me, v_ref;
            private TextView tv_message_me, tv_message_other, tv_date_me, tv_date_other, tv_other_info, tv_message_ref, tv_info_ref, tv_date_ref;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                box_other = itemView.findViewById(R.id.box_other);
                box_me = itemView.findViewById(R.id.box_me);
                v_ref = itemView.findViewById(R.id.v_ref);
                tv_message_me = itemView.findViewById(R.id.tv_message_me);
                tv_message_other = itemView.findViewById(R.id.tv_message_other);
                tv_date_me = itemView.findViewById(R.id.tv_date_me);
                tv_date_other = itemView.findViewById(R.id.tv_date_other);
                tv_other_info = itemView.findViewById(R.id.tv_other_info);
                tv_message_ref = itemView.findViewById(R.id.tv_message_ref);
                tv_info_ref = itemView.findViewById(R.id.tv_info_ref);
                tv_date_ref = itemView.findViewById(R.id.tv_date_ref);
            }
        }
    }
}
