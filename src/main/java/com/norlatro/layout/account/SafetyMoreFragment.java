/*
 * The clickable entry opens a CommonDialog. Its confirm button calls applyCancellation, which
 * shows a loading dialog and sends the ACCOUNT_CANCELLATION request via ServerTask. On code 1, a
 * toast appears and, a second later, auto-login is disabled and MixSDK logs out; otherwise the
 * returned data is shown. onDetach cancels the pending request and closes the dialog.
 */
package com.norlatro.layout.account;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseLazyLoadFragment;
import com.norlatro.layout.bean.response.ResultWrapper;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.dialog.CommonDialog;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.manager.DialogManager;
import com.norlatro.layout.request.ServerTask;
import com.norlatro.layout.storage.ChannelPrefs;

/**
 * 更多安全：注销账号。确认后提交注销申请（接口 ACCOUNT_CANCELLATION），成功后退出登录；
 * 注销处理期间再次登录时可撤销（登录流程中的注销提示）。
 */
public class SafetyMoreFragment extends BaseLazyLoadFragment {

    /**
     * Kept so onDetach can cancel a request still in flight.
     */
    private ServerTask cancellationRequest;
    /**
     * Kept so its own buttons and onDetach can dismiss it.
     */
    private CommonDialog confirmDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and widgets are looked up by name through ReflectResource rather than by R
        // ids.
        mContentView = ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_fragment_safety_more");
        initBaseView();
        setTitleText("更多安全");
        // Back returns to the previous child page; the cast requires the host to be
        // Float$TransPluginActivity.
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });
        View cancellation = ReflectResource.getInstance(getContext()).getWidgetView(mContentView, "mixsdk_safety_cancellation");
        cancellation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog and replaces the field, so only the latest one is
                // dismissed in onDetach.
                confirmDialog = new CommonDialog(getContext(), "注销账号",
                        "注销后账号将无法登录，账号数据将被清除。\n注销处理期间再次登录可撤销注销。确定注销吗？",
                        "取消", "确定注销",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is closed before the request starts, so only the
                                // loading dialog remains visible.
                                confirmDialog.dismiss();
                                applyCancellation();
                            }
                        });
                confirmDialog.show();
            }
        });
        return mContentView;
    }

    private void applyCancellation() {
        // Shown before sending and dismissed first in the callback, whatever the result.
        DialogManager.getInstance().showLoadingDialog(getContext(), "加载中...");
        cancellationRequest = new ServerTask(getContext());
        cancellationRequest.send(new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                DialogManager.getInstance().dismissLoadingDialog();
                // Only code 1 counts as success; every other code shows data as the failure text.
                if (code == 1) {
                    ToastUtils.show("(MixSDK)注销申请已提交");
                    // 与修改密码后相同：关闭自动登录后退出
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Auto-login is already off when logoutAccount runs.
                            ChannelPrefs.getInstance(MixSDK.getContext()).saveBooleanKey(ChannelPrefs.IS_AUTO_LOGIN_KEY, false);
                            MixSDK.logoutAccount();
                        }
                    }, 1000);
                } else {
                    ToastUtils.show(data);
                }
            }
        }, "ACCOUNT_CANCELLATION", new TypeToken<ResultWrapper>() {
        }.getType());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the request when the fragment leaves its activity and clears the field.
        if (cancellationRequest != null) {
            cancellationRequest.cancel();
            cancellationRequest = null;
        }
        // Closes a dialog left open when the fragment detaches.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }
}
