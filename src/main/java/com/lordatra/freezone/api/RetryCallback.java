package com.lordatra.freezone.api;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retries a call up to maxRetries times. Non-2xx/3xx responses and network failures both count,
 * and they share one counter. Subclasses receive only the final result.
 */
public abstract class RetryCallback<T> implements Callback<T> {
    private final Call<T> call;
    private int retryCount = 0;
    private int maxRetries = 3;

    public RetryCallback(Call<T> call) {
        this.call = call;
        this.maxRetries = 3;
    }

    /**
     * Invoked for a received HTTP response.
     * <p>
     * Note: An HTTP response may still indicate an application-level failure such as a 404 or 500.
     * Call {link Response#isSuccessful} to determine if the response indicates success.
     *
     * @param call
     * @param response
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if(!ChatMessage.isSuccessful(response)){
            // The counter is post-incremented, so with maxRetries 3 the request is sent four times
            // in total: the first attempt plus three retries.
            if(retryCount++ < maxRetries){
                Log.i("[dmi]DmRetryCallback", "Retrying API Call -  (" +
                        retryCount + " / " + maxRetries + ")");
                // A Retrofit call can be executed only once, so each retry enqueues a clone. The
                // clone reuses this callback and its counter.
                this.call.clone().enqueue(this);
            }else{
                // Max retries hit, give up.
                onFinalResponse(call, response);
            }
        } else {
            // Everything went ok.
            onFinalResponse(call, response);
        }
    }

    /**
     * Invoked when a network exception occurred talking to the server or when an unexpected
     * exception occurred creating the request or processing the response.
     *
     * @param call
     * @param t
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // message is never read after this.
        String message = "";
        if(t.getMessage() != null){
            message = t.getMessage();
        }

        if(retryCount++ < maxRetries){
            Log.i("[dmi]DmRetryCallback", "Retrying API Call -  (" + retryCount + " / " + maxRetries + ")");
            this.call.clone().enqueue(this);
        }else{
            onFinalFailure(call, t);
        }
    }

    /**
     * Gets called when final response was recieved, or no more retrying will be done.
     * Subclasses is expected to override this method instead of {@link #onResponse(Call, Response)}
     * @param call
     * @param response
     */
    public void onFinalResponse(Call<T> call, Response<T> response){

    }

    /**
     * Gets called when final response failed, or no more retrying will be done.
     * Subclasses is expected to override this method instead of {@link #onFailure(Call, Throwable)}
     * @param call
     * @param t
     */
    public void onFinalFailure(Call<T> call, Throwable t){

    }
}
