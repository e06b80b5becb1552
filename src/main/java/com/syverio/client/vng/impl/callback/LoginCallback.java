/*
 * Adapts login results for one channel to a UserCallBack. A failure is reported as code 1100 with
 * a fixed message, whatever error code and message arrive. A success is packed into an auth string
 * by AuthService, tagged with the channel id and login plan id, and passed on as
 * XGErrorCode.SUCCESS.
 */
package com.syverio.client.vng.impl.callback;

import com.android.m6.guestlogin.M6_LoginManager;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.service.AuthService;

public class LoginCallback implements M6_LoginManager.OnLoginListener{
	private UserCallBack mUserCallBack;
	private String channelId="";
	/**
	 * The channel id is kept only to build the auth string when login succeeds.
	 */
	public LoginCallback(UserCallBack userCallBack,String channelId)
	{
		this.mUserCallBack=userCallBack;
		this.channelId=channelId;
	}
	@Override
	public void onLoginFailed(int errorCode, String message) {
		
		mUserCallBack.onLoginFail(1100, "login failed.","");
	}

	@Override
	public void onLoginSuccessful(String uid, String nickName, String sessionId, String loginMethod, String countryCode,
			String accessToken, String tokenExpirationTime, String authCode, String socialId) {
		XGLog.d("uid: "+uid+"  nickName:"+nickName);
		// The session id, uid and nickname are packed into one auth string and passed on with
		// code 200.
		String authInfo=AuthService.authInfo(channelId,XGChannelUtil.getLoginPlanId(), sessionId,uid, nickName,"");
		mUserCallBack.onLoginSuccess(XGErrorCode.SUCCESS, authInfo);
	}

}
