/*
 * Sends the catalog and event HTTP calls through one Retrofit service, built on first use and held
 * by a single shared instance. getAppList and getFaqList each create a fresh LiveData, wrap it in
 * a list callback and pass it to executeRequest. That method builds the full URL from
 * FreeZoneEngine state and enqueues the call behind a RetryCallback, so only the final outcome
 * reaches the list callback. sendEvent takes the same retry path, but its result is only logged.
 * Callers receive the LiveData at once and must observe it, because the value arrives later.
 */
package com.lordatra.freezone.api;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.event.Event;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model.FAQModel;
import com.lordatra.freezone.model.WigilabEventModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A singleton class to make all Http Requests done to Zero Mi Backend.
 */
public final class ZeroMiRequests {
    /**
     * The callback classes import this tag statically, so all request logging appears under one
     * tag.
     */
    static String TAG = "[dmi]RetrofitRequest";

    //Singleton
    private static ZeroMiRequests instance;

    /**
     * Instance of the Retrofit service
     */
    private ZeroMiService service;

    //All API requests that needs to be done to zeroMI is added here
    public enum RequestType {
        GET_APP_LIST,
        GET_FAQ_LIST
    }

    /** The catalog and events backends; each a setting with the given address as its default. */
    private static final String CATALOG_URL = System.getProperty("freezone.catalog.url", "https://backend.example/catalog/");
    /**
     * Both properties are read once, when the class loads; changing them later has no effect.
     */
    private static final String EVENTS_URL = System.getProperty("freezone.events.url", "https://events.example/api/events/");

    private ZeroMiService getService() {
        if (service == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(CATALOG_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            service = retrofit.create(ZeroMiService.class);
        }
        return service;
    }

    private ZeroMiRequests() {
    }

    /**
     * @return instance of the singleton.
     */
    public static synchronized ZeroMiRequests getInstance() {
        if (instance == null) {
            instance = new ZeroMiRequests();
        }
        return instance;
    }

    /**
     * Method to make API call according to the RequestType.
     *
     * @param requestType API Request type.
     * @param callback    with response.
     */
    private void executeRequest(final RequestType requestType, final Callback callback) {

        FreeZoneEngine engine = FreeZoneEngine.getInstance();
        switch (requestType) {
            case GET_APP_LIST:
                String url = CATALOG_URL;

                // The key starts as the browser package and is replaced by the target link when
                // one is set. For example, with no target link and package P, the request goes to
                // CATALOG_URL followed by P, and P is also sent as the x-dmi-app header.
                String appListKey = engine.getBrowserPackage();
                if(!TextUtils.isEmpty(engine.getTargetLink())){
                    appListKey = engine.getTargetLink();
                }

                url = url + appListKey;
                Call<List<AppModel>> appListCall = getService().fetchAppList(appListKey, url);
                // RetryCallback keeps the original call so it can clone and re-enqueue it, up to
                // three times. The caller's callback is reached only through onFinalResponse or
                // onFinalFailure.
                appListCall.enqueue(new RetryCallback<List<AppModel>>(appListCall) {
                    @Override
                    public void onFinalResponse(Call<List<AppModel>> appListCall, Response<List<AppModel>> response) {
                        callback.onResponse(appListCall, response);
                    }

                    @Override
                    public void onFinalFailure(Call<List<AppModel>> appListCall, Throwable t) {
                        callback.onFailure(appListCall, t);
                    }
                });

                break;

            case GET_FAQ_LIST:
                // Unlike the app list, the FAQ address ignores the target link and is passed
                // through engine.resolveUrl.
                String urlTemplate = CATALOG_URL + engine.getBrowserPackage() + ".faq";
                urlTemplate = engine.resolveUrl(urlTemplate);
                Call<List<FAQModel>> faqListCall = getService().fetchFaqList(engine.getBrowserPackage(), urlTemplate);
                faqListCall.enqueue(new RetryCallback<List<FAQModel>>(faqListCall) {
                    @Override
                    public void onFinalResponse(Call<List<FAQModel>> faqListCall, Response<List<FAQModel>> response) {
                        callback.onResponse(faqListCall, response);
                    }

                    @Override
                    public void onFinalFailure(Call<List<FAQModel>> faqListCall, Throwable t) {
                        callback.onFailure(faqListCall, t);
                    }
                });
                break;
        }
    }

    public final LiveData<List<AppModel>> getAppList() {
        // Each call gets its own LiveData, which stays empty until the asynchronous callback sets
        // it.
        MutableLiveData<List<AppModel>> liveData = new MutableLiveData<>();
        executeRequest(RequestType.GET_APP_LIST, new AppListCallback(liveData));
        return liveData;
    }

    public final LiveData<List<FAQModel>> getFaqList() {
        MutableLiveData<List<FAQModel>> liveData = new MutableLiveData<>();
        executeRequest(RequestType.GET_FAQ_LIST, new FaqListCallback(liveData));
        return liveData;
    }

    public final void sendEvent(Event event) {
        Log.i(TAG, "Sending event : " + event);
        String urlTemplate = EVENTS_URL;
        // The events address goes through the same resolveUrl step as the FAQ address and is not
        // built from CATALOG_URL.
        urlTemplate = FreeZoneEngine.getInstance().resolveUrl(urlTemplate);
        Call<WigilabEventModel> call = getService().postEvent(urlTemplate, event);
        EventCallback callback = new EventCallback();
        call.enqueue(new RetryCallback<WigilabEventModel>(call) {
            @Override
            public void onFinalResponse(Call<WigilabEventModel> call, Response<WigilabEventModel> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFinalFailure(Call<WigilabEventModel> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

}
