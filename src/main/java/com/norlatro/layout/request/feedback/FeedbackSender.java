/*
 * Submits a feedback form to FEEDBACK: a numeric type, the text, the image addresses already
 * uploaded, server, role and email. The reply is parsed as a plain ResultWrapper.
 */
package com.norlatro.layout.request.feedback;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

import java.util.List;

/**
 * 提交意见反馈（接口 FEEDBACK）：问题类型、描述、已上传图片的地址、区服、角色、邮箱。
 */
public class FeedbackSender extends ServerTask {

    public FeedbackSender(Context context) {
        super(context);
    }

    public void send(int type, String content, List<String> imageUrls, String server, String role, String email,
                     ActionCallBack callBack) {
        // Image URLs are sent as one comma-joined string. For example, ["a","b"] becomes "a,b",
        // and a null list becomes an empty string.
        send(callBack, "FEEDBACK", new TypeToken<ResultWrapper>() {
        }.getType(), "type", type, "content", content, "images", imageUrls == null ? "" : TextUtils.join(",", imageUrls),
                "server", server, "role", role, "email", email);
    }

    /**
     * Cancels any submission still in flight.
     */
    public void release() {
        cancel();
    }
}
