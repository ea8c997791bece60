/*
 * Mutable holder for the game's role data, with a getter and a setter per field and no validation,
 * so an empty or null value passes through unchanged.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 游戏角色信息，由游戏在 MixSDK.submitUserGameRole 时传入
 */
public class RoleInfo implements Serializable {
    /**
     * level is a String, so numeric comparisons must parse it first; compared as text, "10" sorts
     * before "9".
     */
    private String level;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
