/*
 * Maps one activity log entry linking a user, warehouse, customer, invoice and payment by id, with
 * text fields and a raw data string; an entry can nest the log it refers to, and identity is id
 * only.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogData implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("ref_log_id")
    public int ref_log_id;
    @SerializedName("log_type_id")
    public int log_type_id;
    @SerializedName("warehouse_id")
    public int warehouse_id;
    @SerializedName("customer_id")
    public int customer_id;
    @SerializedName("invoice_id")
    public int invoice_id;
    @SerializedName("payment_id")
    public int payment_id;
    @SerializedName("customer_name")
    public String customer_name;
    @SerializedName("customer_mobile")
    public String customer_mobile;
    @SerializedName("invoice_no")
    public String invoice_no;
    @SerializedName("message")
    public String message;
    @SerializedName("description")
    public String description;
    @SerializedName("comment")
    public String comment;
    @SerializedName("created_by")
    public String created_by;
    @SerializedName("created_at")
    public String created_at;
    @SerializedName("status")
    public int status;

    /**
     * Kept as a plain string, so any structure inside it is not parsed into these fields.
     */
    @SerializedName("data")
    public String data;
    /**
     * Gson parses a nested object under "ref_log_data" into another LogData, which may itself nest
     * further.
     */
    @SerializedName("ref_log_data")
    public LogData ref_log_data;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof LogData)){
            return false;
        }
        LogData item = (LogData) obj;
        return id == item.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }


}
