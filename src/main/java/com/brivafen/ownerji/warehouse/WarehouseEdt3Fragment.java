/*
 * Shows and edits the storage figures of the warehouse held by the hosting WhdetailActivity: total
 * and available space, storage and clear height, rate, dock count and plinth height. onCreateView
 * fills the inputs from that activity's warehouse object, and one button toggles between a
 * read-only view and an edit view through mode and setEditShowMode. In edit mode a tap checks
 * every field, and only when all checks pass does postData send the values as JSON. On a success
 * status, several of the sent values are copied back into the shared warehouse object and the
 * fragment returns to read-only.
 */
package com.brivafen.ownerji.warehouse;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Process;
import com.brivafen.ownerji.utils.Utility;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarehouseEdt3Fragment extends Fragment {

    String TAG=getClass().getSimpleName();

    Button btn_next;

    public WarehouseEdt3Fragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each layout wrapper pairs with the edit text of the same suffix below; the wrappers carry
     * the error message and end icon, while the edit texts hold the values.
     */
    TextInputLayout til_price_rate;
    TextInputLayout til_total_storage_space;
    TextInputLayout til_available_storage_space;

    TextInputLayout til_storage_height;
    TextInputLayout til_storage_clear_height;
    TextInputLayout til_dock_count;
    TextInputLayout til_plinth_height;


    TextInputEditText et_total_storage_space;
    TextInputEditText et_available_storage_space;
    TextInputEditText et_storage_height;
    TextInputEditText et_storage_clear_height;
    TextInputEditText et_price_rate;
    TextInputEditText et_dock_count;
    TextInputEditText et_plinth_height;

    /**
     * The two values mode can take; they are compared as plain strings.
     */
    public final String CAN_EDIT="mode_edit";
    public final String ONLY_SHOW="mode_show";

    /**
     * Starts read-only, so the first view shows disabled inputs and an Edit button; only the
     * button listener and a successful save change it.
     */
    public String mode=ONLY_SHOW;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_warehouse_edit3, container, false);

        til_price_rate = v.findViewById(R.id.til_price_rate);
        til_total_storage_space = v.findViewById(R.id.til_total_storage_space);
        til_available_storage_space = v.findViewById(R.id.til_available_storage_space);

        til_storage_height = v.findViewById(R.id.til_storage_height);
        til_storage_clear_height = v.findViewById(R.id.til_storage_clear_height);
        til_dock_count = v.findViewById(R.id.til_dock_count);
        til_plinth_height = v.findViewById(R.id.til_plinth_height);





        et_total_storage_space = v.findViewById(R.id.et_total_storage_space);
        et_available_storage_space = v.findViewById(R.id.et_available_storage_space);
        et_storage_height = v.findViewById(R.id.et_storage_height);
        et_storage_clear_height = v.findViewById(R.id.et_storage_clear_height);
        et_price_rate = v.findViewById(R.id.et_price_rate);
        et_dock_count = v.findViewById(R.id.et_dock_count);
        et_plinth_height = v.findViewById(R.id.et_plinth_height);

        // Numeric warehouse fields are turned into text by string concatenation, so a stored 0
        // shows as "0" rather than a blank field.
        et_total_storage_space.setText(""+((WhdetailActivity)requireActivity()).warehouse.total_storage);
        et_available_storage_space.setText(""+((WhdetailActivity)requireActivity()).warehouse.available_storage);
        et_storage_height.setText(""+((WhdetailActivity)requireActivity()).warehouse.storage_height);

        // Clear height and plinth height are copied only when non-empty, so a null or empty value
        // leaves the input blank, and the required checks then block saving until it is filled.
        if(!TextUtils.isEmpty(((WhdetailActivity)requireActivity()).warehouse.clear_height))
            et_storage_clear_height.setText(((WhdetailActivity)requireActivity()).warehouse.clear_height);

        et_price_rate.setText(""+((WhdetailActivity)requireActivity()).warehouse.rate);
        et_dock_count.setText(""+((WhdetailActivity)requireActivity()).warehouse.dock_count);

        if(!TextUtils.isEmpty(((WhdetailActivity)requireActivity()).warehouse.dock_hight))
            et_plinth_height.setText(""+((WhdetailActivity)requireActivity()).warehouse.dock_hight);

        btn_next=v.findViewById(R.id.btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap only unlocks the inputs; saving happens on a later tap, once mode
                // is CAN_EDIT.
                if (mode.equalsIgnoreCase(ONLY_SHOW)) {
                    mode = CAN_EDIT;
                    setEditShowMode();
                } else {
                    // Every check below runs even after one fails, so all invalid fields show
                    // their errors at once instead of one per tap.
                    boolean isAllOk = true;

                    // Total space must be non-empty and must not parse to zero; available space
                    // below only has to be non-empty, so 0 is accepted there.
                    if (TextUtils.isEmpty(et_total_storage_space.getText()) || ((Utility.parseFloatOrZero(et_total_storage_space.getText()) == 0))) {
                        til_total_storage_space.setError("required");
                        til_total_storage_space.setErrorEnabled(true);
                        isAllOk = false;
                    }
                    if (TextUtils.isEmpty(et_available_storage_space.getText())) {
                        til_available_storage_space.setError("required");
                        til_available_storage_space.setErrorEnabled(true);
                        isAllOk = false;
                    }

                    // The comparison runs only when both fields have text. For example, total 1000
                    // and available 1200 gives 1200 > 1000, so a toast appears and nothing is
                    // posted, while available 1000 is allowed.
                    if(!TextUtils.isEmpty(et_total_storage_space.getText())
                            &&
                            !TextUtils.isEmpty(et_available_storage_space.getText())
                    ){
                        if((Utility.parseFloatOrZero(et_available_storage_space.getText())>Utility.parseFloatOrZero(et_total_storage_space.getText()))){
                            isAllOk=false;
                            Utility.showToast("Available space should not be greater than Total Space.",true);
                        }
                    }


                    // Clear height, storage height and rate share the same non-empty and non-zero
                    // rule as total space.
                    if (TextUtils.isEmpty(et_storage_clear_height.getText()) || Utility.parseFloatOrZero(et_storage_clear_height.getText()) == 0) {
                        til_storage_clear_height.setError("required");
                        til_storage_clear_height.setErrorEnabled(true);
                        isAllOk = false;
                    }

                    if (TextUtils.isEmpty(et_storage_height.getText()) || Utility.parseFloatOrZero(et_storage_height.getText()) == 0) {
                        til_storage_height.setError("required");
                        til_storage_height.setErrorEnabled(true);
                        isAllOk = false;
                    }

                    if (TextUtils.isEmpty(et_price_rate.getText()) || Utility.parseFloatOrZero(et_price_rate.getText()) == 0) {
                        til_price_rate.setError("required");
                        til_price_rate.setErrorEnabled(true);
                        isAllOk = false;
                    }

                    // Dock count and plinth height are only checked for being non-empty, so a zero
                    // value passes.
                    if (TextUtils.isEmpty(et_dock_count.getText())) {
                        til_dock_count.setError("required");
                        til_dock_count.setErrorEnabled(true);
                        isAllOk = false;
                    }

                    if (TextUtils.isEmpty(et_plinth_height.getText())) {
                        til_plinth_height.setError("required");
                        til_plinth_height.setErrorEnabled(true);
                        isAllOk = false;
                    }

                    // postData reads the inputs again itself, so it relies on these checks having
                    // run just before.
                    if (isAllOk) {
                        postData();
                    }

                }
            }
        });

        // One watcher per pair clears that field's error as soon as it gets text.
        setTextListener(et_total_storage_space,til_total_storage_space);
        setTextListener(et_available_storage_space,til_available_storage_space);
        setTextListener(et_storage_height,til_storage_height);
        setTextListener(et_storage_clear_height,til_storage_clear_height);
        setTextListener(et_dock_count,til_dock_count);
        setTextListener(et_price_rate,til_price_rate);
        setTextListener(et_plinth_height,til_plinth_height);

        // Applies the starting mode to the button label and the enabled state of the inputs.
        setEditShowMode();

        return v;
    }

    /**
     * Syncs the button label and all seven inputs with mode; in edit mode it also shows a toast
     * each time it runs, including when the view is rebuilt while still editing.
     */
    public void setEditShowMode(){
        boolean isEditable=false;
        if(mode.equals(CAN_EDIT)){
            btn_next.setText("Save");
            isEditable=true;
            Utility.showToast("You can update information now.",false);
        }else{
            btn_next.setText("Edit");
        }
        // Disabled inputs keep their text, so the read-only view still shows the current values.
        et_total_storage_space.setEnabled(isEditable);
        et_available_storage_space .setEnabled(isEditable);
        et_storage_height.setEnabled(isEditable);
        et_storage_clear_height.setEnabled(isEditable);
        et_dock_count.setEnabled(isEditable);
        et_price_rate.setEnabled(isEditable);
        et_plinth_height.setEnabled(isEditable);

    }

    /**
     * Attaches a watcher to one input; only afterTextChanged acts, and it works on the wrapper
     * passed in with it.
     */
    public void setTextListener(EditText et, TextInputLayout til){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error is only ever cleared here and never set, so emptying a field leaves no
                // error until the next save attempt.
                if(et.getText().length()>0){
                    til.setErrorEnabled(false);
                }
                // The end icon shows only while the text is at least two characters long, e.g.
                // hidden for "5", shown for "50".
                til.setEndIconVisible(et.getText().length() >= 2);
            }
        });
    }


    /**
     * Builds the JSON body from the session values, the warehouse id and listing type, and the
     * current text of each input, then posts it and handles the reply on the callback.
     */
    public void postData() {

        JSONObject jsonObject = new JSONObject();
        // Every input value is sent as a string exactly as typed; if any put throws, the stack
        // trace is printed and the request still goes out with the keys added so far.
        try {

            jsonObject.put("user_id", AppPreference.getUserId(requireContext()));
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            jsonObject.put("created_by",AppPreference.getPrimaryUserID(requireContext()));
            jsonObject.put("warehouse_id", ((WhdetailActivity)requireActivity()).warehouse.id);

            jsonObject.put("storage_height", et_storage_height.getText().toString());
            jsonObject.put("clear_height", et_storage_clear_height.getText().toString());

            jsonObject.put("total_storage",et_total_storage_space.getText().toString());
            jsonObject.put("available_storage", et_available_storage_space.getText().toString());

            jsonObject.put("rate", et_price_rate.getText().toString());
            jsonObject.put("dock_count", et_dock_count.getText().toString());
            jsonObject.put("dock_hight", et_plinth_height.getText().toString());
            jsonObject.put("wh_listing_type", ((WhdetailActivity)requireActivity()).warehouse.wh_listing_type);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A progress dialog stays up until one of the two callbacks hides it.
        Process process = new Process(requireContext());
        process.show();
        String url = "save_warehouse_partner";
        // Admin and employee sessions post to a separate endpoint; every other session uses the
        // partner endpoint.
        if(C.isAdmin(requireContext())
                ||
           C.isEmployee(requireContext())
        ){
            url = "save_warehouse_for_admin";
        }
        // The body is the JSON text sent with a UTF-8 JSON content type.
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        GetRetrofitData service = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody(url, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {

                    // A missing body throws here and is handled by the catch below, which shows
                    // the exception text.
                    String res = response.body().string();
                    Log.e("response", res);

                    JSONObject jsonResponse = new JSONObject(res);
                    // Values are read back from the request JSON, not from the reply; getInt
                    // converts the numeric text, and if a conversion throws, the catch runs and
                    // the fragment stays in edit mode.
                    if (jsonResponse.getBoolean("status")) {
                        ((WhdetailActivity)requireActivity()).warehouse.storage_height=jsonObject.getInt("storage_height");
                        ((WhdetailActivity)requireActivity()).warehouse.total_storage=jsonObject.getInt("total_storage");
                        ((WhdetailActivity)requireActivity()).warehouse.rate=jsonObject.getInt("rate");
                        ((WhdetailActivity)requireActivity()).warehouse.dock_count=jsonObject.getInt("dock_count");
                        ((WhdetailActivity)requireActivity()).warehouse.dock_hight=jsonObject.getString("dock_hight");
                        Utility.showToast(jsonResponse.getString("message"), false);
                        // Returning to read-only after success disables the inputs again and
                        // resets the button label to Edit.
                        mode=ONLY_SHOW;
                        setEditShowMode();
                    } else {
                        Utility.showToast(jsonResponse.getString("message"), false);
                    }


                } catch (Exception e) {
                    // Parsing or conversion failures end up here, and the raw exception text is
                    // shown to the user.
                    e.printStackTrace();
                    Utility.showToast(e.toString(), false);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The dialog is hidden here as well, so a network failure does not leave it
                // showing.
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });

    }

}
