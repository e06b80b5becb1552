/* Stand-in for the Zalo SDK (sign-in): a finished sign-in, its Zalo user id and OAuth code. */
package com.zing.zalo.zalosdk.oauth;

public class OauthResponse {
    private final long uid;
    private final String oauthCode;

    public OauthResponse(long uid, String oauthCode) {
        this.uid = uid;
        this.oauthCode = oauthCode;
    }

    public long getUid() {
        return uid;
    }

    public String getOauthCode() {
        return oauthCode;
    }
}
