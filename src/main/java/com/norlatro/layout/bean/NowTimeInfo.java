/*
 * Read-only snapshot of the server time plus switch and URL settings. Every field is a String with
 * no setter, so flags must be compared as text, and a flag that was never filled stays null.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 服务器时间(nowTime1，"yyyy-MM-dd HH:mm:ss"，北京时间)和 SDK 开关配置。
 * certificationSwitch "1" 开启实名认证；certificationsStatus "1" 强制实名(不能跳过)；
 * loginBeforeCertification "1" 先完成登录再提示实名；payCertification "1" 支付前须已实名；
 * verificationStatus "1" 注册时须图形验证；boxLoginStatus "1" 显示盒子登录
 */
public class NowTimeInfo implements Serializable {
    /**
     * The text must be parsed with the pattern and time zone given above before any time
     * arithmetic; it is null if never filled.
     */
    private String nowTime1;
    private String scene;
    /**
     * Compare these switches with "1".equals(...) rather than the reverse, because any of them can
     * be null and calling equals on null throws NullPointerException.
     */
    private String certificationSwitch;
    private String certificationsStatus;
    private String loginBeforeCertification;
    private String payCertification;
    private String verificationStatus;
    private String logo;
    private String boxLoginStatus;
    private String appUrl;
    private String pfmCoinName;
    private String paySuccessUrl;
    private String payCancelUrl;

    public String getNowTime1() {
        return nowTime1;
    }

    public String getScene() {
        return scene;
    }

    public String getCertificationSwitch() {
        return certificationSwitch;
    }

    public String getCertificationsStatus() {
        return certificationsStatus;
    }

    public String getLoginBeforeCertification() {
        return loginBeforeCertification;
    }

    public String getPayCertification() {
        return payCertification;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }

    public String getLogo() {
        return logo;
    }

    public String getBoxLoginStatus() {
        return boxLoginStatus;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getPfmCoinName() {
        return pfmCoinName;
    }

    public String getPaySuccessUrl() {
        return paySuccessUrl;
    }

    public String getPayCancelUrl() {
        return payCancelUrl;
    }
}
