package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {
    /** The type of the connected network (a ConnectivityManager.TYPE_ number), or null when offline. */
    public static String CheckNetworkType(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() ? String.valueOf(info.getType()) : null;
    }
}
