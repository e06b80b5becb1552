/*
 * Drives the login screen's buttons against the local server and checks what the login observers
 * hear. It covers guest creation and reuse, the protection prompt after the third guest login, the
 * Zing ID form and its errors, Zalo, repeated Facebook logins, and the dialogs for a failing or
 * unreadable reply. Each test starts from the screen that loginScreen opens, clicks views by id
 * and waits for the recorded logins. It then reads their fields by position from login(i), in the
 * order the harness's observer joins them.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.android.m6.guestlogin.helper.LoadingDialog;
import com.quadeno.mb.sdk.R;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class LoginScreenTest extends LoginHarness {
    @Test
    public void guestIsCreatedThenVerifiedThenSentToProtection() {
        MTO_MainLoginActivity screen = loginScreen();
        click(screen, 1000);
        waitFor(() -> logins.size() == 1);
        String[] first = login(0);
        // Index 3 is the login type and index 1 the user name; clicking view 1000 produces a GU_VN
        // login.
        assertEquals("GU_VN", first[3]);
        assertTrue(first[1].startsWith("Guest"));
        // The second and third clicks must reuse the first user id (index 0), but each must get a
        // session id (index 2) that differs from the first.
        for (int i = 1; i <= 2; i++) {
            click(screen, 1000);
            final int n = i + 1;
            waitFor(() -> logins.size() == n);
            String[] again = login(i);
            assertEquals(first[0], again[0]);
            assertTrue(!first[2].equals(again[2]));
        }
        // A fourth click no longer logs in: it shows the email-protection form and the continue
        // button, and the count stays at three.
        click(screen, 1000);
        waitFor(() -> screen.findViewById(R.id.email_guard_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tt_continue_login).getVisibility());
        assertEquals(3, logins.size());
    }

    @Test
    public void continuingWithoutAStoredGuestShowsTheErrorAndNoLoading() {
        init();
        Intent protect = new Intent(game, MTO_MainLoginActivity.class)
                .putExtra(M6_LoginConstants.FORCE_PROTECT_GUEST_ACCOUNT, M6_LoginConstants.FORCE_PROTECT_GUEST_ACCOUNT);
        // No guest was created in this test, so continuing from the forced-protection screen must
        // show some message and leave no loading dialog showing.
        click(Robolectric.buildActivity(MTO_MainLoginActivity.class, protect).setup().get(), R.id.tt_continue_login);
        waitFor(() -> !shownMessage().isEmpty());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    @Test
    public void zingID() {
        endpoints.zingAccount("player1", "secret77", "1990-01-01");
        MTO_MainLoginActivity screen = loginScreen();
        click(screen, 1005);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginZingIDForm).getVisibility());
        click(screen, R.id.submit);
        // Submitting with both fields empty gets the prompt for account and password.
        pressOk("Please enter your account and password.");
        type(screen, R.id.userName, "player1");
        type(screen, R.id.userPass, "wrong");
        click(screen, R.id.submit);
        pressOk("Wrong Zing ID or password");
        // The right password padded with spaces still logs in.
        type(screen, R.id.userPass, " secret77 ");
        click(screen, R.id.submit);
        waitFor(() -> logins.size() == 1);
        String[] login = login(0);
        assertEquals("player1", login[1]);
        assertEquals("ZM_VN", login[3]);
        // Index 8, the social id, of a ZM_VN login starts with zm.
        assertTrue(login[8].startsWith("zm"));
    }

    @Test
    public void zalo() {
        // The harness signs Zalo in with 0 and null before each test; here user 555 named Lan
        // becomes the login's name and social id.
        ZaloSDK.Instance.signIn(555, "Lan");
        click(loginScreen(), 1007);
        waitFor(() -> logins.size() == 1);
        String[] login = login(0);
        assertEquals("Lan", login[1]);
        assertEquals("ZL_VN", login[3]);
        assertEquals("555", login[8]);
    }

    @Test
    public void facebookNewSessionThenVerifiedCache() {
        facebookSignedIn("7001", "Minh");
        MTO_MainLoginActivity screen = loginScreen();
        click(screen, 1003);
        waitFor(() -> logins.size() == 1);
        for (int n = 2; n <= 3; n++) {
            click(screen, 1003);
            final int count = n;
            waitFor(() -> logins.size() == count);
        }
        for (int i = 0; i < 3; i++) {
            String[] values = login(i);
            assertEquals("Minh", values[1]);
            assertEquals("FB_VN", values[3]);
            assertEquals("fb-token-7001", values[5]);
            assertEquals("7001", values[8]);
        }
        // The first and third logins share a user id, and the server must have seen a session/fb
        // request.
        assertEquals(login(0)[0], login(2)[0]);
        assertTrue(endpoints.received.stream().anyMatch(f -> "session/fb".equals(f.get("do"))));
    }

    @Test
    public void networkFailureAndUnreadableReply() {
        MTO_MainLoginActivity screen = loginScreen();
        // With Guest.create in failing, the click shows the unstable-network message. With it in
        // unreadable, a message containing "cannot be converted" appears instead. Neither case
        // reaches the observers.
        endpoints.failing.add("Guest.create");
        click(screen, 1000);
        pressOk("Mạng không ổn định, vui lòng thử lại sau!");
        endpoints.failing.clear();
        endpoints.unreadable.add("Guest.create");
        click(screen, 1000);
        waitFor(() -> shownMessage().contains("cannot be converted"));
        assertEquals(0, logins.size());
    }
}
