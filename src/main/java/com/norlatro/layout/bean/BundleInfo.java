/*
 * Update-package data in which only path has a setter, so the save directory can be set locally
 * while the download address is read-only.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 热更新包信息：下载地址和本地保存目录
 */
public class BundleInfo implements Serializable {
    private String downLoadUrl;
    private String path;

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
