/*
 * Fills the BaseListFragment hooks for feedback records. The base class drives paging and calls
 * requestPage with a page number and its own callback. It then uses getPageItems and getTotal on
 * the parsed data and bindRow for each row. recordRequest holds the only request in flight, so
 * cancelRequest can stop it.
 */
package com.norlatro.layout.feedback;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.base.BaseListFragment;
import com.norlatro.layout.bean.FeedbackRecordInfo;
import com.norlatro.layout.bean.response.PageListResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

import java.util.List;

/**
 * 功能: 意见反馈记录，接口 FEEDBACK_RECORDS（page, size）→ PageListResponse&lt;FeedbackRecordInfo&gt;
 */
public class RecordFragment extends BaseListFragment<FeedbackRecordInfo> {

    private ServerTask recordRequest;

    @Override
    protected String getTitle() {
        return "反馈记录";
    }

    @Override
    protected String getEmptyText() {
        return "当前没有反馈记录哦";
    }

    @Override
    protected void requestPage(int page, ActionCallBack callBack) {
        // Cancels any earlier page request first, so at most one request object is held at a time.
        cancelRequest();
        recordRequest = new ServerTask(getContext());
        recordRequest.send(callBack, "FEEDBACK_RECORDS", new TypeToken<ResultWrapper<PageListResponse<FeedbackRecordInfo>>>() {
        }.getType(), "page", page, "size", PAGE_SIZE);
    }

    @Override
    protected void cancelRequest() {
        if (recordRequest != null) {
            recordRequest.cancel();
            recordRequest = null;
        }
    }

    @Override
    protected List<FeedbackRecordInfo> getPageItems(Object data) {
        // The cast holds because the request is sent with a TypeToken of
        // PageListResponse<FeedbackRecordInfo>.
        return ((PageListResponse<FeedbackRecordInfo>) data).getList();
    }

    @Override
    protected int getTotal(Object data) {
        return ((PageListResponse<FeedbackRecordInfo>) data).getTotal();
    }

    @Override
    protected void bindRow(RowHolder holder, FeedbackRecordInfo item) {
        holder.titleText.setText(item.getTypeName());
        holder.contentText.setText(item.getContent());
        holder.timeText.setText(item.getCreateTime());
        // A null or empty reply shows the waiting text. Otherwise the reply is prefixed with the
        // reply label.
        holder.extraText.setText(TextUtils.isEmpty(item.getReply()) ? "等待客服回复" : "客服回复：" + item.getReply());
    }
}
