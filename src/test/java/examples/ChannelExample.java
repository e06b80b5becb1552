/*
 * Runs the vng channel against a LocalServer whose ChannelEndpoints answer the channel's requests,
 * and prints each callback the game receives. The config file in the activity's files directory
 * carries the app id, key and authUrl that tie the channel to that server. The steps run in order:
 * init, login, enter game, pay, customer service. Where a result arrives asynchronously, idleUntil
 * pumps the main looper.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.XGCoreEntry;
import com.syverio.client.vng.impl.XGChannelImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import localserver.ChannelEndpoints;
import localserver.LocalServer;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.model.UserInfo;

/**
 * The channel SDK's vng channel as a game runs it: the game's config file points the framework at
 * the local server; the game (doing the framework's part too) creates the channel and hands it its
 * callbacks, then init, login (the player signs in on the GT SDK's screen), enter game, a payment
 * the player doesn't make, and the customer-service page. It prints each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {
    /**
     * Set by print from any pay callback. It is a field rather than a local so the callbacks can
     * change it and idleUntil can poll it.
     */
    private boolean paid;

    @Test
    public void run() throws Exception {
        LocalServer server = LocalServer.start();
        // Created with the same key as xgAppKey in the config written below.
        ChannelEndpoints channelServer = new ChannelEndpoints(server, "appKey");
        // Registered under "1001", the same value as xgAppId in the config.
        channelServer.setCustomerServiceUrl("1001", "https://service.example/chat");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // authUrl is the local server's url, so the channel's requests go there. The file is
        // written before the channel is created and initialized.
        Files.writeString(new File(game.getFilesDir(), XGInfo.CONFIG_FILE).toPath(), "{\"xgAppId\":\"1001\",\"xgAppKey\":\"appKey\","
                + "\"channelId\":\"vng\",\"planId\":\"7\",\"deviceId\":\"device-1\",\"vng_gameId\":\"game-42\","
                + "\"vng_payPlanId\":\"8\",\"authUrl\":\"" + server.url() + "\"}");

        SYVERIO.getInstance().setXgGenericCallBack((code, customInfo, data) ->
                System.out.println("generic callback: " + code + " " + customInfo + " " + data));
        XGChannelImpl channel = new XGChannelImpl();
        channel.setUserCallBack(new UserCallBack() {
            public void onInitSuccess(int code, String msg, String data) { System.out.println("onInitSuccess " + code + " " + msg); }
            public void onInitFail(int code, String msg, String data) { System.out.println("onInitFail " + code); }
            public void onLoginSuccess(int code, String authInfo) { System.out.println("onLoginSuccess " + code + " " + authInfo); }
            public void onLoginFail(int code, String msg, String channelMsg) { System.out.println("onLoginFail " + code + " " + msg + " " + channelMsg); }
            public void onLogoutFinish(int code, String msg) { System.out.println("onLogoutFinish " + code + " " + msg); }
        });
        System.out.println("init:");
        // Application-level setup runs before the activity's onCreate, the order Android calls
        // them in.
        channel.onApplicationCreate(game.getApplication());
        channel.onCreate(game);

        System.out.println("login:");
        // Signing in on GTLoginManager first gives the channel's login a player. Its uid,
        // vng-10086, is reused in RoleInfo below.
        GTLoginManager.signIn(new UserInfo("vng-10086", "session-abc", "Lan", 1));
        channel.login(game, "");

        System.out.println("enter game:");
        channel.onEnterGame(new RoleInfo("vng-10086", "role-1001", "Lan the Archer", "s7", "Server 7", "z1", "Zone 1", "archer", "12"));
        GTAnalytics.events.forEach(event -> System.out.println("GT analytics: " + event));

        System.out.println("pay:");
        // Each of the four callbacks only prints the result and sets paid, so any outcome ends the
        // wait below.
        channel.pay(game, new PayInfo("game-order-1", "gem100", "100 gems", 1999, 1999, "s7", "role-1001"), new PayCallBack() {
            public void onPaySuccess(PayInfo p, PayResult r) { print("onPaySuccess", r); }
            public void onPayFail(PayInfo p, PayResult r) { print("onPayFail", r); }
            public void onPayCancel(PayInfo p, PayResult r) { print("onPayCancel", r); }
            public void onPayOthers(PayInfo p, PayResult r) { print("onPayOthers", r); }
        });
        idleUntil(() -> paid);
        // Prints each order the channel server recorded, with its status looked up in orderStatus
        // under the same trade number.
        channelServer.orders.forEach((tradeNo, order) ->
                System.out.println("channel server order " + tradeNo + " (" + channelServer.orderStatus.get(tradeNo) + "): " + order));

        System.out.println("customer service:");
        XGCoreEntry.getInstance().openCustomerServiceConversation("");
        // The page is started asynchronously, so the looper is pumped until an activity start is
        // queued.
        idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent page = shadowOf(game).getNextStartedActivity();
        System.out.println("opened " + page.getComponent().getShortClassName() + " with " + page.getStringExtra("url"));
        server.stop();
    }

    private void print(String callback, PayResult result) {
        System.out.println(callback + " " + result);
        paid = true;
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and running pending main-looper tasks each round, so
     * it waits about 5 s at most. It returns without failing if the condition never holds.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
