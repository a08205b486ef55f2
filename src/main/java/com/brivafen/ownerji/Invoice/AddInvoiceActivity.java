/*
 * Builds an invoice, or a monthly repeating invoice series, from a form, saves it on the server,
 * and then uploads any attached documents. onCreate binds the views and wires the date pickers and
 * validation. It registers three result launchers: one for an attached document, one for a newly
 * added customer, and one for an added or edited service line. It can pre-fill the form from an
 * Invoice and its service list passed in the starting intent, and then starts the customer and GST
 * requests. The Next button validates the form and calls addSeriesData when the repeat switch is
 * on, otherwise addData; a successful save with attachments passes the returned invoice_id to
 * saveDocs, and the success dialog closes the screen with RESULT_OK. Customer choice goes through
 * three parallel arrays filled by getCustomerList, and service lines live in ItemAdapter.list,
 * whose change points all recompute the total label.
 */
package com.brivafen.ownerji.Invoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.icu.util.Calendar;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.customer.AddCustomerActivity;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Customer;
import com.brivafen.ownerji.model.GstDetail;
import com.brivafen.ownerji.model.Invoice;
import com.brivafen.ownerji.model.InvoiceService;
import com.brivafen.ownerji.model.WhDocImg;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All form state is held in the fields below and in the lists of the two adapters. Retrofit's
 * enqueue delivers its callbacks on the main thread, so the network responses can write these
 * fields and touch views directly.
 */
