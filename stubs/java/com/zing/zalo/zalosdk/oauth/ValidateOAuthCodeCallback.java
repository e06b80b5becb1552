package com.zing.zalo.zalosdk.oauth;

/** Stand-in for the Zalo SDK (sign-in): whether the kept OAuth code is still valid. */
public interface ValidateOAuthCodeCallback {
    void onValidateComplete(boolean validated, int errorCode, long userId, String oauthCode);
}
