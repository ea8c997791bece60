/*
 * One activity in the welfare center list: its id, name, time type and type name, plus two status
 * flags.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;

/**
 * 福利中心的活动；applyFlag/finishFlag 0 否 1 是
 */
public class WelfareCenterItemBean implements Serializable {
    private int activeId;
    private String activeName;
    private String activeTimeType;
    private String activeTypeName;
    /**
     * Both flags are ints holding 0 or 1 rather than booleans, so test them with == 1. A missing
     * flag reads as 0.
     */
    private int applyFlag;
    private int finishFlag;

    public int getActiveId() {
        return activeId;
    }

    public String getActiveName() {
        return activeName;
    }

    public String getActiveTimeType() {
        return activeTimeType;
    }

    public String getActiveTypeName() {
        return activeTypeName;
    }

    public int getApplyFlag() {
        return applyFlag;
    }

    public int getFinishFlag() {
        return finishFlag;
    }
}
