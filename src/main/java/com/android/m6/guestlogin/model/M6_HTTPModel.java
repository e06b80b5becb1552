/*
 * Sends GET and POST requests through loopj's AsyncHttpClient and forwards each reply to an
 * M6_HTTPListener through one handler factory. doPost and doGet share a single static client.
 * doPostWithTimeOut builds a new client on each call, so its timeout never changes the shared one.
 */
package com.android.m6.guestlogin.model;

import android.os.Looper;

import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Asynchronous HTTP. Replies come to the listener on the main looper: onSuccess for a 2xx reply,
 * onFailure for any other status, a transport error or a timeout.
 */
public class M6_HTTPModel {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void doPost(String url, RequestParams params, M6_HTTPListener listener) {
        client.post(url, params, handler(listener));
    }

    public static void doGet(String url, M6_HTTPListener listener) {
        client.get(url, handler(listener));
    }

    public static void doPostWithTimeOut(int timeoutSeconds, String url, RequestParams params, M6_HTTPListener listener) {
        AsyncHttpClient timed = new AsyncHttpClient();
        // Converts seconds to milliseconds, which loopj expects, so 30 becomes 30000.
        timed.setTimeout(timeoutSeconds * 1000);
        timed.post(url, params, handler(listener));
    }

    private static AsyncHttpResponseHandler handler(final M6_HTTPListener listener) {
        // Passing the main looper makes the handler post its callbacks there even when the request
        // started on a background thread, such as the AsyncTask in LogIUtils.sendDeviceToken.
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                listener.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                listener.onFailure(statusCode, headers, errorResponse, e);
            }
        };
    }
}
