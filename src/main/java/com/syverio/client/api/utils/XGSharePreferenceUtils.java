/*
 * A lazily created, process-wide wrapper that stores strings in one private SharedPreferences
 * file; XGInfo.load caches syverio_config_key in it.
 */
package com.syverio.client.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class XGSharePreferenceUtils {
    private static XGSharePreferenceUtils instance;

    private final SharedPreferences preferences;

    private XGSharePreferenceUtils(Context context) {
        // The application context keeps the singleton from holding an activity. Later getInstance
        // calls ignore the context they pass.
        preferences = context.getApplicationContext().getSharedPreferences("syverio_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized XGSharePreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new XGSharePreferenceUtils(context);
        }
        return instance;
    }

    public String getStringValue(String key) {
        // A missing key reads as "".
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // apply writes to disk in the background, but the new value can be read at once.
        preferences.edit().putString(key, value).apply();
    }
}
