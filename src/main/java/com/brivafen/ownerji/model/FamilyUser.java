/*
 * Maps a family member account from JSON, with access and activity held as int flags; is_deletable
 * is a local flag starting false, and equality and hashing use only id.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FamilyUser implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("family_name")
    public String family_name;
    @SerializedName("family_code")
    public String family_code;
    @SerializedName("name")
    public String name;
    @SerializedName("image")
    public String image;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("token")
    public String token;
    @SerializedName("can_access")
    public int can_access;
    @SerializedName("is_active")
    public int is_active;
    @SerializedName("created_at")
    public String created_at;

    public boolean is_deletable = false;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof FamilyUser)){
            return false;
        }
        FamilyUser user = (FamilyUser) obj;
        return id == user.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }
}
