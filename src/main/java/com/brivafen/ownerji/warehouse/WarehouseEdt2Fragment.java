/*
 * Edits three choices for the warehouse held by the host WhdetailActivity: when it is available,
 * how goods are stored, and how it is built. Each choice is a row of cards that act as radio
 * buttons, and the cards are pre-selected from the activity's warehouse object when the view is
 * built. The fragment starts in show mode, where card clicks are ignored; the bottom button first
 * switches to edit mode, and a second press validates the choices and posts them as JSON through
 * Retrofit. On a successful reply the new codes are written back into the activity's warehouse and
 * the fragment returns to show mode.
 */
package com.brivafen.ownerji.warehouse;

import android.content.res.ColorStateList;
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
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WarehouseEdt2Fragment extends Fragment {
     String TAG = this.getClass().getSimpleName();
     Button btn_next;

    TextInputLayout til_from_date;
    TextInputEditText et_from_date;

    /**
     * Each card array is paired with the image array below it by index, and onCreateView replaces
     * both with the views it finds, so the sizes here only hold until then.
     */
    CardView[] cv_wh_availability = new CardView[3];
    ImageView[] iv_wh_availability = new ImageView[3];

    CardView[] cv_storage_type = new CardView[3];
    ImageView[] iv_storage_type = new ImageView[3];

    CardView[] cv_construction_type = new CardView[2];
    ImageView[] iv_construction_type = new ImageView[2];

    //value START
    int storage_type = -1; //2 CC, 3 DB , 5 BW
    /**
     * -1 means nothing chosen yet; the save path reports each field still at -1 as an error.
     */
    int availability = -1; //1 Ready Now, 2 Availble From , 3 Expected Readiness Date
    int construction_type = -1; //1 PEB Shed, 2 RCC Concrete

    //END


    public final String CAN_EDIT = "mode_edit";
    /**
     * Every card and date click handler checks mode against CAN_EDIT, so only the button can
     * unlock editing.
     */
    public final String ONLY_SHOW = "mode_show";
    public String mode = ONLY_SHOW;
    int user_id = -1;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public WarehouseEdt2Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the card and icon views, attaches the click handlers, pre-selects cards from the
     * activity's warehouse, wires the button, and ends in the current mode. The activity must be a
     * WhdetailActivity with warehouse already set, because it is cast and read here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_warehouse_edit2, container, false);
        //warehouse availability selection
        cv_wh_availability = new CardView[]{(CardView) root.findViewById(R.id.cv_wh_ready),
                (CardView) root.findViewById(R.id.cv_wh_available),
                (CardView) root.findViewById(R.id.cv_wh_cunstruction)};

        iv_wh_availability= new ImageView[]{(ImageView) root.findViewById(R.id.iv_wh_ready),
                (ImageView) root.findViewById(R.id.iv_wh_available),
                (ImageView) root.findViewById(R.id.iv_wh_cunstruction)};
        //end warehouse availability selection


        //warehouse Storage_type selection
        cv_storage_type = new CardView[]{(CardView) root.findViewById(R.id.cv_storage_dry),
                (CardView) root.findViewById(R.id.cv_storage_cold),
                (CardView) root.findViewById(R.id.cv_storage_bonded)};

        iv_storage_type = new ImageView[]{(ImageView) root.findViewById(R.id.iv_storage_dry),
                (ImageView) root.findViewById(R.id.iv_storage_cold),
                (ImageView) root.findViewById(R.id.iv_storage_bonded)};
        //end warehouse Storage_type  selection


        //warehouse Construction_type selection
        cv_construction_type = new CardView[]{(CardView) root.findViewById(R.id.cv_rcc_concrete),
                (CardView) root.findViewById(R.id.cv_peb_shed)};

        iv_construction_type = new ImageView[]{(ImageView) root.findViewById(R.id.iv_rcc_concrete),
                (ImageView) root.findViewById(R.id.iv_peb_shed)};
        //end warehouse Construction_type  selection
        til_from_date = root.findViewById(R.id.til_from_date);
        et_from_date = root.findViewById(R.id.et_from_date);
        // The date field stays hidden until availability 2 or 3 is picked or loaded.
        til_from_date.setVisibility(View.GONE);

        // In edit mode, a tap hides the keyboard and opens a date picker that writes into this
        // field; in show mode the tap does nothing.
        et_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mode.equals(CAN_EDIT)) {
                    try {
                        Utility.closeKeyBoard(requireActivity());
                        Utility.selectDate(requireContext(), et_from_date);
                    } catch (Exception e) {
                        // Any failure from the helpers is rethrown unchecked, so it ends the app
                        // rather than being ignored.
                        throw new RuntimeException(e);
                    }

                }
            }
        });

        for (int i = 0; i < cv_wh_availability.length; i++) {
            // Copying the loop index gives the anonymous listener a fixed value, so card i always
            // means index i.
            int finalA = i;
            cv_wh_availability[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mode.equals(CAN_EDIT)) {
                        // Resetting every card to the unchecked look, then highlighting the tapped
                        // one, keeps exactly one card marked.
                        for (int j = 0; j < cv_wh_availability.length; j++) {
                            cv_wh_availability[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark2)));
                            iv_wh_availability[j].setImageDrawable(getResources().getDrawable(R.drawable.svg_unchecked2));
                            iv_wh_availability[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
                        }
                        cv_wh_availability[finalA].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                        iv_wh_availability[finalA].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                        iv_wh_availability[finalA].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                        // Clearing the date on each change stops a date picked for one
                        // availability type from carrying over to another.
                        et_from_date.setText("");
                        //1 Ready Now,
                        availability = finalA + 1;
                        // availability is the card index plus one, so the middle card (index 1)
                        // gives 2, which shows the date field with the "Available From" hint.
                        if (availability == 2) {
                            //2 Availble From
                            til_from_date.setVisibility(View.VISIBLE);
                            til_from_date.setHint("Available From");
                            et_from_date.setHint("Select from Date");
                        } else if (availability == 3) {
                            //3 Expected Readiness Date
                            til_from_date.setVisibility(View.VISIBLE);
                            til_from_date.setHint("Expected Readiness Date");
                            et_from_date.setHint("Select readiness date");
                        } else {
                            et_from_date.setText("");
                            til_from_date.setVisibility(View.GONE);
                        }

                    }

                }
            });


        }
        // Stored availability 1 to 3 selects card 0 to 2; a stored value of 0 or less selects
        // nothing and leaves availability at -1.
        int availabilitySelect = ((WhdetailActivity) requireActivity()).warehouse.availability;

        if (availabilitySelect - 1 >= 0) {
            cv_wh_availability[availabilitySelect - 1].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
            iv_wh_availability[availabilitySelect-1].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
            iv_wh_availability[availabilitySelect - 1].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));

            //1 Ready Now,
            availability = availabilitySelect;
            if (availability == 2) {
                //2 Availble From
                til_from_date.setVisibility(View.VISIBLE);
                til_from_date.setHint("Available From");
                et_from_date.setHint("Select from Date");
                // A stored date is only shown when present, and it is turned from yyyy-MM-dd into
                // the dd-MM-yyyy form the picker uses, e.g. 2024-03-05 becomes 05-03-2024.
                if ( !TextUtils.isEmpty( ((WhdetailActivity) requireActivity()).warehouse.available_from) )
                et_from_date.setText(Utility.convertDate(((WhdetailActivity) requireActivity()).warehouse.available_from,"yyyy-MM-dd","dd-MM-yyyy"));
            } else if (availability == 3) {
                //3 Expected Readiness Date
                til_from_date.setVisibility(View.VISIBLE);
                til_from_date.setHint("Expected Readiness Date");
                et_from_date.setHint("Select readiness date");
                if ( !TextUtils.isEmpty( ((WhdetailActivity) requireActivity()).warehouse.available_from) )
                et_from_date.setText(Utility.convertDate(((WhdetailActivity) requireActivity()).warehouse.available_from,"yyyy-MM-dd","dd-MM-yyyy"));
            } else {
                et_from_date.setText("");
                til_from_date.setVisibility(View.GONE);
            }
        }

        //storage_type
        for (int i = 0; i < cv_storage_type.length; i++) {
            int finalA = i;
            // Card order does not follow code order: index 0 stores 3, index 1 stores 2, and index
            // 2 stores 5.
            cv_storage_type[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mode.equals(CAN_EDIT)) {
                        for (int j = 0; j < cv_storage_type.length; j++) {
                            cv_storage_type[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark2)));
                            iv_storage_type[j].setImageDrawable(getResources().getDrawable(R.drawable.svg_unchecked2));
                            iv_storage_type[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
                        }
                        cv_storage_type[finalA].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                        iv_storage_type[finalA].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                        iv_storage_type[finalA].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));

                        if(finalA == 0){
                            storage_type=3;
                        }
                        if(finalA == 1){
                            storage_type=2;
                        }
                        if(finalA == 2){
                            storage_type=5;
                        }
                    }

                }
            });


        }
        // Reverses the card-to-code map for the stored value; any code other than 3, 2 or 5 leaves
        // all three cards unselected and storage_type at -1.
        int storage_typeSelect = -1;
        if(((WhdetailActivity) requireActivity()).warehouse.storage_type == 3){
            storage_typeSelect=0;
        }
        if(((WhdetailActivity) requireActivity()).warehouse.storage_type == 2){
            storage_typeSelect=1;
        }
        if(((WhdetailActivity) requireActivity()).warehouse.storage_type == 5){
            storage_typeSelect=2;
        }
        if (storage_typeSelect >= 0) {
            cv_storage_type[storage_typeSelect].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
            iv_storage_type[storage_typeSelect].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
            iv_storage_type[storage_typeSelect].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
            if(storage_typeSelect == 0){
                storage_type=3;
            }
            if(storage_typeSelect == 1){
                storage_type=2;
            }
            if(storage_typeSelect == 2){
                storage_type=5;
            }
        }



        //Construction type
        for (int i = 0; i < cv_construction_type.length; i++) {
            int finalA = i;
            // Index 0 (the RCC card) stores 2 and index 1 (the PEB card) stores 1.
            cv_construction_type[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mode.equals(CAN_EDIT)) {
                        for (int j = 0; j < cv_construction_type.length; j++) {
                            cv_construction_type[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark2)));
                            iv_construction_type[j].setImageDrawable(getResources().getDrawable(R.drawable.svg_unchecked2));
                            iv_construction_type[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
                        }
                        cv_construction_type[finalA].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                        iv_construction_type[finalA].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                        iv_construction_type[finalA].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));

                        if(finalA == 0){
                            construction_type=2;
                        }else if(finalA == 1){
                            construction_type=1;
                        }

                    }

                }
            });


        }
        // Only a stored value of 1 selects the PEB card; any other value, including -1, falls back
        // to index 0 and sets construction_type to 2, so after this block construction_type is
        // always 1 or 2.
        int construction_typeSelect = 0;
        if (((WhdetailActivity) requireActivity()).warehouse.construction_type == 1) {
            construction_typeSelect = 1;
        }


        cv_construction_type[construction_typeSelect].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
        iv_construction_type[construction_typeSelect].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
        iv_construction_type[construction_typeSelect].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));

        if (construction_typeSelect == 0) {
            construction_type = 2;
        }
        if (construction_typeSelect == 1) {
            construction_type = 1;
        }
        btn_next = root.findViewById(R.id.btn_next);
        // The same button flips show mode to edit mode on the first press and saves on the next.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode.equalsIgnoreCase(ONLY_SHOW)) {
                    mode = CAN_EDIT;
                    setEditShowMode();
                } else {

                    // err gathers one line for each missing choice plus a network warning; isAllOk
                    // only tracks the date field.
                    String err = "";
                    boolean isAllOk = true;
                    if (availability == -1) err += "\nSelect warehouse availability type";
                    if (storage_type == -1) err += "\nSelect warehouse storage type";
                    if (construction_type == -1) err += "\nSelect warehouse construction type";
                    // Being offline is added to err, so the request is never sent without a
                    // network.
                    if (!Utility.isNetworkAvailable(requireContext())) {
                        err = err + "\n" + getResources().getString(R.string.internet_warning);
                    }

                    // When the date field is shown but empty, the error appears on the field
                    // itself rather than in the toast.
                    if(til_from_date.getVisibility() == View.VISIBLE){
                        if (TextUtils.isEmpty(et_from_date.getText().toString())) {
                            til_from_date.setError("Date required");
                            til_from_date.setErrorEnabled(true);
                            isAllOk = false;
                        }
                    }

                    // If the date is the only problem, err is empty, so no toast appears and the
                    // field error alone tells the user.
                    if (err.equalsIgnoreCase("") && isAllOk)
                        postData();
                    else if (!TextUtils.isEmpty(err))
                        Utility.showToast(err, true);

                }
            }
        });

        // The text watcher is attached after the click handlers; setEditShowMode runs last because
        // it needs btn_next to be assigned.
        setTextListener(et_from_date, til_from_date);
        setEditShowMode();
        return root;
    }


    /**
     * Once the field has any text, its error is cleared. The end icon shows only when the text has
     * at least two characters, so an empty or one-character value hides it.
     */
    public void setTextListener(EditText et, TextInputLayout til) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no use
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no use
            }
            @Override
            public void afterTextChanged(Editable s) {
                // check Fields For Empty Values
                if (et.getText().length() > 0)
                    til.setErrorEnabled(false);
                boolean isAllOk = false;
                if (et.getText().length() >= 2) isAllOk = true;
                til.setEndIconVisible(isAllOk);

            }
        });
    }

    /**
     * Sets only the button label and the edit-mode toast; the card and date handlers read mode on
     * each click, so no views need enabling or disabling.
     */
    public void setEditShowMode() {
        if (mode.equals(CAN_EDIT)) {
            btn_next.setText("Save");
            Utility.showToast("You can update information now.", false);
        } else {
            btn_next.setText("Edit");
        }
    }

    /**
     * Builds the request from the current field values and the activity's warehouse, shows a
     * progress dialog, and sends it without blocking. The reply updates the warehouse and the
     * mode.
     */
    public void postData(){
        JSONObject jsonObject = new JSONObject();
        try{

            // A JSON error in any put is only printed, so a partly filled object can still be
            // sent.
            jsonObject.put("user_id", AppPreference.getUserId(requireContext()));
            jsonObject.put("token",AppPreference.getTokenKey(requireContext()));
            jsonObject.put("created_by",AppPreference.getPrimaryUserID(requireContext()));
            jsonObject.put("warehouse_id",((WhdetailActivity) requireActivity()).warehouse.id);
            jsonObject.put("storage_type",storage_type);
            jsonObject.put("availability",availability);
            // The server key for the construction choice is warehouse_type, and onResponse reads
            // it back under that key.
            jsonObject.put("warehouse_type",construction_type);
            jsonObject.put("wh_listing_type",((WhdetailActivity) requireActivity()).warehouse.wh_listing_type);

            // A date is sent only for availability 2 or 3 and only when one was picked, changed
            // from dd-MM-yyyy to yyyy-MM-dd, e.g. 05-03-2024 becomes 2024-03-05.
            if(availability==2 && !TextUtils.isEmpty(et_from_date.getText().toString())){
                jsonObject.put("available_from",
                        Utility.convertDate(et_from_date.getText().toString(),
                                "dd-MM-yyyy","yyyy-MM-dd"));
            }

            if(availability==3 && !TextUtils.isEmpty(et_from_date.getText().toString())){
                jsonObject.put("available_from",
                        Utility.convertDate(et_from_date.getText().toString(),
                                "dd-MM-yyyy","yyyy-MM-dd"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // log the request without the auth token
        try {
            // The log copy is parsed from the request's text so that removing token does not
            // change the object that is sent.
            JSONObject logObject = new JSONObject(jsonObject.toString());
            logObject.remove("token");
            Log.e("request",logObject.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(requireContext());
        // The dialog is hidden in both onResponse and onFailure, so it closes whether the call
        // succeeds or fails.
        process.show();
        String url = "save_warehouse_partner";

        // Admin and employee users post to a different endpoint than partners; the request body is
        // the same.
        if(C.isAdmin(requireContext()) || C.isEmployee(requireContext())){
            url = "save_warehouse_for_admin";
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        GetRetrofitData service = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody(url, requestBody);

        // The callbacks call requireActivity and requireContext, so they depend on the fragment
        // still being attached when the reply arrives.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    // A missing body, bad JSON or a missing status or message key throws here and
                    // is shown to the user as a toast of the exception text.
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // On success the sent storage, availability and construction codes are copied
                    // into the activity's warehouse, so the activity holds the new values for any
                    // later reload.
                    if (jsonResponse.getBoolean("status")) {

                        ((WhdetailActivity) requireActivity()).warehouse.storage_type=jsonObject.getInt("storage_type");
                        ((WhdetailActivity) requireActivity()).warehouse.availability=jsonObject.getInt("availability");
                        ((WhdetailActivity) requireActivity()).warehouse.construction_type=jsonObject.getInt("warehouse_type");
                        Utility.showToast(jsonResponse.getString("message"), false);
                        // Returning to show mode locks the cards again and relabels the button;
                        // after a failed save the fragment stays in edit mode so the user can
                        // retry.
                        mode = ONLY_SHOW;
                        setEditShowMode();
                    }else{
                        Utility.showToast(jsonResponse.getString("message"), false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Utility.showToast(e.toString(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or conversion failures only hide the dialog and show a generic toast,
                // and the mode is left as it was.
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });
    }
}
