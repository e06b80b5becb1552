/*
 * Logs in with a Zing ID account and then logs out. It checks that the callback ran, that the
 * newest-channel and ZM_VN entries are null, and that the stored channel key is gone. A later
 * mainLogin on the default channel opens the auto-login activity, which goes on to the login
 * screen without a second login reaching the observers.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.m6.guestlogin.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class LogoutTest extends LoginHarness {
    @Test
    public void logoutClearsTheCachesAndTheNextLoginShowsTheLoginScreen() {
        endpoints.zingAccount("player1", "secret77", "1990-01-01");
        MTO_MainLoginActivity screen = loginScreen();
        click(screen, 1005);
        type(screen, com.quadeno.mb.sdk.R.id.userName, "player1");
        type(screen, com.quadeno.mb.sdk.R.id.userPass, "secret77");
        click(screen, com.quadeno.mb.sdk.R.id.submit);
        waitFor(() -> logins.size() == 1);
        assertEquals("ZM_VN", FileUtils.getLastestSupport(game, "channel"));

        // A one-element array lets the lambda set a flag the test reads afterwards, since captured
        // locals must be effectively final.
        boolean[] told = {false};
        assertTrue(M6_LoginManager.getActive().Logout(game, () -> told[0] = true));
        assertTrue(told[0]);
        assertNull(M6_LoginConstants.get(game, M6_LoginConstants.NEWEST_LOGIN_CHANNEL));
        assertNull(M6_LoginConstants.get(game, M6_LoginConstants.ZM_VN));
        assertFalse(FileUtils.checkKeyExist(game, "channel"));

        M6_LoginManager.getActive().mainLogin(game, M6_LoginManager.DEFAULT_CHANNEL);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The auto-login activity is built from the intent the game started, and its own next
        // started activity must be the login screen.
        M6_AutoLoginHandle auto = Robolectric.buildActivity(M6_AutoLoginHandle.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(MTO_MainLoginActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, logins.size());
    }
}
