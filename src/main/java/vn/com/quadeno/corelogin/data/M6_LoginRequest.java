/*
 * Sends each account action as a signed POST and turns the reply into listener calls. Every public
 * method builds its parameters with signed, passes them to request with an action name and a
 * Reply, and in onData reads the fields it needs, updates shared preferences and calls its
 * listener. request owns the shared loading dialog: it shows one if none is showing and dismisses
 * it after either outcome. ZaloLogin first runs Zalo's own sign-in and only then sends the signed
 * request.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.content.Context;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_ForgetPasswordListner;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.RequestSignature;
import com.android.m6.guestlogin.utils.DevicesIDUtils;
import com.android.m6.guestlogin.utils.ShareReference;
import com.loopj.android.http.RequestParams;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login requests to the server (Constants.getURL, by "do"). Each is signed like the session
 * verifications (timestamp in seconds, sig over gameID, the account, the secret or code, appID and
 * the timestamp), stores the channel cache that verification and auto-login read, and reports to
 * its listener: "-3" for an unreadable reply, "-400" for a network failure.
 */
public class M6_LoginRequest extends M6_LoginConstants {
    /**
     * Message given to the listener on a transport failure, always paired with code -400.
     */
    private static final String NETWORK_ERROR = "Mạng không ổn định, vui lòng thử lại sau!";

    public interface OnZaloLoginListener {
    }

    /**
     * Per-call reply: onData receives the "data" object only when returnCode is 1, and onError
     * receives the server message and code or a parse or network failure.
     */
    private interface Reply {
        /**
         * A JSONException thrown here, such as one from a missing key, is caught in request and
         * reported through onError as -3, even if earlier steps have already stored data.
         */
        void onData(JSONObject data) throws JSONException;

        void onError(String mgs, String errorcode);
    }

    public static void GuestLogin(final Activity act, final IGuestLoginListener listener) {
        String device = DevicesIDUtils.getUniquePsuedoID(act);
        // The device ID is the only account field; with no secret field, the signature still has a
        // secret slot.
        request(act, "Guest.create", signed(act, "deviceID", device, null, ""), new Reply() {
            public void onData(JSONObject data) throws JSONException {
                String userID = data.getString("userID");
                String sessionID = data.getString("sessionID");
                // The boolean "map" becomes the string "true" or "false", which is stored under
                // IS_PROTECTED and also passed to the listener.
                String hasprotected = String.valueOf(data.getBoolean("map"));
                storeChannelLogin(act, userID, sessionID, "", GU_VN, "");
                set(act, hasprotected, IS_PROTECTED);
                listener.onComplete(userID, sessionID, data.getString("accountName"), hasprotected);
            }

            public void onError(String mgs, String errorcode) {
                listener.onError(mgs, errorcode);
            }
        });
    }

    /** Zalo sign-in, then a server session for the signed-in Zalo user. */
    public static void ZaloLogin(final Activity act, final IZaloLoginListener listener) {
        ZaloSDK.Instance.authenticate(act, new OAuthCompleteListener() {
            @Override
            public void onGetOAuthComplete(OauthResponse response) {
                // The Zalo uid becomes the account field and the OAuth code the secret, so both
                // are covered by the signature.
                final String zaloID = String.valueOf(response.getUid());
                final String code = response.getOauthCode();
                request(act, "Zalo.login", signed(act, "userID", zaloID, "oauthCode", code), new Reply() {
                    public void onData(JSONObject data) throws JSONException {
                        String userID = data.getString("userID");
                        String sessionID = data.getString("sessionID");
                        storeChannelLogin(act, userID, sessionID, code, ZL_VN, zaloID);
                        listener.onComplete(userID, sessionID, code, zaloID);
                    }

                    public void onError(String mgs, String errorcode) {
                        listener.onError(mgs, errorcode);
                    }
                });
            }

            @Override
            public void onAuthenError(int errorCode, String message) {
                // A failed Zalo sign-in reaches the listener directly, without any server request
                // or loading dialog.
                listener.onError(message, String.valueOf(errorCode));
            }
        });
    }

    public static void ZingIDLogin(final Activity act, final String userName, String password, final IZingIDListener listener) {
        request(act, "ZingID.login", signed(act, "userName", userName, "password", password), new Reply() {
            public void onData(JSONObject data) throws JSONException {
                String userID = data.getString("userID");
                String sessionID = data.getString("sessionID");
                String oauthCode = data.getString("oauthCode");
                String socialID = data.getString("socialID");
                storeChannelLogin(act, userID, sessionID, oauthCode, ZM_VN, socialID);
                // The user name is also saved under ZINGID_THELASTEST_UID, separately from the
                // channel cache.
                ShareReference.set(act, userName, ZINGID_THELASTEST_UID);
                listener.onSuccess(userID, data.getString("dob"), data.getString("accountName"), sessionID, oauthCode, socialID);
            }

            public void onError(String mgs, String errorcode) {
                // The code is parsed back to an int. Every code request produces is numeric text,
                // such as "-3", "-400" or a server returnCode like "2".
                listener.onFailure(Integer.parseInt(errorcode), mgs);
            }
        });
    }

