// Stand-in for the GT SDK (vng.com.gtsdk; not served): its sign-in screen. The user the example or
// test signs in (signIn) is the one the screen answers with; with none, the sign-in fails.
package vng.com.gtsdk;

import android.app.Activity;

import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;

public class GTLoginManager {
    private static UserInfo signingIn;

    /** The user's part: the account entered on the next sign-in screen. */
    public static void signIn(UserInfo user) {
        signingIn = user;
    }

    public static void showLogin(Activity activity, LoginListener listener) {
        if (signingIn == null) {
            listener.onFail(new Error("Sign-in was not completed"));
            return;
        }
        GTSDK.setCurrentUserInfo(signingIn);
        listener.onSuccess(signingIn);
    }

    public static void logout(Activity activity) {
        GTSDK.setCurrentUserInfo(null);
        signingIn = null;
    }
}
