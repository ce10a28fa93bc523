/*
 * Runs one GET on a new thread for each execute call. onStart fires at once on the calling thread;
 * then onSuccess with the body, or onFail with the exception, is posted to the main looper.
 */
package com.veldario;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL off the main thread and hands the reply body, or the failure, to the handler on the
 * main thread. A status of 400 or more is a failure.
 */
public class HttpGetRequest {
    HttpGetRequestJSONHandler handler;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpGetRequest(HttpGetRequestJSONHandler handler) {
        this.handler = handler;
    }

    public void execute(final String... urls) {
        handler.onStart();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Only the first URL is used; a call with no URL throws here and ends in
                    // onFail.
                    final String result = get(urls[0]);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            handler.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            handler.onFail(e);
                        }
                    });
                }
            }
        }).start();
    }

    String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 15 seconds, which surfaces as onFail.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            int status = connection.getResponseCode();
            // A 404 reply, for example, becomes the exception "HTTP 404".
            if (status >= 400) {
                throw new Exception("HTTP " + status);
            }
            return new Tools().readAll(connection.getInputStream());
        } finally {
            // Runs on both the success path and the error path.
            connection.disconnect();
        }
    }
}
