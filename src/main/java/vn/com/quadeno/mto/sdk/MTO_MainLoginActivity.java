/*
 * Runs the login screen of an activity built on BaseSeaLogin2. When it is created, it either
 * builds the normal channel form or, if the launching intent asks for it, goes straight to the
 * guest-protection form, and then calls sendAFRegistration. Channel clicks arrive through
 * onClick(int) and are routed either to inherited login calls or to screens inside this activity.
 * Every screen is a RelativeLayout inside the one content layout, so switching screens means
 * hiding one container, showing another and rewriting the shared title TextView; each back button
 * undoes its switch. Each form method clears its fields and wires a submit listener that checks
 * input locally before passing trimmed values to an inherited request.
 */
package vn.com.quadeno.mto.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IForceRGAListener;
import com.android.m6.guestlogin.listener.ILoginListener;
import com.android.m6.guestlogin.utils.EmailValidator;
import com.android.m6.guestlogin.utils.ShareReference;
import com.android.m6.guestlogin.utils.Utilities;
import com.appsflyer.AppsFlyerLib;
import com.quadeno.mb.sdk.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corelogin.data.BaseSeaLogin2;
import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.corelogin.data.M6_LoginRequest;

/**
 * Also acts as the ILoginListener, so login results and channel clicks come back to this same
 * activity.
 */
