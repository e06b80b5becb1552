/*
 * Writes to Logcat and shows toasts. error and infomation only log. The shown messages are also
 * logged at warning level under M6_Debug, with an "Error: " or "Warning: " prefix where the method
 * adds one.
 */
package com.android.m6.guestlogin.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/** Logging, and messages shown to the player as toasts. */
public class Debug {
    private static final String TAG = "M6_Debug";

    public static void infomation(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void showErrorMgs(Activity act, String msg) {
        show(act, "Error: " + msg);
    }

    public static void showWarningMgs(Activity act, String msg) {
        show(act, "Warning: " + msg);
    }

    public static void showMgs(Activity act, String msg) {
        show(act, msg);
    }

    private static void show(final Activity act, final String msg) {
        Log.w(TAG, msg);
        // Posted to the UI thread because a Toast must be shown there, so these methods can be
        // called from any thread.
        act.runOnUiThread(() -> Toast.makeText(act, msg, Toast.LENGTH_LONG).show());
    }
}
