/*
 * Collects a server name for a welfare rebate application. launch packs the name length bounds,
 * gear id, role id and server id and name into the arguments and pushes the fragment on the host
 * activity. onCreateView reads these back in initData, which also sets a max-length filter and a
 * range hint. On submit, the name is checked against the bounds, then sent through
 * ServerNameApplyTask with the button disabled until the callback. Outcomes that end the page send
 * a broadcast with the ContinueReturnReceiver class name as action, through the application
 * context, and then go back.
 */
package com.norlatro.layout.welfare.rebate;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.bean.welfare.FailPublicBean;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.constant.BaseConfig;
import com.norlatro.layout.welfare.ServerNameApplyTask;
import com.norlatro.layout.storage.UserSession;

public class ApplyServiceNameFragment extends BaseLazyLoadFragment implements View.OnClickListener{

    private EditText nameEdit;
    private TextView submitButton, hintView;

    /**
     * Created on the first valid submit, reused after that; its pending work is cancelled in
     * onDestroy.
     */
    private ServerNameApplyTask applyRequest;

    private String roleId;
    private String serviceId;
    private String serviceName;
    private int gearId;
    /**
     * Name length bounds in chars; numUp also caps typing when it is positive.
     */
    private int numUp,numDown;

    /**
     * The keys must match those read in initData. Note that numUp comes before numDown in the
     * parameters.
     */
    public static void launch(Float$TransPluginActivity activity,int numUp, int numDown, int gearId, String roleId, String serviceName, String serviceId ) {
        ApplyServiceNameFragment applyServiceNameFragment = new ApplyServiceNameFragment();
        Bundle bundle =new Bundle();
        bundle.putInt("KEY_QuFuMingZiShuXiaXian",numDown);
        bundle.putInt("KEY_QuFuMingZiShuShangXian",numUp);
        bundle.putInt("KEY_DangWeiID",gearId);
        bundle.putString("KEY_JueSeID",roleId);
        bundle.putString("KEY_QuFuID",serviceId);
        bundle.putString("KEY_QuFuMing", serviceName);
        applyServiceNameFragment.setArguments(bundle);
        activity.goChildFragmentForword(applyServiceNameFragment);
    }

    private void initData() {
        // A missing key reads as 0. With numUp 0 no filter is set, and any non-empty name then
        // fails the upper-bound check on submit.
        numDown =getArguments().getInt("KEY_QuFuMingZiShuXiaXian");
        numUp = getArguments().getInt("KEY_QuFuMingZiShuShangXian");
        if(numUp > 0){
            nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(numUp)});
        }
        // Example: numDown 2 and numUp 8 give "最多申请2-8个字". Error messages turn the hint red; this
        // resets it to grey.
        hintView.setText("最多申请"+numDown + "-" + numUp + "个字");
        hintView.setTextColor(0XFF6B748F);
        hintView.setVisibility(View.VISIBLE);
        nameEdit.setHint("中文、字母、数字或组合");
        gearId = getArguments().getInt("KEY_DangWeiID");
        roleId = getArguments().getString("KEY_JueSeID");
        serviceId = getArguments().getString("KEY_QuFuID");
        serviceName = getArguments().getString("KEY_QuFuMing");
    }

    private void initListener() {
        submitButton.setOnClickListener(this);
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the entered name before going back.
                nameEdit.setText("");
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
    }

    private void initView() {
        nameEdit = (EditText)ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_et_apply_sname_name");
        submitButton =(TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_apply_submit");
        hintView =(TextView) ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_tv_apply_sname_hint");
        hintView.setTextColor(0XFF6B748F);
        setTitleText("申请福利");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (BaseConfig.SCREEN_ORIENTATION == ScreenType.SCREEN_LAND){//横屏
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_apply_service_name_land");
        }else {
            mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_apply_service_name");
        }
        initBaseView();
        initView();
        initData();
        initListener();
        return mContentView;
    }

    @Override
    public void onClick(View v) {
        // This fragment is the click listener only for the submit button, so the id check selects
        // it.
        if (v.getId() == submitButton.getId()){
           String name =  nameEdit.getText().toString();
           if(!TextUtils.isEmpty(name)){
               System.out.println("name=" + name+"&length="+name.getBytes().length);
               // Length counts UTF-16 chars, not bytes. With numDown 2 and numUp 8, "ab" passes
               // and "a" shows the lower-bound message without sending.
               if(name.length() < numDown){
                   hintView.setText("不能少于"+numDown+"个字");
                   hintView.setTextColor(0XFFFF7474);
                   hintView.setVisibility(View.VISIBLE);
                   return;
               }else if(name.length() > numUp){
                   hintView.setText("不能大于"+numUp+"个字");
                   hintView.setTextColor(0XFFFF7474);
                   hintView.setVisibility(View.VISIBLE);
                   return;
               }else {
                   hintView.setVisibility(View.INVISIBLE);
                   // Disabled to block repeat submits; the callback re-enables it for every
                   // result.
                   submitButton.setEnabled(false);
                   showLoading();
                   if (applyRequest==null){
                       applyRequest = new ServerNameApplyTask(getContext());
                   }
                   // The arguments are sent in this order: user name, role id, server id, gear id,
                   // entered name. serviceName is not sent.
                   applyRequest.applyServerName(new ActionCallBack() {
                       @Override
                       public void onActionResult(int result, Object data) {
                           // Result 1: broadcast with no extra, clear the field, go back.
                           if (result == 1){
                               ToastUtils.show("(MixSDK)提交成功");
                               Intent intent = new Intent();
                               intent.setAction(WelfareRebateDetailFragment.ContinueReturnReceiver.class.getName());
                               getContext().getApplicationContext().sendBroadcast(intent);
                               nameEdit.setText("");
                               ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                           }else if (result == 2){
                               // Result 2 carries a FailPublicBean. Code "1" adds extra
                               // continue_return "100", code "2" sends no extra, and both go back.
                               // Other codes only toast and stay on the page.
                               FailPublicBean failPublicBean = (FailPublicBean)data;
                               if (failPublicBean != null && "1".equals(failPublicBean.getCode())){
                                   ToastUtils.show(failPublicBean.getMsg());
                                   Intent intent = new Intent();
                                   intent.putExtra("continue_return","100");
                                   intent.setAction(WelfareRebateDetailFragment.ContinueReturnReceiver.class.getName());
                                   getContext().getApplicationContext().sendBroadcast(intent);
                                   ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                               }else if (failPublicBean != null && "2".equals(failPublicBean.getCode())){
                                   ToastUtils.show(failPublicBean.getMsg());
                                   Intent intent = new Intent();
                                   intent.setAction(WelfareRebateDetailFragment.ContinueReturnReceiver.class.getName());
                                   getContext().getApplicationContext().sendBroadcast(intent);
                                   ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
                               }else if (failPublicBean != null ) {
                                   ToastUtils.show(failPublicBean.getMsg());
                               }
                           }
                           // Runs after every outcome, including those that have already gone
                           // back.
                           hideEmptyLayout();
                           submitButton.setEnabled(true);
                       }
                   },UserSession.getUserInfo().getUserName(), roleId, serviceId, gearId, name);
               }

           }else {
               // An empty name shows this red message and sends nothing.
               hintView.setText("区服名不能为空");
               hintView.setTextColor(0XFFFF7474);
               hintView.setVisibility(View.VISIBLE);
               return;
           }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An answer that comes after the page is gone would find no activity or context.
        if (applyRequest!=null){
            applyRequest.cancelPendingTask();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
