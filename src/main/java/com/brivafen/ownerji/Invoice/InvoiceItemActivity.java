/*
 * Provides the screen for entering or editing one invoice line item: the user picks an order type
 * (Space Booking, MHE or Other Service), then a warehouse or a service type, and fills in
 * quantity, rate, discount, tax and TDS. A set of text watchers all route into setData, which
 * recomputes subtotal, discount, basic, tax, TDS and total from whichever field was just edited.
 * The warehouse list and the two service-type lists arrive from asynchronous server calls, and
 * their callbacks fill the dropdowns and restore the selection of an item being edited. The Next
 * button validates the fields in a fixed order and returns the built InvoiceService as "data",
 * together with "item_position", as the activity result.
 */
package com.brivafen.ownerji.Invoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.Order.ServiceMasterActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.home.GstMasterActivity;
import com.brivafen.ownerji.model.InvoiceService;
import com.brivafen.ownerji.model.OrderType;
import com.brivafen.ownerji.model.Warehouse;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views, adapters, watchers and fetched lists are fields so that onCreate, the dropdown handlers,
 * setData and the network callbacks can all reach the same instances.
 */
public class InvoiceItemActivity extends BaseActivity {
    Button btn_next;
    TextView tv_title, tv_total, tv_basic;
    TextInputEditText et_qty, et_rate, et_subtotal, et_tds_amount, et_tax_amount, et_hsn_sac;
    EditText et_discount_amount, et_discount_percent;
    AutoCompleteTextView at_service_type, at_space, at_order_type, at_tax_type, at_tds_type;
    /**
     * space_list, supply_place_list and space_id_list are parallel arrays: index i of each
     * describes the same warehouse from the last get_warehouse_list response. They are static, so
     * a new screen starts with the previous screen's list until its own response replaces them.
     * btn_next finds the typed warehouse name in space_list and uses that index in the other two
     * arrays.
     */
    public static String[] space_list = new String[]{};
    public static String[] supply_place_list = new String[]{};
    public static int[] space_id_list = new int[]{};
    ArrayAdapter<String> adapter_space, adapter_service_type, adapter_order_type, adapter_tax_type, adapter_tds_type;
    TextInputLayout til_service_type, til_rent, til_quantity, til_order_type, til_space, til_hsn_sac, til_tax_type, til_tds_type, til_tds_amount, til_tax_amount, til_subtotal;
    /**
     * The watchers are kept as fields because setData must remove and re-add these exact instances
     * around its own setText calls.
     */
    TextWatcher qty_watcher, rate_watcher, discount_amount_watcher, discount_percent_watcher, subtotal_watcher, tds_type_watcher, tax_type_watcher;
    /**
     * Filled by getServicesMhe and getServicesOther. Positions match the dropdown built by
     * changeOrderType, whose extra final entry is the add-type item rather than a list element.
     */
    ArrayList<OrderType> service_types_mhe = new ArrayList<>(), service_types_other = new ArrayList<>();
    ActivityResultLauncher<Intent> resultLauncher, gstLauncher;
    static final String TAG = "InvoiceItem";
    /**
     * When false, the tax type field stays disabled and changeServiceType does not auto-select a
     * tax type.
     */
    boolean gst_available = false;
    /**
     * Built in onCreate as the fixed Space Booking type, which supplies the HSN code and unit used
     * when position 0 is chosen.
     */
    OrderType orderType1 = new OrderType();
    /**
     * Dropdown names for the three order types. Index + 1 is the service_type stored in
     * InvoiceService (Space Booking 1, MHE 2, Other Service 3), and onCreate maps a saved
     * service_type back with service_type - 1.
     */
    String[] orderTypeNames = new String[3];

    /**
     * -1 means a new item. The value is sent back unchanged with the result so the caller can tell
     * which existing row, if any, was edited.
     */
    int item_position = -1;

