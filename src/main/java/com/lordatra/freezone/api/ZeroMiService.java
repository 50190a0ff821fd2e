/*
 * Declares the three HTTP calls. Each takes its full address through @Url at call time, so the
 * caller chooses the address instead of an annotation fixing it. Both GET calls send the caller's
 * key in the x-dmi-app header, and postEvent sends the Event as a JSON body.
 */
package com.lordatra.freezone.api;

import com.lordatra.freezone.event.Event;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model.FAQModel;
import com.lordatra.freezone.model.WigilabEventModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit Service Interface for get and post-APIs for ZeroMi Backend Service
 */
public interface ZeroMiService {
    @GET
    Call<List<AppModel>> fetchAppList(@Header("x-dmi-app") String appId,
                                      @Url String url);

    @GET
    Call<List<FAQModel>> fetchFaqList(@Header("x-dmi-app") String appId,
                                      @Url String url);

    @POST
    Call<WigilabEventModel> postEvent(@Url String url,
                                      @Body Event event);
}
