// Stand-in for the AppsFlyer SDK (attribution): its service can't be had; each call is written to the
// log under the tag "AppsFlyer".
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static final String TAG = "AppsFlyer";

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The store the app was installed from, or null when it came from none. */
    @SuppressWarnings("deprecation")
    public String getOutOfStore(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public void trackAppLaunch(Context ctx) {
        Log.d(TAG, "app launch");
    }

    public void trackEvent(Context ctx, String event, Map<String, Object> values) {
        Log.i(TAG, event + " " + values);
    }

    public void startTracking(Application app, String key) {
        Log.d(TAG, "start tracking " + key);
    }

    public void setCustomerUserId(String userID) {
        Log.d(TAG, "customer " + userID);
    }

    public void setImeiData(String imei) {
        Log.d(TAG, "imei " + imei);
    }

    public void setAndroidIdData(String androidID) {
        Log.d(TAG, "android id " + androidID);
    }

    public void setGCMProjectNumber(String number) {
        Log.d(TAG, "gcm project " + number);
    }
}
