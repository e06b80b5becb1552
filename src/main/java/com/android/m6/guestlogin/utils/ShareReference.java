package com.android.m6.guestlogin.utils;

import android.content.Context;

/**
 * The same store as FileUtils, under the names the login screens use. A key that isn't stored reads
 * as null here, as the login screens check.
 */
public class ShareReference {
    public static void set(Context ctx, String value, String key) {
        FileUtils.set(ctx, value, key);
    }

    public static String get(Context ctx, String key) {
        return FileUtils.prefs(ctx).getString(key, null);
    }

    public static boolean storeSes(Context ctx, String value, String key) {
        return FileUtils.set(ctx, value, key);
    }

    public static String getSes(Context ctx, String key) {
        return get(ctx, key);
    }

    public static void remove(Context ctx, String key) {
        FileUtils.remove(ctx, key);
    }
}
