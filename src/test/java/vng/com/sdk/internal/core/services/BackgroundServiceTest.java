/*
 * Starts BackgroundService the way Android would, through create and a start command. It checks
 * three things: the foreground notification and its icon choice, the app_inactive event posted to
 * the Apollo URL, and the teardown when the task is removed. The tests change the app's manifest
 * meta-data between starts to steer the service.
 */
package vng.com.sdk.internal.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.ApolloEndpoints;
import localserver.LocalServer;
import vng.com.sdk.R;
import vng.com.sdk.internal.SdkCore;

/** The service as Android starts it. It ends the process 5 s after starting: no test lets the clock run. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private Application app;
    private Bundle metaData;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The internal mutable package info is edited in place, so meta-data put here is seen by
        // services started later in the same test.
        metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        manager = app.getSystemService(NotificationManager.class);
    }

    private static BackgroundService start() {
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void showsForegroundNotificationWithTitleAndIcon() {
        Notification notification = shadowOf(start()).getLastForegroundNotification();
        assertNotNull(manager.getNotificationChannel("BackgroundEventChannel"));
        assertEquals("BackgroundEventChannel", notification.getChannelId());
        assertEquals("Game is closing", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With no icon meta-data, the small icon is common_google_signin_btn_icon_dark.
        assertEquals(R.drawable.common_google_signin_btn_icon_dark, notification.getSmallIcon().getResId());

        // Once the default_notification_icon meta-data is set, a new start uses that drawable
        // instead.
        metaData.putInt("com.google.firebase.messaging.default_notification_icon", R.drawable.mgc_icon_fb);
        assertEquals(R.drawable.mgc_icon_fb, shadowOf(start()).getLastForegroundNotification().getSmallIcon().getResId());
    }

    @Test
    public void tracksAppInactiveOnApollo() throws Exception {
        LocalServer server = LocalServer.start();
        ApolloEndpoints apollo = new ApolloEndpoints(server);
        // The Apollo URL meta-data points the service at the local server before it starts.
        metaData.putString(SdkCore.APOLLO_URL, server.url());
        try {
            start();
            // Polls for up to 250 × 20 ms = 5 s of real time; idle() runs the main-looper tasks
            // already due without moving the clock.
            for (int i = 0; i < 250 && apollo.received.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one request is expected, so a repeated event would fail here.
            assertEquals(1, apollo.received.size());
            assertTrue(apollo.received.get(0), apollo.received.get(0).contains("\"event_name\":\"app_inactive\""));
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void removingTheTaskStopsServiceAndNotification() {
        BackgroundService service = start();
        // One notification is posted after start, so the count of 0 below shows that removal took
        // it away.
        assertEquals(1, shadowOf(manager).size());
        service.onTaskRemoved(null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf(manager).size());
    }
}
