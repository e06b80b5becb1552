/*
 * Receives the game-request dialog's result, a cancel, or the FacebookException, as the Facebook
 * SDK reports them.
 */
package com.android.m6.guestlogin.listener;

import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

public interface M6_FBInviteTaskCompleted {
    void onSuccess(GameRequestDialog.Result result);
    void onCancel();
    void onError(FacebookException error);
}
