/*
 * onFailure takes the int code before the message, the reverse of the error order in the other
 * listeners.
 */
package com.android.m6.guestlogin.listener;

public interface IZingIDListener {
    void onSuccess(String userID, String dob, String accname, String sessionID, String oauthCode, String socialID);
    void onFailure(int errorcode, String mgs);
}
