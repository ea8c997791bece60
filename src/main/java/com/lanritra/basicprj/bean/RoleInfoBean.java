/*
 * Carries a role's name, id, level and server for CsdkViewInf.csdkUpRoleMsg. It has only getters,
 * so values are set once through the constructor.
 */
package com.lanritra.basicprj.bean;

/**
 * 角色信息
 */
public class RoleInfoBean {

    private String role_name;
    private String role_id;
    private int role_level;
    private String server_id;
    private String server_name;

    /**
     * The argument order starts with role_id, then role_name, which differs from the field order;
     * swapping the two strings would compile silently.
     */
    public RoleInfoBean(String role_id, String role_name, int role_level, String server_id, String server_name) {
        this.role_id = role_id;
        this.role_name = role_name;
        this.role_level = role_level;
        this.server_id = server_id;
        this.server_name = server_name;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public int getRole_level() {
        return role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }
}