public class AddInvoiceActivity extends BaseActivity {
    TextInputLayout til_customer, til_ref_no, til_from_date, til_to_date, til_invoice_date, til_due_date, til_note, til_gst_no, til_supply_place, til_series_from_date, til_series_to_date, til_invoice_cycle_date;
    TextInputEditText et_ref_no, et_from_date, et_to_date, et_invoice_date, et_due_date, et_note, et_gst_no, et_series_from_date, et_series_to_date, et_invoice_cycle_date;
    AutoCompleteTextView at_customer, at_supply_place;
    ArrayAdapter<String> adapter_state;
    AutocompleteCustomArrayAdapter adapter_customer;
    ScrollView scrollView;
    Button bt_next;
    View ll_series, v_add_invoice_item, cv_add_customer;
    SwitchMaterial sb_series;
    TextView tv_total;
    ImageAdapter img_adapter;
    RecyclerView rv;
    ItemAdapter adapter;
    /**
     * Starts false and is set only by the getGstList response. It is passed to InvoiceItemActivity
     * on every add or edit, so a line opened before that response arrives is opened with false.
     */
    boolean gst_available = false;
    /**
     * Set by checkPermission to the path FileUtils.cameraProcess places in the camera intent. The
     * document result callback falls back to it when the result carries no Uri, and then resets it
     * to empty, so each stored camera path is consumed at most once.
     */
    String file_path = "";
    /**
     * customerIDs, customerNames and customerGST are parallel arrays rebuilt by getCustomerList:
     * index i of customerIDs and customerGST belongs to the label in customerNames[i].
     */
    int[] customerIDs;
    /**
     * Has one extra trailing empty entry for the add-customer row, so it is one longer than the
     * other two arrays. It stays null until a customer response with status true arrives, which is
     * why the Next check tests it for null before searching it.
     */
    String[] customerNames;
    String[] customerGST;
    /**
     * Tag for the request and response logs of the save calls and the customer list call.
     */
    static final String TAG = "CustomerData";
    /**
     * All three launchers are registered in onCreate, before the activity starts, as
     * registerForActivityResult requires. Each callback runs when the launched screen returns.
     */
    ActivityResultLauncher<Intent> docResultLauncher, customerLauncher, itemResultLauncher;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invoice);

        {
            v_add_invoice_item = findViewById(R.id.v_add_invoice_item);
            cv_add_customer = findViewById(R.id.cv_add_customer);
            // til
            scrollView = (ScrollView) findViewById(R.id.scrollView);
            til_customer = (TextInputLayout) findViewById(R.id.til_customer);
            til_ref_no = (TextInputLayout) findViewById(R.id.til_ref_no);
            til_from_date = (TextInputLayout) findViewById(R.id.til_from_date);
            til_to_date = (TextInputLayout) findViewById(R.id.til_to_date);
            til_invoice_date = (TextInputLayout) findViewById(R.id.til_invoice_date);
            til_due_date = (TextInputLayout) findViewById(R.id.til_due_date);
            til_note = (TextInputLayout) findViewById(R.id.til_note);
            til_gst_no = (TextInputLayout) findViewById(R.id.til_gst_no);
            til_supply_place = (TextInputLayout) findViewById(R.id.til_supply_place);
            til_series_from_date = (TextInputLayout) findViewById(R.id.til_series_from_date);
            til_series_to_date = (TextInputLayout) findViewById(R.id.til_series_to_date);
            til_invoice_cycle_date = (TextInputLayout) findViewById(R.id.til_invoice_cycle_date);

            // et
            et_ref_no = (TextInputEditText) findViewById(R.id.et_ref_no);
            et_from_date = (TextInputEditText) findViewById(R.id.et_from_date);
            et_to_date = (TextInputEditText) findViewById(R.id.et_to_date);
            et_invoice_date = (TextInputEditText) findViewById(R.id.et_invoice_date);
            et_due_date = (TextInputEditText) findViewById(R.id.et_due_date);
            et_note = (TextInputEditText) findViewById(R.id.et_note);
            et_gst_no = (TextInputEditText) findViewById(R.id.et_gst_no);
            et_series_from_date = (TextInputEditText) findViewById(R.id.et_series_from_date);
            et_series_to_date = (TextInputEditText) findViewById(R.id.et_series_to_date);
            et_invoice_cycle_date = (TextInputEditText) findViewById(R.id.et_invoice_cycle_date);

            // atv
            ll_series = (View) findViewById(R.id.ll_series);
            sb_series = (SwitchMaterial) findViewById(R.id.sb_series);
            tv_total = (TextView) findViewById(R.id.tv_total);
            at_customer = (AutoCompleteTextView) findViewById(R.id.at_customer);
            at_supply_place = (AutoCompleteTextView) findViewById(R.id.at_supply_place);
            rv = (RecyclerView) findViewById(R.id.rv);
            // Offers the entries of C.states as suggestions through the item_atv row and its tv
            // text view. The field still accepts free text, so validation only checks that it is
            // not empty.
            adapter_state = new ArrayAdapter<String>(this, R.layout.item_atv, R.id.tv, C.states);
            at_supply_place.setAdapter(adapter_state);
            Utility.setDropDown(at_supply_place);
            Utility.setDropDown(at_customer);

            // Service lines scroll horizontally; the RecyclerView sits inside the ScrollView, and
            // nested scrolling is enabled below.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            rv.setLayoutManager(layoutManager);
            // The list passed in here is the same object as adapter.list. Every later read and
            // write of service lines (pre-fill, the item result, row removal, both saves) goes
            // through it.
            adapter = new ItemAdapter(new ArrayList<>());
            rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            rv.setHasFixedSize(false);
            rv.setNestedScrollingEnabled(true);

            // ImageAdapter copies the given list into its own final list. Later attachments are
            // added to img_adapter.list directly by the document result callback.
            img_adapter = new ImageAdapter(this, new ArrayList<>());
            img_adapter.notifyDataSetChanged();
            ((GridView) findViewById(R.id.grid_view)).setAdapter(img_adapter);
            // Tapping the document card opens the camera-or-gallery dialog; both choices return
            // through docResultLauncher.
            findViewById(R.id.cv_doc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImgDialog(AddInvoiceActivity.this);
                }
            });
            bt_next = (Button) findViewById(R.id.btn_next);

            // When a to-date exists, the from-date picker is capped at the day before it, so the
            // from-date cannot reach the to-date. For example, a to-date of 31-10-2023 gives the
            // cap 2023-10-30. The fields show dd-MM-yyyy, but the cap is passed to
            // Utility.selectDate as yyyy-MM-dd.
            et_from_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Utility.closeKeyBoard(AddInvoiceActivity.this);
                        if (!TextUtils.isEmpty(et_to_date.getText().toString())) {

                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            Calendar c = Calendar.getInstance();
                            // The text is parsed with the display pattern dd-MM-yyyy; setTime
                            // takes the java.util.Date that parse returns.
                            c.setTime(sdf.parse(et_to_date.getText().toString()));
                            c.add(Calendar.DATE, -1);  // from-date must be before to-date
                            Date tempDate = new Date(c.getTimeInMillis());
                            String toMaxDate = new SimpleDateFormat("yyyy-MM-dd").format(tempDate);
                            Log.e("akmmm", toMaxDate);
                            Utility.selectDate(AddInvoiceActivity.this, et_from_date, "", toMaxDate);
                        } else {
                            Utility.selectDate(AddInvoiceActivity.this, et_from_date);
                        }
                    } catch (ParseException e) {
                        // A to-date that does not parse as dd-MM-yyyy is rethrown as an unchecked
                        // exception from this click handler.
                        throw new RuntimeException(e);
                    }
                }
            });

            // Mirrors the from-date picker: with a from-date present, the to-date picker's minimum
            // is the next day. For example, 15-10-2023 gives 2023-10-16.
            et_to_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Utility.closeKeyBoard(AddInvoiceActivity.this);
                        if (!TextUtils.isEmpty(et_from_date.getText().toString())) {

                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            Calendar c = Calendar.getInstance();
                            c.setTime(sdf.parse(et_from_date.getText().toString()));
                            c.add(Calendar.DATE, 1);  // number of days to add
                            Date tempDate = new Date(c.getTimeInMillis());
                            String toMinDate = new SimpleDateFormat("yyyy-MM-dd").format(tempDate);
                            Utility.selectDate(AddInvoiceActivity.this, et_to_date, toMinDate, "");
                        } else {
                            Utility.selectDate(AddInvoiceActivity.this, et_to_date);
                        }
                    } catch (ParseException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // No bounds apply to the invoice date; it is pre-set to today further down in
            // onCreate.
            et_invoice_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.closeKeyBoard(AddInvoiceActivity.this);
                    Utility.selectDate(AddInvoiceActivity.this, et_invoice_date);
                }
            });
            // The due field holds a day count, not a calendar date: the grid dialog writes a value
            // such as "10 days". addData later turns that count into a date, and addSeriesData
            // sends the count as is.
            et_due_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOnlyDate(et_due_date, "due");
                }
            });
            // The series end date must fall after et_series_from_date, which setTextListener sets
            // to the day after the invoice to-date. For example, a to-date of 14-11-2023 makes the
            // series start 15-11-2023, so the earliest end is 2023-11-16. Without a series start,
            // only a toast is shown.
            et_series_to_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Utility.closeKeyBoard(AddInvoiceActivity.this);
                        if (!TextUtils.isEmpty(et_series_from_date.getText())) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            Calendar c = Calendar.getInstance();
                            c.setTime(sdf.parse(et_series_from_date.getText().toString()));
                            c.add(Calendar.DATE, 1);  // number of days to add
                            Date tempDate = new Date(c.getTimeInMillis());
                            String toSeriesDateMin = new SimpleDateFormat("yyyy-MM-dd").format(tempDate);
                            Utility.selectDate(AddInvoiceActivity.this, et_series_to_date, toSeriesDateMin, "");
                        } else {
                            Utility.showToast("Please select from and to date of invoice first.", false);
                        }
                    } catch (Exception e) {
                        // Unlike the from and to pickers, a parse failure here is only logged.
                        e.printStackTrace();
                    }
                }
            });
            // Every check runs even after an earlier one fails, so all field errors appear at
            // once; isAllOk collects the outcome, and no request is sent unless it stays true.
            bt_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isAllOk = true;
                    // The network check only adds a toast; the field checks below still run and
                    // mark their errors.
                    if (!Utility.isNetworkAvailable(AddInvoiceActivity.this)) {
                        isAllOk = false;
                        Utility.showToast("Network not available!", false);
                    }
                    // The text must be one of the loaded customer labels, as the save looks it up there.
                    if (TextUtils.isEmpty(at_customer.getText()) || customerNames == null || !Arrays.asList(customerNames).contains(at_customer.getText().toString())) {
                        isAllOk = false;
                        til_customer.setError("Select customer");
                        til_customer.setErrorEnabled(true);
                    }
                    if (TextUtils.isEmpty(et_from_date.getText())) {
                        isAllOk = false;
                        til_from_date.setError("Start Date required");
                        til_from_date.setErrorEnabled(true);
                    }
                    if (TextUtils.isEmpty(et_to_date.getText())) {
                        isAllOk = false;
                        til_to_date.setError("End Date required");
                        til_to_date.setErrorEnabled(true);
                    }
                    // Both dates are rewritten as yyyy-MM-dd so that plain string comparison
                    // follows calendar order. In dd-MM-yyyy, "02-11-2023" would sort before
                    // "15-10-2023" because the day comes first. Equal dates pass, because only a
                    // result below zero fails.
                    if (!TextUtils.isEmpty(et_to_date.getText()) && !TextUtils.isEmpty(et_from_date.getText())) {
                        String s2 = Utility.convertDate(et_to_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                        String s1 = Utility.convertDate(et_from_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
                        if (s2.compareTo(s1) < 0) {
                            isAllOk = false;
                            til_to_date.setError("To date must be greater than from date");
                            til_to_date.setErrorEnabled(true);
                        }
                    }
                    if (TextUtils.isEmpty(et_invoice_date.getText())) {
                        isAllOk = false;
                        til_invoice_date.setError("Invoice Date required");
                        til_invoice_date.setErrorEnabled(true);
                    }
                    // Only presence is checked here; addData later strips "days" and spaces from
                    // this text and parses what remains as an int.
                    if (TextUtils.isEmpty(et_due_date.getText())) {
                        isAllOk = false;
                        til_due_date.setError("Due Date required");
                        til_due_date.setErrorEnabled(true);
                    }
                    if (TextUtils.isEmpty(at_supply_place.getText())) {
                        isAllOk = false;
                        til_supply_place.setError("Place of supply required");
                        til_supply_place.setErrorEnabled(true);
                    }
                    // At least one service line is required; lines come only from the item screen
                    // or the intent pre-fill.
                    if (adapter.list.size() == 0) {
                        isAllOk = false;
                        Utility.showToast("Please add invoice services!", false);
                    }
                    // The series end date is required only while the repeat switch is on;
                    // otherwise it is neither checked nor sent.
                    if (sb_series.isChecked() && TextUtils.isEmpty(et_series_to_date.getText())) {
                        isAllOk = false;
                        til_series_to_date.setError("End date required!");
                        til_series_to_date.setErrorEnabled(true);
                    }

                    // The switch state selects the endpoint: save_series_invoice through
                    // addSeriesData, or save_invoice through addData.
                    if (isAllOk) {
                        if (sb_series.isChecked()) {
                            addSeriesData();
                        } else {
                            addData();
                        }
                    }
                }
            });
            // The back icon goes through onBackPressed, so the same exit confirmation applies when
            // lines exist.
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // The add-customer screen returns through customerLauncher, whose callback reloads the
            // whole customer list.
            cv_add_customer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddInvoiceActivity.this, AddCustomerActivity.class);
                    customerLauncher.launch(intent);
                }
            });

            // The switch may turn on only when the invoice period is exactly one month: the
            // to-date must equal the from-date plus one month minus one day. For example,
            // 01-10-2023 needs 31-10-2023, and 15-10-2023 needs 14-11-2023. Any other period, or a
            // missing date, turns the switch back off and explains why in repeateDeniedDialog.
            sb_series.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    try {
                        if (isChecked) {
                            if (!TextUtils.isEmpty(et_from_date.getText()) && !TextUtils.isEmpty(et_to_date.getText())) {
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                Calendar c = Calendar.getInstance();
                                c.setTime(sdf.parse(et_from_date.getText().toString()));
                                c.add(Calendar.MONTH, 1);  // number of months to add
                                c.add(Calendar.DATE, -1);  // number of days to add
                                Date resultdate = new Date(c.getTimeInMillis());
                                String date = sdf.format(resultdate);
                                if (date.equals(et_to_date.getText().toString())) {
                                    ll_series.setVisibility(View.VISIBLE);
                                    til_invoice_cycle_date.setVisibility(View.VISIBLE);
                                } else {
                                    // Calling setChecked(false) here fires this same listener
                                    // again with isChecked false, and that call hides the series
                                    // section and the cycle field.
                                    sb_series.setChecked(false);
                                    repeateDeniedDialog(et_from_date.getText().toString(), et_to_date.getText().toString());
                                }
                            } else {
                                sb_series.setChecked(false);
                                // Empty strings make repeateDeniedDialog show its generic
                                // one-month example text instead of the computed suggestions.
                                repeateDeniedDialog("", "");
                            }
                        } else {
                            ll_series.setVisibility(View.GONE);
                            til_invoice_cycle_date.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            // Each watcher clears its field's error once text is present. The from-date and
            // to-date watchers also re-evaluate the repeat switch and the series start date.
            setTextListener(at_customer, til_customer);
            setTextListener(et_ref_no, til_ref_no);
            setTextListener(et_from_date, til_from_date);
            setTextListener(et_to_date, til_to_date);
            setTextListener(et_invoice_date, til_invoice_date);
            setTextListener(et_due_date, til_due_date);
            setTextListener(at_supply_place, til_supply_place);
            setTextListener(et_series_to_date, til_series_to_date);
            setTextListener(et_gst_no, til_gst_no);
        }
        // Shared by the gallery picker and the camera. A result with a Uri is resolved to a file
        // path by FileUtils.getPath, and for images the path returned by FileUtils.getReducePic
        // replaces it. A result without a Uri falls back to file_path from the camera launch.
        docResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == RESULT_OK) {
                                String path = "";
                                if (result.getData() != null && result.getData().getData() != null) {
                                    Uri selected_doc_uri = result.getData().getData();
                                    path = FileUtils.getPath(AddInvoiceActivity.this, selected_doc_uri);
                                    if (FileUtils.isImage(path)) {
                                        path = FileUtils.getReducePic(AddInvoiceActivity.this, path);
                                    }
                                } else if (!TextUtils.isEmpty(file_path)) {
                                    path = FileUtils.getReducePic(AddInvoiceActivity.this, file_path);
                                }
                                // Cleared whether or not a file was found, so a later picker
                                // result cannot reuse an earlier camera path.
                                file_path = "";
                                // Only a path that exists on disk is added, with upload status 0;
                                // anything else shows a toast and adds nothing.
                                if (new File(path).exists()) {
                                    WhDocImg whDocImg = new WhDocImg()
                                            .setPath(path)
                                            .setUploadStatus(0);
                                    img_adapter.list.add(whDocImg);

                                    img_adapter.notifyDataSetChanged();
                                } else {
                                    Utility.showToast("Problem while accessing file! Please select another!", true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Reloads regardless of result code, so the list is refetched even if the add-customer
        // screen was cancelled.
        customerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            getCustomerList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // On RESULT_OK, the InvoiceService returned in the "data" extra either replaces the line
        // at item_position (when editing) or is inserted at the front (when adding, where the
        // position defaults to -1).
        itemResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            if (result.getResultCode() == RESULT_OK) {
                                InvoiceService invoiceService = (InvoiceService) result.getData().getSerializableExtra("data");
                                // A line's warehouse_state fills the place of supply only while
                                // that field is empty, so the first such line sets it and later
                                // lines never overwrite a value already there.
                                if (!TextUtils.isEmpty(invoiceService.warehouse_state)) {
                                    if (TextUtils.isEmpty(at_supply_place.getText().toString())) {
                                        at_supply_place.setText(invoiceService.warehouse_state, false);
                                    }
                                }
                                int item_position = result.getData().getIntExtra("item_position", -1);
                                if (item_position >= 0) {
                                    // Removing and re-inserting at the same index keeps the edited
                                    // line in its original place.
                                    adapter.list.remove(item_position);
                                    adapter.list.add(item_position, invoiceService);
                                } else {
                                    adapter.list.add(0, invoiceService);
                                }
                                adapter.notifyDataSetChanged();
                                // The total is the float sum of every line's total string, shown
                                // with Float's default text form. For example, lines "1000" and
                                // "500.50" show "1500.5".
                                float total = 0;
                                for (InvoiceService item : adapter.list) {
                                    total += Float.parseFloat(item.total);
                                }
                                tv_total.setText(total + "");
                            }
                            // The Next button is shown once any line exists, even when the screen
                            // returned without RESULT_OK.
                            if (adapter.list.size() > 0) {
                                bt_next.setVisibility(View.VISIBLE);
                            }
                            // The delay gives the list time to lay out before scrolling to the
                            // bottom, where the Next button is.
                            scrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.smoothScrollTo(0, scrollView.getHeight());
                                }
                            }, 800);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // After the 300 ms shake, InvoiceItemActivity opens with the current dates in display form
        // and the GST flag. No item_position is sent, so the result is inserted as a new line.
        v_add_invoice_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation shake = AnimationUtils.loadAnimation(AddInvoiceActivity.this, R.anim.shake);
                v_add_invoice_item.startAnimation(shake);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);

                        Intent intent = new Intent(AddInvoiceActivity.this, InvoiceItemActivity.class);
                        intent.putExtra("from_date", et_from_date.getText().toString());
                        intent.putExtra("to_date", et_to_date.getText().toString());
                        intent.putExtra("gst_available", gst_available);
                        itemResultLauncher.launch(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }, 300);

            }
        });
        // Only a dropdown pick updates the GST field; a label typed in full by hand passes
        // validation but leaves et_gst_no unchanged.
        at_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The picked label is looked up in customerNames to index customerGST. The
                    // trailing add-customer entry has no GST slot, so picking it lands in the catch.
                    et_gst_no.setText(customerGST[Arrays.asList(customerNames).indexOf(adapter_customer.getItem(position))]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        {
            // Defaults the invoice date to today in the display pattern; the intent pre-fill below
            // does not change it.
            et_invoice_date.setText(Utility.getDate("dd-MM-yyyy"));
            // Pre-fills from an Invoice passed as "data", with its lines in "list". Dates are not
            // copied. The customer is matched later by getCustomerList through a "customer_id"
            // extra.
            if (getIntent().hasExtra("data")) {
                Invoice invoice = (Invoice) getIntent().getSerializableExtra("data");
                at_supply_place.setText(invoice.supply_place, false);
                et_ref_no.setText(invoice.ref_no);
                et_gst_no.setText(invoice.gst_no);
                et_note.setText(invoice.note);
                ArrayList<InvoiceService> list = (ArrayList<InvoiceService>) getIntent().getSerializableExtra("list");
                // Incoming lines carry tds_type and tax_type as numeric ids, but the row views and
                // the save code work with labels. Each id is therefore swapped for the label in
                // C.tds or C.tax_types at the index Utility.findIndex returns for it. The save
                // code reverses this with indexOf. Empty ids default to "1", and empty amounts and
                // discounts default to "0", so the Float.parseFloat calls in binding and totalling
                // get a number.
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.isEmpty(list.get(i).tds_type)) {
                        list.get(i).tds_type = "1";
                    }
                    list.get(i).tds_type = C.tds[Utility.findIndex(C.tds_ids, Integer.parseInt(list.get(i).tds_type))];
                    if (TextUtils.isEmpty(list.get(i).tds_amount)) {
                        list.get(i).tds_amount = "0";
                    }
                    if (TextUtils.isEmpty(list.get(i).tax_type)) {
                        list.get(i).tax_type = "1";
                    }
                    list.get(i).tax_type = C.tax_types[Utility.findIndex(C.tax_type_ids, Integer.parseInt(list.get(i).tax_type))];

                    if (TextUtils.isEmpty(list.get(i).discount_percent)) {
                        list.get(i).discount_percent = "0";
                    }
                    if (TextUtils.isEmpty(list.get(i).discount_amount)) {
                        list.get(i).discount_amount = "0";
                    }
                }
                // The pre-filled lines are added to the adapter's list; the total and button logic
                // below match the item result callback.
                adapter.list.addAll(list);
                adapter.notifyDataSetChanged();
                float total = 0;
                for (InvoiceService item : adapter.list) {
                    total += Float.parseFloat(item.total);
                }
                tv_total.setText(total + "");

                if (adapter.list.size() > 0) {
                    bt_next.setVisibility(View.VISIBLE);
                }
            }
        }
        // The customer and GST requests run in parallel with no ordering between them; each
        // updates only its own fields.
        getCustomerList();
        getGstList();
    }

    /**
     * With lines present, the user must confirm discarding them. Both exits return RESULT_OK; only
     * the success dialog adds the "from"="invoice" extra, so a caller can tell a completed save
     * apart.
     */
    @Override
    public void onBackPressed() {
        if (adapter.list.size() > 0) {
            exitDialog();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    /**
     * Builds the watcher for one field. Only afterTextChanged does work; it compares view ids with
     * et_from_date and et_to_date to add date behaviour for those two fields.
     */
    public void setTextListener(EditText et, TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // The error is hidden only when text is present; clearing the field does not bring
                // the error back until the next Next press.
                if (et.getText().length() > 0) {
                    til.setErrorEnabled(false);
                }

                // The end icon appears once the text is two or more characters long.
                til.setEndIconVisible(et.getText().length() >= 2);
                // Every edit to either date re-tests the one-month rule used by the switch. When
                // the rule holds, the switch is shown fully opaque and the cycle text is built
                // from the day of the from-date.
                if (et.getId() == et_from_date.getId() || et.getId() == et_to_date.getId()) {
                    if (!TextUtils.isEmpty(et_from_date.getText()) && !TextUtils.isEmpty(et_to_date.getText())) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            Calendar c = Calendar.getInstance();
                            c.setTime(sdf.parse(et_from_date.getText().toString()));
                            c.add(Calendar.MONTH, 1);  // number of months to add
                            c.add(Calendar.DATE, -1);  // number of days to add
                            Date resultdate = new Date(c.getTimeInMillis());
                            String date = sdf.format(resultdate);
                            if (date.equals(et_to_date.getText().toString())) {
                                sb_series.setAlpha(1.0f);
                                // The first two characters of dd-MM-yyyy are the day. For example,
                                // "15-10-2023" gives 15 and the text "15th to 14th of next month",
                                // while day 01 gives "1st to last date of each month".
                                int inv_cycle_date = Integer.parseInt(et_from_date.getText().toString().substring(0, 2));
                                if (inv_cycle_date == 1) {
                                    et_invoice_cycle_date.setText(inv_cycle_date + "st to last date of each month");
                                } else if (inv_cycle_date == 2) {
                                    et_invoice_cycle_date.setText(inv_cycle_date + "nd to " + (inv_cycle_date - 1) + "st of next month");
                                } else if (inv_cycle_date == 3) {
                                    et_invoice_cycle_date.setText(inv_cycle_date + "rd to " + (inv_cycle_date - 1) + "nd of next month");
                                } else if (inv_cycle_date == 4) {
                                    et_invoice_cycle_date.setText(inv_cycle_date + "th to " + (inv_cycle_date - 1) + "rd of next month");
                                } else {
                                    et_invoice_cycle_date.setText(inv_cycle_date + "th to " + (inv_cycle_date - 1) + "th of next month");
                                }

                            } else {
                                // The rule fails, so the switch is forced off and dimmed to 0.6
                                // alpha, and the series fields are hidden even if the user had
                                // opened them.
                                sb_series.setChecked(false);
                                sb_series.setAlpha(0.6f);
                                ll_series.setVisibility(View.GONE);
                                til_invoice_cycle_date.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A new to-date sets the series start to the following day. For example,
                    // 14-11-2023 becomes 15-11-2023, which is the earliest date the series to-date
                    // picker builds on.
                    if (et.getId() == et_to_date.getId()) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            Calendar c = Calendar.getInstance();
                            c.setTime(sdf.parse(et_to_date.getText().toString()));
                            c.add(Calendar.DATE, 1);  // number of days to add
                            Date resultdate = new Date(c.getTimeInMillis());
                            String date = sdf.format(resultdate);
                            et_series_from_date.setText(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Uploads every attachment for the saved invoice as one multipart form: token, invoice_id, and
     * one invoice_files[i] part per document. Each part carries the file name and the full bytes
     * read through FileUtils.getBytes. The success dialog appears only when this call reports
     * status true; a false status shows the server message, and a failure only hides the progress
     * view.
     */
    public void saveDocs(String invoice_id) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder
                .addFormDataPart("token", AppPreference.getTokenKey(this))
                .addFormDataPart("invoice_id", invoice_id);
        for (int i = 0; i < img_adapter.list.size(); i++) {
            builder
                    .addFormDataPart("invoice_files" + "[" + i + "]", new File(img_adapter.list.get(i).path).getName(),
                            RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(img_adapter.list.get(i).path)));
        }

        Process process = new Process(this);
        process.show();
        RequestBody multipartBody = builder.build();
        Call<ResponseBody> call = RetrofitClient
                .getInstance(this).create(GetRetrofitData.class).getPostBody("upload_invoice_doc", multipartBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    // response.body() is used without a check; any exception from here, including
                    // a non-JSON body, is only logged.
                    String res = response.body().string();
                    Log.e("CustomerData", "response: " + res);

                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getBoolean("status")) {
                        showCongrates(AddInvoiceActivity.this, "Invoice generated successfully!");

                    } else {
                        Utility.showToast(new JSONObject(res).getString("message"), true);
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
     * Sends a single invoice to save_invoice as JSON. Dates go out as yyyy-MM-dd, and the service
     * lines go out as an items array.
     */
    public void addData() {

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            float total = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Calendar c = Calendar.getInstance();
            c.setTime(sdf.parse(et_from_date.getText().toString()));
            // The due date is the from-date plus the day count from the due field, after "days"
            // and spaces are removed. For example, from 15-10-2023 with "10 days" gives
            // 2023-10-25. The count is added to the from-date, not the invoice date.
            c.add(Calendar.DATE, Integer.parseInt(et_due_date.getText().toString().replace("days", "").replace(" ", "")));  // number of due days to add
            Date resultdate = new Date(c.getTimeInMillis());
            String due_date = new SimpleDateFormat("yyyy-MM-dd").format(resultdate);


            jsonObject.put("token", AppPreference.getTokenKey(AddInvoiceActivity.this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(AddInvoiceActivity.this));
            // The Next check guarantees the text is a non-empty label in customerNames, so the
            // index lands below customerIDs.length; the empty trailing slot is ruled out by the
            // emptiness test. When two customers share a label, indexOf returns the first one, and
            // that customer's id is sent.
            jsonObject.put("customer_id", customerIDs[Arrays.asList(customerNames).indexOf(at_customer.getText().toString())]);
            jsonObject.put("ref_no", et_ref_no.getText().toString());
            jsonObject.put("from_date", Utility.convertDate(et_from_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("to_date", Utility.convertDate(et_to_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("invoice_date", Utility.convertDate(et_invoice_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("due_date", due_date);
            jsonObject.put("note", et_note.getText().toString());
            jsonObject.put("gst_no", et_gst_no.getText().toString());
            jsonObject.put("supply_place", at_supply_place.getText().toString());


            // The request total is summed here from the line totals as a float. The tax and TDS
            // labels go back to ids by finding the label's index in C.tax_types or C.tds and
            // reading the same index in the matching id array.
            for (int i = 0; i < adapter.list.size(); i++) {
                total += Float.parseFloat(adapter.list.get(i).total);
                JSONObject jo = new JSONObject();
                InvoiceService item = adapter.list.get(i);
                jo.put("service_type", item.service_type);
                jo.put("service_id", item.service_id);
                jo.put("quantity", item.quantity);
                jo.put("rate", item.rate);
                jo.put("sub_total", item.sub_total);
                jo.put("discount_percent", item.discount_percent);
                jo.put("discount_amount", item.discount_amount);
                jo.put("hsn_code", item.hsn_code);
                jo.put("tax_type", C.tax_type_ids[Arrays.asList(C.tax_types).indexOf(item.tax_type)]);
                jo.put("tax_amount", item.tax_amount);
                jo.put("tds_type", C.tds_ids[Arrays.asList(C.tds).indexOf(item.tds_type)]);
                jo.put("tds_amount", item.tds_amount);
                jo.put("total", item.total);
                jsonArray.put(jo);
            }
            jsonObject.put("total", total);
            jsonObject.put("items", jsonArray);

        } catch (Exception e) {
            // An exception while building is only logged; the request below is still sent with
            // whatever fields were put before it.
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + jsonObject.toString());
        Process process = new Process(AddInvoiceActivity.this);
        process.show();
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient
                .getInstance(AddInvoiceActivity.this).create(GetRetrofitData.class).getPostBody("save_invoice", requestBody);
        // A status of true with attachments chains to saveDocs using the returned invoice_id, and
        // that upload shows the success dialog. With no attachments, the dialog shows at once. A
        // false status shows the server's message.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);

                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getBoolean("status")) {
                        if (img_adapter.list.size() > 0) {
                            saveDocs("" + new JSONObject(res).getInt("invoice_id"));
                        } else {
                            showCongrates(AddInvoiceActivity.this, "Invoice created successfully!");
                        }
                    } else {
                        Utility.showToast(new JSONObject(res).getString("message"), true);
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

    /**
     * Fetches the GST detail list only to learn whether it has any entries; the parsed list itself
     * is dropped. A false status or an empty list sets gst_available to false. An exception or a
     * network failure leaves the previous value, which starts as false.
     */
    public void getGstList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(AddInvoiceActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient
                .getInstance(AddInvoiceActivity.this).create(GetRetrofitData.class).getPostBody("get_gst_detail_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response gst list", res);

                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<GstDetail>>() {
                        }.getType();
                        ArrayList<GstDetail> list = new ArrayList<>();
                        list.addAll((Collection<GstDetail>) new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType));
                        if (list.size() > 0) {
                            gst_available = true;
                        } else {
                            gst_available = false;
                        }
                    } else {
                        gst_available = false;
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
     * Same payload as addData, sent to save_series_invoice, with two differences: the due field is
     * sent as the bare day count in due_days rather than as a date, and series_to_date is added.
     * The computed series start date shown on screen is not part of the request.
     */
    public void addSeriesData() {

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {


            float total = 0;

            jsonObject.put("token", AppPreference.getTokenKey(AddInvoiceActivity.this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(AddInvoiceActivity.this));
            jsonObject.put("customer_id", customerIDs[Arrays.asList(customerNames).indexOf(at_customer.getText().toString())]);
            jsonObject.put("ref_no", et_ref_no.getText().toString());
            jsonObject.put("from_date", Utility.convertDate(et_from_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("to_date", Utility.convertDate(et_to_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("invoice_date", Utility.convertDate(et_invoice_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("due_days", et_due_date.getText().toString().replace("days", "").replace(" ", ""));
            jsonObject.put("note", et_note.getText().toString());
            jsonObject.put("gst_no", et_gst_no.getText().toString());
            jsonObject.put("series_to_date", Utility.convertDate(et_series_to_date.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd"));
            jsonObject.put("supply_place", at_supply_place.getText().toString());


            for (int i = 0; i < adapter.list.size(); i++) {
                total += Float.parseFloat(adapter.list.get(i).total);
                JSONObject jo = new JSONObject();
                InvoiceService item = adapter.list.get(i);
                jo.put("service_type", item.service_type);
                jo.put("service_id", item.service_id);
                jo.put("quantity", item.quantity);
                jo.put("rate", item.rate);
                jo.put("sub_total", item.sub_total);
                jo.put("discount_percent", item.discount_percent);
                jo.put("discount_amount", item.discount_amount);
                jo.put("hsn_code", item.hsn_code);
                jo.put("tax_type", C.tax_type_ids[Arrays.asList(C.tax_types).indexOf(item.tax_type)]);
                jo.put("tax_amount", item.tax_amount);
                jo.put("tds_type", C.tds_ids[Arrays.asList(C.tds).indexOf(item.tds_type)]);
                jo.put("tds_amount", item.tds_amount);
                jo.put("total", item.total);
                jsonArray.put(jo);
            }
            jsonObject.put("total", total);
            jsonObject.put("items", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + jsonObject.toString());
        Process process = new Process(AddInvoiceActivity.this);
        process.show();
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient
                .getInstance(AddInvoiceActivity.this).create(GetRetrofitData.class).getPostBody("save_series_invoice", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);

                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getBoolean("status")) {
                        // Success handling matches addData: attachments chain to saveDocs with the
                        // returned invoice_id, otherwise the success dialog shows immediately.
                        if (img_adapter.list.size() > 0) {
                            saveDocs("" + new JSONObject(res).getInt("invoice_id"));
                        } else {
                            showCongrates(AddInvoiceActivity.this, "Invoice created successfully!");
                        }

                    } else {
                        Utility.showToast(new JSONObject(res).getString("message"), true);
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

    /**
     * Loads up to 1000 customers in one page (page_index 0) and rebuilds the three parallel arrays
     * from them. It runs at startup and again after every return from the add-customer screen.
     */
    public void getCustomerList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(AddInvoiceActivity.this));
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Process process = new Process(AddInvoiceActivity.this);
        process.show();
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient
                .getInstance(AddInvoiceActivity.this)
                .create(GetRetrofitData.class).getPostBody("get_customer_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    String res = response.body().string();
                    Log.e("response", res);

                    JSONObject jsonResponse = new JSONObject(res);
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<Customer>>() {
                        }.getType();
                        ArrayList<Customer> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);
                        // One extra slot in customerNames holds the add-customer row. customerIDs
                        // and customerGST get no slot for it, so any lookup of that row's index
                        // falls outside them.
                        customerNames = new String[list.size() + 1];
                        customerIDs = new int[list.size()];
                        customerGST = new String[list.size()];
                        int customer_index = -1;
                        for (int i = 0; i < list.size(); i++) {
                            customerIDs[i] = list.get(i).id;
                            customerGST[i] = list.get(i).gst_no;
                            // Pre-selects the customer whose id matches the intent's
                            // "customer_id". If several customers match, the last one wins,
                            // because the loop keeps overwriting customer_index.
                            if (getIntent() != null && getIntent().hasExtra("customer_id") && getIntent().getIntExtra("customer_id", -1) == list.get(i).id) {
                                customer_index = i;
                            }
                            // A label is the name followed by a space and the mobile number when
                            // one exists, otherwise just the name; the save and GST lookups must
                            // match this exact text.
                            if (!TextUtils.isEmpty(list.get(i).mobile)) {
                                customerNames[i] = list.get(i).name + " " + list.get(i).mobile;
                            } else {
                                customerNames[i] = list.get(i).name;
                            }
                        }
                        // last empty entry shows the "add customer" row
                        customerNames[list.size()] = "";
                        // A new adapter is built on every load, so a customer added on the other
                        // screen appears without restarting this one.
                        adapter_customer = new AutocompleteCustomArrayAdapter(AddInvoiceActivity.this, R.layout.item_atv, customerNames);
                        at_customer.setAdapter(adapter_customer);
                        if (customer_index >= 0) {
                            // Passing false sets the text without filtering, so the dropdown does
                            // not pop open. It also does not fire the item click, so the GST field
                            // is not filled from customerGST here.
                            at_customer.setText(customerNames[customer_index], false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                t.printStackTrace();
            }
        });

    }

    /**
     * Opens a full-screen grid of the numbers 1 to 28, and a tap writes text into et based on
     * from. With "due", the text is "N days", which the save code parses back. With "cycle", it is
     * the same cycle sentence that setTextListener builds. Any other value of from only closes the
     * dialog.
     */
    @SuppressLint("SetTextI18n")
    public void selectOnlyDate(EditText et, String from) {
        Dialog dialog = new Dialog(AddInvoiceActivity.this, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_date_only);
        dialog.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setText("Select Date to Invoice generate for each payment terms.");
        GridView grid_view = (GridView) dialog.findViewById(R.id.grid_view);
        ArrayList<Integer> mList = new ArrayList<>();
        for (int i = 1; i <= 28; i++) {
            mList.add(i);
        }
        // A local adapter over a copy of mList. getItem returns the position and getItemId returns
        // 0, since only getView is used.
        class Adapter extends BaseAdapter {
            private final ArrayList<Integer> list = new ArrayList<>();

            public Adapter(ArrayList<Integer> list) {
                this.list.addAll(list);
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View gridView = inflater.inflate(R.layout.item_date, null);
                TextView tv = gridView.findViewById(R.id.tv);
                // The cell's text is read back in the click handler below, so it must stay the
                // bare number for parseInt to work.
                tv.setText("" + String.valueOf(list.get(position)));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (from.equals("due")) {
                            et.setText(tv.getText() + " days");
                        } else if (from.equals("cycle")) {
                            if (tv.getText().toString().equals("1")) {
                                et.setText(tv.getText() + "st to last date of each month");
                            } else if (tv.getText().toString().equals("2")) {
                                et.setText(tv.getText() + "nd to " + (Integer.parseInt(tv.getText().toString()) - 1) + "st of next month");
                            } else if (tv.getText().toString().equals("3")) {
                                et.setText(tv.getText() + "rd to " + (Integer.parseInt(tv.getText().toString()) - 1) + "nd of next month");
                            } else if (tv.getText().toString().equals("4")) {
                                et.setText(tv.getText() + "th to " + (Integer.parseInt(tv.getText().toString()) - 1) + "rd of next month");
                            } else {
                                et.setText(tv.getText() + "th to " + (Integer.parseInt(tv.getText().toString()) - 1) + "th of next month");
                            }
                        }

                        dialog.dismiss();
                    }
                });

                return gridView;
            }
        }
        Adapter adapter = new Adapter(mList);
        grid_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * A non-cancelable success dialog. The OK button fades in over two seconds; tapping it returns
     * RESULT_OK with "from"="invoice" and closes the screen.
     */
    public void showCongrates(Activity activity, String text) {
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setText(text);
        TextView tv_positive = (TextView) dialog.findViewById(R.id.v_positive);
        tv_positive.setText("OK");
        TextView tv_negative = (TextView) dialog.findViewById(R.id.v_negative);
        tv_positive.setAlpha(0f);
        tv_positive.setVisibility(View.VISIBLE);
        tv_positive.animate().alpha(1f).setDuration(2000).setListener(null);
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("from", "invoice");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        tv_negative.setVisibility(View.GONE);
        dialog.getWindow().setDimAmount(0.4f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Offers camera or gallery. Each choice shakes, waits 400 ms, then starts its flow and
     * dismisses the dialog; both flows end in docResultLauncher.
     */
    public void selectImgDialog(Context c) {
        Dialog dialog = new Dialog(c, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_white));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_img);
        final View vclose = dialog.findViewById(R.id.vclose);
        dialog.show();
        final View menu_camera = dialog.findViewById(R.id.menu_camera);
        final View menu_gallery = dialog.findViewById(R.id.menu_gallery);

        menu_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation shake = AnimationUtils.loadAnimation(c, R.anim.shake);
                menu_camera.startAnimation(shake);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        checkPermission();
                        dialog.dismiss();
                    }
                }, 400);

            }
        });
        menu_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation shake = AnimationUtils.loadAnimation(c, R.anim.shake);
                menu_gallery.startAnimation(shake);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        selectFile();
                        dialog.dismiss();
                    }
                }, 400);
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
     * With camera permission granted, the camera intent comes from FileUtils.cameraProcess. Its
     * "filepath" extra is stored in file_path before launch, because the result callback needs
     * that path when the returned data has no Uri. Without permission, the permission is requested
     * with request code 100.
     */
    private void checkPermission() {
        try {
            if (ActivityCompat.checkSelfPermission(AddInvoiceActivity.this,
                    android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = FileUtils.cameraProcess(this);
                file_path = intent.getStringExtra("filepath");
                docResultLauncher.launch(intent);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{android.Manifest.permission.CAMERA},
                        100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        String[] mimeTypes = {"image/*", "application/pdf", "application/msword", "text/*", "application/vnd.ms-excel"};
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        if (mimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        docResultLauncher.launch(intent);
    }

    /**
     * The Uri is resolved to a file path only so FileUtils.getMimeType can read its extension. The
     * viewer receives the Uri itself with read permission. When no app can handle the type, a
     * toast asks the user to install one.
     */
    public void openFile(Uri uri) {
        try {
            Log.e("uri open file", uri.toString());
            File file = new File(FileUtils.getPath(this, uri));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utility.showToast("Download application to open this file.", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Explains why the repeat switch was refused. With empty dates it shows a fixed example text.
     * Otherwise it suggests two one-month periods: keep the from-date and end it one month minus
     * one day later, or keep the to-date and start it one month later minus one day earlier. For
     * example, 15-10-2023 to 20-11-2023 gives 15-10-2023 to 14-11-2023, or 21-10-2023 to
     * 20-11-2023.
     */
    public void repeateDeniedDialog(String from, String to) {
        Dialog dialog = new Dialog(AddInvoiceActivity.this, R.style.Dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            tv.setText("Your invoice duration is not for one month.\n\nPlease select 'from-date' and 'to-date' for 1 month duration.\nlike '01-10-2023 to 31-10-2023' \nor '15-10-2023 to 14-11-2023'\nto repeat invoice cycle");
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Calendar c1 = Calendar.getInstance();
                // The suggestions are computed from the two date fields rather than from the
                // parameters; every caller passes those same field values.
                c1.setTime(sdf.parse(et_from_date.getText().toString()));
                c1.add(Calendar.MONTH, 1);  // number of months to add
                c1.add(Calendar.DATE, -1);  // number of days to add
                Date tempDate1 = new Date(c1.getTimeInMillis());
                String expected_to = sdf.format(tempDate1);

                Calendar c2 = Calendar.getInstance();
                c2.setTime(sdf.parse(et_to_date.getText().toString()));
                c2.add(Calendar.MONTH, -1);  // number of months to subtract
                c2.add(Calendar.DATE, 1);  // number of days to add
                Date tempDate2 = new Date(c2.getTimeInMillis());
                String expected_from = sdf.format(tempDate2);

                String from1 = getColoredSpanned(from, "#000000");
                String to1 = getColoredSpanned(to, "#000000");
                expected_from = getColoredSpanned(expected_from, "#000000");
                String expected_to1 = getColoredSpanned(expected_to, "#000000");

                // The body is grey while the dates are wrapped in black font tags, so the dates
                // stand out once Html.fromHtml renders the markup.
                tv.setTextColor(Color.GRAY);
                tv.setText(Html.fromHtml("Your invoice duration " + from1 + " to " + to1
                        + " is not for one month.<br><br>Please select 'from-date' and 'to-date' like<br>'" + from1
                        + " to " + expected_to1 + "' or<br>'" + expected_from + " to " + to1
                        + "'<br>to repeat invoice cycle"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TextView tv_positive = (TextView) dialog.findViewById(R.id.v_positive);
        TextView tv_negative = (TextView) dialog.findViewById(R.id.v_negative);
        tv_negative.setVisibility(View.GONE);
        tv_positive.setText("OK");
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Wraps the text in a font tag for Html.fromHtml. The text is inserted as is, so it must not
     * contain markup of its own.
     */
    private String getColoredSpanned(String text, String color) {
        String input = "<font color=" + color + ">" + text + "</font>";
        return input;
    }

    /**
     * The confirm button closes the screen with RESULT_OK and discards the form; the other button
     * only closes the dialog.
     */
    public void exitDialog() {
        Dialog dialog = new Dialog(AddInvoiceActivity.this, R.style.Dialog);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setText("Exit page? your data will be lost!");
        TextView tv_positive = (TextView) dialog.findViewById(R.id.v_positive);
        TextView tv_negative = (TextView) dialog.findViewById(R.id.v_negative);
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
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
     * Customer dropdown adapter that shows every label as text, except the row at the last index
     * of data, which shows the add-customer view instead.
     */
    public class AutocompleteCustomArrayAdapter extends ArrayAdapter<String> {
        final String TAG = "AutocompleteCustomArrayAdapter.java";
        Context mContext;
        int layoutResourceId;
        String[] data = null;

        public AutocompleteCustomArrayAdapter(Context mContext, int layoutResourceId, String[] data) {
            super(mContext, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.mContext = mContext;
            this.data = data;
        }

        @SuppressLint("ResourceType")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(layoutResourceId, parent, false);
                }

                String objectItem = getItem(position);
                TextView textViewItem = (TextView) convertView.findViewById(R.id.tv);
                textViewItem.setText(objectItem);
                View v_add = (View) convertView.findViewById(R.id.v_add);
                // Only the last slot, the empty entry that getCustomerList appends, is rendered as
                // the add-customer view.
                if (position == data.length - 1) {
                    textViewItem.setVisibility(View.GONE);
                    v_add.setVisibility(View.VISIBLE);
                } else {
                    textViewItem.setVisibility(View.VISIBLE);
                    v_add.setVisibility(View.GONE);
                }
                // Set on every bind; the add-customer screen returns through customerLauncher,
                // which reloads the list.
                v_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AddInvoiceActivity.this, AddCustomerActivity.class);
                        customerLauncher.launch(intent);
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Grid of attached documents. Its private list is read and written directly by the activity:
     * the result callback adds to it, and the saves check and upload from it.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private final ArrayList<WhDocImg> list = new ArrayList<>();

        public ImageAdapter(Context c, ArrayList<WhDocImg> list) {
            mContext = c;
            this.list.addAll(list);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        // inflate a thumbnail view for each document in the list
        @SuppressLint("SetTextI18n")
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position, and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View gridView = inflater.inflate(R.layout.item_doc_thumb, null);
            ImageView iv = gridView.findViewById(R.id.iv);
            ImageView vclose = gridView.findViewById(R.id.vclose);
            TextView tv = gridView.findViewById(R.id.tv_doc_name);
            // Images show a thumbnail decoded by FileUtils.getBitmap with the value 512. Other
            // files show a generic drawable with the file name.
            if (FileUtils.isImage(list.get(position).path)) {
                iv.setImageBitmap(FileUtils.getBitmap(list.get(position).path, 512));
            } else {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.doc_bg));
                tv.setText(new File(list.get(position).path).getName());
            }

            vclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing an entry deletes the file on disk only when it is an image; other
                    // documents are only dropped from the list.
                    File file = new File(list.get(position).path);
                    list.remove(position);
                    notifyDataSetChanged();
                    try {
                        if (file.exists() && FileUtils.isImage(file.getPath())) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the attachment in an external viewer through a Uri built by
                    // FileUtils.getUri.
                    openFile(FileUtils.getUri(mContext, list.get(position).path));
                }
            });
            return gridView;
        }


    }

    /**
     * Renders the service lines held in its list, which is the same list object the activity edits
     * and both saves read.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyViewHolder> {
        ArrayList<InvoiceService> list;

        public ItemAdapter(ArrayList<InvoiceService> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        /**
         * Holds the row's views: amount labels in pairs (percent or type, then rupee amount) plus
         * the remove and edit buttons.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_service_type;
            private TextView tv_space;
            private TextView tv_total;

            private TextView tv_quantity;
            private TextView tv_rental;
            private TextView tv_discount;
            private TextView tv_tds;
            private TextView tv_tax;
            private TextView tv_subtotal;
            private TextView tv_discount2;
            private TextView tv_tds2;
            private TextView tv_tax2;
            View vclose, vedit;

            public MyViewHolder(View itemView) {
                super(itemView);
                vclose = itemView.findViewById(R.id.vclose);
                vedit = itemView.findViewById(R.id.vedit);

                tv_space = (TextView) itemView.findViewById(R.id.tv_space);
                tv_service_type = (TextView) itemView.findViewById(R.id.tv_service_type);
                tv_subtotal = (TextView) itemView.findViewById(R.id.tv_subtotal);
                tv_total = (TextView) itemView.findViewById(R.id.tv_total);

                tv_quantity = (TextView) itemView.findViewById(R.id.tv_quantity);
                tv_rental = (TextView) itemView.findViewById(R.id.tv_rental);
                tv_discount = (TextView) itemView.findViewById(R.id.tv_discount);
                tv_tds = (TextView) itemView.findViewById(R.id.tv_tds);
                tv_tax = (TextView) itemView.findViewById(R.id.tv_tax);

                tv_discount2 = (TextView) itemView.findViewById(R.id.tv_discount2);
                tv_tds2 = (TextView) itemView.findViewById(R.id.tv_tds2);
                tv_tax2 = (TextView) itemView.findViewById(R.id.tv_tax2);

            }
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public ItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_add_invoice2, viewGroup, false);

            ItemAdapter.MyViewHolder vh = new ItemAdapter.MyViewHolder(view);
            return vh;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Rows are marked not recyclable, so each bind gets its own view and the click
            // handlers below capture the position of that bind.
            holder.setIsRecyclable(false);
            InvoiceService invoiceService = list.get(position);


            // A non-empty space_name shows the space row here, but the service-type check below
            // sets its visibility and text again in both branches.
            if (!TextUtils.isEmpty(invoiceService.space_name)) {
                holder.tv_space.setVisibility(View.VISIBLE);
                holder.tv_space.setText(invoiceService.space_name);
            }

            // Type 1 is labelled "Space Booking" with the space name below it. For any other type,
            // space_name is used as the type label and the space row stays in the layout but
            // invisible.
            if (invoiceService.service_type == 1) {
                holder.tv_service_type.setText("Space Booking");
                holder.tv_space.setVisibility(View.VISIBLE);
                holder.tv_space.setText(invoiceService.space_name);
            } else {
                holder.tv_service_type.setText(invoiceService.space_name);
                holder.tv_space.setVisibility(View.INVISIBLE);
            }
            // Every amount is stored as a string and parsed here, which is why the pre-fill
            // defaults empty amounts to "0". The output uses two decimals, so a total of "1500.5"
            // shows as 1500.50.
            holder.tv_total.setText(String.format("%.2f", Float.parseFloat(invoiceService.total)));

            holder.tv_subtotal.setText("₹ " + String.format("%.2f", Float.parseFloat(invoiceService.sub_total)));

            holder.tv_quantity.setText(String.format("%.2f", Float.parseFloat(invoiceService.quantity)) + " " + invoiceService.unit);
            holder.tv_rental.setText("₹ " + String.format("%.2f", Float.parseFloat(invoiceService.rate)));
            holder.tv_discount.setText(String.format("%.2f", Float.parseFloat(invoiceService.discount_percent)) + "%");
            holder.tv_tax.setText(invoiceService.tax_type);
            holder.tv_tds.setText(invoiceService.tds_type);

            holder.tv_discount2.setText("₹ " + String.format("%.2f", Float.parseFloat(invoiceService.discount_amount)));
            holder.tv_tax2.setText("₹ " + String.format("%.2f", Float.parseFloat(invoiceService.tax_amount)));
            holder.tv_tds2.setText("₹ " + String.format("%.2f", Float.parseFloat(invoiceService.tds_amount)));


            // Removes the line at the bound position, rebinds all rows, and recomputes the footer
            // total with the same sum used elsewhere in the activity.
            holder.vclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adapter.list.remove(position);
                    adapter.notifyDataSetChanged();
                    float total = 0;
                    for (InvoiceService item : adapter.list) {
                        total += Float.parseFloat(item.total);
                    }
                    tv_total.setText(total + "");
                }
            });
            // Edits reuse the item screen, passing the line and its position; the result callback
            // replaces the line at that position.
            holder.vedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddInvoiceActivity.this, InvoiceItemActivity.class);
                    intent.putExtra("data", invoiceService);
                    intent.putExtra("item_position", position);
                    intent.putExtra("gst_available", gst_available);
                    itemResultLauncher.launch(intent);
                }
            });

        }
    }

}
