/*
 * Receives the user id, account name, session and an int mapping flag, or an error code and
 * message.
 */
package com.android.m6.guestlogin.listener;

public interface M6_GuestLoginListener {
    void onResult(String userID, String accountName, String sessionID, int isMapping);
    void onError(String errorCode, String message);
}
