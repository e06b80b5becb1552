package com.syverio.client.inner;

import android.app.Activity;
import android.content.Context;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;

/** A channel plug-in of the framework; the framework hands it the game's lifecycle. */
public abstract class XGChannel {
    public void onApplicationCreate(Context context) {
        XGInfo.load(context);
    }

    public void onCreate(Activity activity) {
        SYVERIO.getInstance().setGameActivity(activity);
    }

    public void onEnterGame(RoleInfo roleInfo) {
        SYVERIO.getInstance().setCurrentRoleInfo(roleInfo);
    }
}