public class MTO_MainLoginActivity extends BaseSeaLogin2 implements
		ILoginListener {

	/**
	 * A new instance replaces this on every form submit, so no validation state carries over
	 * between submits.
	 */
	private EmailValidator emailValidator;
	/**
	 * Holds the intent extra that selects the forced guest-protection flow; it stays "" when the
	 * extra or the extras bundle is missing, which selects the normal form.
	 */
	private String FORCE_PROTECT_GUEST_ACCOUNT = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, so this call and
		// the fullscreen flag must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mto_login_activity_newway);
		try{
			Bundle extras = getIntent().getExtras();	
		    // An intent with no extras leaves the field at "", and getString falls back to "" when
		    // the key is absent, so the comparison below never sees null.
		    if(extras !=null)
		    	FORCE_PROTECT_GUEST_ACCOUNT = extras.getString(M6_LoginConstants.FORCE_PROTECT_GUEST_ACCOUNT, "");	    	
			//set animation
			overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_in_bottom);
		}catch(Exception e){
			Log.e(Constants.VNG_LOGTAG, e.getMessage());
		}
		
		// The extra's value must equal the constant's own value, ignoring case, for the forced
		// flow to be chosen; any other value, "" included, builds the normal channel form inside
		// channel_container.
		if (FORCE_PROTECT_GUEST_ACCOUNT.equalsIgnoreCase(M6_LoginConstants.FORCE_PROTECT_GUEST_ACCOUNT)) {
			ProtectGuestAccountHandling();
		} else {
			LinearLayout channelContainer = (LinearLayout) findViewById(R.id.channel_container);
			MTOLoginUI loginUI = new MTOLoginUI(this, this);
			LinearLayout layout_loginform = loginUI.initLoginForm(this);
			channelContainer.addView(layout_loginform);

		}
		  // Runs on both branches, after the UI is chosen.
		  sendAFRegistration(this);

	}
	
	/**
	 * Reports an app launch, then a "registration" event whose single map entry holds the game id
	 * from Constants.GAMEID, and then starts tracking on the Application. Any exception is only
	 * logged at debug level, so analytics failures never block the login screen.
	 */
	private void sendAFRegistration(Activity act){
	    try {
	    	AppsFlyerLib.getInstance().trackAppLaunch(this);
	    	Map<String, Object> register = new HashMap<String, Object>();
		    register.put("registration", Constants.GAMEID(this));
		    AppsFlyerLib.getInstance().trackEvent(this, "registration", register);
			AppsFlyerLib.getInstance().startTracking(this
					.getApplication(), "registration");
			Log.d(Constants.VNG_LOGTAG, "Sent to send [registration] log");
		} catch (Exception e) {
			Log.d(Constants.VNG_LOGTAG, e.getMessage());
		}
	}

	/**
	 * Shown either from onCreate when the intent forces it, or from the guest-login callback when
	 * the base class asks for it. The user can either protect the guest account with an email and
	 * password, or skip that and continue with the stored guest session.
	 */
	private void ProtectGuestAccountHandling() {

		RelativeLayout layoutcontain = (RelativeLayout) findViewById(R.id.loginContainer);
		RelativeLayout register_guest = (RelativeLayout) findViewById(R.id.email_guard_container);
		Button button = (Button) layoutcontain.findViewById(R.id.register_guest);

		RelativeLayout rootlayout = (RelativeLayout) MTO_MainLoginActivity.this
				.findViewById(R.id.gateway_root);
		TextView tvtitle = (TextView) rootlayout.findViewById(R.id.title);

		// Hides the channel list and shows the register-guest form under the register-guest title.
		layoutcontain.setVisibility(View.GONE);
		register_guest.setVisibility(View.VISIBLE);
		tvtitle.setText(getResources().getString(R.string.mto_title_registerguest));
		
		TextView tvContinute = (TextView) register_guest.findViewById(R.id.tt_continue_login);
		tvContinute.setVisibility(View.VISIBLE);
		RelativeLayout backButton = (RelativeLayout) register_guest.findViewById(R.id.back_form);
		// The back button is hidden here so the forced flow cannot return to the support screen;
		// showSupport wires the same button for its own route.
		backButton.setVisibility(View.GONE);
		// Continue reads the stored guest record under the "GU_VN" key, parses it as JSON and
		// reports success with its UserID and SessionID.
		tvContinute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadingDialog loading = null;
				try {
					loading = new LoadingDialog(MTO_MainLoginActivity.this, false,
							false);
					loading.show();
				} catch (Exception localException) {
				}
				try {
					// A missing record, invalid JSON or a missing UserID or SessionID key all
					// throw and fall through to the catch below.
					String guestdata = M6_LoginRequest.get(
							MTO_MainLoginActivity.this, "GU_VN");

					JSONObject localJson = new JSONObject(guestdata);
					String userID_Guest = localJson.getString("UserID");
					String sessionID_Guest = localJson.getString("SessionID");

					// Only the user id, session id and the "GU_VN" channel are filled in; every
					// other success argument is passed as "".
					onSucessful(userID_Guest, "", sessionID_Guest,
							"GU_VN", "", "", "", "");
					loading.dismiss();
				} catch (Exception e) {
					if (loading != null) {
						loading.dismiss();
					}
					// Appending "" turns a null exception message into the text "null", so the
					// popup always gets a string; the error code passed is "-3".
					showPopUp(MTO_MainLoginActivity.this, e.getMessage() + "",
							"-3");
				}
			}
		});
		// Clears the form's fields and attaches its submit validation; this must run on each
		// display so old input and old listeners do not remain.
		registerGuestLogin(this, register_guest);
	}

	/**
	 * Routes a clicked channel id: 1003 to processFBLogin, 1000 to guest login, 1005 to the ZingID
	 * form, 1007 to loginZalo and R.id.support to the support screen. Any other id is ignored.
	 */
	@Override
	public void onClick(int id) {
		if (id == 1003) {
			processFBLogin();
		} else if (id == 1000) {
			// The listener lets the base guest-login flow send the user to the protection form
			// instead of finishing the login.
			loginGuest(this, new IForceRGAListener() {
				@Override
				public void onForceProtectGuestAccount() {
					ProtectGuestAccountHandling();
				}
			});
		} else if (id == 1005) {
			showZingIDUI(this);
		} else if (id == 1007) {
			loginZalo(this);
		} else if (id == R.id.support) {
			showSupport(this);
		}
	}
	
	/**
	 * Replaces the channel list with the ZingID form under its own title; the back button restores
	 * the list and the login title.
	 */
	private void showZingIDUI(final Activity act){
		RelativeLayout rootlayout = (RelativeLayout) MTO_MainLoginActivity.this
				.findViewById(R.id.gateway_root);
		final TextView tvtitle = (TextView) rootlayout.findViewById(R.id.title);
		tvtitle.setText(getResources().getString(R.string.mto_title_loginzingid));

		final RelativeLayout layoutcontain = (RelativeLayout) findViewById(R.id.loginContainer);
		int width = layoutcontain.getWidth();
		layoutcontain.setVisibility(View.GONE);
		
		final RelativeLayout zingID_UI = (RelativeLayout) findViewById(R.id.loginZingIDForm);
		// setOnClickListener replaces any earlier listener, so opening this form again does not
		// stack handlers.
		RelativeLayout backtoLogin = (RelativeLayout) zingID_UI.findViewById(R.id.back_login_form);
		backtoLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zingID_UI.setVisibility(View.GONE);
				layoutcontain.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(R.string.mto_title_login));
			}
		});
		zingID_UI.setVisibility(View.VISIBLE);
		final EditText username = (EditText)zingID_UI.findViewById(R.id.userName);
		final EditText password = (EditText)zingID_UI.findViewById(R.id.userPass);
		// Pre-fills the last ZingID user id stored in ShareReference and always blanks the
		// password. If that read fails, the fields are left as they were.
		try{
			String _username = ShareReference.get(act, M6_LoginRequest.ZINGID_THELASTEST_UID);
			username.setText(_username);
			password.setText("");
		}catch(Exception ee){}
		
		Button btnsubmit = (Button)zingID_UI.findViewById(R.id.submit);
		btnsubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are trimmed before the emptiness check, so input made only of spaces
				// counts as empty; only when both fields have text does ZingLogin run, with the
				// trimmed values.
				if(TextUtils.isEmpty(username.getText().toString().trim())||TextUtils.isEmpty(password.getText().toString().trim())){
					final MessageDialog dialog = new MessageDialog(act, false, false);
					dialog.setText(getResources().getString(R.string.mto_mgs_enter_acc));
					OnClickListener onClick = new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					dialog.onOKbtnClick(onClick);
					dialog.show();
				}else{
					ZingLogin(act, username.getText().toString().trim(), password.getText().toString().trim());
				}
			}
		});
		
		
	}
	
	/**
	 * Shows the support screen and wires a small navigation tree: support to register-guest and
	 * back, support to recover-guest and back, and recover-guest to forgot-password and back. Each
	 * branch button also resets that form through its setup method, and handleshowingfeature
	 * decides which branch buttons become visible.
	 */
	private void showSupport(Activity act) {

		RelativeLayout rootlayout = (RelativeLayout) MTO_MainLoginActivity.this
				.findViewById(R.id.gateway_root);
		final TextView tvtitle = (TextView) rootlayout.findViewById(R.id.title);
		tvtitle.setText(getResources().getString(R.string.mto_title_cs));

		final RelativeLayout layoutcontain = (RelativeLayout) findViewById(R.id.loginContainer);
		layoutcontain.setVisibility(View.GONE);
		final RelativeLayout support_container = (RelativeLayout) findViewById(R.id.support_container);
		
		//click to return Loginform button
		RelativeLayout backtoLogin = (RelativeLayout) support_container
				.findViewById(R.id.back_login_form_from_support);
		// Leaving support returns to the channel list and restores the login title.
		backtoLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				support_container.setVisibility(View.GONE);
				layoutcontain.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(
						R.string.mto_title_login));
			}
		});
		
		// mapping button register_guest and handle click
		final RelativeLayout register_guest = (RelativeLayout) MTO_MainLoginActivity.this
				.findViewById(R.id.email_guard_container);
		Button btnregisterGuest = (Button) support_container
				.findViewById(R.id.register_guest);
		// Reuses the same email_guard_container as the forced protection flow, but here its back
		// button leads to support rather than being hidden.
		btnregisterGuest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				support_container.setVisibility(View.GONE);
				register_guest.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(
						R.string.mto_title_registerguest));
				// Called on every visit so the fields start empty.
				registerGuestLogin(act, register_guest);
			}
		});
		//click to return-back button
		RelativeLayout backFromRegisterGuest = (RelativeLayout) register_guest
				.findViewById(R.id.back_form);
		// Going back from register-guest restores support and its title, not the channel list.
		backFromRegisterGuest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				register_guest.setVisibility(View.GONE);
				support_container.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(R.string.mto_title_cs));
			}
		});

		// mapping button recovery_guest and handle click
		Button btnRecoverGuest = (Button) support_container
				.findViewById(R.id.recovery_guest);
		final RelativeLayout recover_guest = (RelativeLayout) MTO_MainLoginActivity.this
				.findViewById(R.id.recover_guest);
		// The recover form is reset on each visit; its forgot-password link opens a deeper screen
		// whose back button returns here.
		btnRecoverGuest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				support_container.setVisibility(View.GONE);
				recover_guest.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(
						R.string.mto_title_recoverguest));
				recoverGuestLogin(act, recover_guest);
			}
		});
		//click to return-back button
		RelativeLayout backFromRecoverGuest = (RelativeLayout) recover_guest
				.findViewById(R.id.back_form);
		backFromRecoverGuest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recover_guest.setVisibility(View.GONE);
				support_container.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(R.string.mto_title_cs));
			}
		});

		// mapping button forgot_pass and handle click
		TextView tvforgotpass = (TextView) recover_guest
				.findViewById(R.id.title_forget_pass);
		final RelativeLayout forgot_pass = (RelativeLayout) MTO_MainLoginActivity.this
				.findViewById(R.id.forgot_pass);
		// The forgot-password form sits below recover-guest, so its back button restores
		// recover-guest and the recover title, not support.
		tvforgotpass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recover_guest.setVisibility(View.GONE);
				forgot_pass.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(
						R.string.mto_title_forgotpass));
				forgotpassword(act, forgot_pass);
			}
		});
		//click to return-back button
		RelativeLayout backFromForgotPass = (RelativeLayout) forgot_pass
				.findViewById(R.id.back_form_forgotpass);
		backFromForgotPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forgot_pass.setVisibility(View.GONE);
				recover_guest.setVisibility(View.VISIBLE);
				tvtitle.setText(getResources().getString(
						R.string.mto_title_recoverguest));
			}
		});
		
		//Start to render the UI
		support_container.setVisibility(View.VISIBLE);
		// Runs after support is shown; the branch buttons keep their layout visibility unless this
		// makes them visible.
		handleshowingfeature(act,btnregisterGuest,btnRecoverGuest);
	}

	/**
	 * Reads the cached channel list under "list_channel_login" and shows the support buttons named
	 * in support.list. For example, {"support":{"list":[{"name":"RA"}]}} becomes the map
	 * {l0:"RA"}, and only the recover button is shown. An entry with no name gives "" and matches
	 * nothing. A JSONException hides nothing and is only printed.
	 */
	private void handleshowingfeature(Activity act,
			Button protectaccount, Button recoveryaccount) {
		try {
			String data = ShareReference.get(act, "list_channel_login");
			JSONObject json = new JSONObject(data);
			JSONArray jsarray = json.getJSONObject("support").getJSONArray("list");

			HashMap<String, String> listfeatures = new HashMap<String, String>();
			// Keys are "l" plus the index, so every entry gets its own key even when names repeat;
			// a repeated name just sets the same visibility twice.
			for (int i = 0; i < jsarray.length(); i++) {
				String _name = jsarray.getJSONObject(i).optString("name");
				listfeatures.put("l" + i, _name);
			}

			Iterator<String> keyIterator = listfeatures .keySet() .iterator();
			while (keyIterator.hasNext()) {
				String key = keyIterator.next();
				String value = listfeatures .get(key);
				if (value.equalsIgnoreCase("PA")) {//protectaccount
					// "PA" is not enough on its own: the protect button also needs
					// Utilities.isShowProtectAccount to allow it and a stored "GU_VN" guest record
					// to exist, because without one there is no guest account to protect.
					if (Utilities.isShowProtectAccount(act) && M6_LoginRequest.checkKeyExist(act, "GU_VN"))
					protectaccount.setVisibility(View.VISIBLE);
				} else if (value.equalsIgnoreCase("RA")){//recoveryaccount
					// "RA" shows the recover button with no further condition.
					recoveryaccount.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forgot-password form: clears the email field, then on submit rejects an empty email with one
	 * message and an invalid email with another before calling forgotpass with the trimmed
	 * address.
	 */
	private void forgotpassword(Activity act, RelativeLayout rootlayout) {
		final EditText etemail = (EditText) rootlayout
				.findViewById(R.id.email_recovery);
		etemail.setText("");

		Button btnsubmit = (Button) rootlayout
				.findViewById(R.id.submit_email_recovery);
		btnsubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same "enter account" message as the other protection forms.
				if (TextUtils.isEmpty(etemail.getText().toString().trim())) {
					final MessageDialog dialog = new MessageDialog(act, false,
							false);
					dialog.setText(getResources().getString(
							R.string.mto_mgs_enter_protect_acc));
					OnClickListener onClick = new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					dialog.onOKbtnClick(onClick);
					dialog.show();
				} else {
					emailValidator = new EmailValidator();
					if (!emailValidator.validate(etemail.getText().toString()
							.trim())) {
						showDialog(
								act,
								getResources()
										.getString(
												R.string.title_validate_email_protect_account));
					} else {
						forgotpass(act, etemail.getText().toString().trim());
					}

				}
			}
		});
	}

	/**
	 * Recover-guest form: needs an email and a password, each non-empty after trimming. The
	 * password must be longer than 6 characters, and the email must pass EmailValidator, before
	 * RecoverGuestLogin runs.
	 */
	private void recoverGuestLogin(Activity act, RelativeLayout rootlayout) {
		final EditText etemail = (EditText) rootlayout
				.findViewById(R.id.email_guard);
		final EditText etpass = (EditText) rootlayout
				.findViewById(R.id.emailPass);

		etemail.setText("");
		etpass.setText("");

		Button btnsubmitrecover = (Button) rootlayout
				.findViewById(R.id.submit_email_guard);
		btnsubmitrecover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(etemail.getText().toString().trim())
						|| TextUtils.isEmpty(etpass.getText().toString().trim())) {
					final MessageDialog dialog = new MessageDialog(act, false,
							false);
					dialog.setText(getResources().getString(
							R.string.mto_mgs_enter_protect_acc));
					OnClickListener onClick = new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					dialog.onOKbtnClick(onClick);
					dialog.show();
				} else {
					emailValidator = new EmailValidator();

					// The combined check comes first so that one message covers both problems. For
					// example, password "12345" with email "x" gives the email-and-password
					// message, and "1234567" with "x" gives the email-only message. A password of
					// exactly 6 characters is still rejected.
					if ((etpass.getText().toString().trim().length() <= 6)
							&& !emailValidator.validate(etemail.getText()
									.toString().trim())) {
						showDialog(
								act,
								getResources()
										.getString(
												R.string.title_validate_email_pass_protect_account));
					} else if (etpass.getText().toString().trim().length() <= 6) {
						showDialog(
								act,
								getResources()
										.getString(
												R.string.title_validate_pass_protect_account));
					} else if (!emailValidator.validate(etemail.getText()
							.toString().trim())) {
						showDialog(
								act,
								getResources()
										.getString(
												R.string.title_validate_email_protect_account));
					} else {
						RecoverGuestLogin(act, etemail.getText().toString()
								.trim(), etpass.getText().toString().trim());
					}
				}
			}
		});

	}

	/**
	 * Register-guest form used to protect a guest account with an email. Adds a confirm-password
	 * field to the recover-form rules. On success, ProtectGuestAccount gets the trimmed email and
	 * password.
	 */
	private void registerGuestLogin(Activity act, RelativeLayout rootlayout) {
		final EditText etemail = (EditText) rootlayout
				.findViewById(R.id.email_guard);
		final EditText etpass = (EditText) rootlayout
				.findViewById(R.id.emailPass);
		final EditText etconfirmpass = (EditText) rootlayout
				.findViewById(R.id.emailPassconfirm);
		etemail.setText("");
		etpass.setText("");
		etconfirmpass.setText("");

		Button btnsubmit = (Button) rootlayout
				.findViewById(R.id.submit_email_guard);
		btnsubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(etemail.getText().toString().trim())
						|| TextUtils.isEmpty(etpass.getText().toString().trim())) {
					final MessageDialog dialog = new MessageDialog(act, false,
							false);
					dialog.setText(getResources().getString(
							R.string.mto_mgs_enter_protect_acc));
					OnClickListener onClick = new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					};
					dialog.onOKbtnClick(onClick);
					dialog.show();
				} else {
					emailValidator = new EmailValidator();

					// The checks run in this order: both bad, password too short, confirm too
					// short, passwords differ, email invalid, and only the first failure is shown.
					// An empty confirm field is not in the emptiness check above, but it fails the
					// length test with the password-length message. With "secret12" and confirm
					// "secret13", only the mismatch message appears.
					if ((etpass.getText().toString().trim().length() <= 6)
							&& !emailValidator.validate(etemail.getText()
									.toString().trim())) {
						showDialog(
								act,
								getResources()
										.getString(
												R.string.title_validate_email_pass_protect_account));
					} else if (etpass.getText().toString().trim().length() <= 6) {
						showDialog(
								act,
								getResources()
										.getString(
												R.string.title_validate_pass_protect_account));
					} else if (etconfirmpass.getText().toString().trim()
							.length() <= 6) {
						showDialog(
								act,
								getResources()
										.getString(
												R.string.title_validate_pass_protect_account));
					} else if (!etpass
							.getText()
							.toString()
							.trim()
							.equals(
									etconfirmpass.getText().toString().trim())) {
						showDialog(
								act,
								getResources()
										.getString(
												R.string.title_validate_pass_ismatch_protect_account));
					} else if (!emailValidator.validate(etemail.getText()
							.toString().trim())) {
						showDialog(
								act,
								getResources()
										.getString(
												R.string.title_validate_email_protect_account));
					} else {
						ProtectGuestAccount(act, etemail.getText().toString()
								.trim(), etpass.getText().toString().trim());
					}
				}
			}
		});

	}

	/**
	 * Flips hide-navigation, fullscreen and sticky-immersive in the decor view's visibility flags,
	 * each only on API levels that support it. Flipping with XOR means one call from none set
	 * turns all three on and a second call turns them off again.
	 */
	@SuppressLint("NewApi")
	public void toggleHideyBar() {
		// The UI options currently enabled are represented by a bitfield.
		// getSystemUiVisibility() gives us that bitfield.
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		// OR-ing a flag in leaves the value unchanged only when that flag is already set; this
		// result only picks the log line.
		boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if (isImmersiveModeEnabled) {
			Log.i("test", "Turning immersive mode mode off. ");
		} else {
			Log.i("test", "Turning immersive mode mode on.");
		}

		// Navigation bar hiding: Backwards compatible to ICS.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// XOR flips just this bit and leaves every other bit in uiOptions as it was.
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		// Status bar hiding: Backwards compatible to Jellybean
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Sticky immersive mode, toggled together with the two flags above.
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		// Applying the flags on the decor view makes the system bars follow the new state.
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}

	/**
	 * Shows a message dialog with one button; the OK handler dismisses it.
	 */
	private void showDialog(Activity act, String mgs) {
		final MessageDialog dialog = new MessageDialog(act, false, false);
		dialog.setText(mgs);
		OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		dialog.onOKbtnClick(onClick);
		dialog.show();

	}

}
