/*
 * Logs the outcome of an event post. ZeroMiRequests.sendEvent passes it the final response or
 * failure once retrying has ended, and it only writes to the log, handing nothing back to any
 * caller.
 */
package com.lordatra.freezone.api;

import static com.lordatra.freezone.api.ZeroMiRequests.TAG;

import android.util.Log;

import com.lordatra.freezone.model.WigilabEventModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class EventCallback implements Callback<WigilabEventModel> {
    @Override
    public final void onResponse(Call<WigilabEventModel> call, Response<WigilabEventModel> response) {
        Log.i(TAG, "postEvent Response : \n" +
                "code:" + response.code() + "\n" +
                "Message: " + response.message() + "\n" +
                "isSuccessful: " + response.isSuccessful());

        // A null body, as Retrofit gives for a non-2xx reply, logs nothing beyond the status lines
        // above.
        WigilabEventModel wigilabEventModel = response.body();
        if (wigilabEventModel != null) {
            Log.i(TAG, "Error : " + wigilabEventModel.getError() + " Reponse message : " + wigilabEventModel.getResponse());
            // An error field of 0 in the parsed body marks success; any other value is logged
            // together with the body's response text.
            if (wigilabEventModel.getError() == 0) {
                Log.i(TAG, "Event sent successfully!!");
            } else {
                Log.i(TAG, "Event send failed : " + wigilabEventModel.getResponse());
            }
        }
    }

    @Override
    public final void onFailure(Call<WigilabEventModel> call, Throwable t) {
        Log.i(TAG, "Event sending failed : " + t.getMessage());
    }
}
