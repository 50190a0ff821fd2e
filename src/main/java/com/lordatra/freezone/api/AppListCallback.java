package com.lordatra.freezone.api;

import static com.lordatra.freezone.api.ZeroMiRequests.TAG;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.lordatra.freezone.model.AppModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Publishes the app list into LiveData, using null to mean failure. It uses setValue, so callbacks
 * must run on the main thread, which is Retrofit's default on Android.
 */
final class AppListCallback implements Callback<List<AppModel>> {
    private MutableLiveData<List<AppModel>> liveData;

    AppListCallback(MutableLiveData<List<AppModel>> liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void onFailure(Call<List<AppModel>> call, Throwable t) {
        Log.i(TAG, "onFailure: " + t.getMessage());

        liveData.setValue(null);
    }

    @Override
    public final void onResponse(Call<List<AppModel>> call, Response<List<AppModel>> response) {
        Log.i(TAG, "getAppList Response : \n" +
                "code:" + response.code() + "\n" +
                "Message: " + response.message() + "\n" +
                "isSuccessful: " + response.isSuccessful());

        // isSuccessful here means HTTP 2xx. RetryCallback accepts codes up to 399, so a 3xx
        // arrives here and becomes null, as does an empty 2xx body such as 204.
        if (response.isSuccessful() && response.body() != null) {
            liveData.setValue(response.body());
        } else {
            liveData.setValue(null);
        }
    }
}
