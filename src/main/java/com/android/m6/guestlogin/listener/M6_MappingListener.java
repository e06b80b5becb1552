/*
 * The error takes a code then a description, and a cancel still hands back the user id and
 * session.
 */
package com.android.m6.guestlogin.listener;

public interface M6_MappingListener {
    void onResult(String userID, String accountName, String email, String sessionID);
    void onError(String errorCode, String description);
    void onCancel(String userID, String sessionID);
}
