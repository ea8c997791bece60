/*
 * Singleton that holds the customer-service configuration and opens the matching service page as a
 * child page in the floating activity. The bean is stored by setServiceCenterBean.
 * showServiceCenter reads its service type and description to pick a page and fill its arguments,
 * then pushes it with goChildFragmentForword.
 */
package com.norlatro.layout.storage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;
import com.norlatro.layout.feedback.EmailServiceFragment;
import com.norlatro.layout.feedback.QrServiceFragment;
import com.norlatro.layout.feedback.ServiceCenterFragment;
import com.norlatro.layout.feedback.WebPageFragment;
import com.pudding.toast.ToastUtils;

/**
 * 客服配置，以及在悬浮窗中打开客服页面(悬浮窗没有客服标签页时使用)
 */
public class ServiceCenterManager {
    private static final ServiceCenterManager instance = new ServiceCenterManager();

    /**
     * Null until setServiceCenterBean is called. showServiceCenter then only shows a toast.
     */
    private ServiceCenterBean serviceCenterBean;
    /** 是否开通了客服(登录后加载到客服配置) */
    private boolean serviceOpened;

    private ServiceCenterManager() {
    }

    public static ServiceCenterManager getInstance() {
        return instance;
    }

    public ServiceCenterBean getServiceCenterBean() {
        return serviceCenterBean;
    }

    public void setServiceCenterBean(ServiceCenterBean bean) {
        serviceCenterBean = bean;
    }

    public void setServiceOpened(boolean opened) {
        serviceOpened = opened;
    }

    /**
     * 在悬浮窗当前页中打开客服页面，页面按客服类型选择(与客服标签页相同)
     */
    public void showServiceCenter(Activity activity) {
        // Any other activity is ignored silently, because only the floating activity can host
        // child pages.
        if (!(activity instanceof Float$TransPluginActivity)) {
            return;
        }
        if (serviceCenterBean == null) {
            ToastUtils.show("(MixSDK)没有客服数据");
            return;
        }
        Bundle bundle = new Bundle();
        Fragment fragment;
        // Type "0" passes the whole bean to ServiceCenterFragment. Types 1 to 3 pass only the
        // description string, used as a URL, an email address or a QR image URL.
        if ("0".equals(serviceCenterBean.getServiceType())) {
            bundle.putSerializable("key_data", serviceCenterBean);
            fragment = new ServiceCenterFragment();
        } else if ("1".equals(serviceCenterBean.getServiceType())) {
            bundle.putString("title", "在线客服");
            bundle.putString("url", serviceCenterBean.getServiceTypeDesc());
            // from_where 6 tells WebPageFragment where it was opened from.
            bundle.putInt("from_where", 6);
            fragment = new WebPageFragment();
        } else if ("2".equals(serviceCenterBean.getServiceType())) {
            bundle.putString("email", serviceCenterBean.getServiceTypeDesc());
            fragment = new EmailServiceFragment();
        } else if ("3".equals(serviceCenterBean.getServiceType())) {
            bundle.putString("qr_code_url", serviceCenterBean.getServiceTypeDesc());
            fragment = new QrServiceFragment();
        } else {
            // An unknown type opens nothing and shows no message.
            return;
        }
        // Every service page gets a close button, whatever its type.
        bundle.putBoolean("is_show_close_btn", true);
        fragment.setArguments(bundle);
        ((Float$TransPluginActivity) activity).goChildFragmentForword(fragment);
    }
}
