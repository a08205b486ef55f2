/*
 * Carries one role as Gson reads it from JSON: its id, owning user id, name and one integer access
 * field per area. Equality and hashing use id alone, and Serializable lets instances be written
 * with Java serialization.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoleModel implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("role_name")
    public String role_name;
    @SerializedName("warehouse_access")
    public int warehouse_access;
    @SerializedName("order_access")
    public int order_access;
    @SerializedName("invoice_access")
    public int invoice_access;
    @SerializedName("reminder_access")
    public int reminder_access;
    @SerializedName("customer_access")
    public int customer_access;
    @SerializedName("vendor_access")
    public int vendor_access;
    @SerializedName("gst_access")
    public int gst_access;
    @SerializedName("bank_account_access")
    public int bank_account_access;
    @SerializedName("service_master_access")
    public int service_master_access;
    @SerializedName("expense_access")
    public int expense_access;
    @SerializedName("log_access")
    public int log_access;


    /**
     * Compares only id, so roles with equal ids but different access values are equal; null fails
     * instanceof and gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof RoleModel)){
            return false;
        }
        RoleModel obj2 = (RoleModel)obj;
        return this.id==(obj2.id);
    }

    /**
     * Hashes the decimal text of id, so equal ids give equal hashes; for id 5, "5" hashes to 53
     * and the result is 31 + 53 = 84.
     */
    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31
                + ((Object) ("" + id)).hashCode();
                return hash;
    }
}
