/*
 * Stand-in for the Zalo SDK (sign-in). Zalo's app and servers can't be had: the user who signs in
 * is the one the test or example gives with signIn. authenticate issues that user an OAuth code and
 * keeps it, so the stand-in servers can check a code with uidOfCode. Results come on the main looper.
 */
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ZaloSDK {
    public static final ZaloSDK Instance = new ZaloSDK();

    private final Map<String, Long> codes = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long uid;
    private String displayName;
    private String code;

    /** The Zalo user who signs in next; 0 makes the sign-in fail as if the user cancelled. */
    public void signIn(long uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    /** The Zalo user an issued OAuth code belongs to, or 0. */
    public long uidOfCode(String code) {
        Long owner = code == null ? null : codes.get(code);
        return owner == null ? 0 : owner;
    }

    public String getVersion() {
        return "stand-in-1.0";
    }

    public void authenticate(Activity activity, final OAuthCompleteListener listener) {
        main.post(() -> {
            if (uid == 0) {
                listener.onAuthenError(-1, "Zalo sign-in was cancelled");
                return;
            }
            code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, uid);
            listener.onGetOAuthComplete(new OauthResponse(uid, code));
        });
    }

    public void unauthenticate() {
        if (code != null) codes.remove(code);
        code = null;
    }

    public void isAuthenticate(final ValidateOAuthCodeCallback callback) {
        main.post(() -> callback.onValidateComplete(code != null, code != null ? 0 : -1, getZaloId(), code));
    }

    public long getZaloId() {
        return code != null ? uid : 0;
    }

    public String getLastestLoginChannel() {
        return code != null ? "ZALO" : "";
    }

    public void submitAppUserData(String zaloId, String channel, String source, String utmSource, Object listener) {
    }

    /** The signed-in user's profile: {"result": {"id", "displayName"}}, or {"error": -1}. */
    public void getProfile(Context ctx, final ZaloOpenAPICallback callback) {
        main.post(() -> {
            try {
                callback.onResult(code == null ? new JSONObject().put("error", -1)
                        : new JSONObject().put("result", new JSONObject().put("id", uid).put("displayName", displayName)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
