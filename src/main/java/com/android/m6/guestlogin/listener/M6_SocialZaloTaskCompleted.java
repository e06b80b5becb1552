/*
 * Receives a JSONObject, or a failure that carries no detail.
 */
package com.android.m6.guestlogin.listener;

import org.json.JSONObject;

public interface M6_SocialZaloTaskCompleted {
    void onComplete(JSONObject data);
    void onFailure();
}
