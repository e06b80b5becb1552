package com.android.m6.guestlogin;

import android.app.Activity;
import android.os.Bundle;

import com.android.m6.guestlogin.listener.M6_ZaloTaskCompleted;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.OauthResponse;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import vn.com.quadeno.social.ZLSocialManagement;

/**
 * The Zalo sign-in screen: it reports the signed-in user and OAuth code, or a cancel, and closes; to
 * the login manager, or with "issocial" true or absent (the Zalo social calls) to ZLSocialManagement.
 */
public class M6_ZaloLoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean social = getIntent().getBooleanExtra("issocial", true);
        ZaloSDK.Instance.authenticate(this, new OAuthCompleteListener() {
            @Override
            public void onGetOAuthComplete(OauthResponse response) {
                listener(social).onComplete(response.getUid(), response.getOauthCode());
                finish();
            }

            @Override
            public void onAuthenError(int errorCode, String message) {
                listener(social).onCancel();
                finish();
            }
        });
    }

    private static M6_ZaloTaskCompleted listener(boolean social) {
        return social ? ZLSocialManagement.zalotaskcompleted : M6_LoginManager.zalotaskcompleted;
    }
}
