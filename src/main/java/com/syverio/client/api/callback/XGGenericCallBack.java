package com.syverio.client.api.callback;

/** The game's callback for results that have no callback of their own. */
public interface XGGenericCallBack {
    void onXGGenericCallBack(int code, String customInfo, Object data);
}
