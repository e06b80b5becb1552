/*
 * Runs the social and guest login flows inside an activity that subclasses extend, with Facebook,
 * Google, Zalo, Zing ID and guest channels each handing work to a server or SDK helper. Most
 * success callbacks end in onSucessful. It records the session, sends tracking, asks the server
 * about a promotion popup, notifies the M6_LoginManager observers and finishes the activity.
 * onCreate must run before any login method, because it builds the per-country channel keys, the
 * Facebook CallbackManager and the progress dialog those methods use. Failures are shown as
 * MessageDialog popups, some of which re-run the same login method. Static fields such as the
 * channel keys and promotionListener are shared by every instance.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.HashMapUti;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IForceRGAListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_ForgetPasswordListner;
import com.android.m6.guestlogin.listener.M6_GuestLoginListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_PromotionListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Installation;
import com.android.m6.guestlogin.model.RequestSignature;
import com.android.m6.guestlogin.ui.GrossPromotion;
import com.android.m6.guestlogin.utils.Debug;
import com.android.m6.guestlogin.utils.DevicesIDUtils;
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
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.common.ConnectionResult;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;
import com.zing.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public abstract class BaseSeaLogin2 extends Activity {
	/**
	 * Channel keys rebuilt in every onCreate from the stored login country. They stay null until
	 * the first onCreate runs, and checkLogOut removes entries under two of them.
	 */
	public static String GOOGLE_SOCIAL, FACEBOOK_SOCIAL, GU_SOCIAL;
	private static final String GU_c = "GU_c";
	private static final String GU = "GU_m";

	private static final String ACTION_SEND_USERID = "Createv2.SendUserID";

	/**
	 * File key under which verifyuserIDGuest looks for the JSON holding the guest-login limit in
	 * its "counter" field.
	 */
	private static final String BAN = "4450544b2e42414e";
	// Google var//
	private static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
	/**
	 * Request codes tell results apart in onActivityResult. RECOVERABLE_REQUEST_CODE is the one
	 * checked there, and REQUEST_CODE_RESOLVE_ERR is passed by processGGLogin when it starts a
	 * connection resolution.
	 */
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final int RECOVERABLE_REQUEST_CODE = 98765;
	private static String GGAuthcode = "";
	private static final String ServerAuthCode_Key = "ServerAuthCode_Key";

	private static final String GOOGLE_CALENDAR_API_SCOPE = "oauth2:server:client_id:"
			+ WEB_CLIENT_ID
			+ ":api_scope:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/calendar";

	/**
	 * Preference keys written by requestToken4Business once the Graph request for the business
	 * token returns.
	 */
	private static final String FB_EMAIL = "fbEmail";
	private static final String FB_TOKEN = "fbToken";
	/**
	 * Created in onCreate and replaced in processFBLogin before a fresh login. initFBSDK registers
	 * the login callback on whichever instance is current, and onActivityResult forwards every
	 * result to it so the Facebook login can complete.
	 */
	private CallbackManager callbackManager;

	/**
	 * Shown by processGGLogin, then dismissed on resume and in the Facebook error paths.
	 */
	private LoadingDialog progressDialog;

	/**
	 * When null, processGGLogin only resets the logout flag. Otherwise it starts this result's
	 * resolution, and clears it if the resolution intent cannot be sent.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * Called from onActivityResult when the recoverable request returns a token, so it must be set
	 * before that result arrives.
	 */
	GG_SERVER_AUTHCODE cbServerAuthCode;

	public static boolean flagIsDisplayForceDialog = false;
	private static boolean isGGLogout = false;
	/**
	 * Static, so each promotion shown by onSucessful replaces the previous listener. The promotion
	 * UI is expected to call onCancel, which notifies the observers and finishes this activity.
	 */
	public static M6_PromotionListener promotionListener = null;

	// check get server authcode flag//
	private boolean getserverauthcode_flag = false;

	/**
	 * Static dialog that the promotion request's failure path dismisses only when it is non-null.
	 */
	private static LoadingDialog loading = null;

	/**
	 * Common completion for all channels. It logs, stores the session, sends tracking, then asks
	 * the server whether to show a promotion. Observers are notified once from whichever branch of
	 * that reply runs, and the activity then finishes. When the reply has show "true", notifying
	 * waits until promotionListener.onCancel, or runs at once if the promotion can't be shown. The
	 * GGAuthcode parameter hides the static field of the same name.
	 */
	protected void onSucessful(final String userID, final String userName,
			final String sessionID, String socialType, final String accessToken,
			final String token_expirationtime, final String GGAuthcode,
			final String SocialID) {

		// All four stores share one try. If sendLog throws, the latest-social, newest-channel and
		// tracking writes are skipped, and login still continues.
		try {
			// send log
			LogIUtils.sendLog(userID, socialType, this, false);

			FileUtils.storeLastestSocial(this, null, null, userID, socialType);
			M6_LoginConstants.set(this, socialType, M6_LoginConstants.NEWEST_LOGIN_CHANNEL);

			ShareReference.set(this, userID, "MTO_TRACKING_UID");
			ShareReference.set(this, socialType, "MTO_TRACKING_SOCIALTYPE");

		} catch (Exception e) {
			System.out.println("Error in sendlog: " + e.getMessage());
			Log.d(Constants.VNG_LOGTAG, "" + e.getMessage());
		}

		// report installation to AppsFlyer
		try {
			
			// Every AppsFlyer call sits in a try with an empty catch, so a tracking failure never
			// stops the login.
			AppsFlyerLib.getInstance().trackAppLaunch(BaseSeaLogin2.this);
			
			Map<String, Object> install = new HashMap<String, Object>();
			// The event payload maps the key "installation" to the game id from Constants.GAMEID.
			install.put("installation", Constants.GAMEID(BaseSeaLogin2.this));
			AppsFlyerLib.getInstance().trackEvent(BaseSeaLogin2.this, "installation", install);
			AppsFlyerLib.getInstance().startTracking(BaseSeaLogin2.this.getApplication(), "installation");
			
			Log.d(Constants.VNG_LOGTAG, "Sent [installation] log");
		} catch (Exception ex) {

		}

		// ----------
		char[] ses = sessionID.toCharArray();
		// Each session-ID char is shifted up by 256 before storage, e.g. 'A' (65) becomes 321.
		// Char arithmetic wraps modulo 65536, so getting the text back means subtracting 256.
		for (int i = 0; i < ses.length; i++) {
			ses[i] += 256;
		}

		// Same 256 shift for the user ID, e.g. '7' (55) becomes 311.
		char[] uID = userID.toCharArray();
		for (int i = 0; i < uID.length; i++) {
			uID[i] += 256;
		}

		// If the first store reports failure, one more attempt is made and its result is ignored.
		if (!ShareReference.storeSes(this, new String(ses), new String(uID))) {
			ShareReference.storeSes(this, new String(ses), new String(uID));

		}

		// save login-type//
		ShareReference.storeSes(this, "1", socialType);
		// -----------------

		// send installation tracking to server
		final WebView webview = new WebView(this);
		
		// The client reloads the page after connection errors, keeping a retry count per failing
		// URL.
		webview.setWebViewClient(new WebViewClient() {

		    // The client keeps its own retry state, so each onSucessful call starts counting from
		    // zero.
		    String lastFailingUrl;
		    int MAX_RETRIES = 5;
		    int retryCount = 0;

		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		        // Only ERROR_CONNECT triggers a reload. Other errors just update lastFailingUrl.
		        if (errorCode == WebViewClient.ERROR_CONNECT) {

		            // Consecutive failures of the same URL raise the count, and a different URL
		            // restarts it at 1. With MAX_RETRIES 5, failures one to five each reload, and
		            // the sixth gives up.
		            if (lastFailingUrl != null && lastFailingUrl.equals(failingUrl)) {
		                retryCount++;
		            } else {
		                retryCount = 1;
		            }

		            if (retryCount > MAX_RETRIES) {
		                System.out.println("Too many reload attempts. Giving up.");
		            } else {
		                System.out.println("onReceivedError --> reload");
		                view.reload();
		            }
		        }

		        // Recorded after the decision, so the next error compares against this URL.
		        lastFailingUrl = failingUrl;
		    }

		});
		
		try {
			// The form body carries do, firstInstallTime from M6_Installation.id, the package name
			// and the userID, joined as plain text.
			byte[] post = EncodingUtils
					.getBytes("do=Tracking.submitTracking&firstInstallTime="
							+ M6_Installation.id(this)
							+ "&package="
							+ getApplicationInfo().packageName + "&userID="
							+ userID, "BASE64");

			// postUrl starts an asynchronous POST from a WebView that is never added to a layout.
			// History and form data are cleared right after the load starts.
			webview.postUrl(Constants.getURL(this), post);
			webview.clearHistory();
			WebViewDatabase.getInstance(getApplicationContext())
					.clearFormData();

		} catch (Exception e) {
			Log.e("WebView", e.getMessage());
			// On failure only M6_Installation.id is called again, and the tracking post is not
			// repeated.
			M6_Installation.id(this);
		}

		// call afly
		try {
			// Links later AppsFlyer events to this user.
			AppsFlyerLib.getInstance().setCustomerUserId(userID);
		} catch (Exception ex) {
		}
		// call afly

		// --------------- SHOW PROMOTION HERE-----------//

		String countryCode = ShareReference.get(
				getApplicationContext(),
				Constants.COUNTRY_LOGIN);

		// Final copies let the HTTP and promotion callbacks capture the values. _id_token carries
		// the GGAuthcode parameter through to the observers.
		final String _userID = userID;
		final String _sessionID = sessionID;
		final String _userName = userName;
		final String _socialType = socialType;
		final String _accessToken = accessToken;
		final String _id_token = GGAuthcode;
		final String _token_expirationtime = token_expirationtime;
		final String _countryCode = countryCode;
		final String _SocialID = SocialID;

		// CALL WEBSERVICE to get promotion popup
		RequestParams params = new RequestParams();
		// Popup.show asks the server whether this user should see a promotion, in the current
		// language and for this package.
		params.put("do", "Popup.show");
		params.put("os", "android");
		params.put("lang", Utilities.getcurrentLang());
		params.put("userID", _userID);
		params.put("package", this.getPackageName());

		// The reply is handled in exactly one of three places: the show branch, the no-show
		// branch, or a failure. Each one ends by notifying the observers and finishing.
		M6_HTTPModel.doPostWithTimeOut(5, Constants.getURL(this), params,
				new M6_HTTPListener() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {

						// new String uses the platform default charset.
						String mResponse = new String(response);

						try {
							// Both "show" and "notify" are required. If either is missing,
							// getString throws and the catch below notifies at once.
							JSONObject localJson = new JSONObject(mResponse);
							String isShow = localJson.getString("show");
							String url = localJson.getString("notify");

							// The match is case-sensitive: "True" or "1" take the else branch and
							// notify immediately.
							if (isShow.equals("true")) {
								// The listener is stored in the static field for the promotion UI
								// and also kept locally, so the catch below can fire it directly.
								final M6_PromotionListener pending = promotionListener = new M6_PromotionListener() {

									@Override
									public void onCancel() {
										for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
											observer.onLoginSuccessful(_userID, _userName,
													_sessionID, _socialType, _countryCode,
													_accessToken, _token_expirationtime, _id_token,
													_SocialID);
										}
										finish();
									}

								};

								// show promotion here
								try {
									// The URL from "notify" is passed to the promotion screen.
									GrossPromotion.show(BaseSeaLogin2.this, url);
								} catch (Exception ex) {
									Log.e("ERROR IN SHOW PROMOTION", ex.getMessage());
									// If the promotion cannot be shown, the observers are notified
									// right away through the same listener.
									pending.onCancel();
								}

							} else {
								for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
									observer.onLoginSuccessful(_userID, _userName, _sessionID,
											_socialType, _countryCode, _accessToken, _token_expirationtime, _id_token, _SocialID);
								}
								finish();
							}
						} catch (Exception ex) {
							// Reached on malformed JSON. The observers are notified, the activity
							// finishes, and "false" is stored under pmShow.
							for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
								observer.onLoginSuccessful(_userID, _userName, _sessionID,
										_socialType, _countryCode, _accessToken, _token_expirationtime, _id_token, _SocialID);
							}

							finish();
							ShareReference.storeSes(BaseSeaLogin2.this, "false", "pmShow");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							Throwable e) {
						// Only the static loading dialog is dismissed, and the instance progress
						// dialog is left alone.
						if (loading != null) {
							loading.dismiss();
						}

						// A failed promotion request still counts as a successful login; only the
						// popup is skipped.
						for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
							observer.onLoginSuccessful(_userID, _userName, _sessionID,
									_socialType, _countryCode, _accessToken,
									_token_expirationtime, _id_token, _SocialID);
						}
						finish();

					}
				});

	}

	/**
	 * The dialog shows mgs with one OK button that only dismisses it. The error code is not
	 * displayed.
	 */
	protected static void showMessage(Activity ctx, String mgs, String error) {
		final MessageDialog dialog = new MessageDialog(ctx, false, false);
		dialog.setText(mgs);

		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		};
		dialog.onOKbtnClick(onClick);
		dialog.show();

	}

	/**
	 * OK dismisses the dialog, then opens the main login screen and finishes ctx.
	 */
	protected static void showMessageForceLogin(final Activity ctx, String mgs, String error) {
		final MessageDialog dialog = new MessageDialog(ctx, false, false);
		dialog.setText(mgs);

		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showLoginUI(ctx);

			}
		};
		dialog.onOKbtnClick(onClick);
		dialog.show();

	}

	// Start Intent to MainLogin Activity
	protected static void showLoginUI(Activity act) {
		// Finishing the caller keeps it off the back stack behind the main login screen.
		Intent intentauto = new Intent(act, MTO_MainLoginActivity.class);
		act.startActivity(intentauto);
		act.finish();
	}

	/**
	 * Registers on the current callbackManager, so it must run after that manager is created or
	 * replaced. processFBLogin replaces it and then calls this method.
	 */
	private void initFBSDK() {

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// A successful login goes on to the Graph "me" request, which fetches the
						// name and starts the server login.
						requestNewMeRequest(loginResult);
					}

					@Override
					public void onCancel() {

						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						// A retry dialog appears on cancel only when "userId" is stored; otherwise
						// cancel closes silently. Retry logs out of Facebook and restarts
						// processFBLogin.
						if (ShareReference.get(BaseSeaLogin2.this, "userId") != null) {

							final MessageDialog dialog = new MessageDialog(
									BaseSeaLogin2.this, false, false);

							View.OnClickListener onClick = new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									LoginManager.getInstance().logOut();
									processFBLogin();
									dialog.dismiss();
								}
							};
							dialog.onOKbtnClick(onClick);
							dialog.setButtonMessage("Retry");
							dialog.setText(getString(R.string.mto_network_error));
							dialog.show();

						}

					}

					@Override
					public void onError(FacebookException exception) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						// Every SDK error shows a retry dialog with the exception message, and
						// retry logs out before starting again.
						final MessageDialog dialog = new MessageDialog(BaseSeaLogin2.this, false,
								false);
						View.OnClickListener onClick = new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								LoginManager.getInstance().logOut();
								processFBLogin();
								dialog.dismiss();
							}
						};
						dialog.onOKbtnClick(onClick);
						dialog.setButtonMessage("Retry");
						dialog.setText("Error FB :" + exception.getMessage());
						dialog.show();

					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String country = ShareReference.get(this, Constants.COUNTRY_LOGIN);
		// The three channel keys share one country code. If getCountryCode returned "VN", they
		// would be "GG_VN", "FB_VN" and "GU_VN".
		GOOGLE_SOCIAL = "GG_"+HashMapUti.Instance().getCountryCode(country);
		FACEBOOK_SOCIAL = "FB_"+HashMapUti.Instance().getCountryCode(country);
		GU_SOCIAL = "GU_"+HashMapUti.Instance().getCountryCode(country);

		/* FB */
		FacebookSdk.sdkInitialize(getApplicationContext());
		// Must exist before initFBSDK registers the callback on it.
		callbackManager = CallbackManager.Factory.create();
		progressDialog = new LoadingDialog(this, false, false);
		initFBSDK();

		// Leaving without a login reports RESULT_CANCELED. Success paths end with finish() and do
		// not set a result.
		setResult(RESULT_CANCELED);

		// ---facebook app events--//
		try {

			// Failures to activate Facebook app events are ignored.
			AppEventsLogger.activateApp(this);

		} catch (Exception ex) {

		}

		// The conversion id and label are read through Utilities.retrieveKey, with value "0" and
		// the repeatable flag true. Any failure is ignored.
		try {
			// -----register responsive ads track----//
			AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
					Utilities.retrieveKey(getApplicationContext(), "conversion_id"),
					Utilities.retrieveKey(getApplicationContext(), "mto_label"), "0",
					true);
		} catch (Exception ex) {

		}

		setResult(RESULT_CANCELED);


		
	}

	/**
	 * Stores a JSON record under channel + "_". ExpireTime is the current time in epoch seconds,
	 * e.g. 12,345,678 ms gives 12345.
	 */
	private void storeChannelLogin(String userID, String sessionID, String channel,
			int isMapping) {
		try {
			JSONObject localJson = new JSONObject();
			localJson.put("UserID", userID);
			localJson.put("SessionID", sessionID);
			localJson.put("isMapping", isMapping);
			localJson.put("ExpireTime", System.currentTimeMillis() / 1000);
			ShareReference.set(this, localJson.toString(), channel + "_");
		} catch (Exception e) {

		}
	}

	/**
	 * Removes the record that storeChannelLogin wrote for the same channel.
	 */
	private void cleanChannelLogin(String channel) {
		ShareReference.remove(this, channel + "_");
	}

	// Consume the back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed, so this screen can only be left through a login or dialog action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// Coming back from an external login screen hides any spinner still showing.
		super.onResume();
		
		if (progressDialog != null)
			progressDialog.dismiss();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Callback shapes for Google token results. GG_SERVER_AUTHCODE is the type of
	 * cbServerAuthCode.
	 */
	public interface GG_ID_TOKEN_CALLBACK {
		void onCompleted(String authCode, String accessToken);
	}

	public interface GG_ID_TOKENINFO_CALLBACK {
		void onCompleted(String tokenInfo);
	}

	public interface GG_SERVER_AUTHCODE {
		void onCompleted(String authCode);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a recoverable request returned with RESULT_OK reads the "authtoken" extra, and it
		// assumes the intent and its extras are non-null.
		if (requestCode == RECOVERABLE_REQUEST_CODE && resultCode == RESULT_OK) {

			String oneTimeToken = intent.getExtras().getString("authtoken");

			try {
				// An empty token stores nothing and does not call the callback. If storing or the
				// callback throws, the flag is cleared and the callback runs once more with the
				// same token.
				if (!TextUtils.isEmpty(oneTimeToken)) {
					getserverauthcode_flag = false;
					ShareReference.set(this, oneTimeToken, ServerAuthCode_Key);
					cbServerAuthCode.onCompleted(oneTimeToken);
				}

			} catch (Exception ex) {
				getserverauthcode_flag = false;
				cbServerAuthCode.onCompleted(oneTimeToken);
			}

		}

		// Every result, whatever its request code, is also passed to the Facebook callback
		// manager.
		callbackManager.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Needs a network. When online it shows the progress dialog, then either resets the logout
	 * flag or starts the pending connection resolution.
	 */
	protected void processGGLogin() {

		if (isNetworkAvailable()) {

			progressDialog.show();

			if (mConnectionResult == null) {

				isGGLogout = false;
				System.out.println("connect 1");

			} else {

				try {
					mConnectionResult.startResolutionForResult(BaseSeaLogin2.this,
							REQUEST_CODE_RESOLVE_ERR);
					System.out.println("connect 2");
				} catch (IntentSender.SendIntentException e) {
					// Clearing the result means the next call takes the first branch instead of
					// retrying the same resolution.
					mConnectionResult = null;
					System.out.println("connect 3");
				}
			}

		} else {
			// When offline, Retry calls processGGLogin again, which checks the network once more.
			final MessageDialog dialog = new MessageDialog(this, false, false);
			View.OnClickListener onClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					processGGLogin();
					dialog.dismiss();

				}
			};
			dialog.onOKbtnClick(onClick);
			dialog.setButtonMessage("Retry");
			dialog.setText(getString(R.string.mto_payment_network_poor));
			dialog.show();
		}
	}

	/**
	 * Signs the timestamp, userID and type in that order. Note that the timestamp is in
	 * milliseconds, not seconds.
	 */
	private void requestLoginNoStoreData(final String type, final String userID,
			final M6_GuestLoginListener listener) {

		RequestParams params = new RequestParams();
		final String unixTime = Long.toString((new Date()).getTime());
		params.put("timestamp", unixTime);
		params.put("sig", RequestSignature.sign(new String[] { unixTime, userID, type }));
		params.put("userID", userID);
		params.put("sessionID", "");
		params.put("type", type);
		params.put("lang", Utilities.getcurrentLang());
		params.put("device_id", DevicesIDUtils.getUniquePsuedoID(this));
		params.put("do", ACTION_SEND_USERID);

		M6_HTTPModel.doPost(Constants.getURL(this), params, new M6_HTTPListener() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				String mResponse = new String(response);

				try {
					JSONObject localJson = new JSONObject(mResponse);

					// A non-numeric returnCode throws and ends up as error "-3".
					if (Integer.parseInt(localJson.getString("returnCode")) == 1) {
						String strData = localJson.getString("data");
						JSONObject data = new JSONObject(strData);
						
						String[] userIDParts = data.getString("userID").split("-");
						String storage = data.getString("userID") + "-"
								+ data.getString("sessionID");
						char[] charArr = storage.toCharArray();
						for (int i = 0; i < charArr.length; i++) {
							charArr[i] += 100;
						}

						LogIUtils.sendLog(data.getString("userID"), type, BaseSeaLogin2.this,
								false);

						// Only the part of userID before the first '-' is returned, e.g. "123-abc"
						// gives "123", with an empty name and a trailing 0.
						listener.onResult(userIDParts[0], "", data.getString("sessionID"), 0);

					} else {

						listener.onError(localJson.getString("returnCode"), localJson.getString("message"));

					}

				} catch (Exception e) {
					e.printStackTrace();
					// Malformed replies or missing fields are reported as "-3" with the data-error
					// text.
					listener.onError("-3", getString(R.string.mto_data_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable e) {

				// HTTP failures pass the status code as a string with the network-error text.
				listener.onError(Integer.toString(statusCode), getString(R.string.mto_network_error));

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Returns true while the active network is connected or still connecting, and false when there
	 * is none.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Writes accType and userId into a private preference file. stored becomes true once commit()
	 * is called, whatever commit itself returns.
	 */
	private boolean storeLastestSupport(Context ctx, String accType, String userId) {

		boolean stored = false;
		try {
			SharedPreferences settings = ctx.getSharedPreferences(".338273", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("accType", accType);

			editor.putString("userId", userId);

			editor.commit();
			stored = true;
		} catch (Exception e) {
		}

		return stored;
	}

	/**
	 * Acts only when the IS_LOGOUT session value parses to 1. A missing or non-numeric value
	 * throws inside the try and nothing changes.
	 */
	protected void checkLogOut() {

		Debug.infomation("dev_tag", "call logout");
		try {

			if (Integer.parseInt(ShareReference.getSes(this, "IS_LOGOUT")) == 1) {

				LoginManager.getInstance().logOut();

				// Relies on the static keys from onCreate, and removes both channel entries before
				// IS_LOGOUT is reset to "0".
				ShareReference.remove(this, FACEBOOK_SOCIAL);
				ShareReference.remove(this, GOOGLE_SOCIAL);
				ShareReference.set(this, "0", "IS_LOGOUT");

			} else {
				System.out.println("nothing to do");
			}

		} catch (Exception ex) {

		}

	}

	/**
	 * Picks a path from the current access token. With no token it starts a fresh login, with a
	 * valid token it logs in to the server, and with an expired one it logs in again.
	 */
	protected void processFBLogin() {

		if (isNetworkAvailable()) {

			try {
				// With no token, the SDK is reinitialised, logged out and given a new
				// callbackManager before login starts. The result comes back through
				// onActivityResult to the initFBSDK callback.
				if (AccessToken.getCurrentAccessToken() == null) {

					FacebookSdk.sdkInitialize(this);
					LoginManager.getInstance().logOut();

					callbackManager = CallbackManager.Factory.create();
					initFBSDK();
					LoginManager.getInstance().logInWithReadPermissions(BaseSeaLogin2.this,
							Arrays.asList("public_profile", "user_friends", "email"));

				} else if (!AccessToken.getCurrentAccessToken().isExpired()) {

					// With cached "FB_VN" data the stored login is verified; otherwise a server
					// login is requested with the Facebook user ID and token.
					if (M6_LoginRequest.checkKeyExist(BaseSeaLogin2.this, "FB_VN")) {
						System.out.println("FacebookResone: Success");

						final String FBSocialID = AccessToken.getCurrentAccessToken().getUserId();

						try {
							// The business-token request runs asynchronously and is not awaited
							// before verification.
							requestToken4Business();
							M6_LoginVerification.VerfifyFBLogin(BaseSeaLogin2.this,
									new IFBLoginListener() {

										@Override
										public void onSuccess(String _userID, String sessionID) {

											// The name comes from the current Profile, and the
											// expiry is passed as a millisecond string.
											onSucessful(_userID, Profile.getCurrentProfile().getName(),
													sessionID, "FB_VN", AccessToken.getCurrentAccessToken().getToken(),
													AccessToken.getCurrentAccessToken().getExpires().getTime() + "",
													"", FBSocialID);

										}

										@Override
										public void onError(String mgs, String errorcode) {
											showMessage(BaseSeaLogin2.this, mgs, errorcode);
										}
									});
						} catch (Exception ex) {

							// An exception while starting verification shows a dialog whose button
							// only dismisses it, with code -9002 in the text.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}

							final MessageDialog dialog = new MessageDialog(BaseSeaLogin2.this,
									false, false);
							View.OnClickListener onClick = new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									dialog.dismiss();

								}
							};
							dialog.onOKbtnClick(onClick);
							dialog.setButtonMessage("Retry");
							dialog.setText(getString(R.string.mto_login_with_facebook_failed, ex.getMessage(), -9002));
							dialog.show();
						}

					} else {

						final String FBSocialID = AccessToken.getCurrentAccessToken().getUserId();

						M6_LoginRequest.requestFBLogin(BaseSeaLogin2.this, FBSocialID,
								AccessToken.getCurrentAccessToken().getToken(),
								new IFBLoginListener() {

									@Override
									public void onSuccess(String _userID, String sessionID) {

										onSucessful(_userID, Profile.getCurrentProfile().getName(),
												sessionID, "FB_VN", AccessToken.getCurrentAccessToken().getToken(),
												AccessToken.getCurrentAccessToken().getExpires().getTime() + "",
												"", FBSocialID);

									}

									@Override
									public void onError(String mgs, String errorcode) {
										showMessage(BaseSeaLogin2.this, mgs, errorcode);
									}
								});

					}

				} else {
					// An expired token starts a new login on the existing callbackManager after
					// registering the callback again.
					initFBSDK();
					LoginManager.getInstance().logInWithReadPermissions(BaseSeaLogin2.this,
							Arrays.asList("public_profile", "user_friends", "email"));
				}

			} catch (Exception ex) {
				// Any exception above falls back to a fresh login with the same read permissions.
				initFBSDK();
				LoginManager.getInstance().logInWithReadPermissions(BaseSeaLogin2.this,
						Arrays.asList("public_profile", "user_friends", "email"));
			}

		} else {

			// When offline, this dialog's button only dismisses, unlike processGGLogin where Retry
			// calls the login again.
			final MessageDialog dialog = new MessageDialog(this, false, false);
			View.OnClickListener onClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();

				}
			};
			dialog.onOKbtnClick(onClick);
			dialog.setButtonMessage("Retry");
			dialog.setText(getString(R.string.mto_payment_network_poor));
			dialog.show();
		}
	}

	/**
	 * Asks the Graph API for token_for_business and email, and on success stores both plus the
	 * current token.
	 */
	private void requestToken4Business() {
		try {
			GraphRequest request = GraphRequest.newMeRequest(
					AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) {
							if (response.getRawResponse() != null) {
								try {
									JSONObject meJson = new JSONObject(response.getRawResponse());
									ShareReference.set(BaseSeaLogin2.this,
											meJson.getString("token_for_business"),
											"token_for_business");
									ShareReference.set(BaseSeaLogin2.this,
											meJson.getString("email"), FB_EMAIL);

									// get token
									ShareReference.set(BaseSeaLogin2.this, AccessToken.getCurrentAccessToken().getToken(), FB_TOKEN);

								} catch (JSONException e) {
									// On a parse failure, empty strings are written under
									// "token_for_business" and "email"; the latter is a different
									// key from FB_EMAIL.
									ShareReference.set(BaseSeaLogin2.this, "",
											"token_for_business");
									ShareReference.set(BaseSeaLogin2.this, "", "email");
									e.printStackTrace();
								}
							} else {
								// A null raw response is only logged, and the stored values stay
								// unchanged.
								System.out.println("ERROR IN GET TOKEN FOR BUSINESS: GraphResponse: null");

							}

						}
					});
			Bundle parameters = new Bundle();
			parameters.putString("fields", "token_for_business,email");
			request.setParameters(parameters);
			request.executeAsync();
		} catch (Exception ex) {
			System.out.println("ERROR IN GET TOKEN FOR BUSINESS: " + ex.getMessage());
		}

	}

	/**
	 * Runs after a fresh Facebook login. A Graph error shows a retry dialog with code -9003;
	 * otherwise the name and user ID feed the server login.
	 */
	private void requestNewMeRequest(final LoginResult loginresult) {

		GraphRequest.newMeRequest(loginresult.getAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject me, GraphResponse response) {

						if (response.getError() != null) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							final MessageDialog dialog = new MessageDialog(BaseSeaLogin2.this,
									false, false);
							View.OnClickListener onClick = new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									processFBLogin();
									dialog.dismiss();

								}
							};
							dialog.onOKbtnClick(onClick);
							dialog.setButtonMessage("Retry");
							dialog.setText(getString(R.string.mto_login_with_facebook_failed, response.getError(), -9003));
							dialog.show();

						} else {

							// optString returns an empty string when "name" is missing.
							final String userName = me.optString("name");
							final String FBSocialID = loginresult.getAccessToken().getUserId();
							// Branches like processFBLogin's valid-token case, but the name comes
							// from this Graph response.
							if (M6_LoginRequest.checkKeyExist(BaseSeaLogin2.this, "FB_VN")) {
								System.out.println("FB cache data exists");

								requestToken4Business();

								try {
									M6_LoginVerification.VerfifyFBLogin(BaseSeaLogin2.this,
											new IFBLoginListener() {

												@Override
												public void onSuccess(String _userID, String sessionID) {

													onSucessful(_userID, userName,
															sessionID, "FB_VN", AccessToken.getCurrentAccessToken().getToken(),
															AccessToken.getCurrentAccessToken().getExpires().getTime() + "",
															"", FBSocialID);

												}

												@Override
												public void onError(String mgs, String errorcode) {
													if (progressDialog != null) {
														progressDialog.dismiss();
													}
													showMessage(BaseSeaLogin2.this, mgs, errorcode);
												}
											});
								} catch (Exception ex) {

									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									showMessage(BaseSeaLogin2.this, ex.getMessage(), "-9002");

								}

							} else {
								System.out.println("FB cache data dosen't exist");
								requestToken4Business();

								try {
									M6_LoginRequest.requestFBLogin(BaseSeaLogin2.this,
											FBSocialID, AccessToken
													.getCurrentAccessToken().getToken(),
											new IFBLoginListener() {

												@Override
												public void onSuccess(String _userID, String sessionID) {

													onSucessful(_userID, userName,
															sessionID, "FB_VN", AccessToken.getCurrentAccessToken().getToken(),
															AccessToken.getCurrentAccessToken().getExpires().getTime() + "",
															"", FBSocialID);

												}

												@Override
												public void onError(String mgs, String errorcode) {
													if (progressDialog != null) {
														progressDialog.dismiss();
													}
													showMessage(BaseSeaLogin2.this, mgs, errorcode);
												}
											});
								} catch (Exception ex) {

									if (progressDialog != null) {
										progressDialog.dismiss();
									}

									// Again the button only dismisses, with code -9002 in the
									// text.
									final MessageDialog dialog = new MessageDialog(
											BaseSeaLogin2.this, false, false);
									View.OnClickListener onClick = new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											dialog.dismiss();

										}
									};
									dialog.onOKbtnClick(onClick);
									dialog.setButtonMessage("Retry");
									dialog.setText(getString(R.string.mto_login_with_facebook_failed, ex.getMessage(), -9002));
									dialog.show();
								}

							}

						}
					}

				}).executeAsync();
	}

	// Request login zalo
	protected void requestnewLoginZalo(final Activity act) {
		// On success the user name is empty and the Zalo OAuth code goes in as the access token.
		M6_LoginRequest.ZaloLogin(act, new IZaloLoginListener() {

			@Override
			public void onComplete(String uID, String SessionID, String Oauthcode, String socialID) {
				onSucessful(uID, "", SessionID, "ZL_VN", Oauthcode, "", "", socialID);

			}

			@Override
			public void onError(String mgs, String errorcode) {

				showMessage(act, mgs, errorcode);

			}
		});

	}

	/**
	 * Same as showMessage, but it is an instance method; the error code is not shown.
	 */
	protected void showPopUp(Activity ctx, String mgs, String error) {
		final MessageDialog dialog = new MessageDialog(ctx, false, false);
		dialog.setText(mgs);

		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		};
		dialog.onOKbtnClick(onClick);
		dialog.show();
	}

	/**
	 * Tells whether a package is installed; a NameNotFoundException gives false.
	 */
	protected boolean appInstalledOrNot(Activity act, String uri) {
		PackageManager packageManager = act.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	// --------------- Handle Login Zalo/Guest Login-------------//
	protected void loginGuest(final Activity act, final IForceRGAListener listener) {
		// With cached "GU_VN" data the existing guest is verified. Otherwise a new guest is
		// created, and the listener is not used on that path.
		if (M6_LoginRequest.checkKeyExist(act, "GU_VN")) {
			verifyuserIDGuest(act, listener);
		} else {
			requestnewuserIDGuestLogin(act);
		}
	}

	private void verifyuserIDGuest(final Activity act, final IForceRGAListener listener) {
		M6_LoginVerification.VerifyGuestLogin(act, new IGuestLoginListener() {

			@Override
			public void onError(String mgs, String errorcode) {
				// Verification errors show a plain popup, and the activity stays open.
				showPopUp(act, mgs, errorcode);

			}

			@Override
			public void onComplete(final String uID, final String SessionID,
					final String AccountName, String hasprotected) {

				// The stored JSON gives a limit. The local "counter" starts at 1 and rises by 1
				// per verified login, but never past the limit. With a limit of 3, the first two
				// logins go through. From the third on, an unprotected account is always sent to
				// protection. A limit of 1 or less forces protection on the first login. Without a
				// readable limit the login completes, as it does without the stored JSON.
				if (FileUtils.checkKeyExist(act, BAN)) {
					try {
						JSONObject banJson = new JSONObject(FileUtils.get(act, BAN));
						System.out.println("Get counter" + banJson);
						int threshold = Integer.parseInt(banJson.getString("counter"));

						if (FileUtils.checkKeyExist(act, "counter")) {
							final int nextCount = Integer.parseInt(FileUtils.get(act,
									"counter")) + 1;
							if (nextCount <= threshold) {

								FileUtils.set(act, nextCount + "", "counter");
							}
						} else {
							FileUtils.set(act, "1", "counter");
						}

						int counterincache = Integer.parseInt(FileUtils.get(act, "counter"));
						if (counterincache >= threshold && hasprotected.equalsIgnoreCase("false")) {
							listener.onForceProtectGuestAccount();
						} else {

							onSucessful(uID, AccountName, SessionID, "GU_VN", "", "", "", "");

						}
					} catch (Exception ex) {
						// Also reached when the stored counter value is not numeric.
						onSucessful(uID, AccountName, SessionID, "GU_VN", "", "", "", "");
					}

				} else {
					onSucessful(uID, AccountName, SessionID, "GU_VN", "", "", "", "");
				}

			}
		});
	}

	/**
	 * A new guest completes at once with no limit check, and hasprotected is ignored.
	 */
	private void requestnewuserIDGuestLogin(final Activity act) {
		M6_LoginRequest.GuestLogin(act, new IGuestLoginListener() {

			@Override
			public void onError(String mgs, String errorcode) {
				showPopUp(act, mgs, errorcode);

			}

			@Override
			public void onComplete(final String uID, final String SessionID,
					final String AccountName, String hasprotected) {

				onSucessful(uID, AccountName, SessionID, "GU_VN", "", "", "", "");

			}
		});

	}

	// Zalo Login
	protected void loginZalo(final Activity act) {
		// With cached "ZL_VN" data the login is verified and the display name is fetched before
		// completing. Otherwise a new login starts, using the value matched by the second switch
		// case in requestnewLoginZalo.
		if (M6_LoginRequest.checkKeyExist(act, "ZL_VN")) {
			M6_LoginVerification.VerifyZaloLogin(act, new IZaloLoginListener() {
				String username = "";

				@Override
				public void onError(String mgs, String errorcode) {

					final MessageDialog dialog = new MessageDialog(act, false, false);
					dialog.setText(mgs);

					View.OnClickListener onClick = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					};
					dialog.onOKbtnClick(onClick);
					dialog.show();

				}

				@Override
				public void onComplete(final String uID, final String SessionID,
						final String Oauthcode, final String socialID) {

					// If the profile lacks result.displayName, the JSONException is swallowed,
					// onSucessful is not called and the activity stays open.
					ZaloSDK.Instance.getProfile(act, new ZaloOpenAPICallback() {

						@Override
						public void onResult(JSONObject profile) {
							try {

								JSONObject data = profile
										.getJSONObject("result");

								username = data
										.getString("displayName");
								onSucessful(uID, username, SessionID, "ZL_VN", Oauthcode, "", "", socialID);
							} catch (JSONException e) {

							}

						}
					});

				}
			});
		} else {
			requestnewLoginZalo(act, ".04ed7569ddfbd3a895da1c94228bc287");
		}
	}

	protected void ZingLogin(final Activity act, String _userName, String _passWord) {
		// Both inputs are trimmed and must be non-null. On success the channel is "ZM_VN" and the
		// date of birth is not used.
		M6_LoginRequest.ZingIDLogin(act, _userName.trim(), _passWord.trim(),
				new IZingIDListener() {

					@Override
					public void onSuccess(final String userID,
										  String dob,
										  final String accname,
										  final String sessionID, String oauthCode, String socialID) {

						onSucessful(userID, accname, sessionID, "ZM_VN", oauthCode, "", "", socialID);

					}

					@Override
					public void onFailure(int errorcode, String mgs) {
						final MessageDialog dialog = new MessageDialog(act, false, false);
						dialog.setText(mgs);

						View.OnClickListener onClick = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						};
						dialog.onOKbtnClick(onClick);
						dialog.show();

					}
				});

	}

	/**
	 * The protected login completes only after the user taps OK on the confirmation. Errors and
	 * cancellation show a message and go no further.
	 */
	protected void ProtectGuestAccount(final Activity act, String _email, String _passWord) {
		M6_LoginRequest.ProtectAccount(act, _email.trim(), _passWord.trim(),
				new M6_MappingListener() {

					@Override
					public void onResult(final String userID, final String accountName,
										 final String email, final String sessionID) {

						final MessageDialog dialog = new MessageDialog(act, false, false);
						dialog.setText("Bạn đã bảo vệ tài khoản với email [" + email
								+ "] thành công");

						View.OnClickListener onClick = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// The email goes into the seventh slot, GGAuthcode, so observers
								// receive it as the id token.
								onSucessful(userID, accountName, sessionID, "GU_VN", "", "", email, "");
							}
						};
						dialog.onOKbtnClick(onClick);
						dialog.show();

					}

					@Override
					public void onError(String errorCode, String description) {

						final MessageDialog dialog = new MessageDialog(act, false, false);
						dialog.setText(description);

						View.OnClickListener onClick = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						};
						dialog.onOKbtnClick(onClick);
						dialog.show();

					}

					@Override
					public void onCancel(String userID, String sessionID) {
						// Cancelling shows a message and leaves the guest session as it is.
						final MessageDialog dialog = new MessageDialog(act, false, false);
						dialog.setText(getResources().getString(
								R.string.title_cancel_protect_account));

						View.OnClickListener onClick = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						};
						dialog.onOKbtnClick(onClick);
						dialog.show();

					}
				});

	}

	/**
	 * On recovery the email fills the GGAuthcode slot and the session ID also fills the SocialID
	 * slot.
	 */
	protected void RecoverGuestLogin(final Activity act, String _email, String _pass) {
		M6_LoginRequest.RecoveryAccount(act, _email.trim(), _pass.trim(),
				new M6_RecoverListener() {

					@Override
					public void onResult(final String uID,
										 String accountName, final String email,
										 final String sessionID) {
						onSucessful(uID, accountName, sessionID, "GU_VN", "", "", email, sessionID);

					}

					@Override
					public void onError(String errorCode, String description) {
						final MessageDialog dialog = new MessageDialog(act, false, false);
						dialog.setText(description);

						View.OnClickListener onClick = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						};
						dialog.onOKbtnClick(onClick);
						dialog.show();

					}
				});
	}

	/**
	 * The trimmed email is sent to the server and repeated in the confirmation message.
	 */
	protected void forgotpass(final Activity act, final String _email) {
		M6_LoginRequest.ForgetPassword(act, _email.trim(), new M6_ForgetPasswordListner() {

			@Override
			public void onSuccess() {

				final MessageDialog dialog = new MessageDialog(act, false, false);
				dialog.setText("Một email đã được gửi đến [" + _email.trim() + "]. Bạn vui lòng kiểm tra");

				View.OnClickListener onClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				};
				dialog.onOKbtnClick(onClick);
				dialog.show();

			}

			@Override
			public void onError(String errorCode, String description) {

				final MessageDialog dialog = new MessageDialog(act, false, false);
				dialog.setText(description);

				View.OnClickListener onClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				};
				dialog.onOKbtnClick(onClick);
				dialog.show();

			}
		});

	}

	/**
	 * Like the one-argument overload, but the display name is fetched first, and typelogin chooses
	 * how errors are shown.
	 */
	protected void requestnewLoginZalo(final Activity act, final String typelogin) {
		M6_LoginRequest.ZaloLogin(act, new IZaloLoginListener() {
			String username = "";

			@Override
			public void onComplete(final String uID, final String SessionID,
								   final String Oauthcode, final String socialID) {

				// A profile without result.displayName is swallowed, so onSucessful is not
				// reached.
				ZaloSDK.Instance.getProfile(act, new ZaloOpenAPICallback() {

					@Override
					public void onResult(JSONObject profile) {
						try {
							
							JSONObject data = profile
									.getJSONObject("result");

							username = data
									.getString("displayName");
							onSucessful(uID, username, SessionID, "ZL_VN", Oauthcode, "", "", socialID);
							
						} catch (JSONException e) {

						}

					}
				});

			}

			@Override
			public void onError(String mgs, String errorcode) {
				// The string switch compares with equals, so a null typelogin throws. The first
				// constant shows the cancel message and returns to the main login screen; the
				// second shows the server message; any other value shows nothing.
				switch (typelogin) {
				case ".862fdca01d94776c00476baefaf3a1f1":
					showMessageForceLogin(
							act,
							getResources().getString(R.string.mto_mgs_cancel_zalo_login),
							"-1");
					break;
				case ".04ed7569ddfbd3a895da1c94228bc287":
					showMessage(
							act,
							mgs,
							errorcode);
					break;

				default:
					break;
				}

			}
		});

	}

}
