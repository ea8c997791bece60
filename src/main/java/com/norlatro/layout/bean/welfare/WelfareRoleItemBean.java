/*
 * A role on a server that a welfare activity can target. The field names keep snake_case, so the
 * getters are named getRole_id and so on.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;

/**
 * 福利活动可选的区服角色
 */
public class WelfareRoleItemBean implements Serializable {
    private String role_id;
    private String role_name;
    private String server_num;
    private String server_name;

    /**
     * 选择器中显示的文字：区服名-角色名
     */
    @Override
    public String toString() {
        // A null part prints as "null". For example, a role named "Hero" with no server_name shows
        // as "null-Hero".
        return server_name + "-" + role_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getServer_num() {
        return server_num;
    }

    public String getServer_name() {
        return server_name;
    }
}
