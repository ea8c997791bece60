/*
 * Announcement item whose id, title and detail URL are read-only, while selected and position are
 * the only mutable fields.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 公告信息；selected 与 position 由客户端设置
 */
public class NoticeInfo implements Serializable {
    private String noticeId;
    private String title;
    private String detailUrl;
    /**
     * Defaults to false, so a new notice starts unselected until setSelected is called.
     */
    private boolean selected;
    /**
     * Defaults to 0, which cannot be told apart from a notice that really sits first until
     * setPosition runs.
     */
    private int position;

    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
