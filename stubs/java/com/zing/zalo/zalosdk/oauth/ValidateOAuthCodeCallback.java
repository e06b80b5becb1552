/* Stand-in for the Zalo SDK (sign-in): whether the kept OAuth code is still valid. */
package com.zing.zalo.zalosdk.oauth;

public interface ValidateOAuthCodeCallback {
    void onValidateComplete(boolean validated, int errorCode, long userId, String oauthCode);
}
