/*
 * Converts GT SDK social users into org.json values. getUserProfile builds one object per user,
 * and getFriends adds one such object per friend in input order.
 */
package com.syverio.client.vng.impl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.model.SocialUserInfo;

/** The Facebook users of the GT SDK as the JSON the game receives: {"id","name","picture"}. */
public class ParamsPraseUtils {
    public static JSONObject getUserProfile(SocialUserInfo socialUserInfo) {
        try {
            return new JSONObject().put("id", socialUserInfo.id).put("name", socialUserInfo.name)
                    .put("picture", socialUserInfo.pictureUrl);
        } catch (JSONException e) {
            // A JSONException from put is rethrown as an unchecked IllegalArgumentException, so
            // callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONArray getFriends(SocialUserInfo[] friends) {
        JSONArray result = new JSONArray();
        for (SocialUserInfo friend : friends) {
            result.put(getUserProfile(friend));
        }
        return result;
    }
}
