// Stand-in for the GT SDK (vng.com.gtsdk; not served).
package vng.com.gtsdk.core.social;

public class SocialModule {
    public enum SocialFriendType { APP_NON_USERS }
}
