/*
 * Gson target for the university-list reply, holding its "universities" array as a list of
 * entries.
 */
package com.lordatra.reachall.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UniversityAllModel {

    @Expose
    @SerializedName("universities")
    public List<UniversityModel> universities;
}
