/*
 * Read-only message-center entry. Title, content and creation time have getters only, so all three
 * stay null unless filled from outside the class.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 消息中心的消息
 */
public class MessageInfo implements Serializable {
    private String title;
    private String content;
    private String createTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
