/*
 * Resumes the last login at launch without user input. onCreate reads NEWEST_LOGIN_CHANNEL and
 * calls the matching verifier, which checks the saved session through M6_LoginVerification. On
 * success the verifier hands user, session and channel data to onSucessful; on error it shows a
 * dialog that leads to the login UI. With no stored channel, a direct-login extra triggers
 * requestnewLoginZalo if the package in appPackageName is installed, and otherwise the login UI
 * opens. Guest logins also keep a launch counter that can divert to the protect-account screen.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.utils.FileUtils;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class M6_AutoLoginHandle extends BaseSeaLogin2{

	/**
	 * Storage key read through FileUtils; when it is present, its value must be JSON whose counter
	 * field gives the guest-protection threshold.
	 */
	private static final String BAN="4450544b2e42414e";
	private  String directZaloLogin="";
	private static final String appPackageName="com.zing.zalo";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("Auto Login Here!");
		System.out.println("The lastest login type: "+M6_LoginConstants.get(this, M6_LoginConstants.NEWEST_LOGIN_CHANNEL));
		
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			directZaloLogin=extras.getString(M6_LoginConstants.DIRECT_ZALO_LOGIN, "");
		}
		// A stored newest channel takes priority; the direct-login extra is consulted only when no
		// channel is stored or the stored value is empty.
		if(!TextUtils.isEmpty(M6_LoginConstants.get(this, M6_LoginConstants.NEWEST_LOGIN_CHANNEL)))
		{
			switch (M6_LoginConstants.get(this, M6_LoginConstants.NEWEST_LOGIN_CHANNEL)) {
			case  M6_LoginConstants.GU_VN:{
				
				VerifyGuestSession();
			}break;
			case M6_LoginConstants.ZM_VN:{
				VerifyZingIDSession();
			}break;
			case M6_LoginConstants.ZL_VN:
			{
			
				VerifyZaloSession();
			}break;
			case M6_LoginConstants.FB_VN:{
				
				VerifyFBSession();
			}break;
			default:
				showLoginUI(this);
				break;
				}
		} // Check the direct Zalo login Here!
		
		else if (directZaloLogin.equalsIgnoreCase(M6_LoginConstants.DIRECT_ZALO_LOGIN)) {
			// Reached only when no channel is stored and the extra equals DIRECT_ZALO_LOGIN,
			// ignoring case; the empty default never matches, so it shows the login UI.
			boolean installed = appInstalledOrNot(
					this,appPackageName);
			if (installed) {

				requestnewLoginZalo(this, M6_LoginConstants.DIRECT_ZALO_LOGIN);
			} else
				showLoginUI(this);
		}
		else
			showLoginUI(this);

	}
	/*Verify guest Session Here!*/
	private void VerifyGuestSession()
	{
	
		M6_LoginVerification.VerifyGuestLogin(this, new IGuestLoginListener() {
			
			@Override
			public void onError(String mgs, String errorcode) {
					showMessageAutoLogin(M6_AutoLoginHandle.this, mgs, errorcode);		
			}
			
			@Override
			public void onComplete( String uID, String SessionID,String AccountName,String hasprotected) {
				//Check to force show protect Guest Account Dialog
				if(FileUtils.checkKeyExist(M6_AutoLoginHandle.this,BAN ))
				{
					//Init counter
					 try {
						// The BAN value holds the threshold, while the separate counter key counts
						// guest auto-logins up to that threshold.
						JSONObject banJson=new JSONObject(FileUtils.get(M6_AutoLoginHandle.this, BAN));
						System.out.println("Get counter"+banJson);
						int threshold=Integer.parseInt(banJson.getString("counter"));
					if(FileUtils.checkKeyExist(M6_AutoLoginHandle.this, "counter"))
					{
						// The counter advances only while the next value stays within the
						// threshold, so once it reaches the threshold it stops there.
						int nextCount=Integer.parseInt(FileUtils.get(M6_AutoLoginHandle.this, "counter"))+1;
						if(nextCount<=threshold)
						{
						FileUtils.set(M6_AutoLoginHandle.this, nextCount+"", "counter");
						}
					}
					else
					{
						FileUtils.set(M6_AutoLoginHandle.this, "1", "counter");
					}
					// With threshold 3, the first launch stores 1 and later launches store 2 and
					// 3, after which the counter stays at 3; from the third launch on, an account
					// whose hasprotected is "false" is sent to the protect screen.
					int counterincache=Integer.parseInt(FileUtils.get(M6_AutoLoginHandle.this, "counter"));
					if(counterincache>=threshold&&hasprotected.equalsIgnoreCase("false"))
					{
						forceShowProtectGuestAccount();
					}
					else
					{
					onSucessful(uID, AccountName, SessionID, M6_LoginConstants.GU_VN, "", "","","");
					}
					}
					 catch (Exception e) {
						// Any parse or lookup failure in the counter logic falls back to a normal
						// guest login with the account name.
						onSucessful(uID, AccountName, SessionID, M6_LoginConstants.GU_VN, "", "","","");
					}
					}
				else
				{	
				
				// Without the BAN key, the account name is passed empty.
				onSucessful(uID, "", SessionID, M6_LoginConstants.GU_VN, "", "","","");
			}}
		});
	}
	/*Verify ZingID*/
	private  void VerifyZingIDSession()
	{
		M6_LoginVerification.VerfifyZingID(this, new IZingIDListener() {
			
			@Override
			public void onFailure(int errorcode, String mgs) {
				showMessageAutoLogin(M6_AutoLoginHandle.this, mgs, errorcode+"");
			}
			
			@Override
			public void onSuccess(String userID, String dob,String accname, String sessionID,String oauthCode,String socialID) {

				//Get Social ID from ZingID
				String zingdata=M6_LoginConstants.get(M6_AutoLoginHandle.this, M6_LoginConstants.ZM_VN);
				// SocialID comes from the JSON stored under ZM_VN, not from the listener's
				// socialID argument.
				String _socialID="";
				try {
					 // If the stored JSON is malformed or lacks SocialID, login still proceeds
					 // with an empty social ID.
					 _socialID=new JSONObject(zingdata).getString("SocialID");
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				// Arguments follow the order every verifier here uses: user id, account name,
				// session id, channel, oauth code, two further fields, then social ID.
				onSucessful(userID, accname, sessionID, M6_LoginConstants.ZM_VN, oauthCode, "","",_socialID);
			}
		});
	}
	/*Verify Zalo Session Here!*/
	private void VerifyZaloSession()
	{
		M6_LoginVerification.VerifyZaloLogin(this, new IZaloLoginListener() {
			
			@Override
			public void onError(String mgs,String errorcode) {
				
				showMessageAutoLogin(M6_AutoLoginHandle.this, mgs, errorcode);
			}
			
			@Override
			public void onComplete(String uID, String SessionID,String Oauthcode, String socialID) {
				
				/*Get Social ID from Zalo*/
				String zalodata=M6_LoginConstants.get(M6_AutoLoginHandle.this, M6_LoginConstants.ZL_VN);
				String _socialID="";
				try {
					// As with ZM_VN, the SocialID is read from the stored ZL_VN record and stays
					// empty if that record cannot be parsed.
					_socialID=new JSONObject(zalodata).getString("SocialID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onSucessful(uID, "", SessionID,  M6_LoginConstants.ZL_VN,Oauthcode, "","",_socialID);
			}
		});
	}
	/*Verify FB session Here!*/
	private void VerifyFBSession()
	{
		M6_LoginVerification.VerfifyFBLogin(this, new IFBLoginListener() {
			
			@Override
			public void onSuccess(String userID, String sessionID) {
				/*Get Social ID from FB*/
				String fbdata=M6_LoginConstants.get(M6_AutoLoginHandle.this, M6_LoginConstants.FB_VN);
				String socialID="";
				try {
					socialID=new JSONObject(fbdata).getString("SocialID");
				} catch (JSONException e) {
				
					e.printStackTrace();
				}
				
				// The name, token and expiry come from the current Profile and AccessToken, with
				// the expiry passed as epoch milliseconds in text.
				onSucessful(userID, Profile.getCurrentProfile().getName(), sessionID, M6_LoginConstants.FB_VN, AccessToken.getCurrentAccessToken().getToken(), AccessToken.getCurrentAccessToken().getExpires().getTime()+"","",socialID);
			}
			
			@Override
			public void onError(String mgs,String errorcode) {
				
				showMessageAutoLogin(M6_AutoLoginHandle.this, mgs, errorcode);
			}
		});
	}
	/**
	 * Mở form login nhập mật khẩu để bảo vệ tài khoản guest!
	 */
	private void forceShowProtectGuestAccount()
	{
		// The FORCE_PROTECT_GUEST_ACCOUNT extra carries its own name as its value, and finish()
		// closes this activity once the next one has been started.
		Intent i=new Intent(this,MTO_MainLoginActivity.class);
		i.putExtra(M6_LoginConstants.FORCE_PROTECT_GUEST_ACCOUNT, M6_LoginConstants.FORCE_PROTECT_GUEST_ACCOUNT);
		startActivity(i);
		finish();
	}
	/* Shows the error message; OK returns to the login UI */
	private static void showMessageAutoLogin(final Activity ctx,String mgs,String error)
	{
				// The OK handler dismisses the dialog before opening the login UI, so a failed
				// auto-login ends at manual login once OK is pressed.
				final MessageDialog dialog=new MessageDialog(ctx,false,false);
				dialog.setText(mgs);
				View.OnClickListener onClick=new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							dialog.dismiss();
							showLoginUI(ctx);
						
					}
				};
				
				dialog.onOKbtnClick(onClick);
				
				dialog.show();
			
	}

}
