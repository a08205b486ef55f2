/*
 * Maps one GST registration with its code, state and address from JSON; equality and hashing rest
 * on id only.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GstDetail implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("gst_no")
    public String gst_no;
    @SerializedName("gst_code")
    public String gst_code;
    @SerializedName("state")
    public String state;
    @SerializedName("address")
    public String address;
    @SerializedName("status")
    public int status;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof GstDetail)){
            return false;
        }
        GstDetail gst = (GstDetail) obj;
        return id == gst.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }

}
