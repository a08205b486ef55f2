/*
 * Maps a customer record, including contact details, tax numbers and due totals kept as strings,
 * from JSON keys through Gson; equality and hashing use only id.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Customer implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("company_name")
    public String company_name;
    @SerializedName("logo")
    public String logo;
    @SerializedName("name")
    public String name;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("email")
    public String email;
    @SerializedName("pan_no")
    public String pan_no;
    @SerializedName("gst_no")
    public String gst_no;
    @SerializedName("image")
    public String image;
    @SerializedName("type")
    public int type;
    @SerializedName("created_at")
    public String created_at;
    /**
     * Due totals arrive as strings, so any sum or comparison must parse them first.
     */
    @SerializedName("due_total")
    public String due_total;
    @SerializedName("due_this_month")
    public String due_this_month;
    @SerializedName("due_previous_month")
    public String due_previous_month;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof Customer)){
            return false;
        }
        Customer customer = (Customer) obj;
        return id == customer.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }
}
