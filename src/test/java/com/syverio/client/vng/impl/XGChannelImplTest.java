/*
 * Tests XGChannelImpl, a channel built on the GT SDK classes, for init, login, role events,
 * payment with server-side orders, sharing, friends and analytics calls. Every callback appends
 * one formatted string to results. last() reads the newest string and lastEvent() the newest
 * GTAnalytics bundle. setUp writes a config with the GT game and pay-plan ids and resets the
 * static GT state so nothing carries over from an earlier test. Only then does it register the
 * callbacks and run the application and activity hooks. Orders go to a local server, which numbers
 * trade ids T1001, T1002 and so on in each test.
 */
package com.syverio.client.vng.impl;

import static com.syverio.client.core.XGCoreEntryTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.vng.impl.callback.ChannelPayCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.ChannelEndpoints;
import localserver.LocalServer;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.sdk.VGSDK;
import vng.com.sdk.core.data.models.VGSDKGameContext;
import vng.com.sdk.internal.SdkCore;

@RunWith(RobolectricTestRunner.class)
public class XGChannelImplTest {
    /**
     * The user, pay, share and generic callbacks all append here, so a single list gives the order
     * of every answer.
     */
    private final List<String> results = new ArrayList<>();
    private final XGChannelImpl channel = new XGChannelImpl();
    /**
     * Amounts are in hundredths: 1999 becomes the payment amount 19.99, and 2000 appears as
     * ikhtotal 20.0.
     */
    private final PayInfo payInfo = new PayInfo("G1", "gem100", "100 gems", 1999, 2000, "s1", "r1");
    private LocalServer server;
    private ChannelEndpoints channelServer;
    private Activity activity;

