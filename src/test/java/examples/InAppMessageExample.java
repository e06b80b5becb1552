package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import localserver.ApolloEndpoints;
import localserver.LocalServer;
import vng.com.sdk.R;
import vng.com.sdk.VGSDK;
import vng.com.sdk.VGSDKAppInbox;
import vng.com.sdk.core.data.models.VGSDKGameContext;
import vng.com.sdk.internal.SdkCore;
import vng.com.sdk.internal.core.services.BackgroundService;
import vng.com.sdk.internal.core.ui.activities.main.MainActivity;

/**
 * The in-game SDK delivering in-app messages, as the game sees it: the game registers its deep-link
 * listener and game context (as the channel SDK does), the SDK shows a half modal whose primary
 * button is a deep link, then a header that dismisses itself after a second. It prints what the
 * screen shows, the deep link the listener got, the widget's result and what Apollo received.
 * Last, Android starts the SDK's background service: it prints its notification; the service's
 * app_inactive event is among what Apollo received (its 5 s process exit is never reached).
 */
@RunWith(RobolectricTestRunner.class)
public class InAppMessageExample {
    @Test
    public void run() throws Exception {
        LocalServer server = LocalServer.start();
        ApolloEndpoints apollo = new ApolloEndpoints(server);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(SdkCore.APOLLO_URL, server.url());
        SdkCore.Companion.initialize(app, false);
        VGSDKAppInbox.setInAppMessageDeepLinkListener(link -> System.out.println("deep link listener got: " + link));
        VGSDK.setGameContext(new VGSDKGameContext("role-1001", "server-7"));

        String half = ("{'id':'iam-1','name':'Spring sale','type':'NATIVE_HALF_MODAL','payload':{"
                + "'title':'Spring sale','body':'Gems are 50% off today','imageUrl':'" + server.url() + "/iam/sale.png',"
                + "'actions':[{'type':'DEEP_LINK','value':'game://shop/gems','text':'Open shop','style':'primary'},"
                + "{'type':'DISMISS','text':'Later'}]}}").replace('\'', '"');
        MainActivity modal = launch(app, half, true);
        System.out.println("half modal shows: " + text(modal, R.id.tvTitle) + " / " + text(modal, R.id.tvMsg));
        LinearLayout buttons = modal.findViewById(R.id.llButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("  button " + (i + 1) + ": " + ((TextView) buttons.getChildAt(i)).getText());
        }
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        idle(0);

        String header = ("{'id':'iam-2','name':'Maintenance','type':'NATIVE_HEADER','payload':{"
                + "'title':'Maintenance at 02:00','body':'Servers restart for 10 minutes','autoDismissSeconds':1}}")
                .replace('\'', '"');
        MainActivity top = launch(app, header, false);
        System.out.println("header shows: " + text(top, R.id.tvTitle) + " / " + text(top, R.id.tvMsg));
        idle(1500);
        Intent result = shadowOf(app).getBroadcastIntents().get(0);
        System.out.println("header dismissed itself; " + result.getAction() + " isCompleted="
                + result.getBooleanExtra("isCompleted", false) + ", screen finishing=" + top.isFinishing());

        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("background service notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + ", icon " + app.getResources().getResourceEntryName(notification.getSmallIcon().getResId()));

        for (int i = 0; i < 100 && apollo.received.size() < 4; i++) Thread.sleep(50);
        System.out.println("Apollo received:");
        apollo.received.forEach(body -> System.out.println("  " + body));
        server.stop();
    }

    private static MainActivity launch(Application app, String json, boolean standalone) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.Companion.newIntent(app, json, standalone)).setup().get();
        idle(0);
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
