// Stand-in for the AppsFlyer SDK (attribution): logs each event it is given under the tag "AppsFlyer".
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** The store the app was installed from, or null when it came from none. */
    @SuppressWarnings("deprecation")
    public String getOutOfStore(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", eventName + " " + eventValues);
    }
}
