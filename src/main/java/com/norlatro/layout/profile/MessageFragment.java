/*
 * Provides the message-centre page to BaseListFragment: title, empty text, one MESSAGE_LIST
 * request per page, how to read the item list and the total from the reply, and how to fill a row.
 * Only one request is held at a time: asking for a new page cancels the previous one, and the
 * cancelRequest override stops whatever is outstanding.
 */
package com.norlatro.layout.profile;

import com.google.gson.reflect.TypeToken;
import com.norlatro.layout.base.BaseListFragment;
import com.norlatro.layout.bean.MessageInfo;
import com.norlatro.layout.bean.response.PageListResponse;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.ServerTask;

import java.util.List;

/**
 * 功能: 消息中心，接口 MESSAGE_LIST（page, size）→ PageListResponse&lt;MessageInfo&gt;
 */
public class MessageFragment extends BaseListFragment<MessageInfo> {

    private ServerTask messageRequest;

    @Override
    protected String getTitle() {
        return "消息中心";
    }

    @Override
    protected String getEmptyText() {
        return "当前没有消息哦";
    }

    @Override
    protected void requestPage(int page, ActionCallBack callBack) {
        // Cancels first, so only the latest page request can still deliver a result into the list.
        cancelRequest();
        messageRequest = new ServerTask(getContext());
        // The page and size pairs go as name and value arguments. size is the base class's
        // PAGE_SIZE.
        messageRequest.send(callBack, "MESSAGE_LIST", new TypeToken<ResultWrapper<PageListResponse<MessageInfo>>>() {
        }.getType(), "page", page, "size", PAGE_SIZE);
    }

    @Override
    protected void cancelRequest() {
        if (messageRequest != null) {
            messageRequest.cancel();
            // Set to null after cancelling, so a second call does nothing.
            messageRequest = null;
        }
    }

    @Override
    protected List<MessageInfo> getPageItems(Object data) {
        // The cast relies on the data having been parsed as the PageListResponse TypeToken used in
        // requestPage.
        return ((PageListResponse<MessageInfo>) data).getList();
    }

    @Override
    protected int getTotal(Object data) {
        return ((PageListResponse<MessageInfo>) data).getTotal();
    }

    @Override
    protected void bindRow(RowHolder holder, MessageInfo item) {
        holder.titleText.setText(item.getTitle());
        holder.contentText.setText(item.getContent());
        holder.timeText.setText(item.getCreateTime());
        // The extra column is cleared, because a message has no extra value to show.
        holder.extraText.setText("");
    }
}
