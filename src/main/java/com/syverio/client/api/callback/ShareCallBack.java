/*
 * The game's callback for a share's outcome, each with a message.
 */
package com.syverio.client.api.callback;

public interface ShareCallBack {
    void onShareSuccess(String msg);

    void onShareFail(String msg);
}
