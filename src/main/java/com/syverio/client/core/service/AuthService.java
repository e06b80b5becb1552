package com.syverio.client.core.service;

import com.syverio.client.api.utils.XGInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {
    private static String uid;

    /**
     * Packs a login into one auth string (a JSON object) and keeps it, with the uid, as the current
     * login.
     */
    public static String authInfo(String channelId, String planId, String session, String uid, String userName,
            String certifyId) {
        String authInfo;
        try {
            authInfo = new JSONObject().put("channelId", channelId).put("planId", planId).put("session", session)
                    .put("uid", uid).put("userName", userName).put("certifyId", certifyId).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        AuthService.uid = uid;
        XGInfo.setAuthInfo(authInfo);
        return authInfo;
    }

    public static String getUid() {
        return uid;
    }
}
