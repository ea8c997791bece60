/*
 * One rebate gear row. It holds the gear's id, amount and activity type, numUp and numDown, and
 * counts of entries in each issue and review state. All fields are read-only except by
 * deserialization.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;

/**
 * 返利档位
 */
public class RebateGearItemBean implements Serializable {
    private int gearId;
    /**
     * The amount is a String, so it must be parsed before any arithmetic is done on it.
     */
    private String gearAmount;
    private int activeType;
    private String activeTypeName;
    private int optType;
    private int numUp;
    private int numDown;
    /**
     * These per-state counters are primitives, so each one reads as 0 when the payload omits it.
     */
    private int unApplyCount;
    private int unIssueCount;
    private int ingIssueCount;
    private int successIssueCount;
    private int failIssueCount;
    private int checkSuccessCount;
    private int checkFailCount;
    /**
     * Nothing in this class sets this field, so it keeps whatever deserialization wrote, or 0.
     */
    private int adapterItemType;

    public int getGearId() {
        return gearId;
    }

    public String getGearAmount() {
        return gearAmount;
    }

    public int getActiveType() {
        return activeType;
    }

    public String getActiveTypeName() {
        return activeTypeName;
    }

    public int getOptType() {
        return optType;
    }

    public int getNumUp() {
        return numUp;
    }

    public int getNumDown() {
        return numDown;
    }

    public int getUnApplyCount() {
        return unApplyCount;
    }

    public int getUnIssueCount() {
        return unIssueCount;
    }

    public int getIngIssueCount() {
        return ingIssueCount;
    }

    public int getSuccessIssueCount() {
        return successIssueCount;
    }

    public int getFailIssueCount() {
        return failIssueCount;
    }

    public int getCheckSuccessCount() {
        return checkSuccessCount;
    }

    public int getCheckFailCount() {
        return checkFailCount;
    }

    public int getAdapterItemType() {
        return adapterItemType;
    }
}
