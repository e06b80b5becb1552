/*
 * Receives one JSONArray through onComplete, with no failure callback.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONArray;

public interface M6_FBTaskCompleted {
    void onComplete(JSONArray data);
}
