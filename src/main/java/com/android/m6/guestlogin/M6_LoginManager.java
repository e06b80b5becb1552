/*
 * Drives a game's login flow and its related services from one shared singleton. init must run
 * first, because the static activity, sender id, network timer and loading dialog it sets are read
 * by every later step. A login request goes through mainLogin, then Notification, then
 * getBootstrap, which caches the server's notify and ban JSON and schedules local pushes, then
 * checkNotifyAtLocal and checkBan. checkBan either shows a ban dialog or starts a login activity
 * chosen by channel number. Completed logins reach onSucessful, which stores the session, posts
 * tracking and may show a promotion before calling the registered OnLoginListener observers.
 * Alongside this it places a floating expandable event button and wraps Facebook share, invite,
 * friend-list and profile calls and Zalo login and logout.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.DownloadDialog;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.M6_ErrorCode;
import com.android.m6.guestlogin.helper.NotifyDialog;
import com.android.m6.guestlogin.listener.M6_CancelListener;
import com.android.m6.guestlogin.listener.M6_FBFriendListCompleted;
import com.android.m6.guestlogin.listener.M6_FBInviteTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBProfileCompleted;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBTaskCompleted;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_PromotionListener;
import com.android.m6.guestlogin.listener.M6_TaskCompleted;
import com.android.m6.guestlogin.listener.M6_ZaloLoginCompleted;
import com.android.m6.guestlogin.listener.M6_ZaloTaskCompleted;
import com.android.m6.guestlogin.model.Item;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Installation;
import com.android.m6.guestlogin.ui.CustomerSupport;
import com.android.m6.guestlogin.ui.GrossPromotion;
import com.android.m6.guestlogin.utils.Debug;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.LogIUtils;
import com.android.m6.guestlogin.utils.ShareReference;
import com.android.m6.guestlogin.utils.Utilities;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.karumi.expandableselector.ExpandableItem;
import com.karumi.expandableselector.ExpandableSelector;
import com.karumi.expandableselector.ExpandableSelectorListener;
import com.karumi.expandableselector.OnExpandableItemClickListener;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;
import com.quadeno.mb.sdk.pushlocal.JSONParser;
import com.quadeno.mb.sdk.pushlocal.LocalPushData;
import com.quadeno.mb.sdk.pushlocal.NotifyTimerConvert;
import com.quadeno.mb.sdk.pushlocal.SetAlarmNextNotify;
import com.zing.zalo.devicetrackingsdk.ZingAnalyticsManager;
import com.zing.zalo.zalosdk.common.Utils;
import com.zing.zalo.zalosdk.core.log.Log;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ValidateOAuthCodeCallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.eventbutton.Globals;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/**
 * Đây là class chứa những hàm xử lý chính của VNG Login flow
 */
public class M6_LoginManager {
    private final static String classname = "M6_LoginManager";
    public static final int REQUEST_CODE_LOGIN = 1991;

    /**
     * Built once, at class load, by joining the Zalo SDK version and a fixed build label with
     * underscores; init logs it and mainLogin(Activity, int) prints it.
     */
    public static final String VERSION = ZaloSDK.Instance.getVersion()
            + "_" + "1.3.6-IABOnly-K" + "_" + "161114";

    /**
     * Short login-type codes. mapZaloLogin maps Zalo channel names onto them. onSucessful compares
     * its socialType with FACEBOOK and GUEST to decide which values go to the observers.
     */
    private final static String ZALO = "ZL";
    private final static String GUEST = "GU_ZL";
    private final static String FACEBOOK = "FB";
    /**
     * Storage key that checkBan writes "4" under when the cached ban data cannot be parsed. That
     * is the same text as GU_COUNTER_POLICY.
     */
    private final static String GU_c = "GU_c";
    private final static String GU_COUNTER_POLICY = "4";
    private final static String ZINGME = "ZM";
    private final static String GOOGLE = "GG";
    public final static int RIGHT_CENTER = 4;

    CallbackManager callbackManager;
    /**
     * Created by the public sharePhotoToFacebook and fed by onActivityResult. Both the
     * permission-login callback and the photo-share callback are registered on it.
     */
    public static CallbackManager callbackManagerphoto;
    /**
     * Screen positions for the event button. showButton maps each one to a gravity and an
     * expansion side, and any value outside 1 to 8 falls back to bottom right. RIGHT_CENTER is 4
     * even though it is declared apart from these.
     */
    public static final int TOP_LEFT = 1;
    public static final int TOP_CENTER = 2;
    public static final int TOP_RIGHT = 3;
    public static final int BUTTOM_RIGHT = 5;
    public static final int BUTTOM_CENTER = 6;
    public static final int BUTTON_LEFT = 7;
    public static final int LEFT_CENTER = 8;
    /**
     * Storage keys for the cached bootstrap ban JSON and notify JSON. cleanBootstrap removes both,
     * and Notification takes its cached path only when both exist.
     */
    private static final String BAN = "4450544b2e42414e";
    private static final String NOTIFY = "4450544b2e4e4f54494659";
    /**
     * Prefix for per-position keys: button_1, button_2 and so on hold the timestamp last seen for
     * the button at that list position.
     */
    private static final String EVENT_BUTTON = "button_";
    /**
     * Key read with LogIUtils.retrieveKey in init; the value found is stored under
     * Constants.AGE_VALIDATION.
     */
    private static final String AgeValidation = "mto_AgeValidation";

    /**
     * Values meant for init's environment argument. They are kept in mEnv and returned by getEvi.
     */
    public static final int PRODUCTION_ENVIRONMENT = 1;
    public static final int DEVELOPMENT_ENVIRONMENT = 0;
    /**
     * Package whose store page ShowAlertDialog opens.
     */
    private static final String appPackageName = "com.zing.zalo";

    /**
     * Channel numbers for mainLogin(Activity, int), passed on to checkBan. Channels 1 and 2 start
     * the auto-login activity, 3 and 4 start nothing, and 0, 5 or any other number opens the main
     * login form. DEFAULT_GUESS_CHANNEL and DEFAULT_FACEBOOK_CHANNEL share the value 4, so they
     * take the same case.
     */
    public final static int DEFAULT_SHOWLOGIN = 0;
    public final static int DEFAULT_CHANNEL = 1;
    public final static int DEFAULT_ZALO_CHANNEL = 2;
    public final static int DEFAULT_ZINGID_CHANNEL = 3;
    public final static int DEFAULT_GUESS_CHANNEL = 4;
    public final static int DEFAULT_FACEBOOK_CHANNEL = 4;
    public final static int DEFAULT_GOOGLE_CHANNEL = 5;

    private static int mEnv; // 0 for Development | 1 for Production

    /**
     * Singleton built by the first init call and reused by every later one. getActive returns null
     * before init has run.
     */
    private static M6_LoginManager mLoginManager;
    /**
     * act and activity both hold the host activity. init sets them only when it creates the
     * singleton, while mainLogin(Activity, int) replaces both on each call that passes its game-id
     * check.
     */
    private static Activity act;

    /**
     * Static callbacks assigned just before a dialog or activity is shown, so code outside this
     * class can reach them. Each assignment replaces the previous one of its kind.
     */
    public static M6_CancelListener notifyListener;
    public static M6_PromotionListener promotionListener;
    public static M6_ZaloTaskCompleted zalotaskcompleted;
    public static M6_FBFriendListCompleted fbtaskcompleted = null;
    public static M6_FBProfileCompleted fbgetprofilecompleted = null;

    /**
     * Countdown timer whose period is network_checker and whose onTick does nothing. init starts
     * it and cancels it at once, and the lifecycle methods below drive it only when
     * network_checker is non-zero.
     */
    private static CountDownTimer networkCheckTimer;
    List<ExpandableItem> expandableItems;
    /**
     * The event button selector currently on screen, or null. showButton and VNGButtonHide detach
     * it from its parent before dropping the reference.
     */
    private static ExpandableSelector eventButtonSelector;
    /**
     * mapZaloLogin turns Zalo channel names into login-type codes, for example GUEST to GU_ZL.
     * mapNumber turns codes into numbers, from GU as 1 up to GU_ZL as 6. Every init call fills
     * both again, which simply overwrites the same entries.
     */
    private static HashMap<String, String> mapZaloLogin = new HashMap<String, String>();
    private static HashMap<String, Integer> mapNumber = new HashMap<String, Integer>();
    private static Activity activity = null;
    static GoogleCloudMessaging gcm;
    private static String sender_id = "";
    /**
     * Interval in milliseconds read from storage by init. After init it is either 0, when the
     * stored text did not parse, or at least 120000, because smaller parsed values are raised to
     * 300000.
     */
    private static int network_checker = 0;
    /**
     * One loading dialog shared by every step. A step creates a new one only when none exists or
     * the current one is hidden, so steps that run back to back do not stack spinners.
     */
    private static LoadingDialog loading = null;
    private static boolean showButton = false;
    private static boolean redDot = false;
    private static String urlButton = "";
    /**
     * Observers that receive login results. The list is static, so every instance and every later
     * init share it.
     */
    public static ArrayList<OnLoginListener> observers = new ArrayList<OnLoginListener>();
    private ArrayList<Item> lstbutton;
    private boolean isCall = false;
    private boolean flagcompleted = false;

