/*
 * Receives a JSONObject on success; a failure carries no detail.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

public interface M6_TaskCompleted {
    void onSuccess(JSONObject data);
    void onFailure();
}
