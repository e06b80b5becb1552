package com.android.m6.guestlogin.helper;

import android.app.Activity;

import com.android.m6.guestlogin.M6_LoginManager;

/** The bootstrap notice. Closing it goes on with the login through M6_LoginManager.notifyListener. */
public class NotifyDialog extends MessageDialog {
    public NotifyDialog(Activity act) {
        super(act, true, false);
        setButtonMessage("Close");
        onOKbtnClick(v -> dismiss());
        setOnDismissListener(d -> {
            if (M6_LoginManager.notifyListener != null) {
                M6_LoginManager.notifyListener.onCancel();
            }
        });
    }
}
