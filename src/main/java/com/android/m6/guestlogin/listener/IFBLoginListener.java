/*
 * Receives a user id and session id, or an error message and code.
 */
package com.android.m6.guestlogin.listener;

public interface IFBLoginListener {
    void onSuccess(String userID, String sessionID);
    void onError(String mgs, String errorcode);
}
