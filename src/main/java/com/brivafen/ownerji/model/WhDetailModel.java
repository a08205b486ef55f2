/*
 * Maps a warehouse detail response: status and message, the warehouse under data, image and
 * document base URLs, and two WhDocImg lists.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WhDetailModel implements Serializable {
    /**
     * Boxed Boolean, so it is null rather than false when the key is absent.
     */
    @SerializedName("status")
    public Boolean status;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public Warehouse warehouse;
    @SerializedName("imgbaseurl")
    public String imgbaseurl;
    @SerializedName("docbaseurl")
    public String docbaseurl;
    @SerializedName("images")
    public ArrayList<WhDocImg> image_list;
    @SerializedName("documents")
    public ArrayList<WhDocImg> document_list;
}
