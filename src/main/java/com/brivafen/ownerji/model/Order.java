/*
 * Maps a space booking order from JSON: customer, space and quantity, date range, tax and supply
 * details, invoice cycle, due days, payment term, deposit, rent and TDS, mostly as strings; orders
 * are equal when ids match.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("customer_id")
    public int customer_id;
    @SerializedName("order_type")
    public int order_type;
    @SerializedName("space_id")
    public int space_id;
    @SerializedName("space_field1")
    public String space_field1;
    @SerializedName("space_name")
    public String space_name;
    @SerializedName("quantity")
    public String quantity;
    @SerializedName("discount_percent")
    public String discount_percent;
    @SerializedName("from_date")
    public String from_date;
    @SerializedName("to_date")
    public String to_date;
    @SerializedName("gst_no")
    public String gst_no;
    @SerializedName("supply_place")
    public String supply_place;
    @SerializedName("invoice_cycle_date")
    public String invoice_cycle_date;
    @SerializedName("due_days")
    public String due_days;
    @SerializedName("payment_term")
    public String payment_term;
    @SerializedName("annual_acceleration")
    public String annual_acceleration;
    /**
     * The deposit amount is a string while deposite_month is an int, so a missing month key leaves
     * 0.
     */
    @SerializedName("deposite_amount")
    public String deposite_amount;
    @SerializedName("deposite_month")
    public int deposite_month;
    @SerializedName("rent")
    public String rent;
    @SerializedName("tds")
    public String tds;
    /**
     * Primitive int flag, so it reads 0 when the key is absent.
     */
    @SerializedName("include_gst")
    public int include_gst;
    @SerializedName("status")
    public int status;
    @SerializedName("note")
    public String note;
    @SerializedName("created_at")
    public String created_at;

    /**
     * Has no JSON key and starts null; code reading it must check for null before use.
     */
    public OrderType orderType = null;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof Order)){
            return false;
        }
        Order order = (Order) obj;
        return id == order.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }

}
