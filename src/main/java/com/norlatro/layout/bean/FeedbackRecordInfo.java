/*
 * Read-only feedback record of four strings. Nothing here fills in a default, so getReply returns
 * null when no reply was set.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 意见反馈记录：问题类型名、描述、提交时间、客服回复(未回复时为空)
 */
public class FeedbackRecordInfo implements Serializable {
    private String typeName;
    private String content;
    private String createTime;
    private String reply;

    public String getTypeName() {
        return typeName;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReply() {
        return reply;
    }
}
