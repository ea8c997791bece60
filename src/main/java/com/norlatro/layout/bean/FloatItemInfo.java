/*
 * Float-ball menu entry. It is Serializable, so a list of them can go into an Intent extra. Only
 * dotTag and position have setters, so the client can change the red dot or the ordering without
 * touching the rest.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 悬浮球菜单项。moduleType 决定打开的页面，dotTag "1" 显示红点，position 为在菜单中的序号(客户端设置)
 */
public class FloatItemInfo implements Serializable {
    private String moduleType;
    private String moduleName;
    private String iconUrl;
    private String iconUrlFalse;
    private String linkUrl;
    private String zone;
    private String integral;
    private String information;
    private String dotTag;
    /**
     * Stays 0 until setPosition is called.
     */
    private int position;

    public String getModuleType() {
        return moduleType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconUrlFalse() {
        return iconUrlFalse;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getZone() {
        return zone;
    }

    public String getIntegral() {
        return integral;
    }

    public String getInformation() {
        return information;
    }

    public String getDotTag() {
        return dotTag;
    }

    /**
     * Any value other than "1" means no red dot under the rule above, so setting one clears the
     * dot.
     */
    public void setDotTag(String dotTag) {
        this.dotTag = dotTag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
