/*
 * One university entry from that list: its name, status and appId strings, each mapped from the
 * JSON key of the same name.
 */
package com.lordatra.reachall.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UniversityModel {

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("appId")
    public String appId;
}
