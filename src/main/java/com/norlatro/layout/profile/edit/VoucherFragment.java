/*
 * Shows the vouchers usable on the current role's server as a paged list driven by
 * BaseListFragment. The base class calls requestPage for each page, then reads the rows and the
 * total count from the response through getPageItems and getTotal. Every load goes through the one
 * VoucherListTask held in voucherRequest, and any pending load is cancelled first. The right-hand
 * text button pushes UnusedVoucherFragment as a child page. That cast only works inside
 * Float$TransPluginActivity.
 */
package com.norlatro.layout.profile.edit;

import android.view.View;
import android.widget.BaseAdapter;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.VoucherAdapter;
import com.norlatro.layout.base.BaseListFragment;
import com.norlatro.layout.bean.RoleInfo;
import com.norlatro.layout.bean.VoucherInfo;
import com.norlatro.layout.bean.response.VoucherListResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.VoucherListTask;
import com.norlatro.layout.storage.UserSession;

import java.util.List;

/**
 * 功能: 我的代金券（当前区服可用），右上角“无效券”打开不可用代金券列表
 */
public class VoucherFragment extends BaseListFragment<VoucherInfo> {

    /**
     * The most recent page request. It is replaced on every load and set to null once cancelled.
     */
    private VoucherListTask voucherRequest;

    @Override
    protected String getTitle() {
        return "代金券";
    }

    @Override
    protected String getEmptyText() {
        return "当前没有可用代金券哦";
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new VoucherAdapter(items, getContext());
    }

    @Override
    protected void initPage() {
        setRightTextAndListener("无效券", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentForword(new UnusedVoucherFragment());
            }
        });
    }

    @Override
    protected void requestPage(int page, ActionCallBack callBack) {
        // Drops any unfinished load before starting the next page, so at most one request is
        // outstanding.
        cancelRequest();
        RoleInfo roleInfo = UserSession.getRoleInfo();
        voucherRequest = new VoucherListTask(getContext());
        // With no role in the session the server id is sent as null. The final true asks for
        // usable vouchers, unlike the four-argument overload used for invalid ones.
        voucherRequest.request(callBack, roleInfo == null ? null : roleInfo.getServerId(), page, PAGE_SIZE, true);
    }

    @Override
    protected void cancelRequest() {
        if (voucherRequest != null) {
            voucherRequest.cancel();
            voucherRequest = null;
        }
    }

    @Override
    protected List<VoucherInfo> getPageItems(Object data) {
        // data is the success payload that ServerTask delivered, cast here to the
        // VoucherListResponse this request was typed to parse.
        return ((VoucherListResponse) data).getList();
    }

    @Override
    protected int getTotal(Object data) {
        return ((VoucherListResponse) data).getTotal();
    }
}
