/*
 * Names the game's config keys and reads each setting from the FileUtils store under its key.
 * Every accessor reads the store afresh on each call, so a value shows up as soon as
 * Utilities.parse has written it. Before that, or for a key the config lacks, the accessor returns
 * "" rather than null. The bare key constants, such as COUNTRY_LOGIN, are for callers that pass
 * them to the store or to intents.
 */
package com.android.m6.guestlogin.helper;

import android.content.Context;

import com.android.m6.guestlogin.utils.FileUtils;

/** The game's settings, read from the store that Utilities.parse fills from VNGConfiguration.ref. */
public class Constants {
    public static final String VNG_LOGTAG = "VNG_LOGIN";
    /** The config key of the game id; empty in the store until the config was parsed. */
    public static final String GAMEID = "game_id";
    public static final String COUNTRY_LOGIN = "country_login";
    public static final String AGE_VALIDATION = "age_validation";
    public static final String GAME_VERSION = "game_version";
    public static final String IS_PROFILEGETTING = "is_profile_getting";

    /**
     * Reads the store under the GAMEID constant's key, so this method and the field of the same
     * name always refer to the same entry.
     */
    public static String GAMEID(Context ctx) {
        return FileUtils.get(ctx, GAMEID);
    }

    public static String ZALO_APP_ID(Context ctx) {
        return FileUtils.get(ctx, "zalo_app_id");
    }

    public static String APP_SECRET(Context ctx) {
        return FileUtils.get(ctx, "app_secret");
    }

    /**
     * LogIUtils.send treats an empty result as no login server configured and sends nothing.
     */
    public static String getURL(Context ctx) {
        return FileUtils.get(ctx, "api_url");
    }

    public static String URL_GAMESESSIONFORGUEST(Context ctx) {
        return FileUtils.get(ctx, "session_url_guest");
    }

    public static String URL_GAMESESSIONFORZALO(Context ctx) {
        return FileUtils.get(ctx, "session_url_zalo");
    }

    public static String URL_GAMESESSIONFORZINGID(Context ctx) {
        return FileUtils.get(ctx, "session_url_zingid");
    }

    public static String URL_GAMESESSIONFORFB(Context ctx) {
        return FileUtils.get(ctx, "session_url_fb");
    }
}
