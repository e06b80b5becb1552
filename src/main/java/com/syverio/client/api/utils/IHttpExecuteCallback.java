package com.syverio.client.api.utils;

/** Receives an HTTP request's status (or -1 when no answer came) and body, on the main thread. */
public interface IHttpExecuteCallback {
    void callback(int resultCode, String resultData);
}
