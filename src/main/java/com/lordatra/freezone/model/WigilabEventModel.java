/*
 * Mutable holder pairing an integer error code with a response string; they are 0 and null until
 * set.
 */
package com.lordatra.freezone.model;

public class WigilabEventModel {
    private int error;
    private String response;

    public int getError() {
        return error;
    }
    public String getResponse() {
        return response;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
