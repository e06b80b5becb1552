/*
 * Groups device and config helpers: the current language, stored keys, loading the game config
 * into the FileUtils store, a device id, and the protected-account check. parse must run first, or
 * the Constants accessors return only empty strings.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;

import vn.com.quadeno.corelogin.data.M6_LoginConstants;

public class Utilities {
    public static String getcurrentLang() {
        return Locale.getDefault().getLanguage();
    }

    public static String retrieveKey(Context ctx, String key) {
        return FileUtils.get(ctx, key);
    }

    /** Reads the game's config (a JSON object) and stores each of its values under its key. */
    public static void parse(Context ctx, InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream is = in) {
            // transferTo copies the whole stream, and try-with-resources closes it even when
            // reading fails.
            is.transferTo(out);
        }
        try {
            JSONObject config = new JSONObject(out.toString("UTF-8"));
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Android's getString coerces values that are not strings, so a number 5 is stored
                // as "5".
                FileUtils.set(ctx, config.getString(key), key);
            }
        } catch (JSONException e) {
            throw new IOException("VNGConfiguration.ref is not a JSON object", e);
        }
    }

    public static String getIMEI(Context ctx) {
        try {
            // Without the needed phone permission, getImei throws SecurityException, and the
            // ANDROID_ID is returned instead.
            return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (SecurityException e) {
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /** The protect-account button shows until the guest account is protected. */
    public static boolean isShowProtectAccount(Context ctx) {
        // Comparing with "true".equals also handles a null stored value, which counts as not
        // protected.
        return !"true".equals(M6_LoginConstants.get(ctx, M6_LoginConstants.IS_PROTECTED));
    }
}
