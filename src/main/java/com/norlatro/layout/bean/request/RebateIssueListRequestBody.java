/*
 * Write-only request for rebate issue records that adds issue-status and gear filters to the
 * fields of the gear-list request. All fields have setters only.
 */
package com.norlatro.layout.bean.request;

import java.io.Serializable;

/**
 * 返利发放记录列表的请求内容
 */
public class RebateIssueListRequestBody implements Serializable {
    private String platId;
    private String originalGamePid;
    private String playerAccount;
    /**
     * Defaults to 0 until setPageSize runs, as does currentPage.
     */
    private int pageSize;
    private int currentPage;
    /**
     * issueStatus and gearId are ints, so leaving them unset keeps them at 0 rather than empty. A
     * filter cannot be omitted.
     */
    private int issueStatus;
    private String roleId;
    private int gearId;
    private String serverId;

    public void setPlatId(String platId) {
        this.platId = platId;
    }

    public void setOriginalGamePid(String originalGamePid) {
        this.originalGamePid = originalGamePid;
    }

    public void setPlayerAccount(String playerAccount) {
        this.playerAccount = playerAccount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setIssueStatus(int issueStatus) {
        this.issueStatus = issueStatus;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setGearId(int gearId) {
        this.gearId = gearId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
