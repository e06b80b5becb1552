package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** The ban notice: its button, labelled by the server, opens the ban's url. */
public class DownloadDialog extends MessageDialog {
    public DownloadDialog(final Activity owner, final Activity starter, final String url, String buttonName) {
        super(owner, false, false);
        setButtonMessage(buttonName);
        onOKbtnClick(v -> starter.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }
}
