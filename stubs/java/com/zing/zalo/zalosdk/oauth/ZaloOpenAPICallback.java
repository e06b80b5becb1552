/* Stand-in for the Zalo SDK (sign-in): the answer of a Zalo OpenAPI call. */
package com.zing.zalo.zalosdk.oauth;

import org.json.JSONObject;

public interface ZaloOpenAPICallback {
    void onResult(JSONObject result);
}