    /**
     * Duplicates are kept, so a listener added twice is called twice for each login.
     */
    public void registerLoginListener(OnLoginListener observer) {
        observers.add(observer);
    }

    /**
     * ArrayList.remove drops only the first matching entry. Removing a listener that was never
     * added does nothing.
     */
    public void removeOnLoginListener(OnLoginListener onLoginListener) {
        observers.remove(onLoginListener);
    }

    // Observers notify
    public void loginSucessed(String userID, String userName, String sessionID,
                              String loginType, String countryCode, String accessToken, String token_expirationtime, String GGAuthcode, String socialID) {
        // Observers are called in registration order on the caller's thread, and an exception from
        // one stops the ones after it.
        for (OnLoginListener observer : observers) {
            observer.onLoginSuccessful(userID, userName, sessionID, loginType, countryCode, accessToken, token_expirationtime, GGAuthcode, socialID);
        }
    }

    /**
     * Contract for login results. On the onSucessful path, countryCode is always "" and
     * accessToken carries the OAuth code. token_expirationtime is filled from FileUtils.getFbData
     * only for FACEBOOK logins.
     */
    public interface OnLoginListener {
        void onLoginSuccessful(String userID, String userName, String sessionID,
                               String loginType, String countryCode, String _accesstoken, String token_expirationtime, String _GGAuthcode, String _socialID);

        void onLoginFailed(int errorCode, String message);
    }

    /**
     * Called by Logout once the caches are cleared. It is not called when Logout throws before
     * reaching it.
     */
    public interface M6_LogoutListener {
        void onComplete();
    }


    /**
     * Init
     */
    private static void SendAppLink(final Activity _act) {
        // Sends a deeplink_open AppsFlyer event when the launching intent's URI scheme equals this
        // app's package name, compared without case. If the activity was started without data,
        // getData returns null, getScheme then throws, and the catch only logs it.
        try {
            //Getting URI scheme and sending a deeplink_open log to AppsFlyer
            Uri uriFromLink = _act.getIntent().getData();

            if (_act.getApplicationContext().getPackageName().equalsIgnoreCase(uriFromLink.getScheme())) {
                //send custom log to appsFlyer
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // The event value is the game id from Constants, stored under the event name.
                eventValue.put("deeplink_open", Constants.GAMEID(_act));
                AppsFlyerLib.getInstance().trackEvent(_act, "deeplink_open", eventValue);
                AppsFlyerLib.getInstance().startTracking(_act.getApplication(), "deeplink_open");
                System.out.println("Sending AF log with deeplink_open event!");
            }
        } catch (Exception ex) {
            Log.e(Constants.VNG_LOGTAG, "AF_DeepLink: " + ex.getMessage());
        }
    }

    /**
     * Entry point that must run before any other call. Age validation, channel maps, tracking
     * data, cleared tracking fields, game version, deep link, configuration and device ids run on
     * every call. The singleton, static activity, sender id, push registration and network timer
     * are set up only on the first call. The first and third try blocks catch any Exception and
     * only log it, so the steps after them still run. sendLogOpenApp runs every time.
     */
    public static M6_LoginManager init(final Activity activity, int environment, String sdk_version) {

        try {
            String agevalidation = LogIUtils.retrieveKey(activity, AgeValidation);
            FileUtils.set(activity, agevalidation, Constants.AGE_VALIDATION);

            // We will need to map the Zalo login channel into desirable channel.
            mapZaloLogin.put("ZALO", ZALO);
            mapZaloLogin.put("GOOGLE", GOOGLE);
            mapZaloLogin.put("FACEBOOK", FACEBOOK);
            mapZaloLogin.put("ZINGME", ZINGME);
            mapZaloLogin.put("GUEST", GUEST);

            // Mapping them into
            mapNumber.put("GU", 1);
            mapNumber.put("FB", 2);
            mapNumber.put("ZL", 3);
            mapNumber.put("ZM", 4);
            mapNumber.put("GG", 5);
            mapNumber.put("GU_ZL", 6);

            // Saving event tracking data
            Globals g = Globals.getInstance();
            // Globals keeps the activity for event tracking and is updated on every init call.
            g.setData(activity);

            Log.d(Constants.VNG_LOGTAG, "SDK Version: " + VERSION + " <<===>> Appsflyer version: 4.3.8");

            // Tracking UID and social type are cleared on each start. onSucessful fills them after
            // a login, and checkBan clears them again before a login screen opens.
            FileUtils.set(activity, null, "MTO_TRACKING_UID");
            FileUtils.set(activity, null, "MTO_TRACKING_SOCIALTYPE");
            // sdk_version is stored as the game version, and getBootstrap later sends it to the
            // server as sdk_version.
            ShareReference.set(activity, sdk_version, Constants.GAME_VERSION);

            SendAppLink(activity);
            Log.d(Constants.VNG_LOGTAG, "GameVersion: " + sdk_version);

        } catch (Exception ex) {
            Log.e(Constants.VNG_LOGTAG, ex.getMessage());
        }

        try {
            // Reads the configuration asset. If the file is missing, an error message is shown but
            // init carries on with the remaining steps.
            Utilities.parse(activity, activity.getAssets().open("VNGConfiguration.ref"));
        } catch (FileNotFoundException e) {
            Debug.showErrorMgs(activity, "[VNGConfiguration.ref] file not found in [assets] folder.");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // IMEI and Android ID are passed to AppsFlyer; any failure here is printed and ignored.
        try {
            //get android_id
            String android_id = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // pass IMEI and android_id to AppsFlyer
            AppsFlyerLib.getInstance().setImeiData(Utilities.getIMEI(activity));
            AppsFlyerLib.getInstance().setAndroidIdData(android_id);
        } catch (Exception ex) {
            System.out.println("ERROR IN GET ANDROID ID & IMEI: " + ex.getMessage());
        }

        // Only the first call builds the singleton and binds act and activity. Later calls with
        // another activity leave those statics unchanged.
        if (mLoginManager == null) {
            mLoginManager = new M6_LoginManager();
            act = activity;
            M6_LoginManager.activity = activity;
            mEnv = environment;
            // sender_id has to be read before getRegId, which registers with it from a background
            // thread.
            sender_id = LogIUtils.retrieveKey(act, "sender_id");

            try {
                // Exceptions thrown while starting the task are ignored; registration errors are
                // caught inside the task itself.
                getRegId();
            } catch (Exception ex) {
            }

            // Runs right after the registration task is started and does not wait for it to
            // finish.
            LogIUtils.sendDeviceToken(act);
            try {
                // Example: a stored 60000 is raised to 300000 and 180000 is kept. A non-numeric or
                // null value leaves 0, which turns off the timer work in onResume, onPause and
                // onDestroy.
                network_checker = Integer.parseInt(FileUtils.getSes(act, LogIUtils.INTERNAL_CHECK_NETWORK_CONNECTION_POLICY_STR));
                if (network_checker < 2 * 60 * 1000) //2 minutes
                {
                    network_checker = 5 * 60 * 1000;
                }
            } catch (NumberFormatException ex) {
                network_checker = 0;
            }

            // With Long.MAX_VALUE as the total, the countdown never finishes on its own. Calling
            // start and then cancel at once leaves the timer idle until onResume starts it.
            networkCheckTimer = new CountDownTimer(Long.MAX_VALUE, network_checker) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    System.out.println("finished");
                }
            }.start();
            networkCheckTimer.cancel();
            // Kiểm tra sender_id
            if (sender_id != null && !sender_id.equals("") && !sender_id.equals("null")) {
                // A sender id that is null, empty or the text "null" skips the AppsFlyer GCM
                // setting and shows error -2001 instead.
                try {
                    AppsFlyerLib.getInstance().setGCMProjectNumber(sender_id);
                } catch (Exception ex) {
                    Log.e("AF uninstall gcm setting error: " + ex.getMessage());
                }
            } else {
                Debug.error(M6_ErrorCode.getErrorMessage(-2001));
                Debug.showWarningMgs(act, M6_ErrorCode.getErrorMessage(-2001));
            }
        }

