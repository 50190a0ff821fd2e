/*
 * Gson target for the analytics reply; the "student" object stays an untyped map, so nested values
 * arrive as Doubles and maps.
 */
package com.lordatra.reachall.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class StudentInfoModel {

    @Expose
    @SerializedName("student")
    public Map<String, Object> student;
}
