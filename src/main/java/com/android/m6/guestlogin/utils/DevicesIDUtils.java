package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class DevicesIDUtils {
    /** A device id made from the build's fields, the same on every call. */
    public static String getUniquePsuedoID(Context ctx) {
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(fields.getBytes()).toString();
    }
}
