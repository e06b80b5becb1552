package com.android.m6.guestlogin.ui;

import android.app.Activity;

import com.android.m6.guestlogin.utils.FileUtils;

/** The customer-support page ("support_url" of the game's config), shown like a promotion. */
public class CustomerSupport {
    public static void show(Activity act, String userID, String userName, String server, String role, String extra) {
        GrossPromotion.show(act, FileUtils.get(act, "support_url"));
    }
}
