package com.zing.zalo.zalosdk.oauth;

import org.json.JSONObject;

/** Stand-in for the Zalo SDK (sign-in): the answer of a Zalo OpenAPI call. */
public interface ZaloOpenAPICallback {
    void onResult(JSONObject result);
}
