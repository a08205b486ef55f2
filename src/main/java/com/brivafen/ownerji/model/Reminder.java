/*
 * Maps a scheduled reminder tied to a user, customer and invoice, with date and time as separate
 * strings, a type code and a data string; reminders compare and hash by id.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Reminder implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("customer_id")
    public int customer_id;
    @SerializedName("invoice_id")
    public int invoice_id;
    @SerializedName("reminder_type")
    public int reminder_type;
    /**
     * Date and time arrive as two strings, so a point in time is formed only by combining both.
     */
    @SerializedName("reminder_date")
    public String reminder_date;
    @SerializedName("reminder_time")
    public String reminder_time;
    @SerializedName("subject")
    public String subject;
    @SerializedName("data")
    public String data;
    @SerializedName("status")
    public int status;
    @SerializedName("created_at")
    public String created_at;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof Reminder)){
            return false;
        }
        Reminder reminder = (Reminder) obj;
        return id == reminder.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }

}
