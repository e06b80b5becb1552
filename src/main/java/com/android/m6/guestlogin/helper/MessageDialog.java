/*
 * Builds the dialog's content as a vertical layout with a text line above one button. Subclasses
 * such as NotifyDialog and DownloadDialog set the button's label and click action after the
 * constructor has run. The views carry the android.R ids message and button1, so they can also be
 * found with findViewById.
 */
package com.android.m6.guestlogin.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one button (android.R.id.button1, "OK" unless renamed). The button runs the given
 * listener, which dismisses the dialog itself.
 */
public class MessageDialog extends Dialog {
    /**
     * Package-private and final, so the subclasses in this package reach both views directly.
     */
    final TextView text;
    final Button button;

    public MessageDialog(Context ctx, boolean cancelable, boolean cancelOnTouchOutside) {
        super(ctx);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        text = new TextView(ctx);
        text.setId(android.R.id.message);
        button = new Button(ctx);
        button.setId(android.R.id.button1);
        button.setText("OK");
        layout.addView(text);
        layout.addView(button);
        setContentView(layout);
    }

    public void setText(String message) {
        text.setText(message);
    }

    public void setButtonMessage(String label) {
        button.setText(label);
    }

    /**
     * A View holds only one click listener, so this replaces any listener set earlier.
     */
    public void onOKbtnClick(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
