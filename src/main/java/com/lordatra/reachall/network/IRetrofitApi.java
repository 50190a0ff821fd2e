/*
 * Retrofit interface whose two GET calls take a full URL built from these constants; the
 * "reachall.api.url" system property can replace the base.
 */
package com.lordatra.reachall.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface IRetrofitApi {

    String baseUrl = System.getProperty("reachall.api.url", "https://api.service.example");
    String urlUniversity = baseUrl + "/dev/v0/university/get/all";
    String urlAnalysis = baseUrl + "/dev/v0/analytics/";

    @GET
    Call<StudentInfoModel> fetchStudentInfo(@Url String url);

    @GET
    Call<UniversityAllModel> listUniversity(@Url String url);
}
