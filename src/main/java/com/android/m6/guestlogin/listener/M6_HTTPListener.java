/*
 * Carries the status, headers and raw body of a reply; M6_HTTPModel forwards each loopj callback
 * here unchanged.
 */
package com.android.m6.guestlogin.listener;

import org.apache.http.Header;

public interface M6_HTTPListener {
    void onSuccess(int statusCode, Header[] headers, byte[] response);
    void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e);
}
