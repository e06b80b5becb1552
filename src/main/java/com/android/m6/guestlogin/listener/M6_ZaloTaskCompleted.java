/*
 * M6_ZaloLoginActivity calls onComplete with the Zalo uid and OAuth code, or onCancel on an auth
 * error.
 */
package com.android.m6.guestlogin.listener;

public interface M6_ZaloTaskCompleted {
    void onComplete(long uID, String OAuthCode);
    void onCancel();
}
