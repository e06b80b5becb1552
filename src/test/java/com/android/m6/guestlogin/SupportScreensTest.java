/*
 * Exercises the support screen's guest forms: protecting a guest account with an email and
 * password, recovering it with them, and requesting a forgotten password. protectedGuest creates a
 * guest, opens the protection form and walks it through each validation message until a valid
 * submit yields a second login. Both tests start from it and keep using the screen and form fields
 * it sets.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.android.m6.guestlogin.utils.Utilities;
import com.quadeno.mb.sdk.R;

import org.junit.Test;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class SupportScreensTest extends LoginHarness {
    private MTO_MainLoginActivity screen;
    private View form;

    /**
     * Fills the email and password, plus the confirmation when one is given (the recovery form
     * passes null). It then submits and presses OK on the expected message, so each call needs
     * that exact dialog to appear.
     */
    private void submit(String email, String pass, String confirm, String message) {
        type(form, R.id.email_guard, email);
        type(form, R.id.emailPass, pass);
        if (confirm != null) type(form, R.id.emailPassconfirm, confirm);
        form.findViewById(R.id.submit_email_guard).performClick();
        pressOk(message);
    }

    /**
     * Looks up the field inside the given form view rather than in the whole activity, unlike the
     * harness's type.
     */
    private static void type(View form, int id, String text) {
        ((android.widget.TextView) form.findViewById(id)).setText(text);
    }

    /** A guest account, protected with an email through the support screen. */
    private void protectedGuest() {
        screen = loginScreen();
        click(screen, 1000);
        waitFor(() -> logins.size() == 1);
        click(screen, R.id.support);
        form = screen.findViewById(R.id.email_guard_container);
        screen.findViewById(R.id.support_container).findViewById(R.id.register_guest).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        // The expected messages give the order of the checks: empty fields, then email and length
        // together, then password length, then confirmation length, then mismatch, then email
        // alone. "short" has five characters against the minimum of seven.
        submit("", "", "", "Please enter your email and password.");
        submit("lan@", "short", "short", "The email is not valid and the password must have at least 7 characters.");
        submit("lan@example.org", "short", "short", "The password must have at least 7 characters.");
        submit("lan@example.org", "longpass1", "short", "The password must have at least 7 characters.");
        submit("lan@example.org", "longpass1", "longpass2", "The passwords do not match.");
        submit("lan@", "longpass1", "longpass1", "The email address is not valid.");
        submit("lan@example.org", "longpass1", "longpass1", "Bạn đã bảo vệ tài khoản với email [lan@example.org] thành công");
        waitFor(() -> logins.size() == 2);
    }

    @Test
    public void protectGuestAccount() {
        protectedGuest();
        String[] login = login(1);
        assertEquals(login(0)[0], login[0]);
        assertEquals("GU_VN", login[3]);
        // Index 7 of the protected login carries the email, and the protection prompt is no longer
        // due.
        assertEquals("lan@example.org", login[7]);
        assertEquals(false, Utilities.isShowProtectAccount(screen));
    }

    @Test
    public void recoverGuestAccountAndForgotPassword() {
        protectedGuest();
        form.findViewById(R.id.back_form).performClick();
        screen.findViewById(R.id.recovery_guest).performClick();
        form = screen.findViewById(R.id.recover_guest);
        assertEquals(View.VISIBLE, form.getVisibility());
        submit("lan@example.org", "short", null, "The password must have at least 7 characters.");
        // A nine-character password that is not the stored one gets the wrong-credentials message.
        submit("lan@example.org", "longpass9", null, "Wrong email or password");
        type(form, R.id.emailPass, "longpass1");
        form.findViewById(R.id.submit_email_guard).performClick();
        waitFor(() -> logins.size() == 3);
        String[] login = login(2);
        assertEquals(login(0)[0], login[0]);
        assertEquals("lan@example.org", login[7]);
        // After recovery, the social id (index 8) equals the session id (index 2), and the user id
        // is still the first guest's.
        assertEquals(login[2], login[8]);

        form.findViewById(R.id.title_forget_pass).performClick();
        View forgot = screen.findViewById(R.id.forgot_pass);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        View send = forgot.findViewById(R.id.submit_email_recovery);
        send.performClick();
        // An empty email gets the same prompt as the empty protection form; a malformed address,
        // an unknown one and the protected one follow in turn.
        pressOk("Please enter your email and password.");
        type(forgot, R.id.email_recovery, "lan@example");
        send.performClick();
        pressOk("The email address is not valid.");
        type(forgot, R.id.email_recovery, "mai@example.org");
        send.performClick();
        pressOk("No account uses this email");
        type(forgot, R.id.email_recovery, "lan@example.org");
        send.performClick();
        pressOk("Một email đã được gửi đến [lan@example.org]. Bạn vui lòng kiểm tra");
    }
}
