/*
 * Connects the SDK's channel layer to the GT and VG game SDKs under the channel id "vng".
 * onApplicationCreate and onCreate store the context and activity that later calls read; onCreate
 * also starts GTSDK and registers a deep-link listener. Login, logout and payment go through GT
 * managers, and role, payment and currency events go to GTAnalytics. Init, login and logout
 * results return through the inherited mUserCallBack, and payments through a PayCallBack. The
 * string-named extension methods report through an XGGenericCallBack and return "success" at once,
 * while their real outcome arrives by callback.
 */
package com.syverio.client.vng.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.core.service.OrderCallBack;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.inner.XGChannel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.analytic.GTAnalytics;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtfacebookkit.social.GTFacebookSocial;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.sdk.VGSDK;
import vng.com.sdk.VGSDKAnalytics;
import vng.com.sdk.VGSDKAppInbox;
import vng.com.sdk.core.data.models.VGSDKAnalyticsPlatform;
import vng.com.sdk.core.data.models.VGSDKAnalyticsProvider;
import vng.com.sdk.core.data.models.VGSDKGameContext;

public class XGChannelImpl extends XGChannel {
    /**
     * Key looked up in XGInfo to get the game id that pay passes to OrderService.createOrder.
     */
    public static final String KEY_GAMEID = "vng_gameId";

    /**
     * Set in onCreate and read by onEnterGame, onRoleLevelup and the generic extension methods, so
     * those depend on onCreate having run first.
     */
    private Activity activity;
    /**
     * Set in onApplicationCreate; the GT init success handler reads it for the AppsFlyer
     * getOutOfStore call.
     */
    private Context appContext;

    @Override
    public String getChannelId() {
        return "vng";
    }

