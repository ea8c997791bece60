/*
 * Routes the user to one customer-service screen chosen from the service configuration held by
 * ServiceCenterManager. initFragment reads that bean, and when it exists openServiceByType maps
 * its service type to a fragment class plus an argument bundle built from the bean; with no bean a
 * toast is shown instead.
 */
package com.norlatro.layout.feedback;

import android.os.Bundle;

import com.pudding.toast.ToastUtils;
import com.norlatro.layout.base.BaseViewPagerFragment;
import com.norlatro.layout.bean.servicecenter.ServiceCenterBean;
import com.norlatro.layout.storage.ServiceCenterManager;

/**
 * 客服入口页面，按客服类型打开对应页面
 *
 */
public class ChatFragment extends BaseViewPagerFragment {

    private void openServiceByType(ServiceCenterBean serviceCenterBean) {
        Bundle bundle = new Bundle();
        // The type is matched as a string, so any value other than "0" to "3" reaches default and
        // nothing is opened. Type "0" passes the whole bean so the question list can build its
        // tabs, while the others pass only the description text as an email, QR code URL or page
        // URL.
        switch (serviceCenterBean.getServiceType()) {
            case "2":// 邮箱客服Fragment
                bundle.putString("email", serviceCenterBean.getServiceTypeDesc());
                createFragment(EmailServiceFragment.class, bundle);
                break;
            case "3":// 扫码客服Fragment
                bundle.putString("qr_code_url", serviceCenterBean.getServiceTypeDesc());
                createFragment(QrServiceFragment.class, bundle);
                break;
            case "1":// 网页客服Fragment
                bundle.putString("title", "在线客服");
                bundle.putString("url", serviceCenterBean.getServiceTypeDesc());
                // A positive from_where such as 6 makes WebPageFragment report viewing time when
                // it is hidden; without it the default -1 disables reporting.
                bundle.putInt("from_where", 6);
                bundle.putBoolean("is_show_close_btn", false);
                createFragment(WebPageFragment.class, bundle);
                break;
            case "0":// 问题列表Fragment
                bundle.putSerializable("key_data", serviceCenterBean);
                bundle.putBoolean("is_show_close_btn", false);
                createFragment(ServiceCenterFragment.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void initFragment() {
        ServiceCenterBean serviceCenterBean = ServiceCenterManager.getInstance().getServiceCenterBean();
        if (serviceCenterBean != null) {
            openServiceByType(serviceCenterBean);
        }else {
            ToastUtils.show("(MixSDK)没有客服数据");
        }
    }

}
