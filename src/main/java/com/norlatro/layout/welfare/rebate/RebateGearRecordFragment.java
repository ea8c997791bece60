/*
 * A paged list of one gear's application records, built on BaseListFragment. requestPage issues a
 * ServiceNameListRequest for the requested page. getPageItems and getTotal read the list and the
 * total count from the ServiceNameListInfo reply. Only one request object is kept, and
 * cancelRequest drops it.
 */
package com.norlatro.layout.welfare.rebate;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.CustomizeTitleAdapter;
import com.norlatro.layout.base.BaseListFragment;
import com.norlatro.layout.bean.welfare.CustomizeTitleItemInfo;
import com.norlatro.layout.bean.welfare.ServiceNameListInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.welfare.ServiceNameListRequest;

import java.util.List;

/**
 * 区服冠名档位的申请记录（审核状态、驳回原因），每行同称号申请记录
 */
public class RebateGearRecordFragment extends BaseListFragment<CustomizeTitleItemInfo> {
    /**
     * These key strings match the values in RebateIssueKeys.
     */
    private static final String KEY_GEAR_ID = "KEY_DangWeiID";
    private static final String KEY_ROLE_ID = "KEY_JueSeID";
    private static final String KEY_SERVER_ID = "KEY_QuFuID";
    /** srv_status：不按审核状态筛选 */
    private static final int ALL_STATUS = -1;

    /**
     * The one request in flight; it is replaced on every page request.
     */
    private ServiceNameListRequest recordRequest;

    /**
     * Arguments are the only way gear, role and server reach requestPage.
     */
    public static void start(Float$TransPluginActivity activity, int gearId, String roleId, String serverId) {
        RebateGearRecordFragment fragment = new RebateGearRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_GEAR_ID, gearId);
        bundle.putString(KEY_ROLE_ID, roleId);
        bundle.putString(KEY_SERVER_ID, serverId);
        fragment.setArguments(bundle);
        activity.goChildFragmentForword(fragment);
    }

    @Override
    protected String getTitle() {
        return "申请记录";
    }

    @Override
    protected String getEmptyText() {
        return "当前没有申请记录哦";
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new CustomizeTitleAdapter(getContext(), items);
    }

    /**
     * 区服、角色、档位（csi）与角色（substr，同重新发放）确定一个档位的记录
     */
    @Override
    protected void requestPage(int page, ActionCallBack callBack) {
        // Cancels any earlier request first, so only the latest page's callback stays in flight.
        cancelRequest();
        Bundle args = getArguments();
        String roleId = args.getString(KEY_ROLE_ID);
        recordRequest = new ServiceNameListRequest(getContext());
        recordRequest.loadServiceNames(args.getString(KEY_SERVER_ID), roleId, args.getInt(KEY_GEAR_ID), roleId,
                ALL_STATUS, page, callBack);
    }

    @Override
    protected void cancelRequest() {
        if (recordRequest != null) {
            recordRequest.cancelTask();
            recordRequest = null;
        }
    }

    @Override
    protected List<CustomizeTitleItemInfo> getPageItems(Object data) {
        // The reply object is cast to ServiceNameListInfo, so the callback data must be of that
        // type.
        return ((ServiceNameListInfo) data).getList();
    }

    @Override
    protected int getTotal(Object data) {
        // The server's total record count, as opposed to the size of the current page.
        return ((ServiceNameListInfo) data).getCount();
    }
}
