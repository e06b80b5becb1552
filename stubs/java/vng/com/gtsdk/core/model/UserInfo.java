// Stand-in for the GT SDK (vng.com.gtsdk; not served): a signed-in user.
package vng.com.gtsdk.core.model;

public class UserInfo {
    public String userId;
    public String sessionId;
    public String displayName;
    public int type;

    public UserInfo(String userId, String sessionId, String displayName, int type) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.displayName = displayName;
        this.type = type;
    }
}