        // Runs on every init call, including calls that reuse the existing singleton.
        LogIUtils.sendLogOpenApp(activity);

        return mLoginManager;
    }

    /**
     * Asks the server for the event button configuration. If the answer says show, it builds the
     * button list and hands it to showButton with the requested position. A network failure is
     * ignored and no button appears; a parse error is only printed.
     */
    public void VNGButtonShow(final Activity act, final int position) {
        RequestParams params = new RequestParams();
        params.put("do", "EventButton.show");
        params.put("os", "android");
        // userID is taken from the last saved support data.
        params.put("userID", FileUtils.getLastestSupport(act, "userId"));

        M6_HTTPModel.doPost(Constants.getURL(act), params, new M6_HTTPListener() {
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Set before parsing, so it records that a response arrived even when the body is
                // malformed.
                isCall = true;
                String mResponse = new String(response);
                try {
                    JSONObject localJson = new JSONObject(mResponse);
                    System.out.println(localJson);
                    if (localJson.getString("show").equalsIgnoreCase("true")) {
                        lstbutton = new ArrayList<Item>();
                        JSONArray res = localJson.getJSONArray("data");
                        // Position 0 always holds a placeholder with index "0", which acts as the
                        // toggle that expands and collapses the rest. The sort is stable and the
                        // placeholder is added first, so it stays first as long as no server index
                        // is negative.
                        lstbutton.add(new Item("", "", "", "0"));
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject button = res.getJSONObject(i);
                            String show = button.getString("show");
                            String timestamp = button.getString("timestamp");
                            String link = button.getString("link");
                            String index = button.getString("index");

                            // Entries whose show is not "true", in any case, are dropped. The list
                            // ends up holding the placeholder plus the visible entries only.
                            if (show.equalsIgnoreCase("true")) {
                                lstbutton.add(new Item(show, timestamp, link, index));
                            }
                        }

                        // This check is case-sensitive, unlike the one above. A value of "TRUE"
                        // passes the outer test but lands in the warning branch here.
                        if (localJson.getString("show").equals("true")) {
                            showButton(act, position, lstbutton);
                        } else {
                            Debug.showWarningMgs(act, "VNG Event Button cannot display. Please contact to backend api for your configuration!");
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("Error: " + ex.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
            }
        });
    }

    /**
     * Builds a new ExpandableSelector from the items' image resources and passes gravity and mode
     * (1 expands left, 2 right) through to it. It wires the click and expand/collapse listeners
     * and leaves the items hidden. Callers must run loadImageResource first, so every item has an
     * image, and must add the selector to a view afterwards, as showButton does.
     */
    private void createButton(final Activity mActivity,
                              final ArrayList<Item> listbutton, int gravity, int mode) {
        eventButtonSelector = new ExpandableSelector(mActivity);

        expandableItems = new ArrayList<ExpandableItem>();
        for (int i = 0; i < listbutton.size(); i++) {
            expandableItems.add(new ExpandableItem(listbutton.get(i)
                    .getImgresource()));
        }

        // Five seconds after a collapse starts, the items
        // are hidden; expanding cancels it.
        final CountDownTimer hideTimer = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            // eventButtonSelector is static, so by the time this fires it may point to a newer
            // selector or be null after VNGButtonHide; the null check covers the second case.
            public void onFinish() {
                if (eventButtonSelector != null) {
                    eventButtonSelector.ExpandableItemInVisible();
                }
            }
        };
        eventButtonSelector.showExpandableItems(expandableItems, gravity,
                mode);
        eventButtonSelector
                .setOnExpandableItemClickListener(new OnExpandableItemClickListener() {

                    @Override
                    public void onExpandableItemClickListener(int index,
                                                              View view) {
                        System.out
                                .println("Click on: "
                                        + listbutton.get(index).getIndex()
                                        + listbutton.get(index).getLink());
                        // Position 0 is the placeholder toggle, so tapping it only collapses the
                        // list.
                        if (index == 0) {
                            eventButtonSelector.collapse();
                        } else {
                            /**
                             * Link '-1' cho biết event button là Customer
                             * Supporter
                             */
                            if (listbutton.get(index).getTimestamp().equalsIgnoreCase("-1")) {
                                // Entries whose timestamp field is "-1" open customer support
                                // instead of a promotion.
                                CustomerSupport.show(mActivity, "", "", "", "",
                                        "");
                            } else {
                                /**
                                 * Hiển thị promotion |
                                 */
                                GrossPromotion.show(mActivity, listbutton.get(index).getLink());

                                // Storing the entry's timestamp under button_ plus its position
                                // marks it as seen. The reload below then swaps its red-dot icon
                                // for the plain one.
                                FileUtils.setEventButtonInfo(mActivity, listbutton
                                        .get(index).getTimestamp(), EVENT_BUTTON + index);
                                /**
                                 * Load lại resource cho buttons
                                 */
                                expandableItems.removeAll(expandableItems);
                                // expandableItems was just emptied by removeAll on itself.
                                // loadImageResource updates the same Item objects in place, and
                                // the loop below rebuilds the list from them.
                                loadImageResource(mActivity,
                                        listbutton);
                                for (int i = 0; i < listbutton.size(); i++) {
                                    expandableItems.add(new ExpandableItem(listbutton.get(i).getImgresource()));
                                }
                                eventButtonSelector.showExpandableItems(expandableItems, gravity, mode);
                                try {
                                    hideTimer.start();
                                } catch (Exception ex) {
                                }

                            }
                        }
                    }
                });
        eventButtonSelector
                .setExpandableSelectorListener(new ExpandableSelectorListener() {

                    @Override
                    public void onCollapsed() {
                    }

                    @Override
                    public void onCollapse() {
                        // Collapsing starts the five-second countdown that hides the items.
                        hideTimer.start();
                    }

                    @Override
                    public void onExpanded() {
                    }

                    @Override
                    public void onExpand() {
                        // The items are made visible again before the countdown is cancelled, so
                        // expanding after the timer has fired shows them again.
                        eventButtonSelector.ExpandableItemVisible();
                        hideTimer.cancel();
                    }
                });
        // A new selector starts with its items hidden; they appear once the user expands the
        // toggle.
        if (eventButtonSelector != null) {
            eventButtonSelector.ExpandableItemInVisible();
        }
    }

    /**
     * Hàm lấy gcm cho app
     */
    public static void getRegId() {
        // Registers with GCM in an AsyncTask using the static act and sender_id, so init must have
        // set both first. The id is saved under GCM_ID. The gcm instance is created on first use
        // and reused after that. Errors are only printed, because the returned message goes to an
        // empty onPostExecute.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(act);
                    }
                    // gcm.register blocks on the network, which is why it runs in doInBackground.
                    String regid = gcm.register(sender_id);
                    //Save key
                    FileUtils.storeSes(act, regid, "GCM_ID");
                    System.out.println("Got device token");
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                    System.out.println("GetDeviceToken: " + ex.getMessage());
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Sorts the list by numeric index, assigns icons, replaces any existing selector, builds a new
     * one at the requested position and adds it over the activity's content. A non-numeric index
     * makes Integer.parseInt throw out of the sort. The catch in the button request then prints
     * it, and no button is shown.
     */
    private void showButton(final Activity _mAct, int position,
                            final ArrayList<Item> lstbutton) {

        // Sorting list
        System.out.println("Preparing for sorting buttons list");
        // Sorts ascending by numeric index; for example, indices "2", "0", "1" end up in the order
        // "0", "1", "2", with the placeholder first.
        Collections.sort(lstbutton, new Comparator<Item>() {
            public int compare(final Item obj1, final Item obj2) {
                return Integer.parseInt(obj1.getIndex()) < Integer.parseInt(obj2
                        .getIndex()) ? -1
                        : Integer.parseInt(obj1.getIndex()) > Integer
                        .parseInt(obj2.getIndex()) ? 1 : 0;
            }
        });

        // loadImageResource returns the same list object with its icons set, so list and lstbutton
        // refer to one list.
        final ArrayList<Item> list = loadImageResource(_mAct, lstbutton);
        // The old selector is detached before the new one is created, so a second button request
        // replaces the button instead of adding another.
        if (eventButtonSelector != null) {
            final ViewGroup vg = (ViewGroup) eventButtonSelector.getParent();
            if (vg != null) {
                vg.removeView(eventButtonSelector);
            }
            eventButtonSelector = null;
        }

        // These default params serve the center and bottom positions. The top cases build fresh
        // params of the same size before setting gravity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // mode: 1 expands to the left side, 2 expands to the right side
        switch (position) {
            case TOP_LEFT:
                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                params.gravity = Gravity.LEFT | Gravity.TOP;
                params.gravity = (Gravity.TOP | Gravity.LEFT);
                createButton(_mAct, list, Gravity.TOP | Gravity.LEFT,
                        1);
                break;
            case LEFT_CENTER:
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                params.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
                createButton(_mAct, list, Gravity.CENTER_VERTICAL
                                | Gravity.LEFT, 1
                );
                break;
            case TOP_CENTER:
                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                params.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                createButton(_mAct, list, Gravity.CENTER_HORIZONTAL
                                | Gravity.TOP, 1
                );
                break;
            case TOP_RIGHT:
                params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                params.gravity = Gravity.RIGHT | Gravity.TOP;
                params.gravity = (Gravity.TOP | Gravity.RIGHT);
                createButton(_mAct, list, Gravity.TOP | Gravity.RIGHT,
                        2);
                break;
            case RIGHT_CENTER:
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                params.gravity = (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                createButton(_mAct, list, Gravity.CENTER_VERTICAL
                                | Gravity.RIGHT, 2
                );
                break;
            case BUTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
                createButton(_mAct, list, Gravity.BOTTOM | Gravity.RIGHT,
                        2);
                break;
            case BUTTOM_CENTER:
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                createButton(_mAct, list, Gravity.CENTER_HORIZONTAL
                                | Gravity.BOTTOM, 1
                );
                break;
            case BUTTON_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                params.gravity = (Gravity.BOTTOM | Gravity.LEFT);
                createButton(_mAct, list, Gravity.BOTTOM | Gravity.LEFT,
                        1);
                break;
            // Any unknown position, including 0, falls back to bottom right with right-side
            // expansion.
            default:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                params.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
                createButton(_mAct, list, Gravity.BOTTOM | Gravity.RIGHT,
                        2);
                break;
        }
        // addContentView places the selector over the existing layout, so the FrameLayout gravity
        // decides which corner or edge it sits on.
        _mAct.addContentView(eventButtonSelector, params);
        // A touch-down that reaches the selector's grandparent view collapses the selector if it
        // is expanded.
        View parentView = (View) eventButtonSelector.getParent().getParent();
        parentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (eventButtonSelector != null && eventButtonSelector.isExpanded()) {
                        eventButtonSelector.collapse();
                    }
                }
                // Returning false leaves the event unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Chooses each item's icon by comparing its timestamp with the one saved when the user last
     * opened that position. Customer-support items, whose timestamp is "-1", always get the
     * support icon. The placeholder gets a red-dot icon when any other item is unseen or has
     * changed. Items are modified in place and the same list is returned.
     */
    private ArrayList<Item> loadImageResource(Activity act,
                                              ArrayList<Item> lstbutton) {
        long timestamp = 0;
        boolean flagfirstbutton = false;
        // Starting at 1 skips the placeholder; the saved keys follow list positions, so button_1
        // belongs to the first real entry.
        for (int i = 1; i < lstbutton.size(); i++) {
            timestamp = 0;
            // A missing or empty saved value leaves timestamp at 0, which means the entry was
            // never opened.
            if (FileUtils.getEventButtonInfo(act, EVENT_BUTTON + i) != null
                    && !FileUtils.getEventButtonInfo(act, EVENT_BUTTON + i).equalsIgnoreCase("")) {
                timestamp = Long.parseLong(FileUtils.getEventButtonInfo(act, EVENT_BUTTON + i));
            }
            // Never opened: normal entries get the red-dot icon and raise the flag for the
            // placeholder.
            if (timestamp == 0) {
                if (lstbutton.get(i).getTimestamp().equalsIgnoreCase("-1")) {
                    // last and no red dot
                    lstbutton.get(i).setImgresource(R.drawable.button_cs);
                } else {
                    lstbutton.get(i).setImgresource(R.drawable.button_web_reddot);
                }
                if (!lstbutton.get(i).getTimestamp().equalsIgnoreCase("-1")) {
                    flagfirstbutton = true;
                }
            } else if (timestamp == Long.parseLong(lstbutton.get(i)
                    .getTimestamp())) {
                // The saved timestamp equals the entry's, for example saved 500 against 500, so
                // the entry has been seen and shows no red dot. A saved 400 against an entry of
                // 500 falls through to the branch below and shows the red dot again.
                if (lstbutton.get(i).getTimestamp().equalsIgnoreCase("-1")) {
                    // last and no red dot
                    lstbutton.get(i).setImgresource(R.drawable.button_cs);
                } else {
                    lstbutton.get(i).setImgresource(R.drawable.button_web);
                }
            } else {
                /**
                 * last and reddot display
                 */
                if (lstbutton.get(i).getTimestamp().equalsIgnoreCase("-1")) {
                    // last and no red dot
                    lstbutton.get(i).setImgresource(R.drawable.button_cs);
                } else {
                    lstbutton.get(i).setImgresource(R.drawable.button_web_reddot);
                }
                if (!lstbutton.get(i).getTimestamp().equalsIgnoreCase("-1")) {
                    flagfirstbutton = true;
                }
            }
        }

        // Example: one entry seen (500 against 500) and one never opened gives the placeholder
        // button_first_reddot. If every normal entry matches its saved value, it gets
        // button_first.
        if (flagfirstbutton) {
            lstbutton.get(0).setImgresource(R.drawable.button_first_reddot);
        } else {
            lstbutton.get(0).setImgresource(R.drawable.button_first);
        }
        return lstbutton;
    }

    /**
     * Does nothing when no button is shown.
     */
    public void VNGButtonHide() {
        if (eventButtonSelector != null) {
            ViewGroup vg = (ViewGroup) eventButtonSelector.getParent();
            vg.removeView(eventButtonSelector);
            eventButtonSelector = null;
        }
    }

    /**
     * Removes both cached bootstrap entries, so the next Notification call takes the first-time
     * path.
     */
    private void cleanBootstrap() {
        FileUtils.remove(act, BAN);
        FileUtils.remove(act, NOTIFY);
    }

    /**
     * Hàm kiểm tra notify và bất login lần 1
     */
    private void Notification(final int logintype) {
        // Starts the pre-login checks for one channel. With notify and ban both cached, it
        // refreshes the cache in the background and, 1.5 seconds later, either uses the cache or
        // fetches again. Without a cache it fetches first. The successful paths continue to
        // checkNotifyAtLocal and then checkBan.
        System.out.println("Starting Notification");
        try {
            // The dialog is created on the UI thread, where dialogs have to be shown; the check
            // keeps a single spinner.
            act.runOnUiThread(new Runnable() {
                public void run() {
                    if (loading == null || !loading.isShowing()) {
                        loading = new LoadingDialog(act, false, false);
                        loading.show();
                    }
                }
            });
        } catch (Exception ex) {
            System.out.println("Error: " + ex.getMessage());
        }

        if (FileUtils.checkKeyExist(act, NOTIFY)
                && FileUtils.checkKeyExist(act, BAN)) {
            System.out.println("Run in cache");
            // This refresh only rewrites the cache and does not continue the flow. Adding
            // CreatedDate, in seconds, lets the delayed check below tell a fresh cache from an old
            // one.
            getBootstrap(logintype, new M6_TaskCompleted() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        JSONObject notify = new JSONObject(data.getString("notify"));
                        notify.put("CreatedDate", System.currentTimeMillis() / 1000);
                        JSONObject bann = new JSONObject(data.getString("bann"));
                        FileUtils.set(act, notify.toString(), NOTIFY);
                        FileUtils.set(act, bann.toString(), BAN);
                        System.out.println("Call API: done!");
                    } catch (Exception ex) {
                        System.out.println("Error in getBootstrap: "
                                + ex.getMessage());
                        if (loading != null
                                && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    /**
                     * Notify binh thuong. có thể không có data
                     */
                    System.out.println("CleanBootstap");
                    // A failed refresh clears both cache entries, hides the spinner and shows a
                    // network error.
                    cleanBootstrap();
                    if (loading != null
                            && loading.isShowing()) {
                        loading.dismiss();
                    }
                    Debug.showErrorMgs(act, "Network Error. Please try it again!");
                    if (FileUtils.checkKeyExist(act, NOTIFY)
                            && FileUtils.checkKeyExist(act, BAN)) {
                        try {
                            Log.d("Cannot request bootstrap api- get data in cache to display login form");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            System.out.println("Error: " + ex.getMessage());
                        }
                    }
                }
            });
            // After 1500 ms on the main thread, the age of the cache decides the next step.
            // Example: if the refresh above has already stored CreatedDate as now, the age is 0 to
            // 2 seconds and the cache is used. If it has not finished, CreatedDate is still from
            // an earlier session, say 600 seconds old, so the bootstrap is fetched again first.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    JSONObject notifyJson;
                    long comparetime = 0;
                    try {
                        notifyJson = new JSONObject(FileUtils.get(
                                act, NOTIFY));
                        comparetime = (System.currentTimeMillis() / 1000)
                                - Long.parseLong(notifyJson
                                .getString("CreatedDate"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A cached notify without CreatedDate throws JSONException, which leaves
                    // comparetime at 0, so the cache is used.
                    if (comparetime > 2) {
                        System.out.println("..........> 2s");
                        getBootstrap(logintype, new M6_TaskCompleted() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                checkNotifyAtLocal(logintype);
                            }

                            @Override
                            public void onFailure() {
                                // A failed second fetch only hides the spinner here; getBootstrap
                                // has already cleared the cache before calling onFailure.
                                if (loading != null) {
                                    loading.dismiss();
                                }
                            }
                        });
                    } else {
                        System.out.println("Get data in cache!");
                        checkNotifyAtLocal(logintype);
                    }
                }
            }, 1500);
        } else {
            // No cache yet: fetch first, store both parts with CreatedDate, then continue.
            System.out.println("At first: Get data to store in cache");
            try {
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        if (loading == null || !loading.isShowing()) {
                            loading = new LoadingDialog(act, false, false);
                            loading.show();
                        }
                    }
                });
            } catch (Exception ex) {
                System.out.println("Error: " + ex.getMessage());
            }
            getBootstrap(logintype, new M6_TaskCompleted() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        JSONObject notifyJson = new JSONObject(data.getString("notify"));
                        notifyJson.put("CreatedDate", System.currentTimeMillis() / 1000);
                        JSONObject bannJson = new JSONObject(data.getString("bann"));
                        FileUtils.set(act, notifyJson.toString(), NOTIFY);
                        FileUtils.set(act, bannJson.toString(), BAN);
                        System.out.println("BAN DATA: "
                                + bannJson.toString());
                        // The flow continues only after both entries are written, because
                        // checkNotifyAtLocal and checkBan read them back from storage.
                        checkNotifyAtLocal(logintype);
                    } catch (Exception ex) {
                        System.out.println("Error in getBootstrap: "
                                + ex.getMessage());
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    Debug.showErrorMgs(act, "Network Error. Please try it again!");
                }
            });
        }
    }

    /**
     * Function get data from bootstrap api
     */
    private void getBootstrap(final int logintype, final M6_TaskCompleted listner) {


        // Gửi lên package_name, sdk_version
        String packageName = act.getApplicationContext().getPackageName();

        // Posts Bootstrap.show with the package name and the game version stored by init. On a
        // parsed response it saves login_channel, hands the whole object to the listener and
        // schedules local push alarms from the same body. On a parse or network failure it clears
        // the bootstrap cache, hides the spinner and calls onFailure.
        String game_version = ShareReference.get(act, Constants.GAME_VERSION);
        RequestParams params = new RequestParams();
        params.put("do", "Bootstrap.show"); //  Bootstrap.show
        params.put("os", "android");
        params.put("package", packageName);
        params.put("sdk_version", game_version);

        M6_HTTPModel.doPost(Constants.getURL(act.getApplicationContext()), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
                try {
                    JSONObject bootStrap = new JSONObject(new String(response));
                    JSONObject loginchannel = new JSONObject(bootStrap.getString("login_channel"));
                    // The raw login_channel JSON is kept under list_channel_login; a network
                    // failure resets it to empty text.
                    ShareReference.set(act, loginchannel.toString(), "list_channel_login");

                    // The listener runs before the push alarms are set. If anything after this
                    // line throws JSONException, the catch still runs, so onFailure can follow
                    // onSuccess.
                    listner.onSuccess(bootStrap);
                    List<LocalPushData> data = JSONParser.parse(new String(response));

                    for (int i = 0; i < data.size(); i++) {
                        // Each entry's timer is converted by NotifyTimerConvert and written back.
                        // It is then passed to SetAlarmNextNotify with the application context of
                        // the activity bound by init.
                        long time = NotifyTimerConvert.convert(data.get(i).getTimer());
                        data.get(i).setTimer(time);
                        SetAlarmNextNotify.getInstance();
                        SetAlarmNextNotify.run(M6_LoginManager.this.getActivity().getApplicationContext(), data.get(i), data.get(i).getTimer());
                    }
                } catch (JSONException e) {
                    System.out
                            .println("Error: " + e.getMessage());
                    cleanBootstrap();
                    if (loading != null) {
                        loading.dismiss();
                    }
                    listner.onFailure();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                System.out.println("CleanBootstap");
                cleanBootstrap();
                if (loading != null) {
                    loading.dismiss();
                }
                ShareReference.set(act, "", "list_channel_login");
                listner.onFailure();
            }
        });
    }

    /**
     * Function check notify popup
     */
    private void checkNotifyAtLocal(final int logintype) {
        // Reads the cached notify JSON. When show is "true", it shows NotifyDialog with the notify
        // text and sets notifyListener so that its onCancel goes on to checkBan. Otherwise, or
        // when the cache cannot be parsed, it goes to checkBan at once.
        try {
            try {
                if (loading == null || !loading.isShowing()) {
                    loading = new LoadingDialog(act, false, false);
                    loading.show();
                }
            } catch (Exception ex) {
            }

            JSONObject notifyJson = new JSONObject(FileUtils.get(act, NOTIFY));
            String notify = notifyJson.getString("show");
            System.out.println("NOTIFY" + notifyJson);
            if (notify.equals("true")) {
                String notifyStr = notifyJson.getString("notify");
                // The flow pauses here until notifyListener.onCancel is called; the login channel
                // is kept in the closure.
                notifyListener = new M6_CancelListener() {
                    @Override
                    public void onMapping() {
                    }

                    @Override
                    public void onCancel() {
                        checkBan(logintype);
                    }
                };
                try {
                    NotifyDialog dialog = new NotifyDialog(act);
                    dialog.setText(notifyStr);
                    dialog.show();
                } catch (Exception ex) {
                    // If the dialog cannot be shown, the spinner is hidden and the flow ends here
                    // without reaching checkBan.
                    if (loading != null) {
                        loading.dismiss();
                    }
                    System.out.println("Error in showing notify popup: " + ex.getMessage());
                }
            } else {
                checkBan(logintype);
            }
        } catch (JSONException ex) {
            checkBan(logintype);
        }
    }


    /**
     * Finishes a login. It logs the login, stores the tracking fields, saves the session and posts
     * install tracking through a WebView. It then asks the server whether to show a promotion
     * before notifying the observers. Observers are called in every outcome of that request: when
     * the promotion is closed, directly when there is none, and on parse errors and network
     * failures.
     */
    private void onSucessful(String userID, String userName, String sessionID,
                             String socialType, String _OAuthCode, String _SocialID) {

        try {
            LogIUtils.sendLog(userID, socialType, act.getApplicationContext(), false);

            FileUtils.set(activity, userID, "MTO_TRACKING_UID");
            FileUtils.set(activity, socialType, "MTO_TRACKING_SOCIALTYPE");

        } catch (Exception ex) {
            System.out.println("Error in SendLog: " + ex.getMessage());
        }
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }

        // Save session id
        char[] ses = sessionID.toCharArray();
        // Each character is shifted up by 0x100 before storage; for example 'a' (0x61) becomes
        // U+0161. The user ID gets the same shift, and the shifted session is stored with the
        // shifted user ID as its key.
        for (int i = 0; i < ses.length; i++) {
            ses[i] += 0x100;
        }
        char[] uID = userID.toCharArray();
        for (int i = 0; i < uID.length; i++) {
            uID[i] += 0x100;
        }

        // A failed write is tried once more with the same arguments.
        if (!FileUtils.set(act, new String(ses), new String(uID))) {
            FileUtils.set(act, new String(ses), new String(uID));
        }
        // The WebView is never added to a layout; it only carries the tracking POST.
        WebView webview = new WebView(act);
        webview.setWebViewClient(new WebViewClient() {

            // Per-client retry state: retryCount counts connection errors in a row for the same
            // URL. Example: the first ERROR_CONNECT on a URL sets it to 1 and reloads, and reloads
            // go on through the fifth. The sixth failure in a row gives up.
            int MAX_RETRIES = 5;
            int retryCount;
            String lastFailingUrl;

            @Override
            public void onReceivedError(WebView webView, int errorCode,
                                        String description, String failingUrl) {
                if (errorCode == WebViewClient.ERROR_CONNECT) {
                    // check if this is a repeated call to the same url
                    if (TextUtils.equals(lastFailingUrl, failingUrl)) {
                        retryCount ++;
                    } else {
                        retryCount = 1;
                    }
                    // reload until MAX_RETRIES attempts are reached
                    if (retryCount <= MAX_RETRIES) {
                        System.out.println("onReceivedError --> reload");
                        webView.reload();
                    } else {
                        // Too many reloads. Display an error page or do something else.
                        System.out.println("Too many reload attempts. Giving up.");
                    }
                }
                // Updated after every error, whatever its code. A connection error on a different
                // URL restarts the count at 1.
                lastFailingUrl = failingUrl;
            }
        });
        try {
            // Form body carrying the install id, the package and the user id, with the request
            // name in the do field like the other server calls.
            String postData = "do=Tracking.submitTracking&firstInstallTime=" + M6_Installation.id(act) + "&package=" + act.getApplicationInfo().packageName + "&userID=" + userID;
            byte[] post = EncodingUtils.getBytes(postData, "BASE64");
            String baseUrl = Constants.getURL(act.getApplicationContext());
            webview.postUrl(baseUrl, post);
        } catch (Exception ex) {
            M6_Installation.id(act);
        }

        FileUtils.getsocialID(act);

        // Popup.show request for this user and package, sent with a timeout value of 5.
        RequestParams params = new RequestParams();
        params.put("do", "Popup.show");
        params.put("os", "android");
        params.put("userID", userID);
        params.put("package", act.getPackageName());
        M6_HTTPModel.doPostWithTimeOut(5, Constants.getURL(act.getApplicationContext()), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String mResponse = new String(response);
                try {
                    // Runs only when the popup request succeeds. Guest logins raise a stored
                    // counter that stops at 99: stored 98 becomes 99, stored 99 computes 100 and
                    // nothing is written, and a missing key starts at 1.
                    if (socialType.equalsIgnoreCase(GUEST)) {
                        if (FileUtils.checkKeyExist(act, "counter")) {
                            int counter = Integer.parseInt(FileUtils.get(act, "counter")) + 1;
                            if (counter < 100)
                                FileUtils.set(act, counter + "", "counter");
                        } else {
                            FileUtils.set(act, "1", "counter");
                        }
                    }
                    // A parse error, such as a missing show or notify field, jumps to the catch.
                    // The catch still notifies every observer and stores pmShow as false.
                    JSONObject localJson = new JSONObject(mResponse);
                    String isShow = localJson.getString("show");
                    String url = localJson.getString("notify");
                    if (isShow.equals("true")) {
                        // With a promotion, observers are not called now. They are called when
                        // promotionListener.onCancel runs, and the listener then clears itself.
                        promotionListener = new M6_PromotionListener() {
                            @Override
                            public void onCancel() {
                                // The FACEBOOK branch passes FileUtils.getFbData as
                                // token_expirationtime; the GUEST branch and the fallback pass
                                // identical values.
                                for (OnLoginListener observer : observers) {
                                    if (socialType.equalsIgnoreCase(FACEBOOK)) {
                                        observer.onLoginSuccessful(userID, userName,
                                                sessionID, socialType, "", _OAuthCode,
                                                FileUtils.getFbData(act) + "", "", _SocialID);
                                    } else if (socialType.equalsIgnoreCase(GUEST)) {
                                        observer.onLoginSuccessful(userID, userName,
                                                sessionID, socialType, "", _OAuthCode, "", "", _SocialID);
                                    } else {
                                        observer.onLoginSuccessful(userID, userName,
                                                sessionID, socialType, "", _OAuthCode, "", "", _SocialID);
                                    }
                                }

                                try {
                                    promotionListener = null;
                                } catch (final Exception e) {

                                }
                            }
                        };
                        System.out.println("Gọi hàm: 2");
                        GrossPromotion.show(activity, url);
                    } else {
                        /**
                         * Return onLoginSuccessful
                         */
                        for (OnLoginListener observer : observers) {
                            if (socialType.equalsIgnoreCase(FACEBOOK)) {
                                observer.onLoginSuccessful(userID, userName,
                                        sessionID, socialType, "", _OAuthCode,
                                        FileUtils.getFbData(act) + "", "", _SocialID);
                            } else if (socialType.equalsIgnoreCase(GUEST)) {
                                observer.onLoginSuccessful(userID, userName,
                                        sessionID, socialType, "", _OAuthCode, "", "", _SocialID);
                            } else {
                                observer.onLoginSuccessful(userID, userName,
                                        sessionID, socialType, "", _OAuthCode, "", "", _SocialID);
                            }
                        }

                    }
                } catch (Exception e) {
                    for (OnLoginListener observer : observers) {
                        if (socialType.equalsIgnoreCase(FACEBOOK)) {
                            observer.onLoginSuccessful(userID, userName,
                                    sessionID, socialType, "", _OAuthCode, FileUtils.getFbData(act) + "", "", _SocialID);
                        } else if (socialType.equalsIgnoreCase(GUEST)) {
                            observer.onLoginSuccessful(userID, userName,
                                    sessionID, socialType, "", _OAuthCode, "", "", _SocialID);
                        } else {
                            observer.onLoginSuccessful(userID, userName,
                                    sessionID, socialType, "", _OAuthCode, "", "", _SocialID);
                        }
                    }
                    FileUtils.set(act, "false", "pmShow");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A network failure or timeout skips the popup but still completes the login for
                // every observer.
                for (OnLoginListener observer : observers) {
                    if (socialType.equalsIgnoreCase(FACEBOOK)) {
                        observer.onLoginSuccessful(userID, userName,
                                sessionID, socialType, "", _OAuthCode, FileUtils.getFbData(act) + "", "", _SocialID);
                    } else if (socialType.equalsIgnoreCase(GUEST)) {
                        observer.onLoginSuccessful(userID, userName,
                                sessionID, socialType, "", _OAuthCode, "", "", _SocialID);
                    } else {
                        observer.onLoginSuccessful(userID, userName,
                                sessionID, socialType, "", _OAuthCode, "", "", _SocialID);
                    }
                }
            }
        });
    }

    /**
     * Check ban
     */
    private void checkBan(int logintype) {
        // Last gate before a login screen. It reads the cached ban JSON, and a ban shows
        // DownloadDialog with the server's url, message and button text. Otherwise it clears the
        // tracking fields and, by channel number, starts the auto-login activity, does nothing, or
        // opens the main login form.
        try {
            try {
                if (loading == null || !loading.isShowing()) {
                    loading = new LoadingDialog(act, false, false);
                    loading.show();
                }
            } catch (Exception ex) {
            }
            JSONObject banJson = null;
            String banned = "";
            try {
                // Any exception while reading or parsing leaves banJson null and banned empty.
                banJson = new JSONObject(FileUtils.get(act, BAN));
                System.out.println("BAN" + banJson);
                banned = banJson.getString("banned");
            } catch (Exception ex) {
                if (loading != null) {
                    loading.dismiss();
                }
            }

            // A missing or unreadable ban cache leaves banned as "", which counts as not banned. A
            // ban shows the download dialog and the login goes no further.
            if (banned.equals("true")) {
                if (loading != null) {
                    loading.dismiss();
                }
                // A missing url, notify or button field throws JSONException, which the outer
                // catch handles.
                String url = banJson.getString("url");
                String notify = banJson.getString("notify");
                String buttonName = banJson.getString("button");
                DownloadDialog dialog = new DownloadDialog(act, act, url, buttonName);
                dialog.setText(notify);
                dialog.show();
            } else {
                FileUtils.set(activity, null,
                        "MTO_TRACKING_UID");
                FileUtils.set(activity, null,
                        "MTO_TRACKING_SOCIALTYPE");
                // auto login handle write here
                switch (logintype) {
                    // Channel 1 (DEFAULT_CHANNEL) starts M6_AutoLoginHandle with no extras.
                    case 1:
                        Intent intentauto = new Intent(act, M6_AutoLoginHandle.class);
                        act.startActivity(intentauto);
                        if (loading != null) {
                            loading.dismiss();
                        }
                        break;
                    case 2:
                        Intent intentzl = new Intent(act, M6_AutoLoginHandle.class);
                        // Channel 2 differs from channel 1 only by this extra, whose key and value
                        // are the same string.
                        intentzl.putExtra(".862fdca01d94776c00476baefaf3a1f1", ".862fdca01d94776c00476baefaf3a1f1");
                        act.startActivity(intentzl);
                        if (loading != null) {
                            loading.dismiss();
                        }
                        break;
                    // Channels 3 and 4, which include both constants valued 4, start nothing here.
                    case 3:
                    case 4:
                        break;
                    default:
                        // Covers DEFAULT_SHOWLOGIN (0), DEFAULT_GOOGLE_CHANNEL (5) and any other
                        // number.
                        System.out.println("Show login form without cache data");
                        try {
                            Intent it = new Intent(act, MTO_MainLoginActivity.class);
                            act.startActivity(it);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("Show login form", ex.getMessage());
                        }
                        break;
                }

                // The spinner is hidden on every non-banned path, including 3 and 4, where nothing
                // starts.
                if (loading != null) {
                    loading.dismiss();
                }
            }
        } catch (JSONException e) {
            // Cannot parser response data to JSON
            if (loading != null) {
                loading.dismiss();
            }
            // A parse failure in the ban branch hides the spinner, logs the error and writes "4"
            // under GU_c.
            Log.e("CHECKBAN2_ERROR: " + e.getMessage());
            /**
             * Trường hợp khi parser error cho notify data trong local => get error when do login
             */
            FileUtils.set(act, "4", GU_c);
        }
    }

    /**
     * Opens a Facebook game request dialog with the given message and reports the outcome to
     * listener. Each call replaces the static sCallbackManager and requestDialog. Results arrive
     * only once the activity result reaches sCallbackManager.onActivityResult, and this class's
     * onActivityResult forwards only to callbackManagerphoto.
     */
    public static void InviteFriendFB(final Activity act,
                                      final String mgs,
                                      final M6_FBInviteTaskCompleted listener) {
        try {
            // The SDK is initialized on every call, before any dialog is created.
            FacebookSdk.sdkInitialize(act.getApplicationContext());
            /*
             * facebook application code
             */
            sCallbackManager = CallbackManager.Factory.create();
            requestDialog = new GameRequestDialog(act);
            requestDialog.registerCallback(sCallbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            result.getRequestId();
                            System.out.println("Invite fb successfully");
                            listener.onSuccess(result);
                        }

                        @Override
                        public void onCancel() {
                            listener.onCancel();
                            System.out.println("Invite fb error");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            listener.onError(error);
                            System.out.println("Invite error");
                        }
                    });
            GameRequestContent content = new GameRequestContent.Builder().setMessage(mgs).build();
            requestDialog.show(content);
        } catch (final Exception ex) {
            System.out.println("Error in invite friend facebook: " + ex.getMessage());
        }
    }

    /**
     * Shares a link with its title, description and image through ShareDialog when link content
     * can be shown, and shows a toast otherwise. Like InviteFriendFB, it replaces
     * sCallbackManager, and its callback depends on activity results reaching that manager.
     */
    public static void shareFacebookFeed(final Activity act,
                                         final String contentURL, String contentTitle,
                                         String imageURL, String contentDescription,
                                         final M6_FBShareTaskCompleted listener) {
        FacebookSdk.sdkInitialize(act.getApplicationContext());
        ShareDialog shareDialog = new ShareDialog(act);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(contentTitle)
                    .setContentDescription(contentDescription)
                    .setContentUrl(Uri.parse(contentURL))
                    .setImageUrl(Uri.parse(imageURL)).build();
            // Init fb dialog
            sCallbackManager = CallbackManager.Factory.create();
            shareDialog.registerCallback(sCallbackManager, new FacebookCallback<com.facebook.share.Sharer.Result>() {
                @Override
                public void onSuccess(com.facebook.share.Sharer.Result result) {
                    listener.onSuccess(result);
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onError(error);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
            shareDialog.show(linkContent);
        } else {
            Toast.makeText(act,
                    "Cannot use share function!Please update Facebook application.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Statics shared by the Facebook helpers: the last game request dialog, the callback manager
     * for invites and feed shares, and the LoginManager used to ask for publish permission.
     */
    static GameRequestDialog requestDialog;
    public static CallbackManager sCallbackManager;
    private static LoginManager manager;

    /**
     * Share photo
     *
     * @param atv:      Activity
     * @param path:     Link hình
     * @param caption:  Tên hình
     */
    public static void sharePhotoToFacebook(final Activity atv,
                                            final String path,
                                            final String caption) {
        // Asks for publish_actions permission through Facebook login and, on success, runs the
        // private overload below. callbackManagerphoto is replaced on each call and receives
        // activity results through onActivityResult.
        FacebookSdk.sdkInitialize(atv.getApplicationContext());
        callbackManagerphoto = CallbackManager.Factory.create();
        List<String> permissionNeeds = Arrays.asList("publish_actions");
        try {
            new File(path);
            BitmapFactory.decodeResource(atv.getResources(), R.drawable.fb_share_foto);
            manager = LoginManager.getInstance();
            manager.logInWithPublishPermissions(atv, permissionNeeds);
            manager.registerCallback(callbackManagerphoto, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    sharePhotoToFacebook(atv);
                }

                @Override
                public void onCancel() {
                    System.out.println("onCancel");

                }

                @Override
                public void onError(FacebookException exception) {
                    System.out.println("onError");
                }

            });

        } catch (Exception ex) {
            if (loading != null && loading.isShowing()) loading.dismiss();
            System.out.println("Exception Error: " + ex.getMessage());
        }
    }

    /**
     * Shares the bundled abc_ic_go drawable with caption "Test" in native mode. It then registers
     * a callback on callbackManagerphoto that only prints the outcome.
     */
    private static void sharePhotoToFacebook(Activity atv) {
        Bitmap image = BitmapFactory.decodeResource(atv.getResources(), R.drawable.abc_ic_go);

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .setCaption("Test")
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        ShareDialog shareDialog = new ShareDialog(atv);
        shareDialog.show(content, ShareDialog.Mode.NATIVE);

        shareDialog.registerCallback(callbackManagerphoto, new FacebookCallback() {

            @Override
            public void onCancel() {
                System.out.println("Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                System.out.println("error:" + error);

            }

            @Override
            public void onSuccess(Object result) {
                System.out.println("Success");
            }

        });
    }

    /**
     * Shares a bitmap supplied by the caller with caption "Testing". No callback is registered, so
     * the outcome is not reported.
     */
    public static void ShareFBDialog(Bitmap image, Activity act) {
        ShareDialog shareDialog = new ShareDialog(act);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .setCaption("Testing")
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        shareDialog.show(content);
    }

    /**
     * Does nothing until sharePhotoToFacebook has created callbackManagerphoto.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (callbackManagerphoto != null) {
            callbackManagerphoto.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        // The guard is true exactly when init parsed a stored interval, because network_checker is
        // then at least 120000. With 0 the timer is left alone, which also covers calls made
        // before init has created it.
        if (network_checker != 0 && network_checker >= 2 * 60 * 1000) {
            networkCheckTimer.start();
        }
    }

    public void onPause() {
        if (network_checker != 0 && network_checker >= 2 * 60 * 1000) {
            networkCheckTimer.cancel();
        }
    }

    public void onDestroy() {
        if (network_checker != 0 && network_checker >= 2 * 60 * 1000) {
            // Runs the timer's onFinish body directly, which only prints; it does not cancel the
            // countdown.
            networkCheckTimer.onFinish();
        }
    }

    /**
     * Getters and Setters
     */

    public int getEvi() {
        // 0 for development or 1 for production, as passed to the first init call.
        return mEnv;
    }

    /**
     * The activity bound by init or by the last mainLogin(Activity, int) call that passed its
     * game-id check.
     */
    public Activity getActivity() {
        return act;
    }

    public String getSenderID() {
        return sender_id;
    }

    /**
     * Null until init has run.
     */
    public static M6_LoginManager getActive() {
        return mLoginManager;
    }


    /**
     * ************************************
     * Implements                         *
     * ************************************
     */
    private void ShowAlertDialog(final Activity act) {
        // Offers to install the app named by appPackageName. Yes opens its store page through the
        // market scheme and falls back to the web store page when nothing handles that scheme.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
        alertDialog.setMessage(R.string.mgs_alertdialogZalo);
        alertDialog.setPositiveButton(R.string.mgs_alertdialogZalo_yes,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri
                                    .parse("market://details?id="
                                            + appPackageName));
                            act.startActivity(intent);

                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + appPackageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            act.startActivity(intent);
                        }
                    }
                });

        alertDialog.setNegativeButton(R.string.mgs_alertdialogZalo_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * True when the package manager knows the package. Only NameNotFoundException counts as not
     * installed; other exceptions propagate.
     */
    private boolean appInstalledOrNot(Activity act, String uri) {
        PackageManager packageManager = act.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri,
                    PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Pop up login form with Zalo channel only
     */
    public void ZaloLogin(Activity atv, final M6_ZaloLoginCompleted listener) {
        // Opens the Zalo login activity with issocial false and sets the static zalotaskcompleted
        // so its result reaches listener. Each call replaces the previous callback. A cancel only
        // shows a Cancel message on act and is not passed to listener.
        Intent mIntent = new Intent(atv, M6_ZaloLoginActivity.class);
        mIntent.putExtra("issocial", false);
        atv.startActivity(mIntent);
        M6_LoginManager.zalotaskcompleted = new M6_ZaloTaskCompleted() {
            @Override
            public void onComplete(final long uID, final String OAuthCode) {
                listener.onComplete(uID, OAuthCode);
            }

            @Override
            public void onCancel() {
                Debug.showMgs(act, "Cancel");
            }
        };
    }

    /**
     * Function logout
     */
    public boolean Logout(Activity context, final M6_LogoutListener listener) {
        // Signs out of Zalo and, when a channel is stored, clears it and the social cache. It then
        // clears the login cache and calls listener. Any exception, including one from a null
        // listener, makes it return false, and the listener is not called if the exception comes
        // first.
        boolean loggedOut;
        try {
            ZaloSDK.Instance.unauthenticate();
            if (FileUtils.checkKeyExistLogin(context, "channel")) {
                FileUtils.remove(context, "channel");
                FileUtils.clearcacheSocial(context);
            }
            M6_LoginConstants.removeCacheLogin(context);
            listener.onComplete();
            loggedOut = true;
        } catch (Exception ex) {
            System.out.println("LOGOUT: " + ex.getMessage());
            loggedOut = false;
        }

        return loggedOut;
    }

    /**
     * Hàm gọi login channel
     */
    public void mainLogin() {
        try {
            // Runs the checks with DEFAULT_SHOWLOGIN (0), which checkBan maps to the main login
            // form. Only exceptions thrown synchronously reach the catch, which runs checkBan at
            // once on whatever ban data is cached.
            Notification(DEFAULT_SHOWLOGIN);
        } catch (Exception ex) {
            System.out.println("Error in Notification: " + ex.getMessage());
            checkBan(DEFAULT_SHOWLOGIN);
        }
    }

    /**
     * Hàm lấy facebook TaskCompleted cho trường hợp men dành lấy danh sách bạn
     * bè
     */
    public static void FBFriendList(Activity atv,
                                    final M6_FBTaskCompleted listener) {
        // Opens M6_CustomFBActivity, reusing an existing instance at the top of the stack because
        // of CLEAR_TOP and SINGLE_TOP. It stores a static callback that passes the friend
        // JSONArray on to listener; each call replaces fbtaskcompleted.
        Intent mIntent = new Intent(atv, M6_CustomFBActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        atv.startActivity(mIntent);
        M6_LoginManager.fbtaskcompleted = new M6_FBFriendListCompleted() {
            @Override
            public void onSuccess(JSONArray data) {
                System.out.println("JSONArray: " + data.toString());
                listener.onComplete(data);
            }
        };
    }

    public static void FBGetFriendList(Activity atv,
                                       final M6_FBTaskCompleted listener) {
        // Runs a Graph friends request with the current access token. Both branches pass the array
        // to listener, so listener must accept null.
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray array, GraphResponse response) {
                        if (array == null) {
                            listener.onComplete(array);
                        } else {
                            System.out.println("facebook friendlist = " + array.toString());
                            listener.onComplete(array);
                        }
                    }
                });
        // Get more data friend list
        Bundle parameters = new Bundle();
        // Asks for each friend's picture and name.
        parameters.putString("fields", "picture,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void GetFBProfile(Activity atv,
                                    final M6_TaskCompleted listener) {
        // Opens the same activity as FBFriendList, marked with the IS_PROFILEGETTING extra. The
        // profile JSONObject comes back to listener through the static fbgetprofilecompleted.
        Intent mIntent = new Intent(atv, M6_CustomFBActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra(Constants.IS_PROFILEGETTING, Constants.IS_PROFILEGETTING);
        atv.startActivity(mIntent);
        M6_LoginManager.fbgetprofilecompleted = new M6_FBProfileCompleted() {
            @Override
            public void onSuccess(JSONObject data) {
                System.out.println("Data: " + data.toString());
                listener.onSuccess(data);
            }
        };
    }

    /**
     * 
     * Hàm gọi main login có phân channel
     * 
     */
    public void mainLogin(Activity _activity, int channel) {
        // Runs the checks for a given channel. A missing or empty stored game id shows an error
        // and stops before anything else. Otherwise this activity becomes both act and activity
        // for the whole flow. Exceptions thrown synchronously fall back to checkBan with the same
        // channel.
        try {
            System.out.println("V:" + VERSION);
            String gameID = FileUtils.get(_activity, Constants.GAMEID);
            if (gameID == null || gameID.equalsIgnoreCase("") || gameID.isEmpty()) {
                // Show warning
                Debug.showErrorMgs(_activity, "[VNGConfiguration.ref] file not found.");
            } else {

                activity = _activity;
                act = _activity;

                // Thêm vào switch channel
                Notification(channel);
            }
        } catch (Exception ex) {
            System.out.println("Error in Notification: " + ex.getMessage());
            checkBan(channel);
        }
    }

    /**
     * ************************************
     * Implements                         *
     * ************************************
     */
    private class LoginListener extends OAuthCompleteListener {
        /**
         * Zalo OAuth listener that carries one login's ids, type, OAuth code and social id. Each
         * account-protection outcome can then finish the login through onSucessful, always with an
         * empty user name.
         */
        private String uID;
        private String sessionID;
        private String logintype;
        private String _OAuthCode;
        private String socialID;
        private Activity ctx;

        public LoginListener(Activity ctx, String _uID, String _sessionID,
                             String _logintype, String _OAuthCode, String _socialID) {
            this.ctx = ctx;
            this.uID = _uID;
            this.sessionID = _sessionID;
            this.logintype = _logintype;
            this._OAuthCode = _OAuthCode;
            this.socialID = _socialID;
        }

        /**
         * Skipping protection still completes the login.
         */
        @Override
        public void onSkipProtectAcc(Dialog dialog) {
            dialog.dismiss();
            onSucessful(uID, "", sessionID, logintype, _OAuthCode, socialID);
        }

        @Override
        public void onProtectAccComplete(int errorCode, String message,
                                         Dialog dialog) {
            // On success, onSucessful runs inside the validation callback whatever validated says,
            // while the dialog is dismissed and the message shown right away. On any other error
            // code, the message is shown and the login completes at once.
            if (errorCode == 0) {
                // bao ve account thanh cong
                ZaloSDK.Instance.isAuthenticate(new ValidateOAuthCodeCallback() {
                    @Override
                    public void onValidateComplete(boolean validated, int error_Code, long userId, String oauthCode) {
                        onSucessful(uID, "", sessionID, logintype,
                                _OAuthCode, socialID);
                        // Reads the guest certificate flag only to print it.
                        int certificated = ZingAnalyticsManager
                                .getInstance()
                                .getStorage()
                                .getIsGuestCertificated();
                        System.out.println("Test: " + certificated);
                    }
                });
                dialog.dismiss();
                Utils.showAlertDialog(ctx, message, null);
            } else {
                Utils.showAlertDialog(ctx, message, null);
                onSucessful(uID, "", sessionID, logintype, _OAuthCode,
                        socialID);
            }
        }

        @Override
        public void onAuthenError(int errorCode, String message) {
            // Shows the error text when there is a context and a non-empty message, then lets the
            // base class handle the error.
            if (ctx != null && !TextUtils.isEmpty(message))
                Utils.showAlertDialog(ctx, message, null);

            super.onAuthenError(errorCode, message);
        }

        @Override
        public void onGetOAuthComplete(OauthResponse response) {
            super.onGetOAuthComplete(response);
            // After the base handling, reports the Zalo id and last login channel to the SDK with
            // source "zalo" and UTM source "appUTMSource".
            ZaloSDK.Instance
                    .submitAppUserData(
                            ZaloSDK.Instance.getZaloId() + "", ZaloSDK.Instance.getLastestLoginChannel(), "zalo", "appUTMSource", null);
        }

    }

}
