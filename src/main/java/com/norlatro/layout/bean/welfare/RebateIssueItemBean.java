/*
 * One issued rebate: the prop name and number, issue date, issueType, activation codes, update
 * time and remark.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;

/**
 * 返利发放记录；issueType 3 为激活码
 */
public class RebateIssueItemBean implements Serializable {
    private String propName;
    private int propNum;
    private String issueDate;
    /**
     * This is a primitive int, so it reads as 0 when the payload omits it.
     */
    private int issueType;
    /**
     * All codes are held in one String. Any splitting into separate codes is left to the caller.
     */
    private String activationCodes;
    private String updateTime;
    private String remark;

    public String getPropName() {
        return propName;
    }

    public int getPropNum() {
        return propNum;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public int getIssueType() {
        return issueType;
    }

    public String getActivationCodes() {
        return activationCodes;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getRemark() {
        return remark;
    }
}
