/*
 * Follows a guest login that triggers a promotion popup. The observers hear nothing until the
 * promotion is closed; after that the login screen finishes and the session is stored under a
 * character-shifted key. The test then checks that a promotion shown directly does not repeat the
 * login. It also checks that a popup that is off, unreadable or failing lets each click reach the
 * observers at once.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.android.m6.guestlogin.ui.GrossPromotion;
import com.android.m6.guestlogin.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class LoginSuccessTest extends LoginHarness {
    /**
     * Adds 256 to every char, so 'A' (65) becomes char 321; the stored key and value are the user
     * and session ids shifted this way.
     */
    private static String shifted(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] += 256;
        return new String(chars);
    }

    private static Dialog promotion() {
        // A promotion is recognised as the latest dialog that is showing and has a close button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void promotionHoldsTheLoginUntilClosedOnceOtherwiseObserversHearAtOnce() throws Exception {
        endpoints.bootstrap.getJSONObject("bann").put("counter", "10");
        endpoints.popupShow = "true";
        endpoints.popupUrl = server.url() + "/promo";
        MTO_MainLoginActivity screen = loginScreen();
        click(screen, 1000);
        Dialog promotion = promotion();
        assertEquals(0, logins.size());
        promotion.findViewById(android.R.id.closeButton).performClick();
        waitFor(() -> logins.size() == 1);
        assertTrue(screen.isFinishing());
        String[] login = login(0);
        assertEquals(9, login.length);
        // The entry under the shifted user id holds the shifted session id, and the GU_VN entry
        // holds "1".
        assertEquals(shifted(login[2]), FileUtils.get(game, shifted(login[0])));
        assertEquals("1", FileUtils.get(game, "GU_VN"));

        GrossPromotion.show(game, server.url() + "/event");
        Dialog event = promotion();
        event.findViewById(android.R.id.closeButton).performClick();
        waitFor(() -> !event.isShowing());
        // Closing a promotion opened directly by GrossPromotion.show adds no login.
        assertEquals(1, logins.size());

        endpoints.popupShow = "false";
        click(screen, 1000);
        waitFor(() -> logins.size() == 2);
        endpoints.unreadable.add("Popup.show");
        click(screen, 1000);
        waitFor(() -> logins.size() == 3);
        // After an unreadable Popup.show reply, pmShow is stored as "false".
        assertEquals("false", FileUtils.get(game, "pmShow"));
        endpoints.failing.add("Popup.show");
        click(screen, 1000);
        waitFor(() -> logins.size() == 4);
    }
}
