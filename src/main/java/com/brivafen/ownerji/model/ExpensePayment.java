/*
 * Maps one payment made against an expense, linked by expense_id and vendor_id, from JSON through
 * Gson; records compare and hash by id only.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExpensePayment implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("expense_id")
    public int expense_id;
    @SerializedName("vendor_id")
    public int vendor_id;
    @SerializedName("payment_date")
    public String payment_date;
    @SerializedName("payment_mode")
    public String payment_mode;
    @SerializedName("ref_no")
    public String ref_no;
    /**
     * Kept as a string like the other amounts, so sums over several payments need each value
     * parsed first.
     */
    @SerializedName("amount_paid")
    public String amount_paid;
    @SerializedName("note")
    public String note;
    @SerializedName("doc")
    public String doc;
    @SerializedName("status")
    public int status;
    @SerializedName("created_at")
    public String created_at;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof ExpensePayment)){
            return false;
        }
        ExpensePayment item = (ExpensePayment) obj;
        return id == item.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }
}
