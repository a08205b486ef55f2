/*
 * Shows, edits and saves the amenities step of a warehouse record that is held by the host
 * WhdetailActivity. onCreateView binds the form and fills it from the activity's warehouse object.
 * It wires four single-choice lighting cards and fourteen toggle amenity cards, restores earlier
 * choices from the other_details JSON array, then applies the current mode. The mode field
 * switches between show and edit. The button's first press only unlocks editing; the next press
 * checks the visible fields and calls postData. postData posts a JSON body through Retrofit and,
 * on a true status, writes other_details and lighting back into the shared warehouse object and
 * returns to show mode. The amenity cards decide which detail views are visible, and that
 * visibility decides which fields validation requires.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Amenities;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads and writes the warehouse object of the host activity, so it must be attached to a
 * WhdetailActivity; each cast through requireActivity() assumes this.
 */
public class WarehouseEdt4Fragment extends Fragment {

    String TAG = getClass().getSimpleName();
    Button btn_next;
    TextInputLayout til_extinguisher,til_tank_capacity,til_toilet_male,til_toilet_female,til_office_area,til_worker_room,til_parking,til_power_load;
    EditText et_extinguisher,et_tank_capacity,et_toilet_male,et_toilet_female,et_office_area,et_worker_room,et_parking,et_power_load;
    SwitchCompat switch_electricity_connected;
    View view_extinguisher,view_tank_capacity,view_power_load,view_office_area,view_worker_room,view_parking;

    /**
     * Index i of cv_light and iv_light is the same lighting option; onCreateView replaces these
     * placeholder arrays with the inflated views.
     */
    CardView[] cv_light = new CardView[4];
    ImageView[] iv_light = new ImageView[4];

    /**
     * Entries are added in a fixed order, and the deselect handler relies on it by reading the
     * hydrant and sprinkler entries at indices 1 and 2.
     */
    ArrayList<Amenities> amenities_list = new ArrayList<>();
    /**
     * -1 means no lighting picked yet, otherwise the 1-based card number; postData sends it as it
     * is, so an untouched form sends -1.
     */
    int lighting=-1;

    /**
     * mode starts as ONLY_SHOW, so the setEditShowMode call at the end of onCreateView opens the
     * form read-only.
     */
    public final String CAN_EDIT = "mode_edit";
    public final String ONLY_SHOW = "mode_show";
    public String mode = ONLY_SHOW;

