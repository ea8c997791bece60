/*
 * A form for applying for a custom title. start packs the length limits, role, server and gear
 * into arguments and pushes the page. onCreateView loads the style list and folds it into rows of
 * three for CustomTitleAdapter. A row tap maps back to one flat index in selectedStyle. submit
 * checks the name length and the selection before it sends TitleApplyRequest. The static
 * handleApplyResult turns the server reply into a broadcast and a back navigation, and
 * RebateGearResultFragment uses it too.
 */
package com.norlatro.layout.welfare.rebate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.CustomTitleAdapter;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.welfare.CustomTitleItemBean;
import com.norlatro.layout.bean.welfare.FailPublicBean;
import com.norlatro.layout.bean.welfare.RebateTitleListInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.welfare.RebateTitleListRequest;
import com.norlatro.layout.welfare.TitleApplyRequest;

import java.util.ArrayList;

/**
 * 自定义称号申请：输入称号（numDown 到 numUp 个字），选一个称号样式，提交后回到活动详情。
 * 提交的 cfi 为档位，period 为所选样式在样式列表中的序号。
 */
public class RebateApplyFragment extends BaseLazyLoadFragment {
    /**
     * The role, server and gear key strings have the same values as RebateIssueKeys, so these
     * arguments use the same names as the issue pages.
     */
    private static final String KEY_NUM_UP = "KEY_NUM_UP";
    private static final String KEY_NUM_DOWN = "KEY_NUM_DOWN";
    private static final String KEY_ROLE_ID = "KEY_JueSeID";
    private static final String KEY_SERVER_ID = "KEY_QuFuID";
    private static final String KEY_GEAR_ID = "KEY_DangWeiID";

    private EditText nameEdit;
    private TextView submitButton;
    /** 全部样式，按每行三个分组后交给适配器 */
    private final ArrayList<CustomTitleItemBean> titleStyles = new ArrayList<>();
    /**
     * The same style objects as titleStyles, regrouped three per row; the last row keeps null
     * slots when the count is not a multiple of three.
     */
    private final ArrayList<CustomTitleItemBean[]> styleRows = new ArrayList<>();
    private CustomTitleAdapter styleAdapter;
    /**
     * The flat index into titleStyles, or -1 when no style is chosen; submit refuses to send while
     * it is negative.
     */
    private int selectedStyle = -1;

    private RebateTitleListRequest styleRequest;
    private TitleApplyRequest applyRequest;