    private final UserCallBack userCallBack = new UserCallBack() {
        public void onInitSuccess(int code, String msg, String data) { results.add("onInitSuccess " + code); }
        public void onInitFail(int code, String msg, String data) { results.add("onInitFail " + code); }
        public void onLoginSuccess(int code, String authInfo) { results.add("onLoginSuccess " + code + " " + authInfo); }
        public void onLoginFail(int code, String msg, String channelMsg) { results.add("onLoginFail " + code + " " + msg + " " + channelMsg); }
        public void onLogoutFinish(int code, String msg) { results.add("onLogoutFinish " + code); }
    };
    private final PayCallBack payCallBack = new PayCallBack() {
        public void onPaySuccess(PayInfo p, PayResult r) { results.add("onPaySuccess " + r); }
        public void onPayFail(PayInfo p, PayResult r) { results.add("onPayFail " + r); }
        public void onPayCancel(PayInfo p, PayResult r) { results.add("onPayCancel " + r); }
        public void onPayOthers(PayInfo p, PayResult r) { results.add("onPayOthers " + r); }
    };
    private final ShareCallBack shareCallBack = new ShareCallBack() {
        public void onShareSuccess(String msg) { results.add(msg); }
        public void onShareFail(String msg) { results.add(msg); }
    };

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        channelServer = new ChannelEndpoints(server, "appKey");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Files.writeString(new File(activity.getFilesDir(), XGInfo.CONFIG_FILE).toPath(), "{\"xgAppId\":\"1001\",\"xgAppKey\":\"appKey\","
                + "\"channelId\":\"vng\",\"planId\":\"7\",\"deviceId\":\"dev1\",\"vng_gameId\":\"g1\",\"vng_payPlanId\":\"8\",\"authUrl\":\"" + server.url() + "\"}");
        // These GT classes keep static state, so it is cleared before each test.
        GTLoginManager.logout(activity);
        GTPaymentManager.setNextOutcome(null);
        GTAnalytics.events.clear();
        GTPaymentManager.payments.clear();
        GTFacebookSocial.calls.clear();
        GTFacebookSocial.friends.clear();
        // Generic results are stored as "code customInfo data", the format the assertions expect.
        SYVERIO.getInstance().setXgGenericCallBack((code, customInfo, data) -> results.add(code + " " + customInfo + " " + data));
        channel.setUserCallBack(userCallBack);
        channel.onApplicationCreate(activity.getApplication());
        // onCreate with a live activity reports onInitSuccess 200, which initLoginAndLogout checks
        // first.
        channel.onCreate(activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String last() {
        // Throws on an empty list; tests call it only after some callback has run.
        return results.get(results.size() - 1);
    }

    private Bundle lastEvent() {
        return GTAnalytics.events.get(GTAnalytics.events.size() - 1);
    }

    private void signIn() {
        // The GT user must be signed in before channel.login; without it, login fails with 1100.
        GTLoginManager.signIn(new UserInfo("u9", "sess9", "Ann", 2));
        channel.login(activity, "");
    }

    @Test
    public void initLoginAndLogout() throws Exception {
        assertEquals("onInitSuccess 200", last());
        Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
        finishing.finish();
        // An activity that is already finishing makes init report 1000.
        channel.onCreate(finishing);
        assertEquals("onInitFail 1000", last());

        channel.login(activity, "");
        assertEquals("onLoginFail 1100 login failed. Error:Sign-in was not completed", last());
        signIn();
        // Removes the callback prefix so the rest parses as the auth JSON.
        JSONObject authInfo = new JSONObject(last().substring("onLoginSuccess 200 ".length()));
        assertEquals("u9", authInfo.getString("uid"));
        assertEquals("sess9", authInfo.getString("session"));
        assertEquals("vng", authInfo.getString("channelId"));
        assertEquals(authInfo.toString(), XGInfo.getAuthInfo());
        assertEquals("login", lastEvent().getString("event"));
        // The type comes from UserInfo's last argument, 2.
        assertEquals(2, lastEvent().getInt("type"));

        channel.logout(activity, "");
        assertEquals("onLogoutFinish 200", last());
        assertNull(GTSDK.currentUserInfo());
    }

    @Test
    public void enterGameAndLevelUpAreRecorded() {
        // The two extra arguments are the role type and level, which reappear in the levelUp
        // event.
        RoleInfo role = new RoleInfo("u9", "r1", "Archer", "s1", "Server 1", "z1", "Zone 1", "mage", "12");
        channel.onEnterGame(role);
        assertEquals("joinGroup", lastEvent().getString("event"));
        assertEquals("Server 1", lastEvent().getString("serverName"));
        assertEquals(new VGSDKGameContext("r1", "s1"), VGSDK.INSTANCE.getGameContext$security());
        assertEquals(role, SYVERIO.getInstance().getCurrentRoleInfo());

        channel.onRoleLevelup(role);
        assertEquals("levelUp", lastEvent().getString("event"));
        assertEquals("12", lastEvent().getString("roleLevel"));
        assertEquals("mage", lastEvent().getString("roleType"));
    }

    @Test
    public void payCreatesTheOrderAndAnswersUnpaidUnlessTheUserPays() throws Exception {
        signIn();
        channel.pay(activity, payInfo, payCallBack);
        await(() -> last().startsWith("onPay"));
        // With no outcome set, the order T1001 is still created on the server, but the payment
        // answers as failed.
        assertEquals("onPayFail PayResult{code=2000, msg=Pay failed, gameTradeNo=G1, tradeNo=T1001, channelMsg=The payment was not made}", last());
        JSONObject order = channelServer.orders.get("T1001");
        assertEquals("G1", order.getString("gameTradeNo"));
        assertEquals("8", order.getString("planId"));
        assertEquals("g1", order.getString("gameId"));
        assertEquals("u9", order.getString("uid"));
        // addInfo links the GT payment to the server order, and the item id stays the product id.
        assertEquals("ANDROID|T1001", GTPaymentManager.payments.get(0).addInfo);
        assertEquals(19.99, GTPaymentManager.payments.get(0).amount, 0);
        assertEquals("gem100", GTPaymentManager.payments.get(0).itemID);

        // Once the server has a prepay id for gem100, the next payment uses it as its item id.
        channelServer.setPrepayId("gem100", "prepay7");
        GTPaymentManager.setNextOutcome(GTPaymentManager.Outcome.SUCCESS);
        channel.pay(activity, payInfo, payCallBack);
        await(() -> last().startsWith("onPaySuccess"));
        assertEquals("onPaySuccess PayResult{code=200, msg=Succes., gameTradeNo=G1, tradeNo=T1002, channelMsg=null}", last());
        assertEquals("prepay7", GTPaymentManager.payments.get(1).itemID);
        assertEquals("KH_up", lastEvent().getString("event"));
        assertEquals("19.99", lastEvent().getString("ikhvalue"));
        // A successful payment records KH_up with 19.99 and 20.0, taken from 1999 and 2000.
        assertEquals("20.0", lastEvent().getString("ikhtotal"));

        GTPaymentManager.setNextOutcome(GTPaymentManager.Outcome.PROCESSING);
        channel.pay(activity, payInfo, payCallBack);
        await(() -> last().startsWith("onPayOthers PayResult{code=2090, msg=Pay result unkown"));
        // A processing result leaves the server order in the created state.
        assertEquals("created", channelServer.orderStatus.get("T1003"));

        GTPaymentManager.setNextOutcome(GTPaymentManager.Outcome.CANCEL);
        channel.pay(activity, payInfo, payCallBack);
        await(() -> last().startsWith("onPayCancel PayResult{code=2100, msg=Pay canceled"));
        // Cancellation is reported to the server asynchronously, so this waits for the status
        // change.
        await(() -> "cancelled".equals(channelServer.orderStatus.get("T1004")));
    }

    @Test
    public void payFailsWithoutGTUserOrOrder() throws Exception {
        // Signed in to the framework but not to the GT SDK: the order is made, the payment can't start.
        signIn();
        // Signed out of GT only, while the framework session from signIn stays.
        GTLoginManager.logout(activity);
        GTPaymentManager.setNextOutcome(null);
        channel.pay(activity, payInfo, payCallBack);
        await(() -> last().startsWith("onPay"));
        assertTrue(last().startsWith("onPayFail PayResult{code=2000, msg=Pay failed, gameTradeNo=G1, tradeNo=null, channelMsg="));
        assertTrue(GTPaymentManager.payments.isEmpty());

        server.stop();
        channel.pay(activity, payInfo, payCallBack);
        // Four entries: init success, login success, the earlier pay failure and this create-order
        // failure.
        await(() -> results.size() == 4);
        assertTrue(last().startsWith("onPayFail PayResult{code=2000, msg=Create order failed"));
    }

    @Test
    public void walletEventsReachThePayCallback() throws Exception {
        signIn();
        List<CreateOrderResponse> created = new ArrayList<>();
        // Creates an order directly, to get the response the wallet callback needs.
        OrderService.createOrder("vng", "8", activity, "g1", payInfo, (po, response) -> created.add(response), payCallBack);
        await(() -> created.size() == 1);
        ChannelPayCallback wallet = new ChannelPayCallback();
        wallet.init("vng", payCallBack, payInfo, created.get(0));
        // Each wallet event maps to one pay callback: success 200, failure 2000, processing 2090
        // and cancelled 2100.
        wallet.onWalletSuccess();
        assertEquals("onPaySuccess PayResult{code=200, msg=Succes., gameTradeNo=G1, tradeNo=T1001, channelMsg=null}", last());
        wallet.onWalletFailure();
        assertTrue(last().startsWith("onPayFail PayResult{code=2000, msg=Pay failed"));
        wallet.onWalletProcessing();
        assertTrue(last().startsWith("onPayOthers PayResult{code=2090"));
        wallet.onWalletCancelled();
        assertTrue(last().startsWith("onPayCancel PayResult{code=2100, msg=Pay canceled"));
        await(() -> "cancelled".equals(channelServer.orderStatus.get("T1001")));
    }

    @Test
    public void shareAndFacebookSocial() throws Exception {
        ShareInfo link = new ShareInfo(null, "https://game.test", "https://game.test/p.png", "Title", "Text");
        channel.share(activity, link, shareCallBack);
        assertEquals("share failed.Not signed in", last());
        // The call returns "success" even though its callback reports 9999 for the signed-out
        // user.
        assertTrue(channel.getUserProfile("", SYVERIO.getInstance().getXgGenericCallBack(), "profile").equals("success"));
        assertEquals("9999 profile getUserProfile failed.Not signed in", last());

        signIn();
        File picture = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 4 × 3 PNG is recorded by the photo share as "sharePhoto 4x3 ".
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(channel.share(activity, new ShareInfo(picture.getPath(), null, null, null, null), shareCallBack));
        assertEquals("share success.", last());
        channel.share(activity, link, shareCallBack);
        // The photo and link shares are the third and fourth recorded social calls.
        assertEquals(List.of("sharePhoto 4x3 ", "shareLink https://game.test https://game.test/p.png Title Text"), GTFacebookSocial.calls.subList(2, 4));

        channel.getUserProfile("", SYVERIO.getInstance().getXgGenericCallBack(), "profile");
        assertEquals("200 profile {\"id\":\"u9\",\"name\":\"Ann\"}", last());
        // Even-numbered friends get a true flag, so f2 and f4 are flagged and f1 and f3 are not.
        for (int i = 1; i <= 4; i++) GTFacebookSocial.friends.add(new SocialUserInfo("f" + i, "Friend " + i, null, i % 2 == 0));
        channel.getFriends("{\"offset\":1,\"count\":2,\"limit\":9}", SYVERIO.getInstance().getXgGenericCallBack(), "friends");
        // Offset 1 with count 2 over f1 to f4 returns positions 1 and 2, which are f2 and f3.
        assertEquals("200 friends [{\"id\":\"f2\",\"name\":\"Friend 2\"},{\"id\":\"f3\",\"name\":\"Friend 3\"}]", last());
        channel.getFriends("not json", SYVERIO.getInstance().getXgGenericCallBack(), "friends");
        // JSON that cannot be read falls back to offset 0 and count 20.
        assertEquals("getFriends 0 20", GTFacebookSocial.calls.get(GTFacebookSocial.calls.size() - 1));
        channel.inviteFriends("{\"message\":\"Join\"}", SYVERIO.getInstance().getXgGenericCallBack(), "invite");
        // The invite returns the unflagged friends, f1 and f3.
        assertEquals("200 invite [\"f1\",\"f3\"]", last());
    }

    @Test
    public void virtualCurrencyUploadCustomEventsAndDeepLinks() throws Exception {
        channel.spendVirtualCurrency("{\"currencyName\":\"gem\",\"currencyCount\":\"5\"}", SYVERIO.getInstance().getXgGenericCallBack(), "spend");
        assertEquals("200 spend spend virtual currency success", last());
        assertEquals("5", lastEvent().getString("currencyCount"));
        // A spend without a productId records it as an empty string.
        assertEquals("", lastEvent().getString("productId"));
        channel.earnVirtualCurrency("{\"currencyName\":\"gold\"}", SYVERIO.getInstance().getXgGenericCallBack(), "earn");
        assertEquals("earnVirtualCurrency", lastEvent().getString("event"));
        assertEquals("gold", lastEvent().getString("currencyName"));
        channel.UploadData("{\"payAmount\":\"5\",\"totalAmount\":\"9\"}", SYVERIO.getInstance().getXgGenericCallBack(), "upload");
        assertEquals("200 upload UploadData success", last());
        assertEquals("9", lastEvent().getString("ikhtotal"));
        int events = GTAnalytics.events.size();
        for (String method : new String[] {"spendVirtualCurrency", "earnVirtualCurrency", "UploadData"}) {
            // Invoked by name so one loop can check each method's handling of JSON it cannot read.
            XGChannelImpl.class.getMethod(method, String.class, com.syverio.client.api.callback.XGGenericCallBack.class, String.class)
                    .invoke(channel, "not json", SYVERIO.getInstance().getXgGenericCallBack(), method);
            assertTrue(last(), last().startsWith("9999 " + method + " "));
        }
        channel.UploadData("{\"payAmount\":\"5\"}", SYVERIO.getInstance().getXgGenericCallBack(), "upload");
        assertTrue(last().startsWith("9999 upload UploadData failed."));
        // None of the failed calls recorded an analytics event.
        assertEquals(events, GTAnalytics.events.size());

        assertTrue(channel.isMethodSupported("GETFRIENDS"));
        // The check works on method names without regard to case; UploadData is not among the
        // supported names.
        assertFalse(channel.isMethodSupported("UploadData"));

        // SdkCore must be initialized before sendCustomEvent can reach the three provider log
        // tags.
        SdkCore.Companion.initialize(activity, false);
        channel.sendCustomEvent("{\"eventName\":\"boss_kill\",\"count\":3}", SYVERIO.getInstance().getXgGenericCallBack(), "custom");
        for (String provider : new String[] {"CleverTap", "AppsFlyer", "FirebaseAnalytics"}) {
            // The integer count 3 is logged as 3.0 under each tag.
            assertTrue(provider, ShadowLog.getLogsForTag(provider).stream().anyMatch(log -> log.msg.startsWith("boss_kill ") && log.msg.contains("count=3.0")));
        }
        SdkCore.Companion.getInstance().openDeepLink("game://shop");
        // The deep link comes back through the generic callback with code 200.
        assertEquals("200 VGSDKInAppMessageDeepLink game://shop", last());
    }
}
