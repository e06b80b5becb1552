// Stand-in for the GT SDK (vng.com.gtsdk; not served): one payment's details.
package vng.com.gtsdk.core.model;

/**
 * Each setter stores its argument unchanged into the public field, with no check on value or
 * range.
 */
public class PaymentInfo {
    public String userID, serverID, addInfo, appTransID, itemID, roleID, itemDisplayName;
    public double amount;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAppTransID(String appTransID) {
        this.appTransID = appTransID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setItemDisplayName(String itemDisplayName) {
        this.itemDisplayName = itemDisplayName;
    }
}
