/*
 * Shared argument key strings for the issue pages, used both as RebateIssueFragment's constants
 * and by any code that reads those arguments.
 */
package com.norlatro.layout.welfare.rebate;

/**
 * 发放列表页面的参数名：角色、档位、区服（与 RebateIssueFragment 的 BUNDLE_KEY_* 相同）
 */
public class RebateIssueKeys {
    public static final String ROLEID = "KEY_JueSeID";
    public static final String GEARID = "KEY_DangWeiID";
    public static final String SERVERID = "KEY_QuFuID";
}
