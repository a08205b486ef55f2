/*
 * Maps a bank account record from JSON through Gson keys and identifies it by id alone, so lists
 * and hash sets treat two accounts with the same id as one.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankAccount implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("branch_name")
    public String branch_name;
    @SerializedName("account_number")
    public String account_number;
    @SerializedName("beneficiary_name")
    public String beneficiary_name;
    @SerializedName("bank_name")
    public String bank_name;
    @SerializedName("holder_name")
    public String holder_name;
    @SerializedName("ifsc")
    public String ifsc;
    @SerializedName("status")
    public int status;

    public String img_url;

    @Override
    public boolean equals(Object obj){
        if(!(obj instanceof BankAccount)){
            return false;
        }
        BankAccount bankAccount = (BankAccount) obj;
        return id == bankAccount.id;
    }

    @Override
    public int hashCode(){
        int result = 1;
        result = 31 * result + ("" + id).hashCode();
        return result;
    }
}