    /**
     * Only the arguments bundle carries state into the new fragment, so every value read later in
     * onCreateView and submit must be put here.
     */
    public static void start(Float$TransPluginActivity activity, int numUp, int numDown, String roleId, String serverId, int gearId) {
        RebateApplyFragment fragment = new RebateApplyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_NUM_UP, numUp);
        bundle.putInt(KEY_NUM_DOWN, numDown);
        bundle.putString(KEY_ROLE_ID, roleId);
        bundle.putString(KEY_SERVER_ID, serverId);
        bundle.putInt(KEY_GEAR_ID, gearId);
        fragment.setArguments(bundle);
        activity.goChildFragmentForword(fragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_title_apply");
        initBaseView();
        setTitleText("称号申请");
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        final Bundle args = getArguments();
        nameEdit = (EditText) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_et_title_apply_name");
        TextView hintText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_title_apply_hint");
        ListView styleList = (ListView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_lv_title_apply");
        submitButton = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_title_apply_submit");
        // getInt returns 0 for a missing key, so without start's arguments the hint and the length
        // check both use 0.
        hintText.setText(String.format("称号长度为%d-%d个字", args.getInt(KEY_NUM_DOWN), args.getInt(KEY_NUM_UP)));

        styleAdapter = new CustomTitleAdapter(styleRows, getContext());
        styleAdapter.setSelectCallback(new CustomTitleAdapter.SelectCallback() {
            @Override
            public void onSelect(int position, int num) {
                // Converts the adapter's row and column back to a flat index, e.g. row 2, column 1
                // gives 2 * 3 + 1 = 7.
                selectedStyle = position * 3 + num;
                // Clears every other style so that exactly one item carries the select flag, and
                // the adapter redraws from these flags.
                for (int i = 0; i < titleStyles.size(); i++) {
                    titleStyles.get(i).setSelect(i == selectedStyle);
                }
                styleAdapter.notifyDataSetChanged();
            }
        });
        styleList.setAdapter(styleAdapter);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(args);
            }
        });
        // The gear id from the arguments picks which styles the request loads.
        loadStyles(args.getInt(KEY_GEAR_ID));
        return mContentView;
    }

    private void loadStyles(int gearId) {
        showLoading();
        styleRequest = new RebateTitleListRequest(getContext());
        styleRequest.loadRebateTitles(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // The loading layout is hidden on both success and failure before the result is
                // handled.
                hideEmptyLayout();
                // Replaces the style list only on code 1 with a non-null list; any other result
                // leaves the previous styles and only shows data as a toast.
                if (code == 1 && ((RebateTitleListInfo) data).getList() != null) {
                    titleStyles.clear();
                    titleStyles.addAll(((RebateTitleListInfo) data).getList());
                    styleRows.clear();
                    // Groups by threes, e.g. 7 styles give rows [0,1,2], [3,4,5], [6,null,null].
                    for (int i = 0; i < titleStyles.size(); i += 3) {
                        CustomTitleItemBean[] row = new CustomTitleItemBean[3];
                        for (int j = 0; j < 3 && i + j < titleStyles.size(); j++) {
                            row[j] = titleStyles.get(i + j);
                            // New style objects start unselected so that no stale flag survives a
                            // reload.
                            row[j].setSelect(false);
                        }
                        styleRows.add(row);
                    }
                    // Any earlier index may now point at a different style, so the selection is
                    // dropped and the user must pick again.
                    selectedStyle = -1;
                    styleAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(data);
                }
            }
        }, 1, 20, gearId);
    }

    private void submit(Bundle args) {
        // The length is counted after trimming, in Java chars, so leading and trailing spaces do
        // not count toward the limits.
        String name = nameEdit.getText().toString().trim();
        // Both bounds are inclusive, e.g. with numDown 2 and numUp 6 a name of 2 to 6 chars passes
        // and 1 or 7 chars is rejected.
        if (name.length() < args.getInt(KEY_NUM_DOWN) || name.length() > args.getInt(KEY_NUM_UP)) {
            ToastUtils.show(String.format("(MixSDK)称号长度为%d-%d个字", args.getInt(KEY_NUM_DOWN), args.getInt(KEY_NUM_UP)));
            return;
        }
        if (selectedStyle < 0) {
            ToastUtils.show("(MixSDK)请选择称号样式");
            return;
        }
        // The button stays disabled until the callback runs, so a second tap cannot send a
        // duplicate application.
        submitButton.setEnabled(false);
        showLoading();
        applyRequest = new TitleApplyRequest(getContext());
        applyRequest.applyTitle(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                hideEmptyLayout();
                submitButton.setEnabled(true);
                // Result handling is shared with the prop application page through the static
                // helper below.
                handleApplyResult(RebateApplyFragment.this, code, data);
            }
        }, args.getString(KEY_ROLE_ID), args.getString(KEY_SERVER_ID), args.getInt(KEY_GEAR_ID), name, selectedStyle);
    }

    /**
     * 福利申请的结果（与区服冠名申请相同）：成功时通知活动详情刷新并返回；失败码 "1" 通知详情返回福利列表，
     * "2" 通知详情刷新，两者都离开本页；其他失败只提示
     */
    static void handleApplyResult(Fragment fragment, int code, Object data) {
        // The action is the detail page receiver's class name; a success result and a fail code
        // "2" send it with no extra.
        Intent intent = new Intent();
        intent.setAction(WelfareRebateDetailFragment.ContinueReturnReceiver.class.getName());
        if (code == 1) {
            ToastUtils.show("(MixSDK)提交成功");
        } else if (data instanceof FailPublicBean) {
            FailPublicBean fail = (FailPublicBean) data;
            ToastUtils.show(fail.getMsg());
            if ("1".equals(fail.getCode())) {
                // Only fail code "1" adds continue_return = "100" to the broadcast.
                intent.putExtra("continue_return", "100");
            } else if (!"2".equals(fail.getCode())) {
                // Fail codes other than "1" and "2" return here, after the message toast, with no
                // broadcast and no navigation.
                return;
            }
        } else {
            // A result that is neither success nor a FailPublicBean only shows data as a toast,
            // and the user stays on the form.
            ToastUtils.show(data);
            return;
        }
        // Sent through the application context, which reaches receivers registered on the
        // application context, and then the page is popped.
        fragment.getContext().getApplicationContext().sendBroadcast(intent);
        ((Float$TransPluginActivity) fragment.getActivity()).goChildFragmentBack();
    }

    @Override
    public void onDetach() {
        // Cancels both requests in flight so their callbacks do not update views after the
        // fragment has left its activity.
        super.onDetach();
        if (styleRequest != null) {
            styleRequest.cancelTask();
            styleRequest = null;
        }
        if (applyRequest != null) {
            applyRequest.cancelTask();
            applyRequest = null;
        }
    }
}
