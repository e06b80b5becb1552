/* Stand-in for the Zalo SDK (sign-in): its log, written to Android's log. */
package com.zing.zalo.zalosdk.core.log;

public class Log {
    private static final String TAG = "ZaloSDK";

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
