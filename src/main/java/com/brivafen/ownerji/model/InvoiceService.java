/*
 * Maps one invoice line item, with rate, quantity, subtotal, tax, discount, TDS and total all held
 * as strings, plus two fields with no JSON key that carry local data; identity is the item's id.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvoiceService implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("invoice_id")
    public int invoice_id;
    @SerializedName("service_id")
    public int service_id;
    @SerializedName("space_name")
    public String space_name;
    @SerializedName("hsn_code")
    public String hsn_code;
    @SerializedName("service_type")
    public int service_type;
    /**
     * Numeric values arrive as strings, so any recalculation of sub_total or total needs each one
     * parsed first.
     */
    @SerializedName("rate")
    public String rate;
    @SerializedName("quantity")
    public String quantity;
    @SerializedName("sub_total")
    public String sub_total;
    @SerializedName("tax_amount")
    public String tax_amount;
    @SerializedName("discount_amount")
    public String discount_amount;
    @SerializedName("discount_percent")
    public String discount_percent;
    @SerializedName("tds_amount")
    public String tds_amount;
    @SerializedName("tds_type")
    public String tds_type;
    @SerializedName("total")
    public String total;
    @SerializedName("tax_type")
    public String tax_type;
    @SerializedName("status")
    public int status;
    @SerializedName("created_at")
    public String created_at;

    // local
    public String unit = "";
    public String warehouse_state;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof InvoiceService)){
            return false;
        }
        InvoiceService item = (InvoiceService) obj;
        return id == item.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }

}
