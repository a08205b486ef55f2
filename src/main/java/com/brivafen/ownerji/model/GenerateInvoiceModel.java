/*
 * Holds the parsed list of bookings due for a next invoice, read from the "generate_invoice_list"
 * array, with each entry's values kept as strings.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GenerateInvoiceModel implements Serializable {
    @SerializedName("generate_invoice_list")
    public ArrayList<Invoice> list;

    public static class Invoice implements Serializable{
        @SerializedName("book_space_id")
        public String book_space_id = "";
        /**
         * Several fields are renamed from their JSON keys, e.g. from_date reads
         * "next_invoice_from_date" and monthly_rental reads "rental_amount", so search by key, not
         * by field name.
         */
        @SerializedName("customer_company_name")
        public String customer_company;
        @SerializedName("warehouse_name")
        public String warehouse_name;
        @SerializedName("booked_space")
        public String booked_space;
        @SerializedName("next_invoice_from_date")
        public String from_date;
        @SerializedName("next_invoice_to_date")
        public String to_date;
        @SerializedName("rental_amount")
        public String monthly_rental;
        @SerializedName("rental_gst_rate")
        public String gst_rate;
    }
}
