package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

/** What Facebook's sign-in screen hands back to the app: the requested permissions granted on the current token. */
public final class FacebookLoginAnswer {
    public static Intent granted(Intent started) {
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken current = AccessToken.getCurrentAccessToken();
        AccessToken token = new AccessToken(current.getToken(), current.getApplicationId(), current.getUserId(),
                request.getPermissions(), null, AccessTokenSource.WEB_VIEW, current.getExpires(), null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
