/*
 * Holds a verified name and ID number with no setters, so newInstance is the only way shown to get
 * another instance with the same values.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 已认证的实名信息
 */
public class RealNameInfo implements Serializable {
    private String realName;
    private String identityCard;

    /**
     * 复制一份，供实名上报时使用
     */
    public RealNameInfo newInstance() {
        // Built inside the class, which is why the private fields can be assigned directly.
        RealNameInfo info = new RealNameInfo();
        info.realName = realName;
        info.identityCard = identityCard;
        return info;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdentityCard() {
        return identityCard;
    }
}
