/*
 * Receives the user id as a long and the OAuth code, with no cancel callback.
 */
package com.android.m6.guestlogin.listener;

public interface M6_ZaloLoginCompleted {
    void onComplete(long uID, String OAuthCode);
}
