/*
 * Maps one customer address from JSON; customer_id links it to its customer, while equals and
 * hashCode key on the address's own id, not on customer_id.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerAddress implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("customer_id")
    public int customer_id;
    @SerializedName("type")
    public int type;
    @SerializedName("address")
    public String address;
    @SerializedName("city")
    public String city;
    @SerializedName("state")
    public String state;
    @SerializedName("country")
    public String country;
    @SerializedName("pincode")
    public String pincode;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("created_at")
    public String created_at;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof CustomerAddress)){
            return false;
        }
        CustomerAddress customer = (CustomerAddress) obj;
        return id == customer.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        // Example: id 12 gives "12".hashCode() 1569 and a result of 31 + 1569 = 1600; the same id
        // always yields the same hash.
        result = 31 * result + ("" + id).hashCode();
        return result;
    }
}
