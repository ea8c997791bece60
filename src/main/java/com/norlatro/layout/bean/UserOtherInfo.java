/*
 * Read-only address and email. Both have getters only, so they stay null unless filled from
 * outside the class.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 个人资料的其他信息(地址、邮箱)
 */
public class UserOtherInfo implements Serializable {
    private String other_address;
    private String other_email;

    public String getOther_address() {
        return other_address;
    }

    public String getOther_email() {
        return other_email;
    }
}
