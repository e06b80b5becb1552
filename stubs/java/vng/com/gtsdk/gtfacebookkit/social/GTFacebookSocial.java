// Stand-in for the GT SDK (vng.com.gtsdk; not served): its Facebook social calls. Each call is
// recorded; with no signed-in user it fails, else it answers from the signed-in user and the
// friends the example or test gives the account.
package vng.com.gtsdk.gtfacebookkit.social;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;

public class GTFacebookSocial {
    /** The calls made, in order, as "name arguments". */
    public static final List<String> calls = new ArrayList<>();
    /** The signed-in account's friends. */
    public static final List<SocialUserInfo> friends = new ArrayList<>();

    public static void sharePhoto(Activity activity, Bitmap bitmap, String caption, SocialListener listener) {
        if (call(listener, "sharePhoto " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + caption)) {
            listener.onSuccess("post" + calls.size());
        }
    }

    public static void shareLink(Activity activity, String linkUrl, String pictureUrl, String title, String content,
            SocialListener listener) {
        if (call(listener, "shareLink " + linkUrl + " " + pictureUrl + " " + title + " " + content)) {
            listener.onSuccess("post" + calls.size());
        }
    }

    public static void getProfile(Activity activity, SocialListener<SocialUserInfo> listener) {
        if (call(listener, "getProfile")) {
            UserInfo user = GTSDK.currentUserInfo();
            listener.onSuccess(new SocialUserInfo(user.userId, user.displayName, null, true));
        }
    }

    public static void getFriends(Activity activity, int offset, int limit, SocialListener<SocialUserInfo[]> listener) {
        if (call(listener, "getFriends " + offset + " " + limit)) {
            int from = Math.min(offset, friends.size());
            listener.onSuccess(friends.subList(from, Math.min(from + limit, friends.size())).toArray(new SocialUserInfo[0]));
        }
    }

    /** Invites the friends not using the app; answers their ids. */
    public static void inviteFriends(Activity activity, String params, SocialModule.SocialFriendType type,
            SocialListener<String[]> listener) {
        if (call(listener, "inviteFriends " + params + " " + type)) {
            listener.onSuccess(friends.stream().filter(friend -> !friend.appUser).map(friend -> friend.id).toArray(String[]::new));
        }
    }

    private static boolean call(SocialListener<?> listener, String call) {
        calls.add(call);
        if (GTSDK.currentUserInfo() == null) {
            listener.onFail("Not signed in");
            return false;
        }
        return true;
    }
}
