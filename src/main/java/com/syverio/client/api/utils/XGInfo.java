package com.syverio.client.api.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The framework's config and state. The config is the game's config file, a JSON object in the
 * app's files directory: xgAppId, xgAppKey, channelId, planId, deviceId, authUrl (the server's
 * address, no trailing slash), the channel's settings (such as vng_gameId), and syverio_config_key
 * (appDownLoadUrl, qqGroup), which is cached in the preferences.
 */
public class XGInfo {
    public static final String CONFIG_FILE = "syverio_config.json";

    private static JSONObject config = new JSONObject();
    private static String authInfo;

    /** Reads the game's config file; called where the framework receives the application. */
    public static void load(Context context) {
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), CONFIG_FILE))) {
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            XGSharePreferenceUtils.getInstance(context).setStringValue("syverio_config_key",
                    config.optString("syverio_config_key"));
        } catch (Exception e) {
            XGLog.e("Fail to read the game's config file " + CONFIG_FILE, e);
        }
    }

    public static String getValue(String key) {
        return config.optString(key);
    }

    public static String getXGAppId() {
        return getValue("xgAppId");
    }

    public static String getChannelId() {
        return getValue("channelId");
    }

    public static String getXGPlanId() {
        return getValue("planId");
    }

    public static String getXGDeviceId() {
        return getValue("deviceId");
    }

    public static String getXGAuthUrl() {
        return getValue("authUrl");
    }

    /** The current login's auth string, kept by AuthService.authInfo. */
    public static String getAuthInfo() {
        return authInfo;
    }

    public static void setAuthInfo(String authInfo) {
        XGInfo.authInfo = authInfo;
    }
}
