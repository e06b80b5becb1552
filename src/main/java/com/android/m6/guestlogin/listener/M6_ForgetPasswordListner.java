/*
 * Success carries nothing; an error carries a code and a description as strings.
 */
package com.android.m6.guestlogin.listener;

public interface M6_ForgetPasswordListner {
    void onSuccess();
    void onError(String errorCode, String description);
}
