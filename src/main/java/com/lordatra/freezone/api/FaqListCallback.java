/*
 * Delivers the FAQ list fetched by ZeroMiRequests.getFaqList into the LiveData that method
 * returned. The retry wrapper calls it once with the final outcome. A failure posts null, and a
 * response is posted only when it is 2xx and has a body.
 */
package com.lordatra.freezone.api;

import static com.lordatra.freezone.api.ZeroMiRequests.TAG;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.lordatra.freezone.model.FAQModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class FaqListCallback implements Callback<List<FAQModel>> {

    private MutableLiveData<List<FAQModel>> liveData;

    FaqListCallback(MutableLiveData<List<FAQModel>> liveData) {
        this.liveData = liveData;
    }

    @Override
    public final void onFailure(Call<List<FAQModel>> call, Throwable t) {
        Log.i(TAG, "onFailure: " + t.getMessage());

        liveData.setValue(null);
    }

    @Override
    public final void onResponse(Call<List<FAQModel>> call, Response<List<FAQModel>> response) {
        Log.i(TAG, "getFAQList Response : \n" +
                "code:" + response.code() + "\n" +
                "Message: " + response.message() + "\n" +
                "isSuccessful: " + response.isSuccessful());

        // An empty 2xx body, such as 204, has no list to show.
        if (response.isSuccessful() && response.body() != null) {
            // In every other case the LiveData keeps whatever value it had, so observers get no
            // update for a non-2xx reply.
            liveData.setValue(response.body());
        }
    }
}
