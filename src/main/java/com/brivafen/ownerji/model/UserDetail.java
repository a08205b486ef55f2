/*
 * Holds a user's profile as Gson reads it: identity and contact data, company and tax details,
 * invoice numbering fields, display switches, warehouse count, and the user's role id and name.
 * Like the other models, equality and hashing go by id only.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserDetail implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("email")
    public String email;
    @SerializedName("user_type")
    public int user_type;
    @SerializedName("image")
    public String image;
    @SerializedName("sign")
    public String sign;
    @SerializedName("token")
    public String token;
    @SerializedName("created_at")
    public String created_at;
    @SerializedName("is_active")
    public int is_active;
    @SerializedName("company_name")
    public String company_name;
    @SerializedName("address")
    public String address;
    @SerializedName("pin_code")
    public String pin_code;
    @SerializedName("city")
    public String city;
    @SerializedName("state")
    public String state;
    @SerializedName("logo")
    public String logo;
    @SerializedName("pan_no")
    public String pan_no;
    @SerializedName("aadhar_no")
    public String aadhar_no;
    @SerializedName("show_rate")
    public int show_rate;
    @SerializedName("show_qty")
    public int show_qty;
    @SerializedName("inv_prefix")
    public String inv_prefix;
    @SerializedName("inv_from")
    public int inv_from;
    @SerializedName("sub_user_type")
    public int sub_user_type;
    @SerializedName("warehouse_count")
    public int warehouse_count;

    @SerializedName("role_id")
    public int role_id;
    @SerializedName("role_name")
    public String role_name;

    /**
     * Equal ids make two users equal even if every other field differs; null or a non-UserDetail
     * gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof UserDetail)){
            return false;
        }
        UserDetail obj2 = (UserDetail)obj;
        return this.id==(obj2.id);
    }

    /**
     * Hashes id's decimal string: for id 12, "12" hashes to 49 * 31 + 50 = 1569, and the result is
     * 31 + 1569 = 1600.
     */
    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31
                + ((Object) ("" + id)).hashCode();
        return hash;
    }
}
