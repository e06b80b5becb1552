/*
 * Builds form posts for the login server and sends them with M6_HTTPModel.doPost. Every request
 * starts from params(), which puts the action under "do" and adds the os, the game id and the
 * package name. send then drops the request when no api_url is stored, and only logs a failed
 * status.
 */
package com.android.m6.guestlogin.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/** The logs the SDK sends to the login server. Their replies are not read. */
public class LogIUtils {
    public static String INTERNAL_CHECK_NETWORK_CONNECTION_POLICY_STR = "network_check_interval";

    public static String retrieveKey(Context ctx, String key) {
        return FileUtils.get(ctx, key);
    }

    public static void sendLog(String userID, String socialType, Context ctx, boolean newUser) {
        RequestParams params = params("Log.login", ctx);
        params.put("userID", userID);
        params.put("socialType", socialType);
        // Sent as the text "true" or "false", since the params hold strings.
        params.put("newUser", String.valueOf(newUser));
        send(ctx, params);
    }

    /** Runs after the push registration queued before it, so the token it stored goes out. */
    public static void sendDeviceToken(final Activity act) {
        // The token is read inside the task, not when sendDeviceToken is called, so a value that
        // an earlier task stored is seen.
        AsyncTask.execute(() -> {
            RequestParams params = params("Device.token", act);
            // A missing GCM_ID reads as "" from the store and goes out as an empty token.
            params.put("token", FileUtils.getSes(act, "GCM_ID"));
            send(act, params);
        });
    }

    public static void sendLogOpenApp(Activity act) {
        send(act, params("Log.openApp", act));
    }

    private static RequestParams params(String action, Context ctx) {
        RequestParams params = new RequestParams();
        params.put("do", action);
        params.put("os", "android");
        params.put("gameID", Constants.GAMEID(ctx));
        params.put("package", ctx.getPackageName());
        return params;
    }

    private static void send(Context ctx, RequestParams params) {
        // getURL returns "" rather than null for an unset key, so isEmpty is the check that
        // catches it.
        if (Constants.getURL(ctx).isEmpty()) {
            Debug.error("No login server in VNGConfiguration.ref: log not sent");
            return;
        }
        M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            }

            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Debug.error("Log not sent: " + statusCode);
            }
        });
    }
}
