/*
 * Maps one file attached to an invoice, linked by invoice_id, from JSON; documents compare and
 * hash by their own id only, so two files on one invoice stay distinct.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InvoiceDoc implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("invoice_id")
    public int invoice_id;
    @SerializedName("file_name")
    public String file_name;
    @SerializedName("created_at")
    public String created_at;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof InvoiceDoc)){
            return false;
        }
        InvoiceDoc item = (InvoiceDoc) obj;
        return id == item.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }

}