    /**
     * Null when creating an item. The network callbacks read it to reselect the saved warehouse or
     * service type once their lists have loaded.
     */
    InvoiceService editInvoiceService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_item);

        btn_next = findViewById(R.id.btn_next);
        tv_title = findViewById(R.id.tv_title);
        tv_total = findViewById(R.id.tv_total);
        tv_basic = findViewById(R.id.tv_basic);
        et_qty = findViewById(R.id.et_quantity);
        et_rate = findViewById(R.id.et_rate);
        et_discount_percent = findViewById(R.id.et_discount_percent);
        et_discount_amount = findViewById(R.id.et_discount_amount);
        et_hsn_sac = findViewById(R.id.et_hsn_sac);
        et_tax_amount = findViewById(R.id.et_tax_amount);
        et_tds_amount = findViewById(R.id.et_tds_amount);
        et_subtotal = findViewById(R.id.et_subtotal);

        at_service_type = findViewById(R.id.at_service_type);
        at_tax_type = findViewById(R.id.at_tax_type);
        at_space = findViewById(R.id.at_space);
        at_order_type = findViewById(R.id.at_order_type);
        at_tds_type = findViewById(R.id.at_tds_type);

        til_service_type = findViewById(R.id.til_service_type);
        til_rent = findViewById(R.id.til_rent);
        til_quantity = findViewById(R.id.til_quantity);
        til_hsn_sac = findViewById(R.id.til_hsn_sac);
        til_tax_type = findViewById(R.id.til_tax_type);
        til_tax_amount = findViewById(R.id.til_tax_amount);
        til_order_type = findViewById(R.id.til_order_type);
        til_space = findViewById(R.id.til_space);
        til_tds_type = findViewById(R.id.til_tds_type);
        til_tds_amount = findViewById(R.id.til_tds_amount);
        til_subtotal = findViewById(R.id.til_subtotal);

        // Read before the tax field is set up below, because the enabled state of til_tax_type
        // depends on it.
        if (getIntent() != null && getIntent().hasExtra("gst_available"))
            gst_available = getIntent().getBooleanExtra("gst_available", false);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh InvoiceService is built from the current field text on every click.
                // Nothing from editInvoiceService is carried over except what the fields show.
                InvoiceService invoiceService = new InvoiceService();
                // Stays -1 only when no order type text is present. Any other text maps to indexOf
                // + 1, for example "MHE" at index 1 gives 2, and text not in orderTypeNames gives
                // -1 + 1 = 0.
                invoiceService.service_type = -1;
                if (!TextUtils.isEmpty(at_order_type.getText().toString())) {
                    invoiceService.service_type = Arrays.asList(orderTypeNames).indexOf(at_order_type.getText().toString()) + 1;
                }
                // A warehouse is taken only for Space Booking, with the warehouse dropdown visible
                // and the text exactly matching an entry. The index of that entry selects the id
                // and the state from the parallel arrays.
                if (at_order_type.getText().toString().equalsIgnoreCase(orderTypeNames[0]) && til_space.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(at_space.getText()) && Arrays.asList(space_list).contains(at_space.getText().toString())) {
                    invoiceService.service_id = space_id_list[Arrays.asList(space_list).indexOf(at_space.getText().toString())];
                    invoiceService.space_name = at_space.getText().toString();
                    invoiceService.warehouse_state = supply_place_list[Arrays.asList(space_list).indexOf(at_space.getText().toString())];
                    invoiceService.unit = orderType1.unit;
                }
                // For MHE the typed name is matched case-insensitively against each fetched type.
                // If names repeat, the last match wins. With no match, service_id and space_name
                // are not set here.
                if (at_order_type.getText().toString().equalsIgnoreCase(orderTypeNames[1])) {
                    for (int i = 0; i < service_types_mhe.size(); i++) {
                        if (service_types_mhe.get(i).type.equalsIgnoreCase(at_service_type.getText().toString())) {
                            invoiceService.service_id = service_types_mhe.get(i).id;
                            invoiceService.space_name = service_types_mhe.get(i).type;
                        }
                    }
                }
                if (at_order_type.getText().toString().equalsIgnoreCase(orderTypeNames[2])) {
                    for (int i = 0; i < service_types_other.size(); i++) {
                        if (service_types_other.get(i).type.equalsIgnoreCase(at_service_type.getText().toString())) {
                            invoiceService.service_id = service_types_other.get(i).id;
                            invoiceService.space_name = service_types_other.get(i).type;
                        }
                    }
                }
                // Checks run in this order and stop at the first failure, which shows a toast and
                // keeps the screen open. The item is returned only when all of them pass.
                if (invoiceService.service_type == -1) {
                    Utility.showToast("Please select service type!", false);
                } else if ((invoiceService.service_type > 1 && TextUtils.isEmpty(at_service_type.getText().toString()))) {
                    Utility.showToast("Please select service type!", false);
                } else if (til_space.getVisibility() == View.VISIBLE && (TextUtils.isEmpty(at_space.getText()) || !Arrays.asList(space_list).contains(at_space.getText().toString()))) {
                    Utility.showToast("Please select warehouse!", false);
                } else if (Utility.parseFloatOrZero(et_qty.getText()) <= 0f) {
                    Utility.showToast("Please enter quantity!", false);
                } else if (Utility.parseFloatOrZero(et_rate.getText()) <= 0f) {
                    Utility.showToast("Please enter rate amount per unit quantity!", false);
                } else if (Utility.parseFloatOrZero(et_subtotal.getText()) <= 0f) {
                    Utility.showToast("SubTotal amount must be greater than zero!", false);
                } else if (TextUtils.isEmpty(tv_total.getText().toString()) || Float.parseFloat(tv_total.getText().toString())<= 0f) {
                    Utility.showToast("Total amount must be greater than zero!", false);
                } else {
                    Intent mIntent = new Intent();
                    invoiceService.hsn_code = et_hsn_sac.getText().toString();
                    invoiceService.quantity = et_qty.getText().toString();
                    // Passing through Double normalises the text, so "50" is stored as "50.0".
                    invoiceService.rate = "" + Double.parseDouble(et_rate.getText().toString());
                    invoiceService.sub_total = et_subtotal.getText().toString();
                    // If the percent is empty, or either discount field is a lone ".", both
                    // discount values are stored as "0". Otherwise both are copied exactly as
                    // shown.
                    if (TextUtils.isEmpty(et_discount_percent.getText()) || et_discount_percent.getText().toString().equals(".") || et_discount_amount.getText().toString().equals(".")) {
                        invoiceService.discount_percent = "0";
                        invoiceService.discount_amount = "0";
                    } else {
                        invoiceService.discount_percent = et_discount_percent.getText().toString();
                        invoiceService.discount_amount = et_discount_amount.getText().toString();
                    }
                    invoiceService.tds_type = at_tds_type.getText().toString();
                    // When no TDS type was chosen, the first entry of C.tds is stored. The tax
                    // type below is defaulted the same way from C.tax_types.
                    if (TextUtils.isEmpty(invoiceService.tds_type))
                        invoiceService.tds_type = C.tds[0];
                    if (TextUtils.isEmpty(et_tds_amount.getText()) || et_tds_amount.getText().toString().equals("."))
                        invoiceService.tds_amount = "0";
                    else
                        invoiceService.tds_amount = et_tds_amount.getText().toString();
                    invoiceService.tax_type = at_tax_type.getText().toString();
                    if (TextUtils.isEmpty(invoiceService.tax_type))
                        invoiceService.tax_type = C.tax_types[0];
                    if (TextUtils.isEmpty(et_tax_amount.getText()) || et_tax_amount.getText().toString().equals("."))
                        invoiceService.tax_amount = "0";
                    else
                        invoiceService.tax_amount = et_tax_amount.getText().toString();
                    invoiceService.total = tv_total.getText().toString();
                    // The caller receives the item under "data". onCreate reads the same extra
                    // with getSerializableExtra when editing, so the object makes a round trip
                    // through this key.
                    mIntent.putExtra("data", invoiceService);
                    mIntent.putExtra("item_position", item_position);
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            }
        });

        // The tax and TDS dropdowns list the same label arrays whose text setData later parses for
        // a percentage.
        adapter_tax_type = new ArrayAdapter<>(InvoiceItemActivity.this, R.layout.item_atv, R.id.tv, C.tax_types);
        at_tax_type.setAdapter(adapter_tax_type);

        adapter_tds_type = new ArrayAdapter<>(InvoiceItemActivity.this, R.layout.item_atv, R.id.tv, C.tds);
        at_tds_type.setAdapter(adapter_tds_type);

        // Built from whatever static space_list holds now. getWareHouseList replaces this adapter
        // when its response arrives.
        adapter_space = new ArrayAdapter<>(InvoiceItemActivity.this, R.layout.item_atv, R.id.tv, space_list);
        at_space.setAdapter(adapter_space);

        // Without GST the tax type is locked and an add-GST link is shown. The link opens
        // GstMasterActivity through gstLauncher, whose callback can unlock the field.
        if (!gst_available) {
            til_tax_type.setEnabled(false);
            findViewById(R.id.tv_add_gst).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_add_gst).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(InvoiceItemActivity.this, GstMasterActivity.class);
                    gstLauncher.launch(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });
        }

        // Both launchers are registered during onCreate, which the Activity Result API requires
        // before the activity is started. Clicks that use them can only happen after onCreate
        // returns.
        gstLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled or empty return is ignored.
                if (result.getData() == null)
                    return;
                // Only a returned "gst" extra of true unlocks the tax type and hides the link. Any
                // other return leaves both as they were.
                boolean gst_added = result.getData().getBooleanExtra("gst", false);
                if (gst_added) {
                    til_tax_type.setEnabled(true);
                    findViewById(R.id.tv_add_gst).setVisibility(View.GONE);
                }
            }
        });

        // Used by changeServiceType to open ServiceMasterActivity. On any return, whatever the
        // result code, both service lists are fetched again so a newly added type shows up in the
        // dropdown.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                getServicesMhe();
                getServicesOther();
            }
        });

        // Only picking an entry from the list calls changeOrderType. Typing into the field does
        // not change visibility, hints or the service dropdown.
        at_order_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeOrderType(position);
            }
        });
        at_service_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeServiceType(position);
            }
        });

        // Each of the seven watchers passes its own field to setData, which is how setData decides
        // which value was edited and which values to derive from it.
        qty_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(et_qty);
            }
        };

        rate_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(et_rate);
            }
        };

        subtotal_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(et_subtotal);
            }
        };

        discount_percent_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(et_discount_percent);
            }
        };

        discount_amount_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(et_discount_amount);
            }
        };

        tax_type_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(at_tax_type);
            }
        };

        tds_type_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setData(at_tds_type);
            }
        };

        // The watchers are attached before an edited item is restored below, so each restoring
        // setText also runs setData.
        et_qty.addTextChangedListener(qty_watcher);
        et_rate.addTextChangedListener(rate_watcher);
        et_subtotal.addTextChangedListener(subtotal_watcher);
        et_discount_amount.addTextChangedListener(discount_amount_watcher);
        et_discount_percent.addTextChangedListener(discount_percent_watcher);
        at_tax_type.addTextChangedListener(tax_type_watcher);
        at_tds_type.addTextChangedListener(tds_type_watcher);

        Utility.setDropDown(at_order_type);
        Utility.setDropDown(at_space);
        Utility.setDropDown(at_tds_type);
        Utility.setDropDown(at_service_type);
        Utility.setDropDown(at_tax_type);

        // Fixed definition of the Space Booking order type. Its hsn_code and unit are applied by
        // changeOrderType(0) and its unit is stored by btn_next.
        orderType1.category = 1;
        orderType1.hsn_code = "997212";
        orderType1.unit = "Sq.ft";
        orderType1.id = 1;
        orderType1.tax = "4";
        orderType1.type = "Space Booking";
        // The order of these names fixes the service_type numbers used throughout this class.
        orderTypeNames[0] = orderType1.type;
        orderTypeNames[1] = "MHE";
        orderTypeNames[2] = "Other Service";

        adapter_order_type = new ArrayAdapter<>(InvoiceItemActivity.this, R.layout.item_atv, R.id.tv, orderTypeNames);
        at_order_type.setAdapter(adapter_order_type);

        if (getIntent() != null && getIntent().hasExtra("item_position"))
            item_position = getIntent().getIntExtra("item_position", -1);

        // Restores an item passed in for editing. The warehouse and service type cannot be
        // selected yet because their lists load asynchronously; the fetch callbacks do that later.
        if (getIntent() != null && getIntent().hasExtra("data")) {
            editInvoiceService = (InvoiceService) getIntent().getSerializableExtra("data");
            // changeOrderType sets field visibility and hints here. Its service dropdown is empty
            // until the fetch callbacks run it again with loaded data.
            if (editInvoiceService.service_type > 0) {
                at_order_type.setText(orderTypeNames[editInvoiceService.service_type - 1], false);
                changeOrderType(editInvoiceService.service_type - 1);
            }
            // Because the watchers are attached, each of the following setText calls runs setData,
            // so later fields recompute earlier ones. Whatever these calls leave on screen, the
            // final lines then write the saved tax and TDS amounts back over the computed ones.
            tv_total.setText("" + editInvoiceService.total);
            et_qty.setText("" + editInvoiceService.quantity);
            et_rate.setText("" + editInvoiceService.rate);
            et_subtotal.setText("" + editInvoiceService.sub_total);
            et_discount_percent.setText("" + editInvoiceService.discount_percent);
            et_discount_amount.setText("" + editInvoiceService.discount_amount);
            // Basic is recomputed from the saved strings, for example sub_total "500" and
            // discount_amount "50" give 450.0.
            tv_basic.setText(""+(Float.parseFloat(editInvoiceService.sub_total) - Float.parseFloat(editInvoiceService.discount_amount)));

            et_hsn_sac.setText("" + editInvoiceService.hsn_code);
            // Passing false stops the dropdown list from filtering and opening. The text watcher
            // still fires, so setData recomputes the tax amount from basic before the saved amount
            // below replaces it.
            at_tax_type.setText("" + editInvoiceService.tax_type, false);
            at_tds_type.setText("" + editInvoiceService.tds_type, false);
            et_tax_amount.setText("" + editInvoiceService.tax_amount);
            et_tds_amount.setText("" + editInvoiceService.tds_amount);
        }

        // Each fetch callback also restores the edited item's selection once its list is
        // available.
        getServicesMhe();
        getServicesOther();
        getWareHouseList();
    }

    /**
     * Position 0 shows the warehouse picker and applies Space Booking's HSN code and unit.
     * Positions 1 and 2 hide it, clear the HSN code and build the service dropdown from the
     * matching fetched list. Any other position only runs the visibility branch.
     */
    public void changeOrderType(int position) {
        if (position == 0) {
            til_space.setVisibility(View.VISIBLE);
            til_service_type.setVisibility(View.GONE);
            et_hsn_sac.setText(orderType1.hsn_code);
            til_service_type.setHint("");
            at_service_type.setHint("");
            til_quantity.setHint("Quantity (" + orderType1.unit + ")");
            til_rent.setHint("Rate (₹) /" + orderType1.unit);
        } else {
            til_space.setVisibility(View.GONE);
            til_service_type.setVisibility(View.VISIBLE);
            et_hsn_sac.setText("");
            til_quantity.setHint("Quantity");
            til_rent.setHint("Rate (₹/unit)");
        }
        if (position == 1) {
            // The array has one slot more than the list for the add entry, for example 3 MHE types
            // give 4 entries: positions 0 to 2 are types and position 3 is the add item.
            String[] serviceTypeNames = new String[service_types_mhe.size() + 1];
            for (int i = 0; i < service_types_mhe.size(); i++) {
                serviceTypeNames[i] = service_types_mhe.get(i).type;
            }
            serviceTypeNames[service_types_mhe.size()] = "+ Add Custom MHE Type";
            adapter_service_type = new ArrayAdapter<>(InvoiceItemActivity.this, R.layout.item_atv, R.id.tv, serviceTypeNames);
            at_service_type.setAdapter(adapter_service_type);
            til_service_type.setHint("MHE Type");
            at_service_type.setHint("Select MHE Type");
        }
        if (position == 2) {
            String[] serviceTypeNames = new String[service_types_other.size() + 1];
            for (int i = 0; i < service_types_other.size(); i++) {
                serviceTypeNames[i] = service_types_other.get(i).type;
            }
            serviceTypeNames[service_types_other.size()] = "+ Add Other Service Type";
            adapter_service_type = new ArrayAdapter<>(InvoiceItemActivity.this, R.layout.item_atv, R.id.tv, serviceTypeNames);
            at_service_type.setAdapter(adapter_service_type);
            til_service_type.setHint("Service Type");
            at_service_type.setHint("Select Other Services");
        }
    }

    /**
     * The position is checked against the list of the currently selected order type. A position
     * equal to that list's size is the add entry appended by changeOrderType.
     */
    public void changeServiceType(int position) {
        if (at_order_type.getText().toString().equalsIgnoreCase(orderTypeNames[1])) {
            if (position < service_types_mhe.size()) {
                if (!TextUtils.isEmpty(service_types_mhe.get(position).unit))
                    til_quantity.setHint("Quantity (" + service_types_mhe.get(position).unit + ")");
                else
                    til_quantity.setHint("Quantity");
                if (!TextUtils.isEmpty(service_types_mhe.get(position).unit))
                    til_rent.setHint("Rate (₹/" + service_types_mhe.get(position).unit + ")");
                else
                    til_rent.setHint("Rate (₹)");
                et_hsn_sac.setText(service_types_mhe.get(position).hsn_code);
                // A tax type is chosen automatically only when GST is available and the service
                // type's tax text is present, does not contain "null", and findIndex returns a
                // non-negative index for it in C.tax_type_ids. That index then picks the label at
                // the same position in C.tax_types.
                if (!TextUtils.isEmpty(service_types_mhe.get(position).tax) && !service_types_mhe.get(position).tax.contains("null") && Utility.findIndex(C.tax_type_ids, Integer.parseInt(service_types_mhe.get(position).tax)) >= 0&&gst_available)
                    at_tax_type.setText(C.tax_types[Utility.findIndex(C.tax_type_ids, Integer.parseInt(service_types_mhe.get(position).tax))], false);
            } else {
                // last entry is the "add custom type" item
                at_service_type.setText("");
                // Category 2 matches the category getServicesMhe requests. On return,
                // resultLauncher refetches both lists.
                Intent intent = new Intent(InvoiceItemActivity.this, ServiceMasterActivity.class);
                intent.putExtra("category", 2);
                resultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                // Resetting the tax type triggers the tax watcher, so setData recomputes the
                // amounts with the first tax label.
                at_tax_type.setText(C.tax_types[0], false);
            }
        }
        // Same handling for Other Service, using service_types_other, category 3 and a slightly
        // different rate hint.
        if (at_order_type.getText().toString().equalsIgnoreCase(orderTypeNames[2])) {
            if (position < service_types_other.size()) {
                if (!TextUtils.isEmpty(service_types_other.get(position).unit))
                    til_quantity.setHint("Quantity (" + service_types_other.get(position).unit + ")");
                else
                    til_quantity.setHint("Quantity");
                if (!TextUtils.isEmpty(service_types_other.get(position).unit))
                    til_rent.setHint("Rate (₹) /" + service_types_other.get(position).unit + ")");
                else
                    til_rent.setHint("Rate (₹)");
                et_hsn_sac.setText(service_types_other.get(position).hsn_code);
                if (!TextUtils.isEmpty(service_types_other.get(position).tax) && !service_types_other.get(position).tax.contains("null") && Utility.findIndex(C.tax_type_ids, Integer.parseInt(service_types_other.get(position).tax)) >= 0&&gst_available)
                    at_tax_type.setText(C.tax_types[Utility.findIndex(C.tax_type_ids, Integer.parseInt(service_types_other.get(position).tax))], false);
            } else {
                at_service_type.setText("");
                Intent intent = new Intent(InvoiceItemActivity.this, ServiceMasterActivity.class);
                intent.putExtra("category", 3);
                resultLauncher.launch(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                at_tax_type.setText(C.tax_types[0], false);
            }
        }
    }

    /**
     * Worked example: qty 10 and rate 50 give subtotal 500. A 10% discount gives 50, so basic is
     * 450. A tax label ending " 18%" adds 81 and a TDS label ending " 2%" subtracts 9, giving a
     * total of 522.
     */
    public void setData(EditText et) {
        // watchers are detached while the fields are recalculated so setText doesn't retrigger them
        et_qty.removeTextChangedListener(qty_watcher);
        et_rate.removeTextChangedListener(rate_watcher);
        et_subtotal.removeTextChangedListener(subtotal_watcher);
        et_discount_percent.removeTextChangedListener(discount_percent_watcher);
        et_discount_amount.removeTextChangedListener(discount_amount_watcher);
        at_tax_type.removeTextChangedListener(tax_type_watcher);
        at_tds_type.removeTextChangedListener(tds_type_watcher);

        // Empty fields, and text that is not a number such as a lone ".", count as 0.
        float qty = 0, rate = 0, subtotal, total = 0, discount_percent = 0, discount_amount = 0, percent_of_basic, basic, tax_amount = 0, tds_amount = 0;
        qty = Utility.parseFloatOrZero(et_qty.getText());
        rate = Utility.parseFloatOrZero(et_rate.getText());

        // When the edited field is the subtotal and it holds a number, the rate is derived from
        // it, for example subtotal 600 with qty 12 gives rate 50. With qty 0 the rate field is
        // left unchanged.
        if (et.getId() == et_subtotal.getId() && !TextUtils.isEmpty(et_subtotal.getText()) && !et_subtotal.getText().toString().equals(".")) {
            subtotal = Float.parseFloat(et_subtotal.getText().toString());
            if (qty > 0) {
                rate = subtotal / qty;
                et_rate.setText("" + rate);
            }
        } else {
            // For any other edit the subtotal is qty × rate. It is written to the field only when
            // qty or rate changed, so edits to discount or tax do not rewrite the subtotal text.
            subtotal = qty * rate;
            if (et.getId() == et_qty.getId() || et.getId() == et_rate.getId())
                et_subtotal.setText("" + subtotal);
        }
        // Editing the percent keeps the percent and derives the amount: 500 × 10 / 100 = 50.
        if (et != null && et.getId() == et_discount_percent.getId()) {
            discount_percent = Utility.parseFloatOrZero(et_discount_percent.getText());
            discount_amount = (subtotal * discount_percent) / 100;
            et_discount_amount.setText("" + discount_amount);
        } else if (et != null && et.getId() == et_discount_amount.getId() && subtotal > 0) {
            discount_amount = Utility.parseFloatOrZero(et_discount_amount.getText());
            discount_percent = (discount_amount * 100) / subtotal;
            et_discount_percent.setText("" + discount_percent);
        } else {
            discount_percent = Utility.parseFloatOrZero(et_discount_percent.getText());
            discount_amount = (subtotal * discount_percent) / 100;
            et_discount_amount.setText("" + discount_amount);
        }
        basic = subtotal - discount_amount;
        if (!TextUtils.isEmpty(at_tax_type.getText())) {
            String tax = at_tax_type.getText().toString();
            // The text between the last space and the final character is parsed as the percent, so
            // a label ending " 18%" yields 18. Float.parseFloat trims the leading space. For
            // example, 450 × 18 / 100 = 81.
            float percent = Float.parseFloat(tax.substring(tax.lastIndexOf(" "), tax.length() - 1));
            percent_of_basic = (basic * percent) / 100;
            et_tax_amount.setText("" + percent_of_basic);
        }
        tax_amount = Utility.parseFloatOrZero(et_tax_amount.getText());
        // TDS is taken as a percentage of basic in the same way, and it overwrites any typed TDS
        // amount whenever a TDS type is present.
        if (!TextUtils.isEmpty(at_tds_type.getText())) {
            String tds = at_tds_type.getText().toString();
            float percent = Float.parseFloat(tds.substring(tds.lastIndexOf(" "), tds.length() - 1));
            percent_of_basic = (basic * percent) / 100;
            et_tds_amount.setText("" + percent_of_basic);
        }
        tax_amount = Utility.parseFloatOrZero(et_tax_amount.getText());
        // The tax and TDS amount fields have no watchers. Amounts typed into them directly are
        // read here only the next time setData runs.
        tds_amount = Utility.parseFloatOrZero(et_tds_amount.getText());
        total = basic + tax_amount - tds_amount;


        tv_basic.setText(""+basic);
        tv_total.setText("" + total);

        // The watchers are re-attached in the same order they were removed, so the next user edit
        // triggers exactly one recomputation.
        et_qty.addTextChangedListener(qty_watcher);
        et_rate.addTextChangedListener(rate_watcher);
        et_subtotal.addTextChangedListener(subtotal_watcher);
        et_discount_percent.addTextChangedListener(discount_percent_watcher);
        et_discount_amount.addTextChangedListener(discount_amount_watcher);
        at_tax_type.addTextChangedListener(tax_type_watcher);
        at_tds_type.addTextChangedListener(tds_type_watcher);
    }

    /**
     * finish() runs without setResult, so the caller gets RESULT_CANCELED and no data, just as
     * with the back arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Requests up to 1000 warehouses in a single page and rebuilds the three parallel static
     * arrays and the warehouse adapter from the response.
     */
    public void getWareHouseList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(InvoiceItemActivity.this));
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "request: " + jsonObject.toString());
        Process process = new Process(this);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        // Retrofit delivers enqueue callbacks on the Android main thread, which is why these
        // callbacks update adapters and views directly.
        Call<ResponseBody> call = RetrofitClient.getInstance(InvoiceItemActivity.this).create((GetRetrofitData.class)).getPostBody("get_warehouse_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    // If the response has no body, this line throws. The catch below only logs,
                    // leaving the previous lists in place.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonresponse = new JSONObject(res);
                    // When status is false nothing changes, and the dropdown keeps the static list
                    // from earlier.
                    boolean status = jsonresponse.getBoolean("status");
                    if (status) {
                        Type listType = new TypeToken<List<Warehouse>>() {
                        }.getType();
                        ArrayList<Warehouse> list = new Gson().fromJson(jsonresponse.getJSONArray("data").toString(), listType);
                        space_list = new String[list.size()];
                        supply_place_list = new String[list.size()];
                        space_id_list = new int[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            space_id_list[i] = list.get(i).id;
                            // The label is code_name, a space, then name. btn_next matches the
                            // typed text against this exact string, so the label format and the
                            // lookup must stay in step.
                            space_list[i] = list.get(i).code_name + " " + list.get(i).name;
                            supply_place_list[i] = list.get(i).state;
                        }
                        adapter_space = new ArrayAdapter<>(InvoiceItemActivity.this, R.layout.item_atv, R.id.tv, space_list);
                        at_space.setAdapter(adapter_space);
                        // The saved warehouse is restored only after the list is loaded, since
                        // btn_next accepts a name only if it appears in space_list.
                        if (editInvoiceService != null && !TextUtils.isEmpty(editInvoiceService.space_name))
                            at_space.setText("" + editInvoiceService.space_name, false);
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
     * Fetches active MHE order types (category "2", status "1", auto_menual "2,3") and shows a
     * progress dialog until the response or failure arrives.
     */
    public void getServicesMhe() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("category", "2");
            jsonObject.put("auto_menual", "2,3");
            jsonObject.put("status", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Process process = new Process(this);
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create((GetRetrofitData.class)).getPostBody("get_order_types", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    process.hide();
                    String res = response.body().string();
                    Log.e("response order types", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        Type listType = new TypeToken<List<OrderType>>() {
                        }.getType();
                        // Clearing before adding means repeated fetches, such as after returning
                        // from ServiceMasterActivity, replace the list instead of appending
                        // duplicates.
                        service_types_mhe.clear();
                        service_types_mhe.addAll(new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType));
                        // If MHE is already selected, the dropdown is rebuilt so it reflects the
                        // new list.
                        if (at_order_type.getText().toString().equalsIgnoreCase(orderTypeNames[1]))
                            changeOrderType(1);

                        // When editing an MHE item, the type with the saved service_id is found
                        // (the last match if ids repeat) and selected. changeServiceType then
                        // applies its hints, HSN code and possibly tax type. This runs after every
                        // successful fetch, so returning from ServiceMasterActivity selects the
                        // saved type again.
                        if (editInvoiceService != null && editInvoiceService.service_type == 2) {
                            int position = -1;
                            for (int i = 0; i < service_types_mhe.size(); i++) {
                                if (editInvoiceService.service_id == service_types_mhe.get(i).id)
                                    position = i;
                            }
                            if (position >= 0) {
                                at_service_type.setText("" + service_types_mhe.get(position).type, false);
                                changeServiceType(position);
                            }
                        }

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
     * Same request and restore as getServicesMhe for category 3, filling service_types_other and
     * restoring items with service_type 3. No progress dialog is shown.
     */
    public void getServicesOther() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("category", "3");
            jsonObject.put("auto_menual", "2,3");
            jsonObject.put("status", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient.getInstance(this).create((GetRetrofitData.class)).getPostBody("get_order_types", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e("response order types", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    boolean status = jsonResponse.getBoolean("status");
                    if (status) {
                        Type listType = new TypeToken<List<OrderType>>() {
                        }.getType();
                        // Clearing before refilling keeps a refetch from duplicating entries, as
                        // in getServicesMhe.
                        service_types_other.clear();
                        service_types_other.addAll(new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType));
                        if (at_order_type.getText().toString().equalsIgnoreCase(orderTypeNames[2]))
                            changeOrderType(2);

                        // Restores an Other Service item the same way, matching the saved
                        // service_id against each fetched type.
                        if (editInvoiceService != null && editInvoiceService.service_type == 3) {
                            int position = -1;
                            for (int i = 0; i < service_types_other.size(); i++) {
                                if (editInvoiceService.service_id == service_types_other.get(i).id)
                                    position = i;
                            }
                            if (position >= 0) {
                                at_service_type.setText("" + service_types_other.get(position).type, false);
                                changeServiceType(position);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request is only logged, and service_types_other keeps its previous
                // contents.
                t.printStackTrace();
            }
        });
    }

}
