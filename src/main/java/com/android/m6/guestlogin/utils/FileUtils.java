package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store: the parsed game config, the bootstrap cache, the session, counters and
 * the last social login. ShareReference reads and writes the same store. A null value removes the
 * key; a key that isn't stored reads as "", which checkKeyExist tells apart. Writes return false
 * instead of throwing (also for a null context).
 */
public class FileUtils {
    static final String STORE = "m6_store";

    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static boolean set(Context ctx, String value, String key) {
        try {
            SharedPreferences.Editor editor = prefs(ctx).edit();
            if (value == null) editor.remove(key);
            else editor.putString(key, value);
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    public static String get(Context ctx, String key) {
        return prefs(ctx).getString(key, "");
    }

    public static boolean checkKeyExist(Context ctx, String key) {
        return prefs(ctx).contains(key);
    }

    public static void remove(Context ctx, String key) {
        set(ctx, null, key);
    }

    public static String getSes(Context ctx, String key) {
        return get(ctx, key);
    }

    public static void storeSes(Context ctx, String value, String key) {
        set(ctx, value, key);
    }

    /** The last social login: "channel", "token" and "userId", each a key of its own. */
    public static String getLastestSupport(Context ctx, String key) {
        return get(ctx, key);
    }

    public static void storeLastestSocial(Context ctx, String token, String expires, String userID, String socialType) {
        set(ctx, token, "token");
        set(ctx, userID, "userId");
        set(ctx, socialType, "channel");
    }

    public static boolean checkKeyExistLogin(Context ctx, String key) {
        return checkKeyExist(ctx, key);
    }

    public static void clearcacheSocial(Context ctx) {
        remove(ctx, "token");
        remove(ctx, "userId");
    }

    public static void setEventButtonInfo(Context ctx, String value, String key) {
        set(ctx, value, key);
    }

    public static String getEventButtonInfo(Context ctx, String key) {
        return get(ctx, key);
    }

    public static String getsocialID(Context ctx) {
        return getLastestSupport(ctx, "userId");
    }

    public static String getFbData(Context ctx) {
        return get(ctx, "fbToken");
    }
}
