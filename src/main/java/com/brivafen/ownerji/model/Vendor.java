/*
 * Holds one vendor record from JSON: ids, contact details, status and creation time, with equality
 * and hashing by id alone.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Vendor implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("name")
    public String name;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("email")
    public String email;
    @SerializedName("address")
    public String address;
    @SerializedName("status")
    public int status;
    @SerializedName("created_at")
    public String created_at;


    /**
     * Only id decides equality, so a list's contains or indexOf finds a vendor by id even if its
     * other fields were edited.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof Vendor)){
            return false;
        }
        Vendor obj2 = (Vendor)obj;
        return this.id==(obj2.id);
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31
                + ((Object) ("" + id)).hashCode();
        return hash;
    }
}
