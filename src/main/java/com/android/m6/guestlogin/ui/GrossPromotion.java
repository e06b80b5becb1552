/*
 * Opens a dialog with a Close button above a WebView that loads the given url. Before showing, it
 * takes the pending promotion listener, preferring BaseSeaLogin2's over M6_LoginManager's, and
 * clears both fields. A later show call therefore cannot run the same listener again.
 */
package com.android.m6.guestlogin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.listener.M6_PromotionListener;

import vn.com.quadeno.corelogin.data.BaseSeaLogin2;

/**
 * The promotion page in a dialog. Closing it (android.R.id.closeButton) runs, once, the promotion
 * listener that was pending for the login when it opened.
 */
public class GrossPromotion {
    public static void show(Activity act, String url) {
        final M6_PromotionListener pending = BaseSeaLogin2.promotionListener != null
                ? BaseSeaLogin2.promotionListener : M6_LoginManager.promotionListener;
        // Both fields are cleared, even the one not chosen, so when both were set,
        // M6_LoginManager's listener is never called.
        BaseSeaLogin2.promotionListener = null;
        M6_LoginManager.promotionListener = null;

        final Dialog dialog = new Dialog(act);
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(act);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        WebView page = new WebView(act);
        page.loadUrl(url);
        layout.addView(close);
        layout.addView(page);
        dialog.setContentView(layout);
        // Runs on every way the dialog can close, the Close button or back, because a Dialog is
        // cancelable by default.
        dialog.setOnDismissListener(d -> {
            if (pending != null) pending.onCancel();
        });
        dialog.show();
    }
}
