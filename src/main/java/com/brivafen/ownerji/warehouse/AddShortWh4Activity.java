/*
 * Collects one screen's worth of warehouse details: a lighting choice, toggled amenity cards, and
 * numeric inputs that belong to some amenities. onCreate reads the values sent by the previous
 * screen into fields and wires the card, switch and text listeners. Tapping an amenity card flips
 * its Amenities entry, restyles the card, and shows or hides the matching detail input. The Next
 * handler validates only the inputs currently shown, plus power load while the switch is on. It
 * then copies the carried-over fields and this screen's values into an Intent for
 * AddShortWh5Activity, with the selected amenities as a JSON array string.
 */
package com.brivafen.ownerji.warehouse;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.model.Amenities;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Every value read from the incoming Intent is kept in a field so the Next click handler can
 * forward it later. The listeners set up in onCreate share the view fields, amenities_list and
 * lighting.
 */
public class AddShortWh4Activity extends BaseActivity {
    private static String TAG = "WarehouseActivity";

    /**
     * Container views wrapped around the detail inputs. Amenity clicks toggle their visibility,
     * and that visibility decides which inputs the Next handler checks. The two toilet inputs have
     * no container here, so they are toggled and checked through their TextInputLayouts instead.
     */
    View view_extinguisher, view_tank_capacity, view_power_load, view_office_area, view_worker_room, view_parking;
    EditText et_extinguisher, et_tank_capacity, et_toilet_male, et_toilet_female, et_office_area, et_worker_room, et_parking, et_power_load;
    TextInputLayout til_extinguisher, til_tank_capacity, til_toilet_male, til_toilet_female, til_office_area, til_worker_room, til_parking, til_power_load;
    SwitchCompat switch_electricity_connected;
    /**
     * The four lighting cards and their check icons are paired by index, so cv_light[i] and
     * iv_light[i] always describe the same option. These initial arrays are replaced with the real
     * views in onCreate.
     */
    CardView[] cv_light = new CardView[4];
    ImageView[] iv_light = new ImageView[4];
    /**
     * Holds one Amenities entry per toggleable card. The order set in onCreate matters, because
     * the hydrant and sprinkler check in the deselect branch reads indices 1 and 2 directly.
     */
    ArrayList<Amenities> amenities_list = new ArrayList<>();

