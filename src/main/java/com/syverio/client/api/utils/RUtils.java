package com.syverio.client.api.utils;

import android.content.Context;

public class RUtils {
    /** The string resource of that name in the app's package. */
    public static String getString(Context context, String resName) {
        return context.getString(context.getResources().getIdentifier(resName, "string", context.getPackageName()));
    }
}
