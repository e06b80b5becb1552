/*
 * Runs one POST per call on a shared thread pool and hands the HTTP status and response body back
 * on the main thread through IHttpExecuteCallback. HttpHelpUtils.postSigned calls it with JSON
 * bodies.
 */
package com.syverio.client.api.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    /**
     * A cached pool reuses idle threads and creates new ones as needed, so concurrent requests
     * don't queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * POSTs the body on a background thread and hands the status and the answer's body to the
     * callback on the main thread.
     */
    public static void executeHttpPost(String url, String body, boolean isJson, IHttpExecuteCallback callback) {
        EXECUTOR.execute(() -> {
            // Stays -1 if the request fails before any status arrives, for example when there is
            // no network.
            int code = -1;
            String data;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        (isJson ? "application/json" : "application/x-www-form-urlencoded") + "; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                code = connection.getResponseCode();
                // For a status of 400 or above the body is on the error stream, and getInputStream
                // would throw. The error stream can be null, which gives an empty body.
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    data = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                // On any failure the exception's text becomes the body. code keeps what it had
                // reached: -1 before a status, or the real status if only reading the body failed.
                data = String.valueOf(e);
            }
            // Copied into effectively final locals so the main-thread lambda can capture them.
            int resultCode = code;
            String resultData = data;
            new Handler(Looper.getMainLooper()).post(() -> callback.callback(resultCode, resultData));
        });
    }
}
