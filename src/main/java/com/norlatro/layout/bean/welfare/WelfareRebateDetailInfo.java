/*
 * The detail header of a rebate activity: its name, time type, type name, finish flag and the
 * address of its rule page.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;

/**
 * 返利活动详情
 */
public class WelfareRebateDetailInfo implements Serializable {
    private String activeName;
    private String activeTimeType;
    private String activeTypeName;
    private int finishFlag;
    /**
     * The address is stored exactly as given, with no validation.
     */
    private String activeRuleUrl;

    public String getActiveName() {
        return activeName;
    }

    public String getActiveTimeType() {
        return activeTimeType;
    }

    public String getActiveTypeName() {
        return activeTypeName;
    }

    public int getFinishFlag() {
        return finishFlag;
    }

    public String getActiveRuleUrl() {
        return activeRuleUrl;
    }
}
