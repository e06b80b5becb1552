/*
 * Receives the id, account name, email and session, or an error code and description.
 */
package com.android.m6.guestlogin.listener;

public interface M6_RecoverListener {
    void onResult(String uID, String accountName, String email, String sessionID);
    void onError(String errorCode, String description);
}
