/*
 * Account-name entry for a selection list. The name is fixed at construction, and only isSelect
 * changes, taking text values rather than a boolean.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 找回密码时手机号绑定的账号；isSelect "1" 为选中
 */
public class UserName implements Serializable {
    private String name;
    private String isSelect;

    public UserName(String name, String isSelect) {
        this.name = name;
        this.isSelect = isSelect;
    }

    public String getName() {
        return name;
    }

    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }
}
