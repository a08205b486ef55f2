/*
 * Maps a full invoice record, with links to order, customer and series, dates and amounts as
 * strings, and the customer's name, mobile and email; two invoices are equal when their ids match.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Invoice implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("order_id")
    public int order_id;
    @SerializedName("customer_id")
    public int customer_id;
    @SerializedName("series_id")
    public int series_id;
    @SerializedName("invoice_no")
    public String invoice_no;
    @SerializedName("ref_no")
    public String ref_no;
    @SerializedName("gst_type")
    public String gst_type;
    @SerializedName("gst_no")
    public String gst_no;
    @SerializedName("invoice_date")
    public String invoice_date;
    @SerializedName("due_date")
    public String due_date;
    /**
     * total and paid_amount are strings, so the outstanding amount is found only after parsing
     * both, e.g. "1000" and "400" leave 600.
     */
    @SerializedName("total")
    public String total;
    @SerializedName("paid_amount")
    public String paid_amount;
    @SerializedName("from_date")
    public String from_date;
    @SerializedName("to_date")
    public String to_date;
    @SerializedName("supply_place")
    public String supply_place;
    @SerializedName("subject")
    public String subject;
    @SerializedName("note")
    public String note;
    /**
     * Int flag read from "is_proforma"; it and status are primitive ints, so a missing key leaves
     * 0.
     */
    @SerializedName("is_proforma")
    public int is_proforma;
    @SerializedName("status")
    public int status;
    /**
     * The next three fields are renamed: "name", "mobile" and "email" fill customer_name,
     * customer_number and customer_email.
     */
    @SerializedName("name")
    public String customer_name;
    @SerializedName("mobile")
    public String customer_number;
    @SerializedName("email")
    public String customer_email;
    @SerializedName("created_at")
    public String created_at;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof Invoice)){
            return false;
        }
        Invoice invoice = (Invoice) obj;
        return id == invoice.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }

}
