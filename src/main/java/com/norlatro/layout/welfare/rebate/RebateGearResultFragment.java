/*
 * A form for choosing props whose total value is capped. WelfareMaxValueTask loads the prop list
 * and the cap for the gear. A SelectMoneyAction receiver, registered in onAttach, keeps
 * selectedMoney in step with the adapter's +/- changes and refreshes the total line. submit
 * compares that total with the cap using BigDecimal. It builds a JSON array of the chosen props
 * and sends them with the server name saved in ChannelPrefs. The reply goes to
 * RebateApplyFragment.handleApplyResult.
 */
package com.norlatro.layout.welfare.rebate;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.adapter.WelfareAdapter;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.welfare.ApplyWelfareItemInfo;
import com.norlatro.layout.bean.welfare.ApplyWelfareMaxValueInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.storage.ChannelPrefs;
import com.norlatro.layout.welfare.PropApplyRequest;
import com.norlatro.layout.welfare.WelfareMaxValueTask;
import com.norlatro.layout.welfare.rebate.apply.SelectMoneyAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 道具自选申请：按档位取可选道具与可申请的最大价值（WelfareMaxValueTask，applyType 为档位），
 * 用 +/- 选数量，已选总价值随 SelectMoneyAction 广播更新，不超过最大价值时可提交
 * （PropApplyRequest，num 为档位，区服名取自上次选择的区服角色）。
 */
public class RebateGearResultFragment extends BaseLazyLoadFragment {
    private static final String KEY_GEAR_ID = "KEY_DangWeiID";
    private static final String KEY_ROLE_ID = "KEY_JueSeID";

    private TextView totalText;
    private TextView submitButton;
    private WelfareAdapter propAdapter;
    /**
     * Stays 0 until the load succeeds, so until then any positive selection fails the cap check.
     */
    private double maxValue;
    /**
     * Kept as the text the broadcast delivered and parsed only at submit, e.g. "12.50".
     */
    private String selectedMoney = "0.00";

    private SelectMoneyAction selectMoneyReceiver;
    /**
     * The receiver is registered and unregistered on this same application context, so the
     * reference is kept for onDetach.
     */
    private Context appContext;
    private WelfareMaxValueTask maxValueTask;
    private PropApplyRequest applyRequest;

    public static void start(Float$TransPluginActivity activity, int gearId, String roleId) {
        RebateGearResultFragment fragment = new RebateGearResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_GEAR_ID, gearId);
        bundle.putString(KEY_ROLE_ID, roleId);
        fragment.setArguments(bundle);
        activity.goChildFragmentForword(fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
        selectMoneyReceiver = new SelectMoneyAction(new SelectMoneyAction.SelectMoneyListener() {
            @Override
            public void onSelectMoney(String money) {
                selectedMoney = money;
                showTotal();
            }
        });
        // Registration happens in onAttach, before the view exists, so showTotal must cope with a
        // missing totalText.
        appContext.registerReceiver(selectMoneyReceiver, new IntentFilter(SelectMoneyAction.class.getName()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_prop_apply");
        initBaseView();
        setTitleText("道具申请");
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        ListView propList = (ListView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_lv_prop_apply");
        totalText = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_prop_total");
        submitButton = (TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_prop_submit");
        propAdapter = new WelfareAdapter(getContext(), new ArrayList<ApplyWelfareItemInfo>());
        propList.setAdapter(propAdapter);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        loadProps();
        return mContentView;
    }

    private void loadProps() {
        showLoading();
        maxValueTask = new WelfareMaxValueTask(getContext());
        maxValueTask.loadMaxValue(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                hideEmptyLayout();
                if (code == 1) {
                    ApplyWelfareMaxValueInfo info = (ApplyWelfareMaxValueInfo) data;
                    maxValue = info.getMaxValue();
                    // A null list becomes an empty list, so the adapter never holds null.
                    propAdapter.setItems(info.getList() != null ? info.getList() : new ArrayList<ApplyWelfareItemInfo>());
                    showTotal();
                } else {
                    ToastUtils.show(data);
                }
            }
        }, getArguments().getInt(KEY_GEAR_ID));
    }

    private void showTotal() {
        // A money broadcast can arrive before onCreateView has set totalText.
        if (totalText != null) {
            // E.g. selectedMoney "12.50" and maxValue 30 display "已选价值：12.50 / 可申请：30.00".
            totalText.setText(String.format("已选价值：%s / 可申请：%.2f", selectedMoney, maxValue));
        }
    }

    private void submit() {
        BigDecimal total = new BigDecimal(selectedMoney);
        // A zero or negative total means nothing was chosen.
        if (total.signum() <= 0) {
            ToastUtils.show("(MixSDK)请选择要申请的道具");
            return;
        }
        // Double.toString gives the decimal text of the cap, so the compare is exact; a total
        // equal to the cap passes, and 30.01 against 30.0 is rejected.
        if (total.compareTo(new BigDecimal(Double.toString(maxValue))) > 0) {
            ToastUtils.show("(MixSDK)已选道具的价值超过了可申请的最大价值");
            return;
        }
        JSONArray props = new JSONArray();
        try {
            for (ApplyWelfareItemInfo item : propAdapter.getItems()) {
                // Only items with a null dayNumStr and a positive selectNum are sent; all others
                // are left out of the request.
                if (item.getDayNumStr() == null && item.getSelectNum() > 0) {
                    props.put(new JSONObject().put("propName", item.getPropName())
                            .put("propType", item.getPropType()).put("selectNum", item.getSelectNum()));
                }
            }
        } catch (JSONException e) {
            // A JSON error only logs, and the request goes ahead with whatever props were added
            // before it.
            e.printStackTrace();
        }
        // 上次选择的区服角色：用户名&&&区服&&&角色&&&区服名
        String info = ChannelPrefs.getInstance(getContext()).loadKey(ChannelPrefs.LAST_SELECT_SERVER_ROLE_KEY);
        // A missing saved value gives an empty array, which leads to an empty server name below.
        String[] infos = info == null ? new String[0] : info.split("&&&");
        submitButton.setEnabled(false);
        showLoading();
        applyRequest = new PropApplyRequest(getContext());
        applyRequest.submitPropApply(getArguments().getInt(KEY_GEAR_ID), props, getArguments().getString(KEY_ROLE_ID),
                infos.length >= 4 ? infos[3] : "", new ActionCallBack() {
                    @Override
                    public void onActionResult(int code, Object data) {
                        hideEmptyLayout();
                        // Re-enabled before the result is handled, so the user can retry after a
                        // failure that keeps the page open.
                        submitButton.setEnabled(true);
                        RebateApplyFragment.handleApplyResult(RebateGearResultFragment.this, code, data);
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (selectMoneyReceiver != null) {
            // Must unregister on the same context it registered on in onAttach.
            appContext.unregisterReceiver(selectMoneyReceiver);
            selectMoneyReceiver = null;
        }
        if (maxValueTask != null) {
            // Cancels the pending loads so no callback touches views after the fragment has left.
            maxValueTask.cancelPendingTask();
            maxValueTask = null;
        }
        if (applyRequest != null) {
            applyRequest.cancelTask();
            applyRequest = null;
        }
    }
}
