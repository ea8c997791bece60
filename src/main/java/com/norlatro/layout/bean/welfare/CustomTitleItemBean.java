/*
 * One title style picture with a selection flag. select starts as false and is the only field the
 * client changes, through setSelect.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;

/**
 * 称号样式
 */
public class CustomTitleItemBean implements Serializable {
    private String titlePicture;
    private boolean select;

    public String getTitlePicture() {
        return titlePicture;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
