/*
 * Maps a job at one location from JSON, with dates, space, area, customer and a warehouse count;
 * identity combines job_id with job_location_id, so one job can appear once per location.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Job implements Serializable {

    /**
     * job_id together with job_location_id forms the key used by equals and hashCode; changing
     * either after adding the job to a hash set leaves the entry under its old hash.
     */
    @SerializedName("job_id")
    public int job_id;
    @SerializedName("job_location_id")
    public int job_location_id;
    @SerializedName("job_code")
    public String job_code;
    @SerializedName("priority")
    public String priority;
    @SerializedName("status")
    public int status;
    @SerializedName("job_type")
    public String job_type;
    @SerializedName("job_start_date")
    public String job_start_date;
    @SerializedName("job_end_date")
    public String job_end_date;
    @SerializedName("required_space")
    public String required_space;
    @SerializedName("scouting_area")
    public String scouting_area;
    @SerializedName("description")
    public String description;
    @SerializedName("customer_name")
    public String customer_name;
    @SerializedName("warehouse_count")
    public int warehouse_count;


    /**
     * Two jobs are equal when both job_id and job_location_id match.
     */
    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof Job)){
            return false;
        }
        Job item = (Job) obj;
        return job_id == item.job_id && job_location_id == item.job_location_id;
    }

    @Override
    public int hashCode(){
        // Example: job_id 5 and job_location_id 3 hash the text "5003", giving 31 +
        // "5003".hashCode().
        int result = 1;
        // Hashes job_id, "00" and job_location_id joined as text; equal jobs give equal text.
        result = 31 * result + (job_id+"00"+job_location_id).hashCode();
        return result;
    }

}
