/*
 * Writes the framework's log lines through android.util.Log at four levels, all under the one tag
 * "XGLog", so a single logcat filter shows them all.
 */
package com.syverio.client.api.utils;

import android.util.Log;

public class XGLog {
    private static final String TAG = "XGLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
