/*
 * Maps one contact person of a customer from JSON, with enable_cc kept as an int flag; identity is
 * the contact's id alone, so contacts sharing a customer_id still differ.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerContact implements Serializable {
    @SerializedName("customer_id")
    public int customer_id;
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("email")
    public String email;
    @SerializedName("designation")
    public String designation;
    @SerializedName("department")
    public String department;
    @SerializedName("enable_cc")
    public int enable_cc;
    @SerializedName("created_at")
    public String created_at;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof CustomerContact)){
            return false;
        }
        CustomerContact customer = (CustomerContact) obj;
        return id == customer.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }

}
