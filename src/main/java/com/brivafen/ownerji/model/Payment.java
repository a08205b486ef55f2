/*
 * Maps one payment received from a customer against an invoice, with date, mode, amount, reference
 * and invoice number, from JSON; payments compare and hash by id.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Payment implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("customer_id")
    public int customer_id;
    @SerializedName("invoice_id")
    public int invoice_id;
    @SerializedName("payment_date")
    public String payment_date;
    @SerializedName("payment_mode")
    public String payment_mode;
    /**
     * The amount is a string, so totals across payments need parsing, e.g. "250" and "750" sum to
     * 1000.
     */
    @SerializedName("amount_received")
    public String amount_received;
    @SerializedName("note")
    public String note;
    @SerializedName("status")
    public int status;
    @SerializedName("ref_no")
    public String ref_no;
    @SerializedName("invoice_no")
    public String invoice_no;
    @SerializedName("created_at")
    public String created_at;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof Payment)){
            return false;
        }
        Payment payment = (Payment) obj;
        return id == payment.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }

}
