package com.syverio.client.vng.impl.callback;

import com.android.m6.guestlogin.M6_LoginManager;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.service.AuthService;

public class LoginCallback implements M6_LoginManager.OnLoginListener{
	private UserCallBack mUserCallBack;
	private String channelId="";
	public LoginCallback(UserCallBack _mUserCallBack,String channelId)
	{
		this.mUserCallBack=_mUserCallBack;
		this.channelId=channelId;
	}
	@Override
	public void onLoginFailed(int errorCode, String message) {
		
		// The channel's errorCode and message are dropped; the caller always receives 1100 with a
		// fixed text.
		mUserCallBack.onLoginFail(1100, "login failed.","");
	}

	@Override
	public void onLoginSuccessful(String uid, String nickName, String accessToken, String loginMethod, String port,
			String timestamp, String sig, String email, String isGuest) {
		XGLog.d("uid: "+uid+"  nickName:"+nickName);
		// The access token, uid and nickname are packed into one auth string and passed on with
		// code 200.
		String authInfo=AuthService.authInfo(channelId,XGChannelUtil.getLoginPlanId(), accessToken,uid, nickName,"");
		mUserCallBack.onLoginSuccess(200, authInfo);
	}

}
