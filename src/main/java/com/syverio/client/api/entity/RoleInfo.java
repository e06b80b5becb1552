/*
 * Describes a game role. The game passes it to XGChannel.onEnterGame, which keeps it in SYVERIO,
 * and RecordRoleInfoPresenter.recordRoleInfo sends its uid, ids and names as request params. The
 * seven-argument constructor leaves roleType and roleLevel null; the nine-argument one calls it
 * first and then sets those two.
 */
package com.syverio.client.api.entity;

/** The game role's data, built by the game. */
public class RoleInfo {
    private String uid;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String zoneId;
    private String zoneName;
    /**
     * Null unless the nine-argument constructor was used; recordRoleInfo sends neither this field
     * nor roleLevel.
     */
    private String roleType;
    private String roleLevel;

    public RoleInfo(String uid, String roleId, String roleName, String serverId, String serverName, String zoneId,
            String zoneName) {
        this.uid = uid;
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.zoneId = zoneId;
        this.zoneName = zoneName;
    }

    public RoleInfo(String uid, String roleId, String roleName, String serverId, String serverName, String zoneId,
            String zoneName, String roleType, String roleLevel) {
        // Delegating keeps the seven shared fields set in one place.
        this(uid, roleId, roleName, serverId, serverName, zoneId, zoneName);
        this.roleType = roleType;
        this.roleLevel = roleLevel;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRoleType() {
        return roleType;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
