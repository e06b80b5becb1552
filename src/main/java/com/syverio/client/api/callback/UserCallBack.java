package com.syverio.client.api.callback;

/** The game's callback for the channel's init, login and logout results. */
public interface UserCallBack {
    void onInitSuccess(int code, String msg, String data);

    void onInitFail(int code, String msg, String data);

    void onLoginSuccess(int code, String authInfo);

    void onLoginFail(int code, String msg, String channelMsg);

    void onLogoutFinish(int code, String msg);
}
