/*
 * Holds one warehouse as Gson reads it: location, rate and storage figures, facility counts,
 * listing flags, and contact details for the owner, a broker, another person and a three_pl
 * contact. Several string fields and storage_type have initial values that stay in place when the
 * JSON omits their keys, since Gson builds the object through its implicit no-argument
 * constructor. Equality and hashing depend on id only, so entries for the same warehouse in
 * WhListModel and WhDetailModel compare equal.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Warehouse implements Serializable {
    @SerializedName("id")
    public int id;
    /**
     * Address-like strings start empty rather than null, so a missing key leaves "" for code that
     * reads them.
     */
    @SerializedName("code_name")
    public String code_name="";
    @SerializedName("name")
    public String name="";
    @SerializedName("address")
    public String address="";
    @SerializedName("plot_no")
    public String plot_no="";
    @SerializedName("pincode")
    public String pincode="";
    @SerializedName("city")
    public String city="";
    @SerializedName("state")
    public String state="";
    /**
     * Rate is the only float field; the other numeric figures are ints or strings.
     */
    @SerializedName("rate")
    public float rate;
    @SerializedName("description")
    public String description="";
    /**
     * -1 stays when storage_type is absent, which tells it apart from int fields without an
     * initializer that fall back to 0.
     */
    @SerializedName("storage_type")
    public int storage_type=-1;
    @SerializedName("percentage")
    public int percentage;
    @SerializedName("created_at")
    public String created_at;

    @SerializedName("availability")
    public int availability;
    @SerializedName("available_from")
    public String available_from;
    @SerializedName("total_storage")
    public int total_storage;
    @SerializedName("available_storage")
    public int available_storage;
    @SerializedName("storage_height")
    public int storage_height;
    @SerializedName("male_toilet_count")
    public int male_toilet_count;
    @SerializedName("female_toilet_count")
    public int female_toilet_count;
    @SerializedName("dock_count")
    public int dock_count;
    @SerializedName("worker_room_count")
    public int worker_room_count;
    @SerializedName("extinguisher_count")
    public int extinguisher_count;
    @SerializedName("hydrant_tank_capacity")
    public String hydrant_tank_capacity;
    @SerializedName("parking_capacity")
    public int parking_capacity;
    @SerializedName("lighting_condition")
    public int lighting_condition;
    @SerializedName("is_electricity_connected")
    public int is_electricity_connected;
    @SerializedName("for_marketplace")
    public int for_marketplace;
    @SerializedName("banner_img")
    public String banner_img;
    @SerializedName("brivafen_wh_id")
    public int brivafen_wh_id;
    @SerializedName("wh_listing_type")
    public int wh_listing_type;
    @SerializedName("dock_hight")
    public String dock_hight;
    /**
     * Filled from the JSON key warehouse_type, not construction_type.
     */
    @SerializedName("warehouse_type")
    public int construction_type;
    @SerializedName("power_load")
    public String power_load;
    @SerializedName("clear_height")
    public String clear_height;
    @SerializedName("office_area")
    public String office_area;
    @SerializedName("other_details")
    public String other_details;
    @SerializedName("owner_name")
    public String owner_name;
    @SerializedName("owner_mobile_no")
    public String owner_mobile_no;
    @SerializedName("owner_email")
    public String owner_email;
    @SerializedName("broker_name")
    public String broker_name;
    @SerializedName("broker_mobile_no")
    public String broker_mobile_no;
    @SerializedName("broker_email")
    public String broker_email;
    @SerializedName("other_person_name")
    public String other_person_name;
    @SerializedName("other_person_mobile_no")
    public String other_person_mobile_no;
    @SerializedName("other_person_email")
    public String other_person_email;
    @SerializedName("three_pl_person_name")
    public String three_pl_person_name;
    @SerializedName("three_pl_person_mobile_no")
    public String three_pl_person_mobile_no;
    @SerializedName("three_pl_person_email")
    public String three_pl_person_email;
    @SerializedName("three_pl_person_company_name")
    public String three_pl_person_company_name;


    /**
     * Compares id alone; a warehouse made with new Warehouse() has id 0 and equals any other one
     * that still has id 0.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Warehouse)){
            return false;
        }
        Warehouse obj2 = (Warehouse)obj;
        return this.id==(obj2.id);
    }

    /**
     * Hash of id's decimal string added to 31, matching equals: id 0 gives "0" with hash 48, so
     * the result is 79.
     */
    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31
                + ((Object) ("" + id)).hashCode();
        return hash;
    }
}
