/*
 * Wraps the JSON list under service_type_list, each entry a ServiceType whose fields are all held
 * as strings.
 */
package com.brivafen.ownerji.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceModel implements Serializable {
    @SerializedName("service_type_list")
    public ArrayList<ServiceType> list;

    public static class ServiceType implements Serializable {
        @SerializedName("service_type_id")
        public String service_type_id;
        /**
         * Read from the JSON key service_name, not service_type.
         */
        @SerializedName("service_name")
        public String service_type;
        @SerializedName("created_date")
        public String created_date;
        /**
         * Starts as an empty string, so it is not null when the JSON omits user_id.
         */
        @SerializedName("user_id")
        public String user_id = "";
        @SerializedName("hsn_code")
        public String hsn_code;
        @SerializedName("gst_percentage")
        public String gst_percentage;
    }
}
