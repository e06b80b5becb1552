/*
 * Drives a login through the harness's login screen and checks that a LoginCallback for the "vng"
 * channel passes the result on to the game's UserCallBack. Only onLoginSuccess records anything,
 * as "code authInfo". The test compares that JSON's channel, uid, user name and session with the
 * harness's first login and with the values held by XGInfo and AuthService.
 */
package com.syverio.client.vng.impl.callback;

import static org.junit.Assert.assertEquals;

import com.android.m6.guestlogin.LoginHarness;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.service.AuthService;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LoginCallbackTest extends LoginHarness {
    private final List<String> results = new ArrayList<>();

    @Test
    public void aLoginInTheLoginSdkReachesTheGameWithTheAuthString() throws Exception {
        init().registerLoginListener(new LoginCallback(new UserCallBack() {
            public void onInitSuccess(int code, String msg, String data) {}
            public void onInitFail(int code, String msg, String data) {}
            public void onLoginSuccess(int code, String authInfo) { results.add(code + " " + authInfo); }
            public void onLoginFail(int code, String msg, String channelMsg) {}
            public void onLogoutFinish(int code, String msg) {}
        }, "vng"));
        click(loginScreen(), 1000);
        // Each success appends one entry, so a size of one means the login reached the game.
        waitFor(() -> results.size() == 1);
        String[] login = login(0);
        assertEquals("200", results.get(0).substring(0, 3));
        // The code takes the first three characters, so the JSON starts at index 4, after the
        // separating space.
        JSONObject authInfo = new JSONObject(results.get(0).substring(4));
        assertEquals("vng", authInfo.getString("channelId"));
        assertEquals(login[0], authInfo.getString("uid"));
        assertEquals(login[1], authInfo.getString("userName"));
        assertEquals(login[2], authInfo.getString("session"));
        assertEquals(authInfo.toString(), XGInfo.getAuthInfo());
        assertEquals(login[0], AuthService.getUid());
    }
}
