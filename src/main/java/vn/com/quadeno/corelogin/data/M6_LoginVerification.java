/*
 * Each of the four static methods turns a login cached for one channel into a server game session.
 * It shows a shared loading dialog, reads the channel's JSON record via get under a channel key
 * (GU_VN, ZL_VN, ZM_VN or FB_VN), and posts the user ID, any OAuth code, a seconds timestamp, a
 * signature over those values, the game ID and the Zalo app ID. It then parses the reply. A
 * returnCode of 1 stores the session with storeChannelLogin under the same key and reports success
 * to the caller's listener; other codes, JSON errors and network failures report an error code
 * (the server's code, -3 or -400). All four methods share the inherited static loading field, so
 * overlapping calls reuse one dialog, and the first reply to arrive dismisses it.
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
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.RequestSignature;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits loading, get, storeChannelLogin and clearcacheSocial from M6_LoginConstants; every
 * method here returns as soon as the request is queued, and results arrive only through the
 * listener callbacks.
 */
public class M6_LoginVerification extends M6_LoginConstants {

    /**
     * Guest variant: the request carries no OAuth code, and the signature covers gameID, userID,
     * appID and timestamp in that order.
     */
    public static void VerifyGuestLogin(final Activity ctx,
                                        final IGuestLoginListener listner) {
        try {
            // A new dialog is made only when none exists or the existing one is hidden, so a
            // second call while one is showing keeps that dialog instead of stacking another; a
            // failure to build or show it is only logged, and the request still goes out.
            if (loading == null || !loading.isShowing()) {
                loading = new LoadingDialog(ctx, false, false, 1);
                loading.show();
            }
        } catch (Exception e) {
            System.out.println("Error in create LoadingDialog: " + e.getMessage());
        }

        final String gameID = Constants.GAMEID(ctx);
        final String zaloApp = Constants.ZALO_APP_ID(ctx);
        // If no guest record is stored, or it lacks UserID, the exception is swallowed and the ID
        // stays empty, so the request is still sent and signed with an empty user ID.
        String userID_Guest = "";
        try {
            String guestdata = get(ctx, "GU_VN");
            userID_Guest = new JSONObject(guestdata).getString("UserID");
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.add("userID", userID_Guest);
        // Whole seconds as a decimal string, e.g. 5999 ms becomes "5"; the same string is both
        // signed and sent, so the server can recompute the signature from the posted fields.
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);
        // The array order defines what is signed; reordering it, or changing a value after this
        // line without re-signing, would make sig stop matching the sent fields.
        params.add("sig", RequestSignature.sign(new String[]{gameID, userID_Guest, zaloApp, timestamp}));
        params.add("gameID", gameID);
        params.add("appID", zaloApp);

        M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORGUEST(ctx), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The body is decoded with the platform default charset; a missing returnCode,
                    // message or data field throws JSONException and lands in the -3 branch.
                    JSONObject data = new JSONObject(new String(response));
                    int returnCode = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (returnCode == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");
                        // The data.map boolean reaches the listener as the string "true" or
                        // "false" in the last argument, while the OAuth code and social ID are
                        // stored empty for guests.
                        String _protected = String.valueOf(jdata.getBoolean("map"));
                        storeChannelLogin(ctx, _userID, _sessionID, "", "GU_VN",
                                "");
                        listner.onComplete(_userID, _sessionID, "", _protected);
                    } else {
                        // A non-1 code is passed through as a string, e.g. returnCode 0 becomes
                        // "0"; the guest record is left in place on this path.
                        listner.onError(mgs, returnCode + "");

                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    listner.onError(e.getMessage(), "-3");
                }
                // Dismissal runs after both the success and the error branch, so the dialog closes
                // whichever way the reply was handled.
                if (loading != null)
                    loading.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any transport failure maps to code "-400" with a fixed user-facing message; the
                // status code, error body and throwable are not passed on.
                listner.onError("Mạng không ổn định, vui lòng thử lại sau!", "-400");
                if (loading != null)
                    loading.dismiss();
            }
        });

    }

    /**
     * Zalo variant: accepts any Context, lowercases the game ID before both signing and sending
     * it, and adds the cached OAuth code to the request and to the signature after the user ID.
     */
    public static void VerifyZaloLogin(final Context ctx,
                                       final IZaloLoginListener listener) {
        try {
            if (loading == null || !loading.isShowing()) {
                loading =  new LoadingDialog(ctx, false, false, 1);
                loading.show();
            }
        } catch (Exception e) {
            System.out.println("Error in create LoadingDialog: " + e.getMessage());
        }

        final String gameID = Constants.GAMEID(ctx).toLowerCase();
        final String zaloApp = Constants.ZALO_APP_ID(ctx);

        String userID_Zalo = "";
        String oauthcode = "";
        try {
            // A missing record or missing keys leave the user ID and OAuth code empty, and the
            // request is still sent with those empty values.
            String zalodata = get(ctx, "ZL_VN");
            JSONObject localJson = new JSONObject(zalodata);
            userID_Zalo = localJson.getString("UserID");
            oauthcode = localJson.getString("OauthCode");
        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.add("userID", userID_Zalo);
        params.add("oauthCode", oauthcode);
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);
        params.add("sig", RequestSignature.sign(new String[]{gameID, userID_Zalo, oauthcode,
                zaloApp, timestamp}));
        params.add("gameID", gameID);
        params.add("appID", zaloApp);

        M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORZALO(ctx), params,
                new M6_HTTPListener() {

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] response) {
                        try {
                            JSONObject data = new JSONObject(
                                    new String(response));
                            int returnCode = data.getInt("returnCode");
                            String mgs = data.getString("message");
                            if (returnCode == 1) {
                                JSONObject jdata = data
                                        .getJSONObject("data");
                                String _userID = jdata
                                        .getString("userID");
                                String _sessionID = jdata
                                        .getString("sessionID");

                                // After success, the ZL_VN record is read again for SocialID and
                                // OauthCode, so a record without SocialID throws here and ends in
                                // the -3 branch, which clears it through clearcacheSocial.
                                String zldata = get(ctx, "ZL_VN");
                                JSONObject localJson = new JSONObject(zldata);
                                String socialID = localJson.getString("SocialID");
                                String oauthcode = localJson.getString("OauthCode");
                                storeChannelLogin(ctx, _userID, _sessionID, oauthcode, "ZL_VN",
                                        socialID);

                                listener.onComplete(_userID, _sessionID,
                                        oauthcode, socialID);
                            } else {
                                // Any rejected code clears the cached Zalo record, so the next
                                // attempt sends an empty user ID and code unless a new login
                                // writes the record again.
                                clearcacheSocial(ctx, "ZL_VN");
                                listener.onError(mgs, returnCode + "");
                            }
                        } catch (JSONException e) {
                            System.out.println("Error: " + e.getMessage());
                            clearcacheSocial(ctx, "ZL_VN");
                            listener.onError(e.getMessage(), "-3");
                        }

                        if (loading != null)
                            loading.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // clearcacheSocial is wrapped here so that an exception from it cannot
                        // stop the listener from hearing about the failure or the dialog from
                        // being dismissed.
                        try {
                            clearcacheSocial(ctx, "ZL_VN");
                        } catch (Exception e2) {
                        }
                        listener.onError(
                                "Mạng không ổn định, vui lòng thử lại sau!",
                                "-400");

                        if (loading != null)
                            loading.dismiss();
                    }
                });

    }

    /**
     * Zing ID variant: signs the same five values in the same order as Zalo but keeps the game
     * ID's case, and takes the social ID from the server reply instead of the cache.
     */
    public static void VerfifyZingID(final Activity ctx,
                                     final IZingIDListener listner) {
        try {
            if (loading == null || !loading.isShowing()) {
                loading = new LoadingDialog(ctx, false, false, 1);
                loading.show();
            }
        } catch (Exception e) {
            System.out.println("Error in create LoadingDialog: " + e.getMessage());

        }
        final String gameID = Constants.GAMEID(ctx);
        final String zaloApp = Constants.ZALO_APP_ID(ctx);

        String userID_Zing = "";
        String oauthCode = "";
        try {
            String zingdata = get(ctx, "ZM_VN");
            JSONObject localJson = new JSONObject(zingdata);
            userID_Zing = localJson.getString("UserID");
            oauthCode = localJson.getString("OauthCode");

        } catch (Exception e) {
        }
        // A final copy of the OAuth code is needed because the callback captures it, to store it
        // and report it once the reply arrives.
        final String _oauthcode = oauthCode;

        RequestParams params = new RequestParams();
        params.add("userID", userID_Zing);
        params.add("oauthCode", oauthCode);
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);
        params.add("sig", RequestSignature.sign(new String[]{gameID, userID_Zing, oauthCode,
                zaloApp, timestamp}));
        params.add("gameID", gameID);
        params.add("appID", zaloApp);

        M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORZINGID(ctx), params,
                new M6_HTTPListener() {

                    // Result from server returns to app.
                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] response) {
                        try {
                            JSONObject data = new JSONObject(
                                    new String(response));
                            int returnCode = data.getInt("returnCode");
                            String mgs = data.getString("message");
                            if (returnCode == 1) {
                                JSONObject jdata = data
                                        .getJSONObject("data");
                                String _userID = jdata
                                        .getString("userID");
                                String _sessionID = jdata
                                        .getString("sessionID");
                                String _socialID = jdata
                                        .getString("socialID");
                                storeChannelLogin(ctx, _userID, _sessionID,
                                        _oauthcode, "ZM_VN", _socialID);
                                // The listener gets the user ID first, then two empty strings,
                                // then the session ID, the OAuth code and the social ID.
                                listner.onSuccess(_userID, "", "", _sessionID,
                                        _oauthcode, _socialID);
                            } else {
                                clearcacheSocial(ctx, "ZM_VN");
                                // This listener takes an int code before the message, the reverse
                                // of the (message, code string) order used by the other three
                                // listeners.
                                listner.onFailure(returnCode, mgs);

                            }
                        } catch (JSONException e) {
                            System.out.println("Error: " + e.getMessage());
                            clearcacheSocial(ctx, "ZM_VN");
                            listner.onFailure(-3, e.getMessage());
                        }
                        if (loading != null)
                            loading.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // A network failure reports -400 but leaves the ZM_VN record in place; a
                        // rejected reply or a parse error clears it.
                        listner.onFailure(-400,
                                "Mạng không ổn định, vui lòng thử lại sau!");

                        if (loading != null)
                            loading.dismiss();
                    }
                });
    }

    /**
     * Facebook variant: the cached record's UserID is sent as the userID field and signed in the
     * same position as in the Zalo request.
     */
    public static void VerfifyFBLogin(final Context ctx,
                                      final IFBLoginListener listner) {
        try {
            if (loading == null || !loading.isShowing()) {
                loading = new LoadingDialog(ctx, false, false, 1);
                loading.show();
            }
        } catch (Exception e) {
            System.out.println("Error in create LoadingDialog: " + e.getMessage());
        }
        final String gameID = Constants.GAMEID(ctx);
        final String zaloApp = Constants.ZALO_APP_ID(ctx);

        String socialID = "";
        String oauthCode = "";
        try {
            String fbdata = get(ctx, "FB_VN");
            JSONObject localJson = new JSONObject(fbdata);
            socialID = localJson.getString("UserID");
            oauthCode = localJson.getString("OauthCode");
        } catch (Exception e) {
        }
        // A final copy, so the success callback can store the same OAuth code that was signed.
        final String _oauthcode = oauthCode;

        RequestParams params = new RequestParams();
        params.add("userID", socialID);
        params.add("oauthCode", oauthCode);
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);
        params.add("sig", RequestSignature.sign(new String[]{gameID, socialID, oauthCode,
                zaloApp, timestamp}));
        params.add("gameID", gameID);
        params.add("appID", zaloApp);

        M6_HTTPModel.doPost(Constants.URL_GAMESESSIONFORFB(ctx), params,
                new M6_HTTPListener() {

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers, byte[] response) {
                        try {
                            JSONObject data = new JSONObject(new String(response));
                            int returnCode = data.getInt("returnCode");
                            String mgs = data.getString("message");
                            if (returnCode == 1) {
                                JSONObject jdata = data
                                        .getJSONObject("data");
                                String _userID = jdata
                                        .getString("userID");
                                String _sessionID = jdata
                                        .getString("sessionID");

                                // The cached Facebook "UserID" is re-read after success and stored
                                // again as the UserID the next verification sends, and as the social
                                // ID. A missing key falls into the -3 path and clears the cache.
                                String fbdata = get(ctx, "FB_VN");
                                JSONObject localJson = new JSONObject(fbdata);
                                String _socialID = localJson.getString("UserID");

                                storeChannelLogin(ctx, _socialID, _sessionID,
                                        _oauthcode, "FB_VN", _socialID);

                                // Only the server's user ID and the session ID reach the listener;
                                // the OAuth code and social ID go only into the stored record.
                                listner.onSuccess(_userID, _sessionID);
                            } else {
                                // A rejected code clears the FB_VN record before the listener is
                                // told, so a listener that retries at once finds no cached
                                // Facebook login.
                                clearcacheSocial(ctx, "FB_VN");
                                listner.onError(mgs, returnCode + "");

                            }
                        } catch (JSONException e) {
                            System.out.println("Error: " + e.getMessage());
                            clearcacheSocial(ctx, "FB_VN");
                            listner.onError(e.getMessage(), "-3");
                        }

                        if (loading != null)
                            loading.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // As with guest and Zing ID, a transport failure does not clear the cached
                        // record, so a retry can reuse the same stored Facebook ID and OAuth code.
                        listner.onError(
                                "Mạng không ổn định, vui lòng thử lại sau!",
                                "-400");

                        if (loading != null)
                            loading.dismiss();
                    }
                });

    }

}
