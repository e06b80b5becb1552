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
        assertEquals(LoginType.RECOVERY_ACCOUNT, LOGIN_TYPE.fromValue(-101));
        assertEquals(LoginType.UNKNOWN, LOGIN_TYPE.fromValue(6));
        assertEquals(LoginType.UNKNOWN, LOGIN_TYPE.fromValue(null));
    }

    @Test
    public void fromSignInMethodGivesNullWhenNothingMatches() {
        assertEquals(LoginType.GOOGLE, LOGIN_TYPE.fromSignInMethod("5"));
        assertEquals(LoginType.VGA_PHONE, LOGIN_TYPE.fromSignInMethod("2"));
        assertNull(LOGIN_TYPE.fromSignInMethod("3"));
        assertNull(LOGIN_TYPE.fromSignInMethod(null));
    }

    @Test
    public void fromConfigNameIgnoresCaseElseUnknown() {
        assertEquals(LoginType.GOOGLE, LOGIN_TYPE.fromConfigName("gOOGLE"));
        assertEquals(LoginType.ZINGID, LOGIN_TYPE.fromConfigName("zing"));
        assertEquals(LoginType.ZINGID_SIGN_UP, LOGIN_TYPE.fromConfigName("ZINGIDSIGNUP"));
        assertEquals(LoginType.UNKNOWN, LOGIN_TYPE.fromConfigName("Email "));
    }

    @Test
    public void gsonReadsNumericOrAlternateCode() {
        Gson gson = new Gson();
        assertEquals(LoginType.GGID, gson.fromJson("\"10\"", LoginType.class));
        assertEquals(LoginType.ZINGID, gson.fromJson("4", LoginType.class));
        assertEquals(LoginType.EMAIL, gson.fromJson("\"VGA_EM\"", LoginType.class));
        assertEquals(LoginType.PROTECT_ACCOUNT, gson.fromJson("\"-100\"", LoginType.class));
        assertNull(gson.fromJson("\"ZM2\"", LoginType.class));
    }

    @Test
    public void displayNameLocalizesResourceNamesOnly() {
        SdkCore.Companion.initialize(RuntimeEnvironment.getApplication(), false);
        assertEquals("Email", LoginType.EMAIL.getDisplayName());
        assertEquals("Game ID account", LoginType.GGID.getDisplayName());
        assertEquals("Phone number", LoginType.VGA_PHONE.getDisplayName());
        assertEquals("Guest", LoginType.GUEST.getDisplayName());
        assertEquals("Protect Account", LoginType.PROTECT_ACCOUNT.getDisplayName());
    }
}
