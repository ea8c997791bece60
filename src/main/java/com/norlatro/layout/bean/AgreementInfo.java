/*
 * Read-only agreement data; the update time is kept as a string, with no parsing here.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 协议更新信息：协议页面地址和更新时间
 */
public class AgreementInfo implements Serializable {
    private String url;
    private String updatedAt;

    public String getUrl() {
        return url;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
