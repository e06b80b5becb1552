package com.android.m6.guestlogin;

import android.app.Activity;
import android.os.Bundle;

import com.android.m6.guestlogin.helper.Constants;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;

/**
 * Fetches, with the current Facebook token, the friend list (for fbtaskcompleted) or, with the
 * IS_PROFILEGETTING extra, the profile (for fbgetprofilecompleted), then closes.
 */
public class M6_CustomFBActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GraphRequest request;
        if (getIntent().hasExtra(Constants.IS_PROFILEGETTING)) {
            request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (me, response) -> {
                if (me != null) M6_LoginManager.fbgetprofilecompleted.onSuccess(me);
                finish();
            });
        } else {
            request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), (friends, response) -> {
                if (friends != null) M6_LoginManager.fbtaskcompleted.onSuccess(friends);
                finish();
            });
        }
        request.executeAsync();
    }
}
