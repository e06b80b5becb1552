/*
 * Posts a local push when its alarm fires, reading the id and text that SetAlarmNextNotify put in
 * the extras and showing the text under the app's label.
 */
package com.quadeno.mb.sdk.pushlocal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Posts the notification of a local push when its alarm goes off. */
public class LocalPushReceiver extends BroadcastReceiver {
    static final String ID = "push_id";
    static final String CONTENT = "push_content";
    private static final String CHANNEL = "local_push";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Recreating a channel that already exists changes nothing, so this can run on each
        // broadcast.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Game", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(ctx, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()))
                .setContentText(intent.getStringExtra(CONTENT))
                .setAutoCancel(true)
                .build();
        // The push id is also the notification id, so a second push with the same id replaces the
        // first; without the extra the id is 0.
        manager.notify(intent.getIntExtra(ID, 0), notification);
    }
}
