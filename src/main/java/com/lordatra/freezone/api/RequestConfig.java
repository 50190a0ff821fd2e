package com.lordatra.freezone.api;

import com.lordatra.freezone.ui.chat.ChatUser;

import retrofit2.Response;

/**
 * A class to configure various parameters related to API calls made to Zero Mi Backend service.
 */
public final class RequestConfig{
    private int retries;
    private String url;
    private ChatUser service;
    private long timeout;

    public RequestConfig() {
    }

    public RequestConfig(String url, ChatUser service, long timeout) {
        this.url = url;
        this.service = service;
        this.timeout = timeout;
    }

    public RequestConfig(String url, ChatUser service, long timeout, int retries) {
        this.url = url;
        this.service = service;
        this.timeout = timeout;
        this.retries = retries;
    }

    /**
     * Treats any code from 200 to 399 as success. This is wider than Response.isSuccessful, which
     * accepts 2xx only, and RetryCallback relies on it to decide whether to retry.
     */
    public static boolean isSuccessful(Response<?> response) {
        return response.code() >= 200 && response.code() < 400;
    }

    public final int getRetries() {
        return retries;
    }

    public final ChatUser getService() {
        return service;
    }

    public final long getTimeout() {
        return timeout;
    }

    public final String getUrl() {
        return url;
    }
}
