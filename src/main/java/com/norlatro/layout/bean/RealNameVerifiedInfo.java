/*
 * Query result holding the verification state, the name and the ID number. All three are read-only
 * Strings, so the state must be compared as text and can be null.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 实名认证查询结果。isIdVerified："0" 未认证，"1" 已认证，"2" 认证中，"3" 认证失败
 */
public class RealNameVerifiedInfo implements Serializable {
    private String isIdVerified;
    private String realName;
    private String identityCard;

    public String getIsIdVerified() {
        return isIdVerified;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdentityCard() {
        return identityCard;
    }
}
