/*
 * Shows an invoice's activity log as a chat-style list and lets the user post comments, reply to
 * an entry, and edit or delete their own comments. getLogs posts the invoice id and a page number
 * to "get_logs" and merges the returned LogData into LogAdapter's list, which a reversed
 * LinearLayoutManager draws from the bottom up; scrolling to the far end of the list asks for the
 * next page. The fields ref_log_id and log_id carry a pending reply or edit from the swipe
 * callback or the long-press popup to addComment, and scrollingEnable blocks list touches while a
 * popup or reply is open. After a successful save or delete, the list is cleared and reloaded from
 * page 0. The fragment casts its host to InvoiceDetailActivity to read invoice_id and invoice.
 */
package com.brivafen.ownerji.Invoice;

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

public class InvoiceLogsFragment extends Fragment {

    EditText et_message;
    TextView tv_message;
    /**
     * vrefrence0 is the bar that previews the entry being replied to or edited; its visibility
     * doubles as the "reply or edit pending" flag checked by the long-press handler.
     */
    View vcancel,vrefrence1,vrefrence0;
    RecyclerView recyclerView;
    SwipeRefreshLayout srl;

    LogAdapter adapter;
    /**
     * Zero-based page sent to "get_logs"; the scroll listener raises it, and a failed or empty
     * fetch lowers it again so the same page is requested next time.
     */
    int page_index=0;
    /**
     * Read by the RecyclerView touch listener: while false, every touch on the list is consumed,
     * freezing scrolling and swiping during a reply, edit or open popup.
     */
    boolean scrollingEnable = true;
    /**
     * Held as a field so the menu item listeners can dismiss the popup they belong to.
     */
    PopupWindow my_popup;
    /**
     * A value of -1, or anything not above 0, means "none"; addComment sends ref_log_id as the
     * entry being replied to and log_id as the comment being edited, and sends neither for a new
     * comment.
     */
    int ref_log_id=-1,log_id=-1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_invoice_logs, container, false);

        et_message = v.findViewById(R.id.et_message);
        tv_message = v.findViewById(R.id.tv_message);
        vcancel = v.findViewById(R.id.vcancel);
        vrefrence0 = v.findViewById(R.id.vrefrence0);
        vrefrence1 = v.findViewById(R.id.vrefrence1);

        recyclerView = v.findViewById(R.id.rv);
        srl = v.findViewById(R.id.srl);

        // Linear Layout Manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; getLogs fills this same list object, which the swipe and reply-jump code
        // also index into directly.
        adapter=new LogAdapter(new ArrayList<>());

        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads only when the network is available and nothing is
                // loaded yet; with entries already shown, it just stops the spinner.
                if(Utility.isNetworkAvailable(requireContext()) && adapter.list.size()==0){
                    adapter.list.clear();
                    page_index=0;
                    adapter.notifyDataSetChanged();
                    getLogs();
                }else {
                    srl.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging is checked only once the list comes to rest, and not during a load, so
                // one fling triggers at most one request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(!srl.isRefreshing() && adapter.list.size()>0){
                        int pos_last = layoutManager.findLastVisibleItemPosition();
                        int numItems = layoutManager.getItemCount();

                        // With the reversed layout, the last adapter position is the topmost row,
                        // so reaching it means the user scrolled to the top and the next page is
                        // requested.
                        if (pos_last >= numItems - 1) {
                            page_index++;
                            getLogs();
                        }

                    }

                }

            }
        });


        // Swipe-to-reply and the input bar are enabled only when the stored log access value is 2;
        // any other value hides the bottom bar entirely.
        if(AppPreference.getLogAccess(requireContext())==2){

            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //return false to enable touch and true to disable touch
                    return !scrollingEnable;
                }
            });

            SwipeReply.SwipeControllerActions swipeControllerActions=new SwipeReply.SwipeControllerActions() {
                @Override
                public void showReplyUI(int position) {
                    Log.e("akmposition",""+position);
                    LogData logData=adapter.list.get(position);

                    // Type 1 entries are the user's own comments, shown with their comment text;
                    // every other type is shown with its message text. An entry whose chosen text
                    // is empty cannot be replied to.
                    if(logData.log_type_id==1){
                        if(!TextUtils.isEmpty(logData.comment)){

                            // Builds the preview from the text plus the timestamp: the "T" between
                            // date and time becomes a space and the first 19 characters keep date
                            // and time to the second. created_at must be at least 19 characters
                            // long or substring throws.
                            tv_message.setText(logData.comment+"\n"+logData.created_at.replace("T"," ").substring(0,19));
                            // Setting ref_log_id and clearing log_id turns the next send into a
                            // reply rather than an edit.
                            ref_log_id=logData.id;
                            log_id=-1;
                            vrefrence0.setVisibility(View.VISIBLE);
                            vrefrence1.setBackground(getResources().getDrawable(R.drawable.chat_me_bg));
                            tv_message.setTextColor(Color.GRAY);
                            et_message.setText("");
                            // The list stays frozen until the cancel button or a successful send
                            // clears the reply state.
                            scrollingEnable=false;

                        }

                    }else{
                        if(!TextUtils.isEmpty(logData.message)){
                            tv_message.setText(logData.message+"\n"+logData.created_at.replace("T"," ").substring(0,19));
                            ref_log_id=logData.id;
                            log_id=-1;
                            vrefrence0.setVisibility(View.VISIBLE);
                            vrefrence1.setBackground(getResources().getDrawable(R.drawable.chat_other_bg));
                            tv_message.setTextColor(Color.WHITE);
                            et_message.setText("");
                            scrollingEnable=false;
                        }
                    }
                }
            };

            // SwipeReply drives the swipe gesture and reports the swiped position back through
            // swipeControllerActions.
            ItemTouchHelper itemTouchhelper = new ItemTouchHelper(new SwipeReply(requireContext(),swipeControllerActions));
            itemTouchhelper.attachToRecyclerView(recyclerView);

        }else{
            v.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }



        v.findViewById(R.id.vsend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text is sent; the reply or edit state is passed along through the
                // fields rather than as arguments.
                if(!TextUtils.isEmpty(et_message.getText())){

                    if(!TextUtils.isEmpty(et_message.getText().toString())){
                        addComment(et_message.getText().toString());
                    }

                }
            }
        });


        vcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_message.setText("");
                tv_message.setText("");
                ref_log_id=-1;
                log_id=-1;
                vrefrence0.setVisibility(View.GONE);
                scrollingEnable=true;
                adapter.notifyDataSetChanged();
            }
        });

        // The initial load always starts from the first page.
        page_index=0;

        getLogs();

        return v;
    }

    /**
     * Shows the refresh spinner and asks the server for page page_index of this invoice's logs,
     * 100 entries per page. Results are appended to the adapter's list, never replacing it, so
     * callers that want a fresh view clear the list and set page_index to 0 first.
     */
    public void getLogs(){

        srl.setRefreshing(true);

        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            // The fragment must be attached to InvoiceDetailActivity, otherwise this cast throws a
            // ClassCastException.
            jsonObject.put("invoice_id", ((InvoiceDetailActivity)requireActivity()).invoice_id);
            jsonObject.put("page_index",page_index);
            jsonObject.put("page_size",100);

        } catch (Exception e) {
            e.printStackTrace();
        }

        okhttp3.RequestBody requestBody =okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Call<ResponseBody> call = RetrofitClient
                .getInstance(requireContext())
                .create(GetRetrofitData.class)
                .getPostBody("get_logs",requestBody);
        // The request is asynchronous and Retrofit delivers the callback on the main thread, so
        // the views and adapter can be touched directly in it.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                srl.setRefreshing(false);
                try {

                    // A null body or a malformed JSON reply throws here and lands in the catch
                    // block, which rolls the page back.
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<LogData>>() {}.getType();
                        // Gson turns the "data" array into LogData objects using the generic type
                        // captured by the TypeToken.
                        ArrayList<LogData> list= new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);

                        // An empty page means nothing more to load; lowering page_index means the
                        // next scroll to the top asks for the same page again instead of skipping
                        // ahead. Starting from page 0, an empty reply leaves page_index at -1
                        // until a refresh resets it.
                        if(list.size()==0){
                            page_index--;
                        }

                        for(int a=0;a<list.size();a++){
                            // contains compares with LogData.equals, so entries already in the
                            // list, for example after an overlapping page, are not added twice.
                            if(!adapter.list.contains(list.get(a))){
                                adapter.list.add(list.get(a));
                            }
                        }

                        adapter.notifyDataSetChanged();

                    } else {
                        // A reply with a false status is treated like a failed fetch and the page
                        // increment is undone.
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
                // A network failure also rolls the page back so the same page can be fetched
                // again.
                page_index--;
            }
        });

    }

    /**
     * Deletes one log entry by id while a blocking progress view is shown. On success the whole
     * list is reloaded from page 0; on any failure the list stays as it was and only the progress
     * view is hidden.
     */
    public void deleteLogs(int id){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
           jsonObject.put("log_id", id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress view is hidden in both callbacks, so it closes whether the call succeeds or
        // fails.
        Process process=new Process(requireContext());
        process.show();

        okhttp3.RequestBody requestBody =okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Call<ResponseBody> call = RetrofitClient
                .getInstance(requireContext())
                .create(GetRetrofitData.class)
                .getPostBody("delete_log",requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {

                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        // The list is cleared and rebuilt from the first page rather than removing
                        // one row, which also picks up any other server-side changes.
                        adapter.list.clear();
                        page_index=0;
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
     * Saves a comment for this invoice and customer through "save_log". If log_id is set the
     * server receives it as an edit of that comment, and if ref_log_id is set as a reply; both can
     * be omitted for a plain new comment.
     */
    public void addComment(String message){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("customer_id", ((InvoiceDetailActivity)requireActivity()).invoice.customer_id);
            // Every entry sent from here has type 1, the type the adapter draws in the user's own
            // bubble and the only type that can be edited.
            jsonObject.put("log_type_id", 1);
            jsonObject.put("invoice_id", ((InvoiceDetailActivity)requireActivity()).invoice_id);
            jsonObject.put("comment", message);
            // Ids not above 0 are left out, so the -1 default never reaches the server.
            if(log_id>0){
                jsonObject.put("log_id", log_id);
            }
            if(ref_log_id>0){
                jsonObject.put("ref_log_id", ref_log_id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Process process=new Process(requireContext());
        process.show();

        okhttp3.RequestBody requestBody =okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        Call<ResponseBody> call = RetrofitClient
                .getInstance(requireContext())
                .create(GetRetrofitData.class)
                .getPostBody("save_log",requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {

                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // Only a successful save clears the input, the preview bar and both ids before
                    // reloading from page 0; on failure the typed text and pending state are kept.
                    if (jsonResponse.getBoolean("status")) {
                        et_message.setText("");
                        adapter.list.clear();
                        page_index=0;
                        adapter.notifyDataSetChanged();
                        tv_message.setText("");
                        log_id=-1;
                        ref_log_id=-1;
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
     * Shows a confirmation dialog; only the positive button calls deleteLogs, and the negative
     * button or a back press just closes it.
     */
    public void deleteDialog(int log_id) {

        Dialog dialog=new Dialog(requireContext(), R.style.Dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog);
        TextView tv=dialog.findViewById(R.id.tv);
        tv.setText("Delete Comment?");
        TextView tv_positive=dialog.findViewById(R.id.v_positive);
        TextView tv_negative=dialog.findViewById(R.id.v_negative);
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
     * Opens the edit/delete menu for the user's own entry. It first drops any pending reply or
     * edit, freezes the list and highlights the row; dismissing the popup unfreezes the list and
     * restores a white background.
     */
    private void setMyPopUp(View v, View itemView, LogData logData) {
        tv_message.setText("");
        log_id=-1;
        ref_log_id=-1;
        vrefrence0.setVisibility(View.GONE);
        scrollingEnable=false;
        itemView.setBackgroundColor(getResources().getColor(R.color.color_page1));
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_my_log, null);

        view.findViewById(R.id.menu_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit only applies to an entry with comment text: it previews the comment, puts
                // it back into the input box and sets log_id so the next send updates that entry.
                if(!TextUtils.isEmpty(logData.comment)){

                    tv_message.setText(logData.comment+"\n"+logData.created_at.replace("T"," ").substring(0,19));
                    log_id=logData.id;
                    vrefrence0.setVisibility(View.VISIBLE);
                    et_message.setText(logData.comment);
                    vrefrence1.setBackground(getResources().getDrawable(R.drawable.chat_me_bg));
                    tv_message.setTextColor(Color.GRAY);

                }

                my_popup.dismiss();
            }
        });

        // Unlike deleteDialog, this deletes straight away without asking for confirmation.
        view.findViewById(R.id.menu_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(logData!=null){
                    deleteLogs(logData.id);
                }

                my_popup.dismiss();
            }
        });

        // The last argument makes the popup focusable, so touching outside it or pressing back
        // dismisses it and runs the dismiss listener below.
        my_popup = new PopupWindow(
                view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        my_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                scrollingEnable=true;
                itemView.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
        });
        // The negative y offset lifts the popup from its default place below the anchor so it
        // opens over the long-pressed bubble.
        my_popup.showAsDropDown(v, 0, -v.getHeight() - my_popup.getHeight());


    }

    /**
     * Draws each LogData as a chat bubble: type 1 entries in the "me" box, possibly with a quoted
     * reply, and all other types in the "other" box with details parsed from their JSON data
     * field.
     */
    public class LogAdapter extends RecyclerView.Adapter<LogAdapter.MyViewHolder> {
        /**
         * This list is mutated directly by the fragment's load, delete and save code, which then
         * calls notifyDataSetChanged.
         */
        ArrayList<LogData> list;

        public LogAdapter(ArrayList<LogData> list) {
            this.list = list;
        }

        /**
         * Holds both bubble layouts of item_chat; each bind hides the one that does not apply.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_message_me, tv_message_other,
                    tv_date_me, tv_date_other, tv_other_info,tv_message_ref,tv_info_ref,tv_date_ref;
            View box_other, box_me,v_ref;

            public MyViewHolder(View view) {
                super(view);

                box_other = view.findViewById(R.id.box_other);
                box_me = view.findViewById(R.id.box_me);
                v_ref = view.findViewById(R.id.v_ref);

                tv_message_me = (TextView) view.findViewById(R.id.tv_message_me);
                tv_message_other = (TextView) view.findViewById(R.id.tv_message_other);
                tv_date_me = (TextView) view.findViewById(R.id.tv_date_me);
                tv_date_other = (TextView) view.findViewById(R.id.tv_date_other);
                tv_other_info = (TextView) view.findViewById(R.id.tv_other_info);
                tv_message_ref = (TextView) view.findViewById(R.id.tv_message_ref);
                tv_info_ref = (TextView) view.findViewById(R.id.tv_info_ref);
                tv_date_ref =  view.findViewById(R.id.tv_date_ref);


            }
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // Holders are never recycled, so each row starts from freshly inflated views; that is
            // why the bind code only hides or shows views and never resets them.
            holder.setIsRecyclable(false);


            LogData logData = list.get(position);

            // Type 1 is the user's own comment; only this branch can show a quoted reference
            // entry.
            if(logData.log_type_id==1){
                holder.box_other.setVisibility(View.GONE);
                holder.tv_message_me.setText(logData.comment);
                holder.tv_date_me.setText(Utility.dateFromUTC(logData.created_at));


                // The quoted block appears only when the entry names a referenced log and the
                // server sent that log's data along with it.
                if(logData.ref_log_id>0 && logData.ref_log_data!=null){
                    holder.v_ref.setVisibility(View.VISIBLE);
                    holder.tv_message_ref.setVisibility(View.VISIBLE);
                    holder.tv_date_ref.setVisibility(View.VISIBLE);
                    holder.tv_date_ref.setText(Utility.dateFromUTC(logData.ref_log_data.created_at));


                    // The quote is styled after the referenced entry's own type: a comment gets
                    // the "me" background and dark text, anything else the "other" background,
                    // light text and parsed details.
                    if(logData.ref_log_data.log_type_id==1){
                        holder.v_ref.setBackground(getResources().getDrawable(R.drawable.chat_me_bg));
                        holder.tv_message_ref.setText(logData.ref_log_data.comment);
                        holder.tv_message_ref.setTextColor(Color.BLACK);
                        holder.tv_date_ref.setTextColor(Color.parseColor("#111111"));
                    }else{
                        holder.v_ref.setBackground(getResources().getDrawable(R.drawable.chat_other_bg));
                        holder.tv_message_ref.setText(logData.ref_log_data.message);
                        holder.tv_message_ref.setTextColor(Color.WHITE);
                        holder.tv_date_ref.setTextColor(Color.parseColor("#dddddd"));
                        holder.tv_info_ref.setTextColor(Color.parseColor("#dddddd"));

                        try {

                            // The data field is a JSON string; a missing key makes getString
                            // throw, which is caught, leaving the info view shown but without new
                            // text.
                            if(!TextUtils.isEmpty(logData.ref_log_data.data)){
                                String info="";
                                JSONObject jdata=new JSONObject(logData.ref_log_data.data);
                                holder.tv_info_ref.setVisibility(View.VISIBLE);
                                // Types 2 and 3 show invoice number and total, 4 and 5 a rental
                                // period with quantity and rent, 6 and 7 the amount received, and
                                // 17 an invoice with the customer name and dates; other types show
                                // an empty string.
                                switch (logData.ref_log_data.log_type_id) {
                                    case 2:
                                        info=info+"Invoice No :  "+jdata.getString("invoice_no")+"\n";
                                        info=info+"Total ₹ :  "+jdata.getString("total");

                                        break;
                                    case 4:
                                        info=info+"From Date :  "+jdata.getString("from_date")+"\n";
                                        info=info+"To Date :  "+jdata.getString("to_date")+"\n";
                                        info=info+"Quantity :  "+jdata.getString("quantity")+"\n";
                                        info=info+"Rent ₹ :  "+jdata.getString("rent");

                                        break;
                                    case 5:
                                        info=info+"From Date :  "+jdata.getString("from_date")+"\n";
                                        info=info+"To Date :  "+jdata.getString("to_date")+"\n";
                                        info=info+"Quantity :  "+jdata.getString("quantity")+"\n";
                                        info=info+"Rent ₹ :  "+jdata.getString("rent");

                                        break;
                                    case 3:
                                        info=info+"Invoice No :  "+jdata.getString("invoice_no")+"\n";
                                        info=info+"Total ₹ :  "+jdata.getString("total");

                                        break;
                                    case 6:
                                        info=info+"Amount ₹ :  "+jdata.getString("amount_received");
                                        break;

                                    case 7:
                                        info=info+"Amount ₹ :  "+jdata.getString("amount_received");
                                        break;
                                    case 17:
                                        info=info+"Invoice No :  "+jdata.getString("invoice_no")+"\n";
                                        info=info+"Customer Name :  "+jdata.getString("customer_name")+"\n";
                                        info=info+"Amount :  "+jdata.getString("total")+"\n";
                                        info=info+"From Date :  "+jdata.getString("from_date")+"\n";
                                        info=info+"To Date :  "+jdata.getString("to_date");
                                        break;
                                    default:
                                        break;
                                }

                                holder.tv_info_ref.setText(info);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }



                    // Tapping the quote jumps to the referenced entry if it is already loaded.
                    holder.v_ref.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int ref_position=-1;
                            // Linear search by id over the loaded list; the result is an adapter
                            // position, or -1 if that page has not been fetched yet.
                            for(int a=0;a<adapter.list.size();a++){
                                if(adapter.list.get(a).id==logData.ref_log_id){
                                    ref_position=a;
                                    break;
                                }
                            }
                            Log.e("refpo",""+ref_position);

                            if(ref_position>=0){
                                // SNAP_TO_START lines the target row up with the start edge of the
                                // list instead of scrolling only until it is visible.
                                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(requireContext()) {
                                    @Override protected int getVerticalSnapPreference() {
                                        return LinearSmoothScroller.SNAP_TO_START;
                                    }
                                };

                                smoothScroller.setTargetPosition(ref_position);
                                recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                            }else{

                                // The referenced entry lies on a page not loaded yet, so the user
                                // is told to scroll for more.
                                Utility.showToast("Log not found. load more data!",false);
                            }

                        }
                    });


                }

            }else{

                // Entries of other types show the server message, with extra details only when the
                // data field is non-empty.
                holder.box_me.setVisibility(View.GONE);
                holder.tv_message_other.setText(logData.message);
                holder.tv_date_other.setText(Utility.dateFromUTC(logData.created_at));
                if(!TextUtils.isEmpty(logData.data)){
                    try {
                        holder.tv_other_info.setVisibility(View.VISIBLE);
                        String info="";
                        JSONObject jdata=new JSONObject(logData.data);
                        switch (logData.log_type_id) {
                            case 2:
                                info=info+"Invoice No :  "+jdata.getString("invoice_no")+"\n";
                                info=info+"Total ₹ :  "+jdata.getString("total")+"\n";
                                if(jdata.has("from_date")){
                                    info = info + "From Date :  " + jdata.getString("from_date")+"\n";
                                }

                                if(jdata.has("to_date")){
                                    info = info + "To Date :  " + jdata.getString("to_date");
                                }

                                break;
                            case 4:
                                info=info+"From Date :  "+jdata.getString("from_date")+"\n";
                                info=info+"To Date :  "+jdata.getString("to_date")+"\n";
                                info=info+"Quantity :  "+jdata.getString("quantity")+"\n";
                                info=info+"Rent ₹ :  "+jdata.getString("rent");

                                break;
                            case 5:
                                info=info+"From Date :  "+jdata.getString("from_date")+"\n";
                                info=info+"To Date :  "+jdata.getString("to_date")+"\n";
                                info=info+"Quantity :  "+jdata.getString("quantity")+"\n";
                                info=info+"Rent ₹ :  "+jdata.getString("rent");

                                break;
                            // When "type" is present, service details are listed first; the
                            // invoice number here comes from the entry itself rather than from the
                            // JSON.
                            case 3:
                                if(jdata.has("type")){
                                    info=info+"Event :  "+jdata.getString("type")+"\n";
                                    info=info+"Quantity :  "+jdata.getString("quantity")+"\n";
                                    info=info+"Service Amount :  "+jdata.getString("total")+"\n";
                                    info=info+"Discount Percent :  "+jdata.getString("discount_percent")+"\n";
                                    info=info+"Tax Type :  "+jdata.getString("tax_type")+"\n";
                                    info=info+"TDS Type :  "+jdata.getString("tds_type")+"\n";
                                }

                                info=info+"Invoice No :  "+logData.invoice_no+"\n";
                                info=info+"Total ₹ :  "+jdata.getString("total")+"\n";
                                // The date lines are optional and added only when the JSON has
                                // them, so one bubble fits entries with or without a period.
                                if(jdata.has("from_date")){
                                    info = info + "From Date :  " + jdata.getString("from_date")+"\n";
                                }

                                if(jdata.has("to_date")){
                                    info = info + "To Date :  " + jdata.getString("to_date");
                                }


                                break;
                            case 6:
                                info=info+"Amount ₹ :  "+jdata.getString("amount_received");
                                break;

                            case 7:
                                info=info+"Amount ₹ :  "+jdata.getString("amount_received");
                                break;
                            case 17:
                                info=info+"Invoice No :  "+jdata.getString("invoice_no")+"\n";
                                info=info+"Customer Name :  "+jdata.getString("customer_name")+"\n";
                                info=info+"Amount :  "+jdata.getString("total")+"\n";
                                info=info+"From Date :  "+jdata.getString("from_date")+"\n";
                                info=info+"To Date :  "+jdata.getString("to_date");
                                break;
                            default:
                                break;
                        }
                        // Any JSONException above skips this line, so a bad data field leaves the
                        // info view visible but unset.
                        holder.tv_other_info.setText(info);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }


            // Long-press on the user's own bubble opens the edit/delete menu, but not while a
            // reply or edit preview is showing.
            holder.box_me.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(vrefrence0.getVisibility()!=View.VISIBLE){
                        setMyPopUp(v,holder.itemView,logData);
                    }

                    // Returning false leaves the long-click unconsumed.
                    return false;
                }
            });

        }

        /**
         * Returns the default, so every row shares one view type and one layout.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }


        /**
         * Each row is inflated from item_chat, which contains both bubble variants.
         */
        @Override
        public LogAdapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat, parent, false);

            MyViewHolder vh = new MyViewHolder(view);

            return vh;
        }
    }




}
