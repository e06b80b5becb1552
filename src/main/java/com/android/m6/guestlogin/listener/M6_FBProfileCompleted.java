/*
 * Receives one JSONObject and has no failure callback.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

public interface M6_FBProfileCompleted {
    void onSuccess(JSONObject data);
}
