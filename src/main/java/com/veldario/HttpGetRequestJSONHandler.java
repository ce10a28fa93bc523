package com.veldario;

/**
 * Callbacks of HttpGetRequest, all called on the main thread.
 */
public interface HttpGetRequestJSONHandler {
    void onStart();

    void onSuccess(String result);

    void onFail(Exception e);
}
