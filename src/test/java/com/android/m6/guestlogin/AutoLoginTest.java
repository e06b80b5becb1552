/*
 * These tests drive a manual login, then an auto-login started through mainLogin on the default
 * channel, and compare the values the two logins record. They also check that a failing session
 * request shows a message, returns to the login screen and records no second login.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class AutoLoginTest extends LoginHarness {
    /**
     * mainLogin starts the auto-login screen from the game activity; the test waits for that
     * intent and runs the screen through setup so it begins its work.
     */
    private M6_AutoLoginHandle autoLogin() {
        M6_LoginManager.getActive().mainLogin(game, M6_LoginManager.DEFAULT_CHANNEL);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(M6_AutoLoginHandle.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** Logs in on the login screen with the channel's button, then auto-logs in; both logins' values. */
    private String[][] loginThenAutoLogin(int button) {
        // Counting from the current size lets this run several times in one test. With two logins
        // already recorded, login(2) is the manual one and login(3) the auto one.
        int n = logins.size();
        click(loginScreen(), button);
        waitFor(() -> logins.size() == n + 1);
        autoLogin();
        waitFor(() -> logins.size() == n + 2);
        String[] first = login(n);
        String[] auto = login(n + 1);
        // Fields 0, 3 and 8 must carry over from the manual login to the auto-login.
        assertEquals(first[0], auto[0]);
        assertEquals(first[3], auto[3]);
        assertEquals(first[8], auto[8]);
        return new String[][]{first, auto};
    }

    @Test
    public void eachStoredChannel() {
        loginThenAutoLogin(1000);
        // Registers the account on the fake endpoints before the form submits it.
        endpoints.zingAccount("player1", "secret77", "1990-01-01");
        MTO_MainLoginActivity screen = loginScreen();
        click(screen, 1005);
        type(screen, com.quadeno.mb.sdk.R.id.userName, "player1");
        type(screen, com.quadeno.mb.sdk.R.id.userPass, "secret77");
        int n = logins.size();
        click(screen, com.quadeno.mb.sdk.R.id.submit);
        waitFor(() -> logins.size() == n + 1);
        autoLogin();
        waitFor(() -> logins.size() == n + 2);
        assertEquals(login(n)[8], login(n + 1)[8]);
        assertEquals("ZM_VN", login(n + 1)[3]);

        // Each remaining sign-in is set up on the provider first, then checked through one field
        // of its auto-login.
        ZaloSDK.Instance.signIn(555, "Lan");
        assertEquals("555", loginThenAutoLogin(1007)[1][8]);
        facebookSignedIn("7001", "Minh");
        assertEquals("Minh", loginThenAutoLogin(1003)[1][1]);
    }

    @Test
    public void anErrorShowsTheMessageThenTheLoginScreen() {
        click(loginScreen(), 1000);
        waitFor(() -> logins.size() == 1);
        // From here the session/guest endpoint fails, so the auto-login gets an error.
        endpoints.failing.add("session/guest");
        M6_AutoLoginHandle auto = autoLogin();
        pressOk("Mạng không ổn định, vui lòng thử lại sau!");
        assertEquals(MTO_MainLoginActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
        // Still one login: the failed auto-login recorded none.
        assertEquals(1, logins.size());
    }
}
