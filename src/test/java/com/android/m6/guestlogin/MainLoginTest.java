/*
 * Checks mainLogin's start-up path as the server's bootstrap reply drives it. It covers a notice
 * shown before the login screen, local pushes turned into alarms, a ban that opens a download link
 * and stops, and the two direct auto-login channels. It also covers a failed bootstrap call, with
 * and without an earlier successful one. Each test edits endpoints.bootstrap or marks
 * Bootstrap.show as failing before calling mainLogin, then inspects the started intents, dialogs,
 * toasts, alarms and notifications through Robolectric shadows.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.m6.guestlogin.utils.ShareReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class MainLoginTest extends LoginHarness {
    /**
     * Waits for the game to start an activity and takes that intent off the queue, so the next
     * call sees the following one.
     */
    private Intent started() {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void noticeThenLoginScreenAndLocalPushesBecomeAlarms() throws Exception {
        endpoints.bootstrap.put("notify", new JSONObject().put("show", "true").put("notify", "Maintenance at 10:00"));
        endpoints.bootstrap.getJSONObject("local_push").put("data", new JSONArray()
                .put(new JSONObject().put("content", "Your energy is full").put("timer", 3600)));
        M6_LoginManager manager = init();
        // A tracking uid is stored first so the test can check that mainLogin clears it.
        ShareReference.set(game, "1001", "MTO_TRACKING_UID");
        manager.mainLogin();
        pressOk("Maintenance at 10:00");
        assertEquals(MTO_MainLoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(true, ShareReference.get(game, "list_channel_login").contains("\"support\""));
        assertNull(ShareReference.get(game, "MTO_TRACKING_UID"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A timer of 3600 seconds should set the alarm one hour ahead; accepting 3,590,000 to
        // 3,600,000 ms leaves ten seconds for the time between scheduling and this check.
        long inAnHour = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertEquals(true, inAnHour > 3590000 && inAnHour <= 3600000);
        // Sending the alarm's pending intent directly must post exactly one notification with the
        // push's content text.
        alarm.operation.send();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("Your energy is full", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void aBanShowsTheDownloadDialogAndStops() throws Exception {
        endpoints.bootstrap.put("bann", new JSONObject().put("banned", "true").put("url", "https://example.org/new")
                .put("notify", "Please update the game").put("button", "Update").put("counter", "3"));
        init().mainLogin();
        // Pressing the ban dialog's button opens its url in a view intent, and no activity
        // follows, so the login goes no further.
        pressOk("Please update the game");
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/new", open.getDataString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void channelsOneAndTwoOpenAutoLogin() {
        M6_LoginManager manager = init();
        manager.mainLogin(game, M6_LoginManager.DEFAULT_CHANNEL);
        Intent auto = started();
        assertEquals(M6_AutoLoginHandle.class.getName(), auto.getComponent().getClassName());
        // The default channel starts auto-login with no extras, while the Zalo channel adds
        // DIRECT_ZALO_LOGIN with its own name as the value.
        assertNull(auto.getExtras());
        manager.mainLogin(game, M6_LoginManager.DEFAULT_ZALO_CHANNEL);
        assertEquals(M6_LoginConstants.DIRECT_ZALO_LOGIN, started().getStringExtra(M6_LoginConstants.DIRECT_ZALO_LOGIN));
    }

    @Test
    public void aStartWithTheServerDownAfterACachedBootstrapSkipsTheNoticeAndShowsTheLoginScreen() throws Exception {
        endpoints.bootstrap.put("notify", new JSONObject().put("show", "true").put("notify", "Maintenance at 10:00"));
        init().mainLogin();
        pressOk("Maintenance at 10:00");
        assertEquals(MTO_MainLoginActivity.class.getName(), started().getComponent().getClassName());

        // After one successful bootstrap, a failing call shows the network toast but still opens
        // the login screen and shows no notice.
        endpoints.failing.add("Bootstrap.show");
        M6_LoginManager.getActive().mainLogin(game, M6_LoginManager.DEFAULT_SHOWLOGIN);
        waitFor(() -> ShadowToast.showedToast("Error: Network Error. Please try it again!"));
        assertEquals(MTO_MainLoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("", shownMessage());
    }

    @Test
    public void aBootstrapFailureShowsTheNetworkError() {
        endpoints.failing.add("Bootstrap.show");
        init().mainLogin();
        waitFor(() -> ShadowToast.showedToast("Error: Network Error. Please try it again!"));
        // With no earlier bootstrap, the failure starts no activity and leaves the latest dialog
        // dismissed.
        assertNull(shadowOf(game).getNextStartedActivity());
        Dialog last = ShadowDialog.getLatestDialog();
        assertEquals(false, last.isShowing());
    }
}
