/*
 * Dropdown entry whose message is fixed at construction, while the select flag can change
 * afterward so a list can move the selection between items.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 下拉框中的一项(反馈问题类型)
 */
public class PullBoxInfo implements Serializable {
    private String message;
    private boolean select;

    public PullBoxInfo(String message, boolean select) {
        this.message = message;
        this.select = select;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