    /** The cache keeps the Facebook id as UserID and the token as OauthCode, as verification sends them. */
    public static void requestFBLogin(final Activity act, final String fbSocialId, final String fbAccessToken, final IFBLoginListener listener) {
        request(act, "Facebook.login", signed(act, "userID", fbSocialId, "oauthCode", fbAccessToken), new Reply() {
            public void onData(JSONObject data) throws JSONException {
                String sessionID = data.getString("sessionID");
                // From the reply, only sessionID goes into the cache; the server's userID is
                // passed to the listener but not stored.
                storeChannelLogin(act, fbSocialId, sessionID, fbAccessToken, FB_VN, fbSocialId);
                listener.onSuccess(data.getString("userID"), sessionID);
            }

            public void onError(String mgs, String errorcode) {
                listener.onError(mgs, errorcode);
            }
        });
    }

    /** Links an email and password to the cached guest account. */
    public static void ProtectAccount(final Activity act, final String email, String password, final M6_MappingListener listener) {
        String userID = "";
        try {
            // The guest's UserID is read from the guest channel cache; if that entry is missing or
            // not JSON, an empty userID is sent and signed.
            userID = new JSONObject(get(act, GU_VN)).getString("UserID");
        } catch (Exception e) {
        }
        RequestParams params = signed(act, "userID", userID, "password", password);
        // The email is added after signing, so it is not covered by sig.
        params.put("email", email);
        request(act, "Guest.protect", params, new Reply() {
            public void onData(JSONObject data) throws JSONException {
                set(act, "true", IS_PROTECTED);
                listener.onResult(data.getString("userID"), data.getString("accountName"), email, data.getString("sessionID"));
            }

            public void onError(String mgs, String errorcode) {
                // This listener takes the code first and the message second, the reverse of
                // Reply.onError.
                listener.onError(errorcode, mgs);
            }
        });
    }

    public static void RecoveryAccount(final Activity act, final String email, String password, final M6_RecoverListener listener) {
        request(act, "Guest.recover", signed(act, "email", email, "password", password), new Reply() {
            public void onData(JSONObject data) throws JSONException {
                String userID = data.getString("userID");
                String sessionID = data.getString("sessionID");
                // A recovered account is cached as the guest channel and marked protected.
                storeChannelLogin(act, userID, sessionID, "", GU_VN, "");
                set(act, "true", IS_PROTECTED);
                listener.onResult(userID, data.getString("accountName"), email, sessionID);
            }

            public void onError(String mgs, String errorcode) {
                // As in ProtectAccount, the code comes first here.
                listener.onError(errorcode, mgs);
            }
        });
    }

    public static void ForgetPassword(final Activity act, String email, final M6_ForgetPasswordListner listener) {
        request(act, "Guest.forgotPassword", signed(act, "email", email, null, ""), new Reply() {
            // The reply data is ignored; success means only that returnCode was 1.
            public void onData(JSONObject data) {
                listener.onSuccess();
            }

            public void onError(String mgs, String errorcode) {
                // The code again comes before the message.
                listener.onError(errorcode, mgs);
            }
        });
    }

    /** The sig covers gameID, the account, the secret ("" for none), appID and the timestamp. */
    private static RequestParams signed(Context ctx, String accountField, String account, String secretField, String secret) {
        String gameID = Constants.GAMEID(ctx);
        String appID = Constants.ZALO_APP_ID(ctx);
        // The timestamp is in seconds, not milliseconds: 12345678 ms gives "12345".
        String timestamp = System.currentTimeMillis() / 1000 + "";
        RequestParams params = new RequestParams();
        params.put(accountField, account);
        // When secretField is null, the secret is left out of the parameters, but secret still
        // fills the third slot of the signature.
        if (secretField != null) params.put(secretField, secret);
        params.put("timestamp", timestamp);
        // The signed order is gameID, account, secret, appID, timestamp; gameID and appID are also
        // sent as plain parameters.
        params.put("sig", RequestSignature.sign(new String[]{gameID, account, secret, appID, timestamp}));
        params.put("gameID", gameID);
        params.put("appID", appID);
        return params;
    }

    private static void request(Context ctx, String action, RequestParams params, final Reply reply) {
        try {
            // One dialog is shared by all requests: a new one is created only when none exists or
            // the last one is no longer showing, so overlapping requests reuse it.
            if (loading == null || !loading.isShowing()) {
                loading = new LoadingDialog(ctx, false, false, 1);
                loading.show();
            }
        } catch (Exception e) {
            System.out.println("Error in create LoadingDialog: " + e.getMessage());
        }
        // The action name is sent as the "do" parameter, added after signing, so it is never part
        // of the signature.
        params.put("do", action);
        M6_HTTPModel.doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject reply_ = new JSONObject(new String(response));
                    int code = reply_.getInt("returnCode");
                    // Only returnCode 1 counts as success. For example,
                    // {"returnCode":2,"message":"x"} becomes onError("x", "2").
                    if (code == 1) {
                        reply.onData(reply_.getJSONObject("data"));
                    } else {
                        reply.onError(reply_.getString("message"), code + "");
                    }
                } catch (JSONException e) {
                    reply.onError(e.getMessage(), "-3");
                }
                // The dialog is dismissed after the Reply has run, whatever the result.
                if (loading != null) loading.dismiss();
            }

            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                reply.onError(NETWORK_ERROR, "-400");
                if (loading != null) loading.dismiss();
            }
        });
    }
}
