/*
 * Maps an expense record with its vendor, amounts and payment flag from JSON; amount and
 * paid_amount stay strings while paid and status are ints, and identity rests on id alone.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Expense implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("vendor_id")
    public int vendor_id;
    @SerializedName("invoice_ref")
    public String invoice_ref;
    @SerializedName("subject")
    public String subject;
    @SerializedName("doc")
    public String doc;
    @SerializedName("expense_date")
    public String expense_date;
    /**
     * Amounts are strings as sent, so a total or a remaining balance requires parsing amount and
     * paid_amount into numbers.
     */
    @SerializedName("amount")
    public String amount;
    @SerializedName("note")
    public String note;
    @SerializedName("status")
    public int status;
    @SerializedName("paid_amount")
    public String paid_amount;
    @SerializedName("paid")
    public int paid;
    @SerializedName("name")
    public String name;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("email")
    public String email;
    @SerializedName("created_at")
    public String created_at;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof Expense)){
            return false;
        }
        Expense item = (Expense) obj;
        return id == item.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }

}
