package com.syverio.client.inner;

import android.app.Activity;
import android.content.Context;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGInfo;

/**
 * A channel plug-in of the framework; the framework hands it the game's lifecycle and calls. A
 * channel overrides what it does; the rest does nothing.
 */
public abstract class XGChannel {
    /** The game's callback for init, login and logout, registered through setUserCallBack. */
    protected UserCallBack mUserCallBack;

    public void setUserCallBack(UserCallBack userCallBack) {
        mUserCallBack = userCallBack;
    }

    /** The configured channel, unless the channel names itself. */
    public String getChannelId() {
        return XGInfo.getChannelId();
    }

    public void onApplicationCreate(Context context) {
        XGInfo.load(context);
    }

    public void onCreate(Activity activity) {
        SYVERIO.getInstance().setGameActivity(activity);
    }

    public void onEnterGame(RoleInfo roleInfo) {
        SYVERIO.getInstance().setCurrentRoleInfo(roleInfo);
    }

    public void onRoleLevelup(RoleInfo roleInfo) {
    }

    public boolean isMethodSupported(String functionName) {
        return false;
    }

    public void login(Activity activity, String customParams) {
    }

    public void logout(Activity activity, String customParams) {
    }

    public void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack) {
    }

    public boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {
        return false;
    }
}
