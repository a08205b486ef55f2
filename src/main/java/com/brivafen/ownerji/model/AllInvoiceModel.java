/*
 * Holds a parsed list of invoice summaries: Gson fills the list from the "invoice_list" array, and
 * each element becomes one nested Invoice with every value kept as a string.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AllInvoiceModel implements Serializable {

    @SerializedName("invoice_list")
    public ArrayList<Invoice> list;

    /**
     * Shares its simple name with the top-level Invoice model, so code using both must qualify
     * one; it has no equals, so two instances match only by reference.
     */
    public static class Invoice implements Serializable{
        @SerializedName("invoice_id")
        public String invoice_id = "";
        @SerializedName("invoice_no")
        public String invoice_no;
        @SerializedName("customer_company_name")
        public String customer_company_name;
        @SerializedName("invoice_date")
        public String invoice_date;
        @SerializedName("total_amount")
        public String total_amount;
        @SerializedName("total_amount_with_tax")
        public String total_amount_with_tax;
        @SerializedName("payment_ref_number")
        public String payment_ref_number;
        @SerializedName("warehouse_name")
        public String warehouse_name;
        @SerializedName("status")
        public String status;

    }
}