    @Override
    public void onApplicationCreate(Context context) {
        super.onApplicationCreate(context);
        appContext = context;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        this.activity = activity;
        // Starts GTSDK with an empty list. The result reaches mUserCallBack only when
        // getChannelId() counts as the login channel: success goes to onInitSuccess, failure to
        // onInitFail with code 1000.
        GTSDK.INIT(activity, new ArrayList<>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
                XGLog.e("GTSDK begin success");
                AppsFlyerLib.getInstance().getOutOfStore(appContext);
                if (XGChannelUtil.isLoginChannel(getChannelId())) {
                    mUserCallBack.onInitSuccess(XGErrorCode.SUCCESS, "Succes.", "");
                }
            }

            @Override
            public void onFail(int code, String message) {
                XGLog.e("GTSDK begin fail");
                if (XGChannelUtil.isLoginChannel(getChannelId())) {
                    mUserCallBack.onInitFail(1000, "", "");
                }
            }
        });
        // Forwards each in-app message deep link to the generic callback registered on SYVERIO,
        // tagged "VGSDKInAppMessageDeepLink"; when none is registered the link is dropped.
        VGSDKAppInbox.setInAppMessageDeepLinkListener(deepLink -> {
            if (SYVERIO.getInstance().getXgGenericCallBack() != null) {
                SYVERIO.getInstance().getXgGenericCallBack().onXGGenericCallBack(XGErrorCode.SUCCESS, "VGSDKInAppMessageDeepLink", deepLink);
            }
        });
    }

    @Override
    public boolean isMethodSupported(String functionName) {
        // Matching ignores case, so "GETFRIENDS" also returns true; these six names are the only
        // ones reported as supported.
        return "getUserProfile".equalsIgnoreCase(functionName)
                || "getFriends".equalsIgnoreCase(functionName)
                || "inviteFriends".equalsIgnoreCase(functionName)
                || "spendVirtualCurrency".equalsIgnoreCase(functionName)
                || "earnVirtualCurrency".equalsIgnoreCase(functionName)
                || "sendCustomEvent".equalsIgnoreCase(functionName);
    }

    @Override
    public void login(Activity activity, String customParams) {
        // Inside this listener, activity refers to the method parameter, not the field, both for
        // showing the login UI and for the login analytics event.
        GTLoginManager.showLogin(activity, new LoginListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                String uid = userInfo.userId;
                String session = userInfo.sessionId;
                String userName = userInfo.displayName;
                // No certification id comes from the GT user, so an empty string goes into the
                // auth info.
                String certifyId = "";

                String loginChannelId = XGChannelUtil.getLoginChannelId();
                String loginPlanId = XGChannelUtil.getLoginPlanId();
                // Builds the auth payload from the configured login channel and plan plus the GT
                // session, user id and display name. It is handed to onLoginSuccess before the
                // analytics event is sent.
                String authInfo = AuthService.authInfo(loginChannelId, loginPlanId, session, uid, userName, certifyId);
                mUserCallBack.onLoginSuccess(XGErrorCode.SUCCESS, authInfo);
                Bundle b = new Bundle();
                // The analytics bundle reads the current user again from GTSDK rather than from
                // the userInfo argument.
                b.putInt("type", GTSDK.currentUserInfo().type);
                b.putString("displayName", GTSDK.currentUserInfo().displayName);
                GTAnalytics.sendEvent(activity).login(b);
            }

            @Override
            public void onFail(Error error) {
                // Failures are reported with code 1100, and the GT error message goes into the
                // third argument.
                mUserCallBack.onLoginFail(1100, "login failed.", "Error:" + error.getMessage());
            }
        });
    }

    @Override
    public void logout(Activity activity, String customParams) {
        // Logout is reported as finished as soon as GTLoginManager.logout returns, without waiting
        // for any result from it.
        GTLoginManager.logout(activity);
        mUserCallBack.onLogoutFinish(XGErrorCode.SUCCESS, "logout success.");
    }

    @Override
    public void onEnterGame(RoleInfo roleInfo) {
        super.onEnterGame(roleInfo);
        // Sends server id and name as a joinGroup event, then gives VGSDK the role id and server
        // id as its game context.
        Bundle b = new Bundle();
        b.putString("serverId", roleInfo.getServerId());
        b.putString("serverName", roleInfo.getServerName());
        GTAnalytics.sendEvent(activity).joinGroup(b);
        VGSDK.setGameContext(new VGSDKGameContext(roleInfo.getRoleId(), roleInfo.getServerId()));
    }

    @Override
    public void onRoleLevelup(RoleInfo roleInfo) {
        // The level is sent as the string RoleInfo returns, through the activity stored by
        // onCreate.
        Bundle b = new Bundle();
        b.putString("roleName", roleInfo.getRoleName());
        b.putString("roleType", roleInfo.getRoleType());
        b.putString("roleLevel", roleInfo.getRoleLevel());
        GTAnalytics.sendEvent(activity).levelUp(b);
    }

    @Override
    public void pay(final Activity activity, final PayInfo payInfo, final PayCallBack payCallBack) {
        String payPlanId = XGChannelUtil.getPayPlanIdByChannelId(getChannelId());
        // The order is created through OrderService first; GT payment starts only in
        // onOrderCreated, which receives the order's PayInfo and the create response. payCallBack
        // is also handed to createOrder itself.
        OrderService.createOrder(getChannelId(), payPlanId, activity, XGInfo.getValue(KEY_GAMEID), payInfo, new OrderCallBack() {

            @Override
            public void onOrderCreated(PayInfo orderPayInfo, final CreateOrderResponse orderResponse) {
                try {
                    PaymentInfo paymentInfo = new PaymentInfo();
                    // The payer id comes from the current GT session; if that lookup or any later
                    // step throws, the catch below reports the failure.
                    paymentInfo.setUserID(GTSDK.currentUserInfo().userId);
                    paymentInfo.setServerID(orderPayInfo.getServerId());
                    // Prefixes the platform tag to the order service's trade number, so a tradeNo
                    // of T123 becomes "ANDROID|T123".
                    paymentInfo.setAddInfo("ANDROID|" + orderResponse.getTradeNo());
                    // Divides by 100 as a double, so a payAmount of 1999 becomes 19.99.
                    paymentInfo.setAmount(orderPayInfo.getPayAmount() / 100d);
                    paymentInfo.setAppTransID(orderPayInfo.getGameTradeNo()); //app order id
                    String prepayId = orderResponse.getData().getPrepayId();
                    // When the order response has no prepay id (null or empty), the product id is
                    // used as the GT item id instead and a warning is logged.
                    if (TextUtils.isEmpty(prepayId)) {
                        prepayId = orderPayInfo.getProductId();
                        XGLog.w("The prepayId is null." + "Currently in use is " + prepayId);
                    }
                    paymentInfo.setItemID(prepayId);
                    paymentInfo.setRoleID(orderPayInfo.getRoleId());
                    paymentInfo.setItemDisplayName(orderPayInfo.getProductName());

                    GTPaymentManager.pay(activity, paymentInfo, new PaymentListener() {
                        // One PayResult per payment, starting with code 2000 and both trade
                        // numbers. Each listener outcome overwrites its code and message before
                        // passing it on.
                        PayResult payResult = new PayResult(2000, null, orderPayInfo.getGameTradeNo(), orderResponse.getTradeNo(), "", "");

                        @Override
                        public void onSuccess() {
                            // Same division by 100 rendered as text: 1999 gives "19.99" and 5000
                            // gives "50.0".
                            String payAmountText = String.valueOf(orderPayInfo.getPayAmount() / 100.0);
                            String totalAmountText = String.valueOf(orderPayInfo.getTotalAmount() / 100.0);
                            Bundle b = new Bundle();
                            b.putString("ikhvalue", payAmountText);
                            b.putString("ikhtotal", totalAmountText);
                            // The KH_up event is sent before onPaySuccess, with the same ikhvalue
                            // and ikhtotal keys that UploadData fills from its params.
                            GTAnalytics.sendEvent(activity).customEvent("KH_up", b);
                            XGLog.d("end to send KH_up Event. ikhvalue:" + payAmountText + " ikhtotal:" + totalAmountText);
                            payResult.setCode(XGErrorCode.SUCCESS);
                            payResult.setMsg("Succes.");
                            payCallBack.onPaySuccess(orderPayInfo, payResult);
                            XGLog.d("end to PayCallback.");
                        }

                        @Override
                        public void onCancel() {
                            payResult.setCode(2100);
                            payResult.setMsg("Pay canceled");
                            // Cancels the created order through OrderService, with the same
                            // channel and pay plan used to create it, before telling the caller.
                            OrderService.cancelOrder(getChannelId(), XGChannelUtil.getPayPlanIdByChannelId(getChannelId()), orderResponse);
                            payCallBack.onPayCancel(orderPayInfo, payResult);
                            XGLog.d("cancel in PayCallback. ");
                        }

                        @Override
                        public void onProcessing() {
                            // Processing goes to onPayOthers with code 2090, since the final
                            // outcome is not yet known.
                            payResult.setCode(2090);
                            payResult.setMsg("Pay result unkown");
                            payCallBack.onPayOthers(orderPayInfo, payResult);
                            XGLog.d("Processing in PayCallback. ");
                        }

                        @Override
                        public void onFail(String msg) {
                            // Failure keeps code 2000 and passes GT's message through as the
                            // channel message.
                            payResult.setCode(2000);
                            payResult.setMsg("Pay failed");
                            payResult.setChannelMsg(msg);
                            payCallBack.onPayFail(orderPayInfo, payResult);
                            XGLog.d("fail in PayCallback. ");
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building PaymentInfo or starting the payment ends up
                    // here. It reports with the caller's payInfo rather than orderPayInfo, and the created
                    // order is not cancelled.
                    PayResult payResult = new PayResult(2000, null, payInfo.getGameTradeNo());
                    payResult.setCode(2000);
                    payResult.setMsg("Pay failed");
                    payResult.setChannelMsg(e.getMessage());
                    payCallBack.onPayFail(payInfo, payResult);
                }
            }
        }, payCallBack);
    }

    @Override
    public boolean share(Activity activity, ShareInfo shareInfo, final ShareCallBack shareCallBack) {
        // Both failure and cancel end in onShareFail and differ only in the message text.
        SocialListener socialListener = new SocialListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                shareCallBack.onShareSuccess("share success.");
            }

            @Override
            public void onFail(String message) {
                shareCallBack.onShareFail("share failed." + message);
            }

            @Override
            public void onCancel() {
                shareCallBack.onShareFail("share canceled.");
            }
        };

        // A picture path takes priority: a file that decodes into a Bitmap is shared as a photo
        // with an empty caption. An empty path, or a null result from BitmapFactory, falls through
        // to a link share.
        if (!TextUtils.isEmpty(shareInfo.getSharePicturePath())) {
            XGLog.i("share photo to facebook by picture path.");
            Bitmap bitmap = BitmapFactory.decodeFile(shareInfo.getSharePicturePath());
            if (bitmap != null) {
                GTFacebookSocial.sharePhoto(activity, bitmap, "", socialListener);
                return true;
            }
        }

        // The link share sends the URL, picture URL, title and content from ShareInfo as they are.
        GTFacebookSocial.shareLink(activity, shareInfo.getShareLinkUrl(), shareInfo.getSharePictureUrl(), shareInfo.getShareTitle(), shareInfo.getShareContent(), socialListener);
        // Returns true on both paths, so the return only means a share was started; the outcome
        // comes through shareCallBack.
        return true;
    }

    public String getUserProfile(String params, final XGGenericCallBack genericCallBack, final String customInfo) {
        XGLog.i("start to getUserFBProfile.");
        // Uses the activity field from onCreate. ParamsPraseUtils.getUserProfile converts the
        // profile before it reaches the callback.
        GTFacebookSocial.getProfile(activity, new SocialListener<SocialUserInfo>() {
            @Override
            public void onSuccess(SocialUserInfo socialUserInfo) {
                genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, ParamsPraseUtils.getUserProfile(socialUserInfo));
            }

            @Override
            public void onFail(String message) {
                XGLog.w("Get User Profile On Error.");
                // Fail and cancel both report code 9999; only fail appends the SDK's message.
                genericCallBack.onXGGenericCallBack(9999, customInfo, "getUserProfile failed." + message);
            }

            @Override
            public void onCancel() {
                XGLog.w("Get User Profile On Error.");
                genericCallBack.onXGGenericCallBack(9999, customInfo, "getUserProfile failed.");
            }
        });
        return "success";
    }

    public String getFriends(String params, final XGGenericCallBack genericCallBack, final String customInfo) {
        XGLog.i("start to getFriends.");
        // These defaults hold when params does not parse as JSON or lacks the keys: start at
        // offset 0 and fetch 20. After a parse error the stack trace is printed and the request
        // still goes ahead.
        int offset = 0;
        int limit = 20;
        try {
            JSONObject jsonObject = new JSONObject(params);
            offset = jsonObject.optInt("offset", 0);
            // The page size is read from the key "count". For example, {"offset":40,"count":10}
            // fetches 10 friends from offset 40.
            limit = jsonObject.optInt("count", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GTFacebookSocial.getFriends(activity, offset, limit, new SocialListener<SocialUserInfo[]>() {
            @Override
            public void onSuccess(SocialUserInfo[] friends) {
                XGLog.i("Start to parse friends Response.");
                // ParamsPraseUtils.getFriends turns the friend array into the JSONArray sent to
                // the callback, and its length is logged.
                JSONArray result = ParamsPraseUtils.getFriends(friends);
                XGLog.i("Get Playing Friends Success. Count Is " + result.length());

                genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, result);
            }

            @Override
            public void onFail(String message) {
                XGLog.i("Get Playing Friends On Error.");
                genericCallBack.onXGGenericCallBack(9999, customInfo, "getPlayingFriends fail." + message);
            }

            @Override
            public void onCancel() {
                XGLog.i("Get Playing Friends On Cancel.");
                genericCallBack.onXGGenericCallBack(9999, customInfo, "getPlayingFriends Cancel.");
            }
        });
        return "success";
    }

    public String inviteFriends(String params, final XGGenericCallBack genericCallBack, final String customInfo) {
        XGLog.i("Start To inviteFriends.");
        // params is passed to GTFacebookSocial unparsed, and the invite targets only friends who
        // are not yet app users (APP_NON_USERS).
        GTFacebookSocial.inviteFriends(activity, params, SocialModule.SocialFriendType.APP_NON_USERS, new SocialListener<String[]>() {
            @Override
            public void onSuccess(String[] invitedIds) {
                // Copies the invited ids into a JSONArray in their original order; an empty array
                // still reports success with an empty result.
                JSONArray result = new JSONArray();
                for (String id : invitedIds) {
                    result.put(id);
                }

                genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, result);
            }

            @Override
            public void onFail(String message) {
                genericCallBack.onXGGenericCallBack(9999, customInfo, "inviteFriends failed. Exception is " + message);
            }

            @Override
            public void onCancel() {
                genericCallBack.onXGGenericCallBack(9999, customInfo, "inviteFriends canceled.");
            }
        });
        return "success";
    }

    public String spendVirtualCurrency(String params, final XGGenericCallBack genericCallBack, final String customInfo) {
        XGLog.i("Start To spendVirtualCurrency.");
        try {
            // Every field below is read with optString, so missing keys become empty strings; only
            // params that fail to parse as a JSON object reach the catch and code 9999.
            JSONObject jsonObject = new JSONObject(params);
            Bundle b = new Bundle();
            b.putString("currencyName", jsonObject.optString("currencyName"));
            b.putString("currencyPrice", jsonObject.optString("currencyPrice"));
            b.putString("productId", jsonObject.optString("productId"));
            b.putString("productName", jsonObject.optString("productName"));
            b.putString("currencyCount", jsonObject.optString("currencyCount"));
            GTAnalytics.sendEvent(activity).spendVirtualCurrency(b);
            // Success is reported as soon as the event is handed to GTAnalytics, not when it is
            // delivered.
            genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, "spend virtual currency success");
        } catch (JSONException e) {
            genericCallBack.onXGGenericCallBack(9999, customInfo, "spend virtual currency failed. Exception is " + e.getMessage());
        }
        return "success";
    }

    public String earnVirtualCurrency(String params, final XGGenericCallBack genericCallBack, final String customInfo) {
        XGLog.i("Start To earnVirtualCurrency.");
        try {
            // Same parsing rules as spendVirtualCurrency, but only currencyName and currencyPrice
            // are sent for earning.
            JSONObject jsonObject = new JSONObject(params);
            Bundle b = new Bundle();
            b.putString("currencyName", jsonObject.optString("currencyName"));
            b.putString("currencyPrice", jsonObject.optString("currencyPrice"));
            GTAnalytics.sendEvent(activity).earnVirtualCurrency(b);

            genericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, "earn virtual currency success");
        } catch (JSONException e) {
            genericCallBack.onXGGenericCallBack(9999, customInfo, "earn virtual currency failed. Exception is " + e.getMessage());
        }
        return "success";
    }


    public String UploadData(String params, XGGenericCallBack xgGenericCallBack, String customInfo) {
        XGLog.i("Start To earnVirtualCurrency.");
        try {
            // Sends the same KH_up event that a successful pay sends, with amounts taken from
            // params as given rather than divided by 100.
            JSONObject jsonObject = new JSONObject(params);
            Bundle b = new Bundle();
            // Unlike the currency methods this uses getString, which throws when payAmount or
            // totalAmount is missing, so a missing key reports code 9999 and no event is sent.
            b.putString("ikhvalue", jsonObject.getString("payAmount"));
            b.putString("ikhtotal", jsonObject.getString("totalAmount"));
            GTAnalytics.sendEvent(activity).customEvent("KH_up", b);
            XGLog.d("end to send KH_up Event. ikhvalue:" + jsonObject.getString("payAmount") + " ikhtotal:" + jsonObject.getString("totalAmount"));
            xgGenericCallBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, "UploadData success");
        } catch (JSONException e) {
            xgGenericCallBack.onXGGenericCallBack(9999, customInfo, "UploadData failed. Exception is " + e.getMessage());
        }
        return "success";
    }

    public String sendCustomEvent(String params, final XGGenericCallBack genericCallBack, final String customInfo) {
        try {
            XGLog.i("sendCustomEvent params: " + params + " customInfo: " + customInfo);
            // Parses params into a map with Gson through a Guava TypeToken; the whole map,
            // eventName included, is sent as the event's properties.
            HashMap<String, Object> eventMap = new Gson().fromJson(params, new TypeToken<HashMap<String, Object>>() {
            }.getType());

            // Sends to CleverTap, AppsFlyer and Firebase, each with an empty string as its second
            // argument. A missing eventName makes toString throw; that and any parse error are
            // only logged, and genericCallBack is never called in this method.
            VGSDKAnalytics.sendCustomEvent(
                    eventMap.get("eventName").toString(),
                    eventMap,
                    new VGSDKAnalyticsPlatform(VGSDKAnalyticsProvider.cleverTap, ""),
                    new VGSDKAnalyticsPlatform(VGSDKAnalyticsProvider.appsFlyer, ""),
                    new VGSDKAnalyticsPlatform(VGSDKAnalyticsProvider.firebase, "")
            );
        } catch (Exception e) {
            XGLog.e("发送自定义埋点事件异常", e);
        }
        // Returns "success" even when the catch ran.
        return "success";
    }
}
