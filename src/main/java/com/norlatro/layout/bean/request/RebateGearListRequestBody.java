/*
 * Write-only request for rebate gear lists. Every field has only a setter, so its values are read
 * only by whatever processes the whole object.
 */
package com.norlatro.layout.bean.request;

import java.io.Serializable;

/**
 * 返利活动档位列表的请求内容
 */
public class RebateGearListRequestBody implements Serializable {
    private String platId;
    private String originalGamePid;
    private String playerAccount;
    /**
     * An int, so an id that was never set reads as 0.
     */
    private int activeId;
    private String roleId;
    private String serverId;
    /**
     * The paging ints default to 0, so a request built without setCurrentPage and setPageSize asks
     * for page 0 with size 0.
     */
    private int currentPage;
    private int pageSize;

    public void setPlatId(String platId) {
        this.platId = platId;
    }

    public void setOriginalGamePid(String originalGamePid) {
        this.originalGamePid = originalGamePid;
    }

    public void setPlayerAccount(String playerAccount) {
        this.playerAccount = playerAccount;
    }

    public void setActiveId(int activeId) {
        this.activeId = activeId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