    /**
     * Kept public and without arguments because the framework recreates fragments through this
     * constructor.
     */
    public WarehouseEdt4Fragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_warehouse_edit4, container, false);

        til_extinguisher = (TextInputLayout) v.findViewById(R.id.til_extinguisher);
        til_tank_capacity = (TextInputLayout) v.findViewById(R.id.til_tank_capacity);
        til_toilet_male = (TextInputLayout) v.findViewById(R.id.til_toilet_male);
        til_toilet_female = (TextInputLayout) v.findViewById(R.id.til_toilet_female);
        til_office_area = (TextInputLayout) v.findViewById(R.id.til_office_area);
        til_worker_room = (TextInputLayout) v.findViewById(R.id.til_worker_room);
        til_parking = (TextInputLayout) v.findViewById(R.id.til_parking);
        til_power_load = (TextInputLayout) v.findViewById(R.id.til_power_load);

        et_extinguisher = (EditText) v.findViewById(R.id.et_extinguisher);
        et_tank_capacity = (EditText) v.findViewById(R.id.et_tank_capacity);
        et_toilet_male = (EditText) v.findViewById(R.id.et_toilet_male);
        et_toilet_female = (EditText) v.findViewById(R.id.et_toilet_female);
        et_office_area = (EditText) v.findViewById(R.id.et_office_area);
        et_worker_room = (EditText) v.findViewById(R.id.et_worker_room);
        et_parking = (EditText) v.findViewById(R.id.et_parking);
        et_power_load = (EditText) v.findViewById(R.id.et_power_load);

        view_extinguisher = v.findViewById(R.id.view_extinguisher);
        view_tank_capacity = v.findViewById(R.id.view_tank_capacity);
        view_power_load = v.findViewById(R.id.view_power_load);
        view_office_area = v.findViewById(R.id.view_office_area);
        view_worker_room = v.findViewById(R.id.view_worker_room);
        view_parking = v.findViewById(R.id.view_parking);

        switch_electricity_connected = (SwitchCompat) v.findViewById(R.id.switch_electricity_connected);

        // Every detail view starts hidden and is shown only by a restored or clicked amenity;
        // INVISIBLE keeps its layout space, so the form does not jump when a view appears.
        view_power_load.setVisibility(View.INVISIBLE);
        view_extinguisher.setVisibility(View.INVISIBLE);
        view_tank_capacity.setVisibility(View.INVISIBLE);

        view_office_area.setVisibility(View.INVISIBLE);
        view_worker_room.setVisibility(View.INVISIBLE);
        view_parking.setVisibility(View.INVISIBLE);

        // The toilet inputs are hidden through their TextInputLayout itself, which is why
        // validation later checks til_toilet_male and til_toilet_female rather than a wrapping
        // view.
        til_toilet_male.setVisibility(View.INVISIBLE);
        til_toilet_female.setVisibility(View.INVISIBLE);

        // Concatenating with "" turns each warehouse field into text whatever its type, so the
        // inputs are filled even while their views stay hidden.
        et_extinguisher.setText(""+((WhdetailActivity) requireActivity()).warehouse.extinguisher_count);
        et_tank_capacity.setText(""+((WhdetailActivity) requireActivity()).warehouse.hydrant_tank_capacity);
        et_toilet_male.setText(""+((WhdetailActivity) requireActivity()).warehouse.male_toilet_count);
        et_toilet_female.setText(""+((WhdetailActivity) requireActivity()).warehouse.female_toilet_count);
        et_office_area.setText(""+((WhdetailActivity) requireActivity()).warehouse.office_area);
        et_worker_room.setText(""+((WhdetailActivity) requireActivity()).warehouse.worker_room_count);
        et_parking.setText(""+((WhdetailActivity) requireActivity()).warehouse.parking_capacity);

        // Only a value of exactly 1 turns the switch on and shows the power load; any other value
        // leaves the switch off and the power load empty.
        if(((WhdetailActivity) requireActivity()).warehouse.is_electricity_connected==1){
            switch_electricity_connected.setChecked(true);
            view_power_load.setVisibility(View.VISIBLE);
            et_power_load.setText(((WhdetailActivity) requireActivity()).warehouse.power_load);
        }

        // Replaces the arrays created at field initialization; the click loops and the restore
        // step below depend on these four views being in this order.
        cv_light = new CardView[]{
                v.findViewById(R.id.cv_light1),
                v.findViewById(R.id.cv_light2),
                v.findViewById(R.id.cv_light3),
                v.findViewById(R.id.cv_light4)
        };

        iv_light = new ImageView[]{
                v.findViewById(R.id.iv_light1),
                v.findViewById(R.id.iv_light2),
                v.findViewById(R.id.iv_light3),
                v.findViewById(R.id.iv_light4)
        };

        // The list is a field that outlives a destroyed view, so it is cleared before refilling;
        // without this a recreated view would add a second set of entries pointing at the old
        // views.
        amenities_list.clear();
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_extinguisher), v.findViewById(R.id.iv_extinguisher), "Fire\nExtinguisher","Fire Extinguisher"));
        // Keep the hydrant at index 1 and the sprinkler at index 2; moving them breaks the
        // tank-capacity hiding check in the amenity click handler.
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_hydrant), v.findViewById(R.id.iv_hydrant), "Hydrant","Hydrant"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_sprinkler), v.findViewById(R.id.iv_sprinkler),"Sprinkler","Sprinkler"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_toilet_male), v.findViewById(R.id.iv_toilet_male),"Men\nToilet","Toilet"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_toilet_female), v.findViewById(R.id.iv_toilet_female),"Female\nToilet","Female Toilet"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_office), v.findViewById(R.id.iv_office),"Office Space","Office"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_worker_room), v.findViewById(R.id.iv_worker_room),"Rooms for workers","Rooms for Workers"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_guard_room), v.findViewById(R.id.iv_guard_room),"Security Guard Room","Security Guard Room"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_parking), v.findViewById(R.id.iv_parking),"Parking for Trucks","Parking for Trucks"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_guard), v.findViewById(R.id.iv_guard),"Security\nGuard","Security Guard"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_pest_control), v.findViewById(R.id.iv_pest_control),"Pest control","Pest Control"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_cctv), v.findViewById(R.id.iv_cctv),"CCTV","CCTV"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_boundary), v.findViewById(R.id.iv_boundary),"Boundary Wall","Boundary Wall"));
        amenities_list.add(new Amenities(v.findViewById(R.id.cv_fire_alarm), v.findViewById(R.id.iv_fire_alarm),"Fire Alarm","Fire Alarm"));

        btn_next = (Button) v.findViewById(R.id.btn_next);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In show mode a press only unlocks editing and saves nothing; saving needs a
                // second press.
                if(mode.equalsIgnoreCase(ONLY_SHOW)){
                    mode = CAN_EDIT;
                    setEditShowMode();
                }
                else{
                    // The checks do not stop at the first failure, so every missing field gets its
                    // error at once before isAllOk blocks the save.
                    boolean isAllOk = true;

                    // A field fails when its container is visible and its text is empty or parses
                    // to zero; for example "0" and "0.0" are flagged, while "2" passes.
                    if(view_extinguisher.getVisibility()==View.VISIBLE && (TextUtils.isEmpty(et_extinguisher.getText().toString()) || Float.parseFloat(et_extinguisher.getText().toString())==0)){
                        til_extinguisher.setError("required");
                        til_extinguisher.setErrorEnabled(true);
                        isAllOk = false;
                    }
                    if(view_tank_capacity.getVisibility()==View.VISIBLE && (TextUtils.isEmpty(et_tank_capacity.getText().toString()) || Float.parseFloat(et_tank_capacity.getText().toString())==0)){
                        til_tank_capacity.setError("required");
                        til_tank_capacity.setErrorEnabled(true);
                        isAllOk = false;
                    }
                    if(til_toilet_male.getVisibility()==View.VISIBLE && (TextUtils.isEmpty(et_toilet_male.getText().toString()) || Float.parseFloat(et_toilet_male.getText().toString())==0)){
                        til_toilet_male.setError("required");
                        til_toilet_male.setErrorEnabled(true);
                        isAllOk = false;
                    }
                    if(til_toilet_female.getVisibility()==View.VISIBLE && (TextUtils.isEmpty(et_toilet_female.getText().toString()) || Float.parseFloat(et_toilet_female.getText().toString())==0)){
                        til_toilet_female.setError("required");
                        til_toilet_female.setErrorEnabled(true);
                        isAllOk = false;
                    }
                    // The power load is gated on the switch, not on view visibility, and parses
                    // through Utility.parseFloatOrZero instead of Float.parseFloat.
                    if(switch_electricity_connected.isChecked() && (TextUtils.isEmpty(et_power_load.getText().toString()) || Utility.parseFloatOrZero(et_power_load.getText().toString())==0)){
                        til_power_load.setError("required");
                        til_power_load.setErrorEnabled(true);
                        isAllOk = false;
                    }
                    if(view_office_area.getVisibility()==View.VISIBLE && (TextUtils.isEmpty(et_office_area.getText().toString()) || Float.parseFloat(et_office_area.getText().toString())==0)){
                        til_office_area.setError("required");
                        til_office_area.setErrorEnabled(true);
                        isAllOk = false;
                    }
                    if(view_worker_room.getVisibility()==View.VISIBLE && (TextUtils.isEmpty(et_worker_room.getText().toString()) || Float.parseFloat(et_worker_room.getText().toString())==0)){
                        til_worker_room.setError("required");
                        til_worker_room.setErrorEnabled(true);
                        isAllOk = false;
                    }
                    if(view_parking.getVisibility()==View.VISIBLE && (TextUtils.isEmpty(et_parking.getText().toString()) || Float.parseFloat(et_parking.getText().toString())==0)){
                        til_parking.setError("required");
                        til_parking.setErrorEnabled(true);
                        isAllOk = false;
                    }

                    // postData runs only when all the checks above passed; otherwise the form
                    // stays in edit mode showing its errors.
                    if(isAllOk)
                        postData();
                }
            }
        });

        // Switching off only hides the power load view and keeps its text; postData leaves
        // power_load out whenever the switch is off.
        switch_electricity_connected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                    view_power_load.setVisibility(View.VISIBLE);
                else
                    view_power_load.setVisibility(View.INVISIBLE);
            }
        });

        // finalI copies the loop index because the anonymous listener can capture only a final or
        // effectively final variable.
        for(int i=0; i<cv_light.length; i++){
            final int finalI = i;
            cv_light[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps in show mode are ignored, since setEditShowMode does not disable these
                    // cards.
                    if(mode.equalsIgnoreCase(CAN_EDIT)){
                        // All four cards are reset before one is highlighted, which keeps the
                        // choice single.
                        for(int j=0; j<cv_light.length; j++){
                            cv_light[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark2)));
                            iv_light[j].setImageDrawable(getResources().getDrawable(R.drawable.svg_unchecked2));
                            iv_light[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
                        }

                        cv_light[finalI].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                        iv_light[finalI].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                        iv_light[finalI].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                        // Stored as 1-based; tapping the third card (finalI 2) sets lighting to 3,
                        // the same numbering used by lighting_condition when restoring.
                        lighting = finalI+1;
                    }
                }
            });
        }

        // Converts the stored 1-based lighting_condition back to an array index; for example 4
        // highlights cv_light[3]. The >0 guard keeps a missing value from highlighting anything.
        if(((WhdetailActivity) requireActivity()).warehouse.lighting_condition>0){
            lighting = ((WhdetailActivity) requireActivity()).warehouse.lighting_condition;
            int lightIndex = ((WhdetailActivity) requireActivity()).warehouse.lighting_condition-1;
            if(lightIndex>=0){
                cv_light[lightIndex].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                iv_light[lightIndex].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                iv_light[lightIndex].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
            }
        }

        for(int i=0; i<amenities_list.size(); i++){
            final int finalI = i;
            amenities_list.get(i).cv_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mode.equals(CAN_EDIT)){
                        // Toggles the entry's flag; the branches below then redraw the card and
                        // show or hide the detail view tied to its card id.
                        if(!amenities_list.get(finalI).isSelected)
                            amenities_list.get(finalI).isSelected = true;
                        else
                            amenities_list.get(finalI).isSelected = false;

                        if(amenities_list.get(finalI).isSelected){
                            amenities_list.get(finalI).cv_bg.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                            amenities_list.get(finalI).iv_select.setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                            amenities_list.get(finalI).iv_select.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_extinguisher)
                                view_extinguisher.setVisibility(View.VISIBLE);
                            // The hydrant and the sprinkler share one tank-capacity view, so
                            // selecting either one shows it.
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_hydrant || amenities_list.get(finalI).cv_bg.getId()==R.id.cv_sprinkler)
                                view_tank_capacity.setVisibility(View.VISIBLE);
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_toilet_male)
                                til_toilet_male.setVisibility(View.VISIBLE);
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_toilet_female)
                                til_toilet_female.setVisibility(View.VISIBLE);
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_office)
                                view_office_area.setVisibility(View.VISIBLE);
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_worker_room)
                                view_worker_room.setVisibility(View.VISIBLE);
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_parking)
                                view_parking.setVisibility(View.VISIBLE);
                        }
                        else{
                            amenities_list.get(finalI).cv_bg.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark2)));
                            amenities_list.get(finalI).iv_select.setImageDrawable(getResources().getDrawable(R.drawable.svg_unchecked2));
                            amenities_list.get(finalI).iv_select.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_extinguisher)
                                view_extinguisher.setVisibility(View.INVISIBLE);
                            // isSelected has already been flipped, so the tank view is hidden only
                            // when neither the hydrant (index 1) nor the sprinkler (index 2) is
                            // still selected; unticking the hydrant while the sprinkler stays
                            // ticked keeps it visible.
                            if((amenities_list.get(finalI).cv_bg.getId()==R.id.cv_hydrant || amenities_list.get(finalI).cv_bg.getId()==R.id.cv_sprinkler) && !amenities_list.get(1).isSelected && !amenities_list.get(2).isSelected)
                                view_tank_capacity.setVisibility(View.INVISIBLE);
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_toilet_male)
                                til_toilet_male.setVisibility(View.INVISIBLE);
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_toilet_female)
                                til_toilet_female.setVisibility(View.INVISIBLE);
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_office)
                                view_office_area.setVisibility(View.INVISIBLE);
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_worker_room)
                                view_worker_room.setVisibility(View.INVISIBLE);
                            if(amenities_list.get(finalI).cv_bg.getId()==R.id.cv_parking)
                                view_parking.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }

        // Restores only when other_details is non-empty and contains no "null" substring;
        // otherwise every amenity stays unselected.
        if(!TextUtils.isEmpty(((WhdetailActivity) requireActivity()).warehouse.other_details) && !((WhdetailActivity) requireActivity()).warehouse.other_details.contains("null")){
            try {
                // Each string in the array is compared without regard to case against every
                // entry's value. Strings that match nothing are skipped, and a repeated string
                // just selects the same entry again.
                JSONArray jsonArray = new JSONArray(((WhdetailActivity) requireActivity()).warehouse.other_details);
                for(int j=0;j<jsonArray.length(); j++){
                    for(int i=0; i<amenities_list.size(); i++){
                        if(jsonArray.getString(j).equalsIgnoreCase(amenities_list.get(i).value)){
                            amenities_list.get(i).isSelected = true;
                            amenities_list.get(i).cv_bg.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                            amenities_list.get(i).iv_select.setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                            amenities_list.get(i).iv_select.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));

                            if(amenities_list.get(i).cv_bg.getId()==R.id.cv_extinguisher)
                                view_extinguisher.setVisibility(View.VISIBLE);
                            if(amenities_list.get(i).cv_bg.getId()==R.id.cv_hydrant || amenities_list.get(i).cv_bg.getId()==R.id.cv_sprinkler)
                                view_tank_capacity.setVisibility(View.VISIBLE);
                            if(amenities_list.get(i).cv_bg.getId()==R.id.cv_toilet_male)
                                til_toilet_male.setVisibility(View.VISIBLE);
                            if(amenities_list.get(i).cv_bg.getId()==R.id.cv_toilet_female)
                                til_toilet_female.setVisibility(View.VISIBLE);
                            if(amenities_list.get(i).cv_bg.getId()==R.id.cv_office){
                                view_office_area.setVisibility(View.VISIBLE);
                                // The office area is re-filled only when it is not empty and not
                                // the literal text "null", so that text never lands in the input.
                                if(!TextUtils.isEmpty(((WhdetailActivity) requireActivity()).warehouse.office_area) && !((WhdetailActivity) requireActivity()).warehouse.office_area.equalsIgnoreCase("null"))
                                    et_office_area.setText(""+((WhdetailActivity) requireActivity()).warehouse.office_area);
                            }
                            // The worker room and parking inputs are set again from the warehouse
                            // here, the same values they got at the top of onCreateView.
                            if(amenities_list.get(i).cv_bg.getId()==R.id.cv_worker_room){
                                view_worker_room.setVisibility(View.VISIBLE);
                                et_worker_room.setText(""+((WhdetailActivity) requireActivity()).warehouse.worker_room_count);
                            }
                            if(amenities_list.get(i).cv_bg.getId()==R.id.cv_parking){
                                view_parking.setVisibility(View.VISIBLE);
                                et_parking.setText(""+((WhdetailActivity) requireActivity()).warehouse.parking_capacity);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The text watchers are attached only after the inputs were pre-filled, so the setText
        // calls above do not trigger them.
        setTextListener(et_extinguisher,til_extinguisher);
        setTextListener(et_tank_capacity,til_tank_capacity);
        setTextListener(et_toilet_male,til_toilet_male);
        setTextListener(et_toilet_female,til_toilet_female);
        setTextListener(et_office_area,til_office_area);
        setTextListener(et_worker_room,til_worker_room);
        setTextListener(et_parking,til_parking);
        setTextListener(et_power_load,til_power_load);

        // Applies the initial mode after all views are bound, since it enables or disables the
        // inputs and the switch.
        setEditShowMode();

        return v;
    }

    /**
     * Enables or disables only the text inputs and the switch and relabels the button; the
     * lighting and amenity cards stay clickable, and their own handlers check mode. A toast
     * appears on every switch into edit mode.
     */
    public void setEditShowMode(){
        boolean isEditable = false;
        if(mode.equals(CAN_EDIT)){
            btn_next.setText("Save");
            isEditable = true;
            Utility.showToast("You can update information now.",false);
        }
        else{
            btn_next.setText("Edit");
        }

        et_extinguisher.setEnabled(isEditable);
        et_tank_capacity.setEnabled(isEditable);
        et_toilet_male.setEnabled(isEditable);
        et_toilet_female.setEnabled(isEditable);
        et_office_area.setEnabled(isEditable);
        et_worker_room.setEnabled(isEditable);
        et_parking.setEnabled(isEditable);
        et_power_load.setEnabled(isEditable);
        switch_electricity_connected.setEnabled(isEditable);
    }


    /**
     * Attaches a watcher to a single input: typing clears the error that validation set, and the
     * end icon of the layout follows the text length.
     */
    public void setTextListener(EditText et, TextInputLayout til){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text clears the error. The end icon shows only from two characters
                // on, so "5" hides it and "50" shows it.
                if (et.getText().length() > 0)
                    til.setErrorEnabled(false);
                til.setEndIconVisible(et.getText().length() >= 2);
            }
        });
    }

    /**
     * Builds the request from the current form state and sends it asynchronously; the fragment's
     * state changes only in the response callback.
     */
    public void postData(){
        JSONObject jsonObject = new JSONObject();
        // All the puts share one try, so an exception partway leaves the later keys out while the
        // request is still sent with what was added.
        try {
            jsonObject.put("user_id",AppPreference.getUserId(requireContext()));
            jsonObject.put("token",AppPreference.getTokenKey(requireContext()));
            jsonObject.put("created_by",AppPreference.getPrimaryUserID(requireContext()));
            jsonObject.put("warehouse_id",((WhdetailActivity) requireActivity()).warehouse.id);
            jsonObject.put("lighting_condition",lighting);
            // extinguisher_count is sent only when til_extinguisher reports VISIBLE. The other
            // counts below are sent every time as raw text, even when their views are hidden.
            if(til_extinguisher.getVisibility()==View.VISIBLE)
                jsonObject.put("extinguisher_count", et_extinguisher.getText().toString());
            jsonObject.put("hydrant_tank_capacity", et_tank_capacity.getText().toString());
            jsonObject.put("male_toilet_count", et_toilet_male.getText().toString());
            jsonObject.put("female_toilet_count", et_toilet_female.getText().toString());
            jsonObject.put("office_area", et_office_area.getText().toString());
            jsonObject.put("worker_room_count", et_worker_room.getText().toString());
            jsonObject.put("parking_capacity", et_parking.getText().toString());
            // is_electricity_connected mirrors the switch as 1 or 0, matching the ==1 check used
            // when filling the form.
            if(switch_electricity_connected.isChecked()){
                jsonObject.put("is_electricity_connected", 1);
                jsonObject.put("power_load", et_power_load.getText().toString());
            }
            else{
                jsonObject.put("is_electricity_connected", 0);
            }
            // Collects the values of the selected amenities in list order; this is the same array
            // form that onCreateView parses back from other_details.
            JSONArray amenitiesArray = new JSONArray();
            for(int i=0; i<amenities_list.size(); i++){
                if(amenities_list.get(i).isSelected)
                    amenitiesArray.put(amenities_list.get(i).value);
            }
            jsonObject.put("other_details", amenitiesArray);
            jsonObject.put("wh_listing_type", ((WhdetailActivity) requireActivity()).warehouse.wh_listing_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the logged copy leaves out the session token
        try {
            // The request is copied through toString and re-parsed, so removing the token touches
            // only the copy and not the body that is sent.
            JSONObject loggedRequest = new JSONObject(jsonObject.toString());
            loggedRequest.remove("token");
            Log.e("request",loggedRequest.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The progress object is shown before the call and hidden at the start of both callbacks,
        // so it closes on success, on error status and on failure.
        com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(requireContext());
        process.show();
        String url = "save_warehouse_partner";
        // The endpoint name depends on the role checks in C; the body is the same for both
        // endpoints.
        if (C.isAdmin(requireContext())||C.isEmployee(requireContext())) {
            url = "save_warehouse_for_admin";
        }
        // The body is fixed from the JSON text at this moment; later edits to the form do not
        // change a request already built.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
        GetRetrofitData service = RetrofitClient.getInstance(requireContext()).create(GetRetrofitData.class);
        Call<ResponseBody> call = service.getPostBody(url, requestBody);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers onResponse
        // and onFailure on the main thread, so the views can be changed there.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                process.hide();
                try {
                    // For a non-success HTTP status body() gives null, so the call falls into the
                    // catch below, which shows the exception text as a toast.
                    String res = response.body().string();
                    Log.e("response",res);
                    JSONObject jsonResponse = new JSONObject(res);
                    // other_details and the lighting are the warehouse fields updated here, other_details
                    // as the array's string form, so a rebuilt fragment restores the same choices.
                    if(jsonResponse.getBoolean("status")){
                        ((WhdetailActivity) requireActivity()).warehouse.other_details = jsonObject.getString("other_details");
                        ((WhdetailActivity) requireActivity()).warehouse.lighting_condition = lighting;
                        Utility.showToast(jsonResponse.getString("message"),false);
                        // After a successful save the form returns to show mode, which disables
                        // the inputs and relabels the button to "Edit".
                        mode = ONLY_SHOW;
                        setEditShowMode();
                    }
                    else{
                        // On a false status the form stays in edit mode with its data, so the user
                        // can correct it and press Save again.
                        Utility.showToast(jsonResponse.getString("message"),false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utility.showToast(e.toString(),false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the form also stays in edit mode, and the warehouse object
                // is left as it was.
                process.hide();
                Utility.showToast("Try latter",false);
            }
        });
    }
}
