/*
 * Describes one warehouse image or document, filled either from JSON or through chained setters
 * that each assign one field and return this, as in new WhDocImg().setID(3).setPath(p). Equality
 * and hashing use id alone.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WhDocImg implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("documents")
    public String documents;
    @SerializedName("document_number")
    public String document_number;
    /**
     * Read from the JSON key name.
     */
    @SerializedName("name")
    public String image_name;
    @SerializedName("image_type")
    public int image_type;
    @SerializedName("document_type")
    public String document_type;
    public String path;
    public String file_url;
    public int upload_status=0;
    public int drawable=-1;
    public String doc_title;

    public WhDocImg setID(int id){
        this.id = id;
        return this;
    }
    public WhDocImg setPath(String path){
        this.path = path;
        return this;
    }

    public WhDocImg setDrawable(int drawable){
        this.drawable = drawable;
        return this;
    }

    public WhDocImg setUploadStatus(int upload_status){
        this.upload_status = upload_status;
        return this;
    }
    public WhDocImg setImageType(int image_type){
        this.image_type = image_type;
        return this;
    }

    public WhDocImg setDocumentType(String document_type){
        this.document_type = document_type;
        return this;
    }
    public WhDocImg setFileUrl(String file_url){
        this.file_url = file_url;
        return this;
    }

    public WhDocImg setDocTitle(String doc_title){
        this.doc_title = doc_title;
        return this;
    }

    /**
     * Only id is compared, so entries that keep the default id 0 all equal one another and a
     * HashSet keeps just one of them.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof WhDocImg)){
            return false;
        }
        WhDocImg obj2 = (WhDocImg)obj;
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
