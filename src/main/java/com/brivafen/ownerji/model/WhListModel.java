/*
 * Maps a warehouse list response: status flag, message, Warehouse entries under data, and an image
 * base URL.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WhListModel implements Serializable {
    @SerializedName("status")
    public Boolean status;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public ArrayList<Warehouse> wh_list;
    @SerializedName("imgbaseurl")
    public String imgbaseurl;

}
