package com.syverio.client.api;

import android.app.Activity;

import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.RoleInfo;

/**
 * The framework's state for the game: its activity, the role it last entered with, and the generic
 * callback it registered.
 */
public class SYVERIO {
    private static final SYVERIO INSTANCE = new SYVERIO();

    private Activity gameActivity;
    private RoleInfo currentRoleInfo;
    private XGGenericCallBack xgGenericCallBack;

    public static SYVERIO getInstance() {
        return INSTANCE;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    /** Kept by XGChannel.onCreate. */
    public void setGameActivity(Activity gameActivity) {
        this.gameActivity = gameActivity;
    }

    /** The role the game last entered with, or null. */
    public RoleInfo getCurrentRoleInfo() {
        return currentRoleInfo;
    }

    /** Kept by XGChannel.onEnterGame. */
    public void setCurrentRoleInfo(RoleInfo currentRoleInfo) {
        this.currentRoleInfo = currentRoleInfo;
    }

    public XGGenericCallBack getXgGenericCallBack() {
        return xgGenericCallBack;
    }

    /** The game registers its generic callback here. */
    public void setXgGenericCallBack(XGGenericCallBack xgGenericCallBack) {
        this.xgGenericCallBack = xgGenericCallBack;
    }
}
