// Stand-in for the GT SDK (vng.com.gtsdk; not served): its init and the signed-in user.
package vng.com.gtsdk;

import android.app.Activity;

import java.util.List;

import vng.com.gtsdk.core.model.UserInfo;

public class GTSDK {
    private static UserInfo currentUser;

    public interface GTSDKListener {
        void onComplete();

        void onFail(int code, String message);
    }

    /** Completes for a running activity; fails (code -1) for none or one that is finishing. */
    public static void INIT(Activity activity, List<?> modules, GTSDKListener listener) {
        if (activity == null || activity.isFinishing()) {
            listener.onFail(-1, "GTSDK needs a running activity");
        } else {
            listener.onComplete();
        }
    }

    /** The signed-in user, or null. */
    public static UserInfo currentUserInfo() {
        return currentUser;
    }

    static void setCurrentUserInfo(UserInfo user) {
        currentUser = user;
    }
}
