package com.android.m6.guestlogin;

import android.app.Activity;
import android.os.Bundle;

import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

/** The Zalo sign-in screen: it reports the signed-in user and OAuth code, or a cancel, and closes. */
public class M6_ZaloLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZaloSDK.Instance.authenticate(this, new OAuthCompleteListener() {
            @Override
            public void onGetOAuthComplete(OauthResponse response) {
                M6_LoginManager.zalotaskcompleted.onComplete(response.getUid(), response.getOauthCode());
                finish();
            }

            @Override
            public void onAuthenError(int errorCode, String message) {
                M6_LoginManager.zalotaskcompleted.onCancel();
                finish();
            }
        });
    }
}
