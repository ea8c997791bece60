/*
 * Answer of the hot-fix check. It has no setters: Gson fills both fields by name from the answer's
 * data in ApiClient.post.
 */
package com.dranolix.gamesdk.model.bean;

/**
 * 热修复检查结果：fixStatus 为 "1" 时有新补丁 fixVersion，"0" 时 fixVersion 即已是最新
 */
public class HotFixResponse {

    private String fixStatus;
    private String fixVersion;

    public String getFixStatus() {
        return fixStatus;
    }

    public String getFixVersion() {
        return fixVersion;
    }
}
