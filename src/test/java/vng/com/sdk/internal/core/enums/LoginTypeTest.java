/*
 * Checks the lookups on LoginType.Companion and how Gson reads LoginType. Numeric values fall back
 * to UNKNOWN, sign-in methods give null when nothing matches, and config names match regardless of
 * case. An unknown code read by Gson gives null.
 */
package vng.com.sdk.internal.core.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vng.com.sdk.internal.SdkCore;

@RunWith(RobolectricTestRunner.class)
public class LoginTypeTest {
    private static final LoginType.Companion LOGIN_TYPE = LoginType.Companion;

    @Test
    public void fromValueFindsSparseValuesElseUnknown() {
        assertEquals(LoginType.APPLE, LOGIN_TYPE.fromValue(7));
        // 6 gives UNKNOWN while 7 gives APPLE, so gaps in the numbering also fall back.
        assertEquals(LoginType.UNKNOWN, LOGIN_TYPE.fromValue(6));
        assertEquals(LoginType.UNKNOWN, LOGIN_TYPE.fromValue(null));
    }

    @Test
    public void fromSignInMethodGivesNullWhenNothingMatches() {
        assertEquals(LoginType.GOOGLE, LOGIN_TYPE.fromSignInMethod("5"));
        assertNull(LOGIN_TYPE.fromSignInMethod("3"));
        assertNull(LOGIN_TYPE.fromSignInMethod(null));
    }

    @Test
    public void fromConfigNameIgnoresCaseElseUnknown() {
        assertEquals(LoginType.GOOGLE, LOGIN_TYPE.fromConfigName("gOOGLE"));
        // The trailing space is not trimmed, so "Email " matches nothing even though case is
        // ignored.
        assertEquals(LoginType.UNKNOWN, LOGIN_TYPE.fromConfigName("Email "));
    }

    @Test
    public void gsonReadsNumericOrAlternateCode() {
        Gson gson = new Gson();
        assertEquals(LoginType.GGID, gson.fromJson("\"10\"", LoginType.class));
        assertEquals(LoginType.ZINGID, gson.fromJson("4", LoginType.class));
        assertEquals(LoginType.EMAIL, gson.fromJson("\"VGA_EM\"", LoginType.class));
        // Unlike fromValue, an unmatched code read by Gson yields null rather than UNKNOWN.
        assertNull(gson.fromJson("\"ZM2\"", LoginType.class));
    }

    @Test
    public void displayNameLocalizesResourceNamesOnly() {
        // SdkCore is initialized with the application before any display name is read.
        SdkCore.Companion.initialize(RuntimeEnvironment.getApplication(), false);
        assertEquals("Email", LoginType.EMAIL.getDisplayName());
        assertEquals("Guest", LoginType.GUEST.getDisplayName());
    }
}
