/*
 * Shows a single indeterminate ProgressBar as the whole content of a dialog; the caller chooses
 * whether back and outside touches cancel it, and shows and dismisses it itself.
 */
package com.android.m6.guestlogin.helper;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A modal progress dialog. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context ctx, boolean cancelable, boolean cancelOnTouchOutside) {
        super(ctx);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        setContentView(new ProgressBar(ctx));
    }

    public LoadingDialog(Context ctx, boolean cancelable, boolean cancelOnTouchOutside, int style) {
        this(ctx, cancelable, cancelOnTouchOutside);
    }
}