    String three_pl_person_name,three_pl_person_mobile_no,three_pl_person_email,three_pl_person_company_name;
    String broker_name,broker_mobile_no,broker_email,owner_name,owner_mobile_no,owner_email,other_person_name,other_person_mobile_no,other_person_email;
    String name,address,pincode,city,state,description,plot_no,storage_height,clear_height,storage_space,available_space,price_rate,
            dock_count,plinth_height,available_from;
    /**
     * -1 marks a value that was not supplied or not chosen. lighting stays -1 until a lighting
     * card is tapped. job_id is forwarded only when it is above 0.
     */
    int storage_type=-1,availability=-1,construction_type=-1,lighting=-1,job_id=-1,job_location_id=-1,user_id=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_short_wh4);

        til_extinguisher = findViewById(R.id.til_extinguisher);
        til_tank_capacity = findViewById(R.id.til_tank_capacity);
        til_toilet_male = findViewById(R.id.til_toilet_male);
        til_toilet_female = findViewById(R.id.til_toilet_female);
        til_office_area = findViewById(R.id.til_office_area);
        til_worker_room = findViewById(R.id.til_worker_room);
        til_parking = findViewById(R.id.til_parking);
        til_power_load = findViewById(R.id.til_power_load);

        et_extinguisher = findViewById(R.id.et_extinguisher);
        et_tank_capacity = findViewById(R.id.et_tank_capacity);
        et_toilet_male = findViewById(R.id.et_toilet_male);
        et_toilet_female = findViewById(R.id.et_toilet_female);
        et_office_area = findViewById(R.id.et_office_area);
        et_worker_room = findViewById(R.id.et_worker_room);
        et_parking = findViewById(R.id.et_parking);
        et_power_load = findViewById(R.id.et_power_load);

        view_extinguisher = findViewById(R.id.view_extinguisher);
        view_tank_capacity = findViewById(R.id.view_tank_capacity);
        view_power_load = findViewById(R.id.view_power_load);
        view_office_area = findViewById(R.id.view_office_area);
        view_worker_room = findViewById(R.id.view_worker_room);
        view_parking = findViewById(R.id.view_parking);

        switch_electricity_connected = findViewById(R.id.switch_electricity_connected);

        // INVISIBLE, not GONE, keeps each input's space reserved in the layout, so revealing one
        // later does not shift the rest of the form. Every detail input starts hidden, so none is
        // validated until its amenity is selected.
        view_power_load.setVisibility(View.INVISIBLE);
        view_extinguisher.setVisibility(View.INVISIBLE);
        view_tank_capacity.setVisibility(View.INVISIBLE);
        view_office_area.setVisibility(View.INVISIBLE);
        view_worker_room.setVisibility(View.INVISIBLE);
        view_parking.setVisibility(View.INVISIBLE);

        // The toilet inputs are hidden through their layouts because they have no wrapping
        // container view.
        til_toilet_male.setVisibility(View.INVISIBLE);
        til_toilet_female.setVisibility(View.INVISIBLE);

        // The lighting cards and icons must be listed in the same order, since the click handler
        // below uses one index for both arrays.
        cv_light = new CardView[]{findViewById(R.id.cv_light1),findViewById(R.id.cv_light2),findViewById(R.id.cv_light3),findViewById(R.id.cv_light4)};
        iv_light = new ImageView[]{findViewById(R.id.iv_light1),findViewById(R.id.iv_light2),findViewById(R.id.iv_light3),findViewById(R.id.iv_light4)};
        
        // The order of these calls fixes the list indices: hydrant lands at 1 and sprinkler at 2,
        // and those indices are read directly further down. The third argument holds a line break
        // for display, and the fourth is the plain text form. The value field of each selected
        // entry is what gets collected on Next.
        amenities_list.add(new Amenities(findViewById(R.id.cv_extinguisher),findViewById(R.id.iv_extinguisher),"Fire\nExtinguisher","Fire Extinguisher"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_hydrant),findViewById(R.id.iv_hydrant),"Hydrant","Hydrant"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_sprinkler),findViewById(R.id.iv_sprinkler),"Sprinkler","Sprinkler"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_toilet_male),findViewById(R.id.iv_toilet_male),"Men\nToilet","Toilet"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_toilet_female),findViewById(R.id.iv_toilet_female),"Female\nToilet","Female Toilet"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_office),findViewById(R.id.iv_office),"Office Space","Office"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_worker_room),findViewById(R.id.iv_worker_room),"Rooms for workers","Rooms for Workers"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_guard_room),findViewById(R.id.iv_guard_room),"Security Guard Room","Security Guard Room"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_parking),findViewById(R.id.iv_parking),"Parking for Trucks","Parking for Trucks"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_guard),findViewById(R.id.iv_guard),"Security\nGuard","Security Guard"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_pest_control),findViewById(R.id.iv_pest_control),"Pest control","Pest Control"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_cctv),findViewById(R.id.iv_cctv),"CCTV","CCTV"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_boundary),findViewById(R.id.iv_boundary),"Boundary Wall","Boundary Wall"));
        amenities_list.add(new Amenities(findViewById(R.id.cv_fire_alarm),findViewById(R.id.iv_fire_alarm),"Fire Alarm","Fire Alarm"));

        // getStringExtra returns null for a missing key, and getIntExtra returns the given -1
        // default. Either result is stored and later passed on unchanged.
        name = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");
        pincode = getIntent().getStringExtra("pincode");
        city = getIntent().getStringExtra("city");
        state = getIntent().getStringExtra("state");
        description = getIntent().getStringExtra("description");
        plot_no = getIntent().getStringExtra("plot_no");
        storage_type = getIntent().getIntExtra("storage_type", -1);
        availability = getIntent().getIntExtra("availability", -1);
        construction_type = getIntent().getIntExtra("construction_type", -1);
        storage_height = getIntent().getStringExtra("storage_height");
        clear_height = getIntent().getStringExtra("clear_height");
        storage_space = getIntent().getStringExtra("storage_space");
        available_space = getIntent().getStringExtra("available_space");
        price_rate = getIntent().getStringExtra("price_rate");
        dock_count = getIntent().getStringExtra("dock_count");
        plinth_height = getIntent().getStringExtra("plinth_height");
        available_from = getIntent().getStringExtra("available_from");

        // The contact and job details are read only when C.isEmployee returns true, and the Next
        // handler uses the same call to decide whether to forward them. The two checks must stay
        // in step, or null fields would be sent on.
        if(C.isEmployee(AddShortWh4Activity.this)) {
            three_pl_person_name = getIntent().getStringExtra("three_pl_person_name");
            three_pl_person_mobile_no = getIntent().getStringExtra("three_pl_person_mobile_no");
            three_pl_person_email = getIntent().getStringExtra("three_pl_person_email");
            three_pl_person_company_name = getIntent().getStringExtra("three_pl_person_company_name");
            broker_name = getIntent().getStringExtra("broker_name");
            broker_mobile_no = getIntent().getStringExtra("broker_mobile_no");
            broker_email = getIntent().getStringExtra("broker_email");
            owner_name = getIntent().getStringExtra("owner_name");
            owner_mobile_no = getIntent().getStringExtra("owner_mobile_no");
            owner_email = getIntent().getStringExtra("owner_email");
            other_person_name = getIntent().getStringExtra("other_person_name");
            other_person_mobile_no = getIntent().getStringExtra("other_person_mobile_no");
            other_person_email = getIntent().getStringExtra("other_person_email");
            // Without a job_id extra, both ids keep their -1 initial values and are left out of
            // the next Intent.
            if(getIntent().hasExtra("job_id")) {
                job_id = getIntent().getIntExtra("job_id",-1);
                job_location_id = getIntent().getIntExtra("job_location_id",-1);
            }
        }
        // user_id is read and later forwarded only when C.isAdmin returns true. Otherwise it stays
        // -1 and is never sent.
        if(C.isAdmin(AddShortWh4Activity.this)) {
            user_id = getIntent().getIntExtra("user_id", -1);
        }

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no early exit, so every failing field is flagged in one pass and the
                // user sees all errors at once. Next proceeds only if no check cleared this flag.
                boolean isAllOk=true;
                if(view_extinguisher.getVisibility()==View.VISIBLE) {
                    // A field fails when its text is empty or when Utility.parseFloatOrZero
                    // returns 0. Typing 0 is therefore rejected just like a blank field.
                    if (TextUtils.isEmpty(et_extinguisher.getText().toString()) || Utility.parseFloatOrZero(et_extinguisher.getText().toString()) == 0) {
                        til_extinguisher.setError("required");
                        til_extinguisher.setErrorEnabled(true);
                        isAllOk = false;
                    }
                }
                if(view_tank_capacity.getVisibility()==View.VISIBLE) {
                    if (TextUtils.isEmpty(et_tank_capacity.getText().toString()) || Utility.parseFloatOrZero(et_tank_capacity.getText().toString()) == 0) {
                        til_tank_capacity.setError("required");
                        til_tank_capacity.setErrorEnabled(true);
                        isAllOk = false;
                    }
                }
                // The toilet inputs are checked by the visibility of their TextInputLayout,
                // because they have no separate container view.
                if(til_toilet_male.getVisibility()==View.VISIBLE) {
                    if (TextUtils.isEmpty(et_toilet_male.getText().toString()) || Utility.parseFloatOrZero(et_toilet_male.getText().toString()) == 0) {
                        til_toilet_male.setError("required");
                        til_toilet_male.setErrorEnabled(true);
                        isAllOk = false;
                    }
                }
                if(til_toilet_female.getVisibility()==View.VISIBLE) {
                    if (TextUtils.isEmpty(et_toilet_female.getText().toString()) || Utility.parseFloatOrZero(et_toilet_female.getText().toString()) == 0) {
                        til_toilet_female.setError("required");
                        til_toilet_female.setErrorEnabled(true);
                        isAllOk = false;
                    }
                }
                // Power load depends on the switch state itself, not on whether view_power_load is
                // visible. The switch listener below keeps the two in step.
                if(switch_electricity_connected.isChecked()) {
                    if (TextUtils.isEmpty(et_power_load.getText().toString()) || Utility.parseFloatOrZero(et_power_load.getText().toString()) == 0) {
                        til_power_load.setError("required");
                        til_power_load.setErrorEnabled(true);
                        isAllOk = false;
                    }
                }
                if(view_office_area.getVisibility()==View.VISIBLE) {
                    if (TextUtils.isEmpty(et_office_area.getText().toString()) || Utility.parseFloatOrZero(et_office_area.getText().toString()) == 0) {
                        til_office_area.setError("required");
                        til_office_area.setErrorEnabled(true);
                        isAllOk = false;
                    }
                }
                if(view_worker_room.getVisibility()==View.VISIBLE) {
                    if (TextUtils.isEmpty(et_worker_room.getText().toString()) || Utility.parseFloatOrZero(et_worker_room.getText().toString()) == 0) {
                        til_worker_room.setError("required");
                        til_worker_room.setErrorEnabled(true);
                        isAllOk = false;
                    }
                }
                if(view_parking.getVisibility()==View.VISIBLE) {
                    if (TextUtils.isEmpty(et_parking.getText().toString()) || Utility.parseFloatOrZero(et_parking.getText().toString()) == 0) {
                        til_parking.setError("required");
                        til_parking.setErrorEnabled(true);
                        isAllOk = false;
                    }
                }
                // Once this passes, the Intent carries the prior steps' values, this screen's
                // inputs and the amenity list together.
                if(isAllOk) {
                    Intent intent = new Intent(AddShortWh4Activity.this,AddShortWh5Activity.class);
                    if(C.isEmployee(AddShortWh4Activity.this)) {
                        intent.putExtra("three_pl_person_name", three_pl_person_name);
                        intent.putExtra("three_pl_person_mobile_no", three_pl_person_mobile_no);
                        intent.putExtra("three_pl_person_email", three_pl_person_email);
                        intent.putExtra("three_pl_person_company_name", three_pl_person_company_name);
                        intent.putExtra("broker_name", broker_name);
                        intent.putExtra("broker_mobile_no", broker_mobile_no);
                        intent.putExtra("broker_email", broker_email);
                        intent.putExtra("owner_name", owner_name);
                        intent.putExtra("owner_mobile_no", owner_mobile_no);
                        intent.putExtra("owner_email", owner_email);
                        intent.putExtra("other_person_name", other_person_name);
                        intent.putExtra("other_person_mobile_no", other_person_mobile_no);
                        intent.putExtra("other_person_email", other_person_email);
                        // job_id is only set when the incoming Intent carried it, so this guard
                        // keeps the -1 default from being sent as a real id.
                        if(job_id>0) {
                            intent.putExtra("job_id" , job_id);
                            intent.putExtra("job_location_id" , job_location_id);
                        }
                    }
                    if(C.isAdmin(AddShortWh4Activity.this)) {
                        intent.putExtra("user_id", user_id);
                    }
                    // These fields are relayed exactly as they were received, including any null
                    // or -1 values from a missing extra.
                    intent.putExtra("name", name);
                    intent.putExtra("address", address);
                    intent.putExtra("pincode", pincode);
                    intent.putExtra("city", city);
                    intent.putExtra("state", state);
                    intent.putExtra("description", description);
                    intent.putExtra("plot_no", plot_no);
                    intent.putExtra("storage_type", storage_type);
                    intent.putExtra("availability", availability);
                    intent.putExtra("construction_type",construction_type);
                    intent.putExtra("available_from", available_from);
                    intent.putExtra("storage_height", storage_height);
                    intent.putExtra("clear_height", clear_height);
                    intent.putExtra("storage_space", storage_space);
                    intent.putExtra("available_space", available_space);
                    intent.putExtra("price_rate", price_rate);
                    intent.putExtra("dock_count", dock_count);
                    intent.putExtra("plinth_height", plinth_height);
                    // lighting is 1 to 4 for the chosen card, or -1 if no card was tapped. Nothing
                    // on this screen requires a choice.
                    intent.putExtra("lighting", lighting);
                    // The detail quantities are sent as the raw typed strings, not as parsed
                    // numbers. Parsing happened above only to reject empty or zero input.
                    intent.putExtra("extinguisher", et_extinguisher.getText().toString());
                    intent.putExtra("tank_capacity", et_tank_capacity.getText().toString());
                    intent.putExtra("toilet_male", et_toilet_male.getText().toString());
                    intent.putExtra("toilet_female", et_toilet_female.getText().toString());
                    intent.putExtra("office_area", et_office_area.getText().toString());
                    intent.putExtra("worker_room", et_worker_room.getText().toString());
                    intent.putExtra("parking", et_parking.getText().toString());
                    // Electricity is sent as an int, 0 or 1, rather than as a boolean extra.
                    int is_electricity_connected = 0;
                    if(switch_electricity_connected.isChecked()) is_electricity_connected = 1;
                    intent.putExtra("is_electricity_connected", is_electricity_connected);
                    intent.putExtra("power_load", et_power_load.getText().toString());
                    // Collects the value of each selected amenity in list order, not in the order
                    // they were tapped. For example, tapping CCTV and then Hydrant still puts the
                    // Hydrant entry's value first, because Hydrant sits at index 1. With nothing
                    // selected, the result is an empty array.
                    JSONArray amenitiesArray = new JSONArray();
                    for(int i=0;i<amenities_list.size();i++) {
                        if(amenities_list.get(i).isSelected) {
                            amenitiesArray.put(amenities_list.get(i).value);
                        }
                    }
                    // The array goes on as its JSON string form.
                    intent.putExtra("other_details", amenitiesArray.toString());
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to the previous screen without building an Intent, so nothing
                // chosen here is passed back.
                finish();
            }
        });

        // This keeps the power load input's visibility matched to the switch. The Next handler
        // reads the switch, not the view.
        switch_electricity_connected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    view_power_load.setVisibility(View.VISIBLE);
                } else {
                    view_power_load.setVisibility(View.INVISIBLE);
                }
            }
        });

        // finalA copies i because the anonymous listener can only capture an effectively final
        // local variable.
        for(int i=0;i<cv_light.length;i++) {
            int finalA = i;
            cv_light[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All four cards are reset before the tapped one is highlighted, so only one
                    // lighting card appears selected at a time. Tapping the selected card again
                    // just keeps it selected; it cannot be turned off.
                    for(int j=0;j<cv_light.length;j++) {
                        cv_light[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark2)));
                        iv_light[j].setImageDrawable(getResources().getDrawable(R.drawable.svg_unchecked2));
                        iv_light[j].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));
                    }
                    cv_light[finalA].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                    iv_light[finalA].setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                    iv_light[finalA].setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                    // Stored 1-based. Tapping the third card (index 2) sets lighting to 3.
                    lighting = finalA+1;
                }
            });
        }

        for(int i=0;i<amenities_list.size();i++) {
            int finalA = i;
            amenities_list.get(i).cv_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this entry's selection. The styling and input visibility below follow
                    // from the new state.
                    if(!amenities_list.get(finalA).isSelected) amenities_list.get(finalA).isSelected = true;
                    else amenities_list.get(finalA).isSelected = false;

                    if(amenities_list.get(finalA).isSelected) {
                        amenities_list.get(finalA).cv_bg.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));
                        amenities_list.get(finalA).iv_select.setImageDrawable(getResources().getDrawable(R.drawable.svg_checked2));
                        amenities_list.get(finalA).iv_select.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorSelected)));

                        // Selecting a card reveals its matching detail input so it becomes
                        // required on Next. Cards without an input, such as CCTV, only change
                        // style.
                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_extinguisher) {
                            view_extinguisher.setVisibility(View.VISIBLE);
                        }

                        // Hydrant and sprinkler share the single tank capacity input.
                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_hydrant || amenities_list.get(finalA).cv_bg.getId() == R.id.cv_sprinkler) {
                            view_tank_capacity.setVisibility(View.VISIBLE);
                        }

                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_toilet_male) {
                            til_toilet_male.setVisibility(View.VISIBLE);
                        }

                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_toilet_female) {
                            til_toilet_female.setVisibility(View.VISIBLE);
                        }

                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_office) {
                            view_office_area.setVisibility(View.VISIBLE);
                        }

                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_worker_room) {
                            view_worker_room.setVisibility(View.VISIBLE);
                        }

                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_parking) {
                            view_parking.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Deselecting restores the unchecked style and hides the matching input,
                        // so Next no longer validates it.
                        amenities_list.get(finalA).cv_bg.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark2)));
                        amenities_list.get(finalA).iv_select.setImageDrawable(getResources().getDrawable(R.drawable.svg_unchecked2));
                        amenities_list.get(finalA).iv_select.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlack)));

                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_extinguisher) {
                            view_extinguisher.setVisibility(View.INVISIBLE);
                        }

                        // tank capacity stays visible while either hydrant or sprinkler is still selected
                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_hydrant || amenities_list.get(finalA).cv_bg.getId() == R.id.cv_sprinkler) {
                            // Indices 1 and 2 are hydrant and sprinkler, from the order of the add
                            // calls. The tapped entry was already cleared above, so this
                            // effectively asks whether the other one is still selected. For
                            // example, with both selected, deselecting sprinkler leaves index 1
                            // true, and the input stays visible.
                            if(!amenities_list.get(1).isSelected && !amenities_list.get(2).isSelected)
                            view_tank_capacity.setVisibility(View.INVISIBLE);
                        }

                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_toilet_male) {
                            til_toilet_male.setVisibility(View.INVISIBLE);
                        }

                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_toilet_female) {
                            til_toilet_female.setVisibility(View.INVISIBLE);
                        }

                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_office) {
                            view_office_area.setVisibility(View.INVISIBLE);
                        }

                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_worker_room) {
                            view_worker_room.setVisibility(View.INVISIBLE);
                        }

                        if(amenities_list.get(finalA).cv_bg.getId() == R.id.cv_parking) {
                            view_parking.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }

        // Each validated input gets the same watcher, so editing any of them clears its error.
        setTextListener(et_extinguisher,til_extinguisher);
        setTextListener(et_tank_capacity,til_tank_capacity);
        setTextListener(et_toilet_male,til_toilet_male);
        setTextListener(et_toilet_female,til_toilet_female);
        setTextListener(et_office_area,til_office_area);
        setTextListener(et_worker_room,til_worker_room);
        setTextListener(et_parking,til_parking);
        setTextListener(et_power_load,til_power_load);
    }

    /**
     * Clears the layout's error as soon as the input has any text, and shows the end icon only
     * from two characters up. The error itself is raised only by the Next handler.
     */
    public void setTextListener(EditText et, TextInputLayout til){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the input again does not bring the error back. It returns only on the
                // next Next click.
                if(et.getText().length()>0) {
                    til.setErrorEnabled(false);
                }
                // For example, "5" hides the end icon and "50" shows it.
                til.setEndIconVisible(et.getText().length() < 2 ? false : true);
            }

        });
    }

}
