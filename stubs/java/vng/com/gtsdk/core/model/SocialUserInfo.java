// Stand-in for the GT SDK (vng.com.gtsdk; not served): a Facebook user, and whether they use the app.
package vng.com.gtsdk.core.model;

public class SocialUserInfo {
    public String id;
    public String name;
    public String pictureUrl;
    public boolean appUser;

    public SocialUserInfo(String id, String name, String pictureUrl, boolean appUser) {
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.appUser = appUser;
    }
}
