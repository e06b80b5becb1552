/*
 * Schedules a push as a wake-up alarm at an absolute wall-clock time; when it fires, it broadcasts
 * the push's id and text to LocalPushReceiver.
 */
package com.quadeno.mb.sdk.pushlocal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** Schedules a local push: an alarm that wakes LocalPushReceiver with the push's id and text. */
public class SetAlarmNextNotify {
    private static final SetAlarmNextNotify instance = new SetAlarmNextNotify();

    public static SetAlarmNextNotify getInstance() {
        return instance;
    }

    /**
     * time is in epoch milliseconds, the form NotifyTimerConvert.convert returns.
     */
    public static void run(Context ctx, LocalPushData data, long time) {
        Intent intent = new Intent(ctx, LocalPushReceiver.class)
                .putExtra(LocalPushReceiver.ID, data.getId())
                .putExtra(LocalPushReceiver.CONTENT, data.getContent());
        // The push id is the request code, so scheduling the same id again updates the extras and
        // replaces the earlier alarm rather than adding a second one.
        PendingIntent pending = PendingIntent.getBroadcast(ctx, data.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, time, pending);
    }
}
