/*
 * Maps one space type owned by a user, with name, category, tax rate, HSN code, unit, color, icon
 * and status, from JSON; equality and hashing use id.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderType implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("space_name")
    public String space_name;
    /**
     * The JSON key "type_name" fills the field named type.
     */
    @SerializedName("type_name")
    public String type;
    @SerializedName("category")
    public int category;
    @SerializedName("tax")
    public String tax;
    @SerializedName("hsn_code")
    public String hsn_code;
    @SerializedName("unit")
    public String unit;
    @SerializedName("color")
    public String color;
    @SerializedName("icon")
    public String icon;
    /**
     * Int flag read from the "auto_menual" key; a missing key leaves 0.
     */
    @SerializedName("auto_menual")
    public int auto_menual;
    @SerializedName("status")
    public int status;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof OrderType)){
            return false;
        }
        OrderType type = (OrderType) obj;
        return id == type.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }

}
