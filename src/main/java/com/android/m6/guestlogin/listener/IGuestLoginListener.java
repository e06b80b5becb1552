/*
 * Receives the id, session, account name and protection flag as strings, or an error.
 */
package com.android.m6.guestlogin.listener;

public interface IGuestLoginListener {
    void onComplete(String uID, String SessionID, String AccountName, String hasprotected);
    void onError(String mgs, String errorcode);
}
