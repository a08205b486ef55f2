/*
 * Displays the signed-in user's reminders. The screen has a strip of dates for one month, two
 * horizontal lists, and counters for today. The first list holds open reminders (status 1) and the
 * second holds finished ones (status 2 or 3). Every load posts a JSON body carrying the stored
 * token to a named endpoint through RetrofitClient, and the views are updated inside the
 * asynchronous callback. A full reload runs when the screen is created and after a successful mark
 * or delete: it clears and refetches both lists, today's totals and the current month's strip. The
 * two adapters send edit, mark and delete actions back to the activity's methods, and any access
 * level below 2 hides those actions and the add button.
 */
package com.brivafen.ownerji.Reminder;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Reminder;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReminderHomeActivity extends BaseActivity {

    /**
     * Header views; the three tv_today_* counters are filled only by getTodayList from today's
     * reminders.
     */
    TextView tv_user_name, tv_today_all, tv_today_pending, tv_today_done, tv_today1;
    RecyclerView rv_open, rv_done;
    View v_add;
    /**
     * Holds one inflated date chip per day returned by getReminderCount; the chip click handler
     * walks its children by index, so it must contain exactly the chips built from the latest
     * response.
     */
    LinearLayout reminder_container;
    /**
     * Reset to 0 before each full reload and decremented when a count or list request fails,
     * returns a false status or returns an empty list; each request body itself carries a literal
     * page_index of 0.
     */
    int page_index = 0;
    Adapter adapter_open;
    DoneAdapter adapter_done;
    DecimalFormat formatter = new DecimalFormat("#,##,###.##");
    /**
     * Pads the month number to two digits for date strings, so dropdown position 2 becomes month 3
     * and formats as "03".
     */
    DecimalFormat formatter2 = new DecimalFormat("00");
    /**
     * Backs the month dropdown with the names from the months string array.
     */
    ArrayAdapter<String> adapter_month;
    AutoCompleteTextView at_month;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_home2);
        reminder_container = findViewById(R.id.reminder_container);
        rv_open = findViewById(R.id.rv_open);
        // Both lists scroll sideways and start with empty backing lists that getOpenList and
        // getDoneList fill later.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rv_open.setLayoutManager(layoutManager);
        adapter_open = new Adapter(new ArrayList<>());
        rv_open.setAdapter(adapter_open);
        adapter_open.notifyDataSetChanged();
        rv_open.setHasFixedSize(false);
        rv_open.setNestedScrollingEnabled(true);
        rv_done = findViewById(R.id.rv_done);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rv_done.setLayoutManager(layoutManager2);
        adapter_done = new DoneAdapter(new ArrayList<>());
        rv_done.setAdapter(adapter_done);
        adapter_done.notifyDataSetChanged();
        rv_done.setHasFixedSize(false);
        rv_done.setNestedScrollingEnabled(true);

        ArrayList<String> months = new ArrayList<>();
        // Dropdown position i is treated as month i + 1 by the click handler, so the array must
        // list the months in calendar order starting with January.
        Collections.addAll(months, getResources().getStringArray(R.array.months));
        at_month = findViewById(R.id.at_month);
        adapter_month = new ArrayAdapter<String>(ReminderHomeActivity.this, R.layout.item_atv, R.id.tv, months);
        at_month.setAdapter(adapter_month);
        // Preselects the current month's full name; passing false keeps the dropdown from
        // filtering, so all twelve months stay listed.
        at_month.setText(Utility.getDate("MMMM"), false);
        Utility.setDropDown(at_month);
        // Selecting a month loads the reminder counts for that month of the current year
        at_month.setOnItemClickListener((adapterView, view, i, l) -> {
            try {
                // For the fourth item (i = 3) the range runs from the current year's "-04-01" to
                // "-04-" followed by the last day that getLastDayOfMonth reports for that month;
                // any exception only gets printed and the strip keeps its old chips.
                getReminderCount(Utility.getDate("yyyy") + "-" + formatter2.format((i + 1)) + "-01",
                        "" + Utility.getDate("yyyy") + "-" + formatter2.format((i + 1)) + "-" + Utility.getLastDayOfMonth(Utility.getDate("yyyy") + "-" + formatter2.format((i + 1))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        tv_user_name = findViewById(R.id.tv_user_name);
        tv_today1 = findViewById(R.id.tv_today1);
        tv_today_all = findViewById(R.id.tv_today_all);
        tv_today_done = findViewById(R.id.tv_today_done);
        tv_today_pending = findViewById(R.id.tv_today_pending);

        tv_user_name.setText(AppPreference.getUserName(this));
        tv_today1.setText(Utility.getDate("EEE dd MMM yyyy"));

        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());


        // Runs for every result, whatever the result code. Only the open list is cleared and
        // refetched here, and today's totals and the current month's strip are reloaded with it.
        addResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        adapter_open.list.clear();
                        page_index = 0;
                        adapter_open.notifyDataSetChanged();
                        getOpenList("", "");
                        getTodayList();
                        try {
                            getReminderCount("" + Utility.getDate("yyyy-MM") + "-01",
                                    "" + Utility.getDate("yyyy-MM") + "-" + Utility.getLastDayOfMonth(Utility.getDate("yyyy-MM")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Applies the same refresh as addResultLauncher: the open list, today's totals and the
        // current month's strip.
        detailResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        adapter_open.list.clear();
                        page_index = 0;
                        adapter_open.notifyDataSetChanged();
                        getOpenList("", "");
                        getTodayList();
                        try {
                            getReminderCount("" + Utility.getDate("yyyy-MM") + "-01",
                                    "" + Utility.getDate("yyyy-MM") + "-" + Utility.getLastDayOfMonth(Utility.getDate("yyyy-MM")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        v_add = findViewById(R.id.v_add);
        // Opens ReminderActivity in create mode with subject "Reminder" and reminder_type 1; its
        // result goes to addResultLauncher, which refreshes the screen.
        v_add.setOnClickListener(view -> {
            Intent intent = new Intent(this, ReminderActivity.class);
            intent.putExtra("subject", "Reminder");
            intent.putExtra("reminder_type", 1);
            addResultLauncher.launch(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });


        // Users with access below 2 cannot add reminders; the adapters use the same threshold to
        // hide row actions.
        if (AppPreference.getReminderAccess(this) < 2) {
            v_add.setVisibility(View.GONE);
        }

        // Empty date strings make the list loaders leave out from_date and to_date, so the first
        // load is unfiltered.
        adapter_open.list.clear();
        page_index = 0;
        adapter_open.notifyDataSetChanged();
        getOpenList("", "");
        adapter_done.list.clear();
        page_index = 0;
        adapter_done.notifyDataSetChanged();
        getDoneList("", "");

        // Loads today's counters and the strip for the current month, from day 01 to the month's
        // last day.
        getTodayList();
        try {
            getReminderCount("" + Utility.getDate("yyyy-MM") + "-01",
                    "" + Utility.getDate("yyyy-MM") + "-" + Utility.getLastDayOfMonth(Utility.getDate("yyyy-MM")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches per-day entries for the inclusive from/to range (yyyy-MM-dd) from
     * get_reminder_list_count, covering statuses 1, 2 and 3 with a page size of 100. It then
     * rebuilds the date strip from the data array; each element must carry a "date" in yyyy-MM-dd.
     */
    public void getReminderCount(String from, String to) {
        JSONObject jsonObject = new JSONObject();
        String status = "1,2,3";
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 100);
            jsonObject.put("from_date", from);
            jsonObject.put("to_date", to);
            jsonObject.put("status", status);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("countrequest", "from_date=" + from + ", to_date=" + to + ", status=" + status);
        // Sends the JSON text as an application/json request body to the named endpoint.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_reminder_list_count", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // A false status leaves the existing chips in place and only decrements
                    // page_index.
                    if (jsonResponse.getBoolean("status")) {
                        JSONArray jsonArray = jsonResponse.getJSONArray("data");
                        // Cleared first so that switching months or refreshing replaces the chips
                        // instead of adding to them.
                        reminder_container.removeAllViews();
                        // Iterates from the last element to the first, so the strip reverses the
                        // server order: days returned as d3, d2, d1 appear as d1, d2, d3.
                        for (int i = jsonArray.length() - 1; i >= 0; i--) {
                            View item = getLayoutInflater().inflate(R.layout.item_reminder_date, null);
                            TextView tv1 = item.findViewById(R.id.tv1);
                            TextView tv2 = item.findViewById(R.id.tv2);
                            View glow = item.findViewById(R.id.glow);
                            View ll = item.findViewById(R.id.ll);
                            // The full date is kept as the tag of tv1 so the click handler can
                            // read back the exact day to filter on.
                            tv1.setTag(jsonArray.getJSONObject(i).getString("date"));
                            // Shows the first two letters of the weekday name, so "Mon" appears as
                            // "Mo", with the day of the month beneath it.
                            tv1.setText(Utility.convertDate(jsonArray.getJSONObject(i).getString("date"), "yyyy-MM-dd", "E").substring(0, 2));
                            tv2.setText(Utility.convertDate(jsonArray.getJSONObject(i).getString("date"), "yyyy-MM-dd", "dd"));
                            // Highlight the tapped date and load the reminders of that day
                            item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Resets every chip to the unselected look: black tint, normal
                                    // scale, glow hidden and a highlight-coloured day number. The
                                    // bound is the response length, which matches the child count
                                    // because the container was emptied and refilled from the same
                                    // array.
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        View item = reminder_container.getChildAt(j);
                                        TextView tv2 = item.findViewById(R.id.tv2);
                                        View glow = item.findViewById(R.id.glow);
                                        View ll = item.findViewById(R.id.ll);
                                        ll.setBackgroundTintList(ColorStateList.valueOf(Color.BLACK));
                                        ll.setScaleX(1);
                                        ll.setScaleY(1);
                                        glow.setVisibility(View.GONE);
                                        tv2.setTextColor(getResources().getColor(R.color.colorDbHighlite));
                                    }
                                    // The ll, glow and tv2 used here belong to the tapped chip
                                    // captured from the outer loop, not to the loop locals above.
                                    // The chip is tinted, enlarged by 4%, given a visible glow and
                                    // a white day number.
                                    ll.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorDbHighlite)));
                                    ll.setScaleX(1.04f);
                                    ll.setScaleY(1.04f);
                                    glow.setVisibility(View.VISIBLE);
                                    tv2.setTextColor(Color.WHITE);
                                    // Both lists are emptied before the filtered fetch because the
                                    // loaders only append items, so the lists then show just the
                                    // tapped day's reminders.
                                    adapter_open.list.clear();
                                    adapter_open.notifyDataSetChanged();
                                    adapter_done.list.clear();
                                    adapter_done.notifyDataSetChanged();
                                    // Passing the same date as both bounds limits each list to
                                    // that single day.
                                    getOpenList((String) tv1.getTag(), (String) tv1.getTag());
                                    getDoneList((String) tv1.getTag(), (String) tv1.getTag());
                                }
                            });
                            reminder_container.addView(item);
                        }
                    } else {
                        page_index--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                page_index--;
            }
        });
    }

    /**
     * Requests today's reminders of every status, with a page size of up to 1000. It counts status
     * 1 as pending and any other status as done, then writes the totals to the header.
     */
    public void getTodayList() {
        JSONObject jsonObject = new JSONObject();
        String status = "1,2,3";
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 1000);
            jsonObject.put("status", status);
            jsonObject.put("from_date", Utility.getDate());
            jsonObject.put("to_date", Utility.getDate());


        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_reminder_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        // The anonymous TypeToken subclass keeps the generic List<Reminder> type,
                        // so Gson builds Reminder objects and not plain maps.
                        Type listType = new TypeToken<List<Reminder>>() {
                        }.getType();
                        ArrayList<Reminder> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // Statuses 2 and 3 both count as done. For example, reminders with
                        // statuses 1, 1 and 3 show 3 in all, 2 pending and 1 done.
                        int pendings = 0, dones = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).status == 1) {
                                pendings++;
                            } else
                                dones++;
                        }
                        tv_today_all.setText("" + (pendings + dones));
                        tv_today_pending.setText("" + (pendings));
                        tv_today_done.setText("" + (dones));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On a network failure the counters keep whatever they showed before.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Loads open reminders (status 1 only, up to 100) into adapter_open. The date filter is sent
     * only when both bounds are non-empty, so a single empty bound gives an unfiltered list.
     */
    public void getOpenList(String from_date, String to_date) {
        JSONObject jsonObject = new JSONObject();
        String status = "1";
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 100);
            jsonObject.put("status", status);
            if (!TextUtils.isEmpty(from_date) && !TextUtils.isEmpty(to_date)) {
                jsonObject.put("from_date", from_date);
                jsonObject.put("to_date", to_date);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_reminder_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<Reminder>>() {
                        }.getType();
                        ArrayList<Reminder> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // An empty result decrements page_index, but the adapter is still notified
                        // below.
                        if (list.size() == 0) {
                            page_index--;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // Skips items the list already contains, as judged by Reminder.equals;
                            // callers clear the list beforehand when they want a full reload.
                            if (!adapter_open.list.contains(list.get(i))) {
                                adapter_open.list.add(list.get(i));
                            }
                        }
                        adapter_open.notifyDataSetChanged();
                    } else {
                        page_index--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                page_index--;
            }
        });
    }

    /**
     * Same flow as getOpenList, but it asks for statuses 2 and 3 and fills adapter_done.
     */
    public void getDoneList(String from_date, String to_date) {
        JSONObject jsonObject = new JSONObject();
        String status = "2,3";
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 100);
            jsonObject.put("status", status);
            if (!TextUtils.isEmpty(from_date) && !TextUtils.isEmpty(to_date)) {
                jsonObject.put("from_date", from_date);
                jsonObject.put("to_date", to_date);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("get_reminder_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<Reminder>>() {
                        }.getType();
                        ArrayList<Reminder> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        if (list.size() == 0) {
                            page_index--;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            if (!adapter_done.list.contains(list.get(i))) {
                                adapter_done.list.add(list.get(i));
                            }
                        }
                        adapter_done.notifyDataSetChanged();
                    } else {
                        page_index--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                page_index--;
            }
        });
    }

    /**
     * Shows a two-button dialog for a reminder. "Delete" calls deleteReminder. "Change Date"
     * reopens ReminderActivity with the reminder passed as the "data" extra, and the launcher
     * callback refreshes the screen when it returns.
     */
    public void deleteDialog(Reminder reminder) {
        Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog);
        ((TextView) dialog.findViewById(R.id.tv)).setText("Reminder?");
        TextView tv_positive = dialog.findViewById(R.id.v_positive);
        TextView tv_negative = dialog.findViewById(R.id.v_negative);
        tv_negative.setText("Delete");
        tv_positive.setText("Change Date");
        tv_negative.setOnClickListener(view -> {
            // The dialog is dismissed before the request starts, so it does not stay on screen
            // under the progress indicator that deleteReminder shows.
            dialog.dismiss();
            deleteReminder(reminder.id);
        });
        tv_positive.setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent = new Intent(this, ReminderActivity.class);
            // Passing the reminder as an extra requires Reminder to be Serializable or Parcelable.
            intent.putExtra("data", reminder);
            addResultLauncher.launch(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        });
        dialog.show();
    }

    /**
     * Sets the reminder's status to 3 through save_reminder while a Process indicator is showing.
     * On success it runs the full reload of both lists, today's totals and the current month's
     * strip; otherwise it shows a toast.
     */
    public void markReminder(Reminder reminder) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("reminder_id", reminder.id);
            // Status 3 is a finished status, so after the reload the reminder moves from the open
            // list to the done list.
            jsonObject.put("status", 3);


        } catch (Exception e) {
            e.printStackTrace();
        }
        Process process = new Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("save_reminder", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Hidden before the body is read, so the indicator closes even if reading or
                    // parsing throws.
                    process.hide();
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Utility.showToast("Reminder marked as 'done'", true);
                        adapter_open.list.clear();
                        page_index = 0;
                        adapter_open.notifyDataSetChanged();
                        getOpenList("", "");
                        adapter_done.list.clear();
                        page_index = 0;
                        adapter_done.notifyDataSetChanged();
                        getDoneList("", "");
                        getTodayList();
                        try {
                            getReminderCount("" + Utility.getDate("yyyy-MM") + "-01",
                                    "" + Utility.getDate("yyyy-MM") + "-" + Utility.getLastDayOfMonth(Utility.getDate("yyyy-MM")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utility.showToast("Try latter", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception text itself is shown to the user in a toast.
                    Utility.showToast(e.toString(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the indicator closes and the user is asked to retry later.
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Deletes the reminder with the given id through delete_reminder and then runs the same full
     * reload as markReminder. A false status closes the indicator and shows no message.
     */
    public void deleteReminder(int id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("reminder_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Process process = new Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("delete_reminder", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden first so the indicator closes whether the response parses or not.
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        adapter_open.list.clear();
                        page_index = 0;
                        adapter_open.notifyDataSetChanged();
                        getOpenList("", "");
                        adapter_done.list.clear();
                        page_index = 0;
                        adapter_done.notifyDataSetChanged();
                        getDoneList("", "");
                        getTodayList();
                        try {
                            getReminderCount("" + Utility.getDate("yyyy-MM") + "-01",
                                    "" + Utility.getDate("yyyy-MM") + "-" + Utility.getLastDayOfMonth(Utility.getDate("yyyy-MM")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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
     * Binds open reminders into rows. The activity clears and fills the list field directly and
     * then calls notifyDataSetChanged itself.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder>{
        ArrayList<Reminder> list;
        public Adapter(ArrayList<Reminder> list){
            this.list = list;
        }
        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(Adapter.MyViewHolder holder, int pos) {
            // Holders are not reused, so a GONE or INVISIBLE action set for one reminder cannot
            // carry over to the row of another.
            holder.setIsRecyclable(false);
            int position = pos;
            Reminder reminder = list.get(position);
            try {
                holder.tv_subject.setText(reminder.subject);
                // A reminder dated today shows "Today"; any other date is reformatted to "dd MMM
                // yy".
                if (reminder.reminder_date.equals(Utility.getDate())) {
                    holder.tv_date.setText("Today");
                } else {
                    holder.tv_date.setText(Utility.convertDate(reminder.reminder_date, "yyyy-MM-dd", "dd MMM yy"));
                    if (reminder.reminder_date.substring(0, 7).equals(Utility.getDate("yyyy-MM"))){
                    }else{
                        if (reminder.reminder_date.substring(0, 7).compareTo(Utility.getDate("yyyy-MM")) < 0){
                        }
                    }
                }
                // Converts 24-hour time to 12-hour time, so "14:30" becomes "02:30 PM".
                holder.tv_time.setText(Utility.convertDate(reminder.reminder_time, "HH:mm", "hh:mm aa"));
                holder.tv_note.setText(reminder.data);
                // Status 1 or 2 can be edited through ReminderActivity. Status 3 hides edit and
                // makes mark invisible, so it keeps its space in the row.
                if (reminder.status <= 2) {
                    holder.vedit.setOnClickListener(v -> {
                        Intent intent = new Intent(ReminderHomeActivity.this, ReminderActivity.class);
                        intent.putExtra("data", reminder);
                        addResultLauncher.launch(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    });
                } else {
                    holder.vedit.setVisibility(View.GONE);
                    holder.vmark.setVisibility(View.INVISIBLE);
                }

                holder.vdelete.setOnClickListener(view -> {
                    deleteDialog(reminder);
                });

                holder.vmark.setOnClickListener(view -> {
                    markReminder(reminder);
                });
                // Access below 2 removes all three actions, whatever the status.
                if (AppPreference.getReminderAccess(ReminderHomeActivity.this) < 2) {
                    holder.vmark.setVisibility(View.GONE);
                    holder.vdelete.setVisibility(View.GONE);
                    holder.vedit.setVisibility(View.GONE);
                }
                // Reminders that are not yet due cannot be marked as done
                if (Utility.getLongmsDate("yyyy-MM-dd HH:mm", reminder.reminder_date + " " + reminder.reminder_time) > System.currentTimeMillis() ){
                    holder.vmark.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            // Both adapters inflate the same item_reminder row layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reminder, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        /**
         * Caches the row's text and action views so binding does not look them up again.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder{
            private final TextView tv_subject, tv_date, tv_time, tv_note;
            ImageView vedit, vmark, vdelete;
            public MyViewHolder(View itemView) {
                super(itemView);
                tv_subject = itemView.findViewById(R.id.tv_subject);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_note = itemView.findViewById(R.id.tv_note);
                vedit = itemView.findViewById(R.id.vedit);
                vmark = itemView.findViewById(R.id.vmark);
                vdelete = itemView.findViewById(R.id.vdelete);
            }
        }
    }

    /**
     * Binds finished reminders using the same row layout as Adapter, tinted colorPrimaryDark. Only
     * the delete action can remain, and only for access 2 or above.
     */
    public class DoneAdapter extends RecyclerView.Adapter<DoneAdapter.MyViewHolder>{
        ArrayList<Reminder> list;
        public DoneAdapter(ArrayList<Reminder> list){
            this.list = list;
        }
        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(DoneAdapter.MyViewHolder holder, int pos) {
            holder.setIsRecyclable(false);
            int position = pos;
            Reminder reminder = list.get(position);
            try {
                holder.tv_subject.setText(reminder.subject);
                if (reminder.reminder_date.equals(Utility.getDate())) {
                    holder.tv_date.setText("Today");
                } else {
                    holder.tv_date.setText(Utility.convertDate(reminder.reminder_date, "yyyy-MM-dd", "dd MMM yy"));
                    if (reminder.reminder_date.substring(0, 7).equals(Utility.getDate("yyyy-MM"))){
                    }else{
                        if (reminder.reminder_date.substring(0, 7).compareTo(Utility.getDate("yyyy-MM")) < 0){
                        }
                    }
                }
                holder.tv_time.setText(Utility.convertDate(reminder.reminder_time, "HH:mm", "hh:mm aa"));
                holder.tv_note.setText(reminder.data);
                if (reminder.status <= 2) {
                    holder.vedit.setOnClickListener(v -> {
                        Intent intent = new Intent(ReminderHomeActivity.this, ReminderActivity.class);
                        intent.putExtra("data", reminder);
                        addResultLauncher.launch(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    });
                } else {
                    holder.vedit.setVisibility(View.GONE);
                    holder.vmark.setVisibility(View.INVISIBLE);
                }

                holder.vdelete.setOnClickListener(view -> {
                    deleteDialog(reminder);
                });

                holder.vmark.setOnClickListener(view -> {
                    markReminder(reminder);
                });
                if (AppPreference.getReminderAccess(ReminderHomeActivity.this) < 2) {
                    holder.vmark.setVisibility(View.GONE);
                    holder.vdelete.setVisibility(View.GONE);
                    holder.vedit.setVisibility(View.GONE);
                }
                // These run after the status and access checks, so whenever binding reaches this
                // point mark and edit are hidden, overriding the earlier choices.
                holder.vmark.setVisibility(View.GONE);
                holder.vedit.setVisibility(View.GONE);
                // The card tint sets finished rows apart from open ones.
                holder.cv.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
        @Override
        public DoneAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reminder, parent, false);
            MyViewHolder vh = new MyViewHolder(view);
            return vh;
        }

        /**
         * Same views as Adapter's holder plus the CardView needed for the tint.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder{
            CardView cv;
            private final TextView tv_subject, tv_date, tv_time, tv_note;
            ImageView vedit, vmark, vdelete;
            public MyViewHolder(View itemView) {
                super(itemView);
                cv = itemView.findViewById(R.id.cv);
                tv_subject = itemView.findViewById(R.id.tv_subject);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_note = itemView.findViewById(R.id.tv_note);
                vedit = itemView.findViewById(R.id.vedit);
                vmark = itemView.findViewById(R.id.vmark);
                vdelete = itemView.findViewById(R.id.vdelete);
            }
        }
    }

    /**
     * Both launchers are registered in onCreate, which is before the activity starts, as
     * registerForActivityResult requires.
     */
    ActivityResultLauncher<Intent> addResultLauncher;
    ActivityResultLauncher<Intent> detailResultLauncher;
}
