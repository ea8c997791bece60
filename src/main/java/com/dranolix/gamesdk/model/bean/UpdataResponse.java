/*
 * Answer of the upgrade check, filled by Gson by field name. FixManager shows updataContent as the
 * dialog text and opens updataUrl.
 */
package com.dranolix.gamesdk.model.bean;

/**
 * 升级检查结果：updataStatus 为 "1" 时强制更新，安装包在 updataUrl
 */
public class UpdataResponse {

    private String updataStatus;
    private String updataUrl;
    private String updataContent;

    public String getUpdataStatus() {
        return updataStatus;
    }

    public String getUpdataUrl() {
        return updataUrl;
    }

    public String getUpdataContent() {
        return updataContent;
    }
}
