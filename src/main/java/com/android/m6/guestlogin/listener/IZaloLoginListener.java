/*
 * Receives the id, session, OAuth code and social id as strings, or an error.
 */
package com.android.m6.guestlogin.listener;

public interface IZaloLoginListener {
    void onComplete(String uID, String SessionID, String Oauthcode, String socialID);
    void onError(String mgs, String errorcode);
}
