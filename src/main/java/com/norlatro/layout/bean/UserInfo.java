/*
 * Account record used both for server replies and for the locally kept account list. The copy
 * constructor duplicates every field and drops the saved password unless asked to keep it, and
 * getUserInfoByJH builds on it to return a password-free copy. Server-filled fields such as
 * tokens, status codes and balances have getters only, while fields the client sets or edits have
 * setters.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 用户信息：登录/注册返回的账号信息(渠道用户或聚合用户)，也是本地保存的账号。
 * token 为给游戏的登录令牌，accessToken/refreshToken 为 SDK 请求用的令牌；
 * account、password、loginType(1 密码，3 盒子，4 令牌)、lastLoginTime(毫秒)、boxToken、loginSelect 由客户端设置。
 * isIdVerified："0" 未认证，"1" 已认证，"2" 认证中，"3" 认证失败；cancellationStatus "1" 为注销中；bannedStatus "1" 为封禁
 */
public class UserInfo implements Serializable {
    private String userName;
    private String token;
    private String accessToken;
    private String refreshToken;
    private String account;
    /**
     * Cleared by the copy constructor when withPassword is false, so copies made through
     * getUserInfoByJH never carry it.
     */
    private String password;
    private String nikeName;
    private String avatarPicture;
    private String birthday;
    private String bindingPhone;
    private String isIdVerified;
    private RealNameInfo verifiedData;
    private String cancellationStatus;
    private String agreePrivacy;
    /** 未同意的更新协议（agreePrivacy 不为 "1" 时） */
    private AgreementInfo agreementInfo;
    private String bannedStatus;
    private String giftNum;
    private String voucherNum;
    /**
     * PtbInfo and ZsbInfo implement Serializable because this Serializable class holds them. A
     * non-serializable field type here would make Java serialization of a UserInfo throw
     * NotSerializableException.
     */
    private PtbInfo PTB;
    private ZsbInfo ZSB;
    /**
     * Stored as text although it holds milliseconds, so ordering accounts by it needs
     * Long.parseLong, which throws on null or non-numeric values.
     */
    private String lastLoginTime;
    /**
     * The int default 0 matches none of the listed login types, so a record whose type was never
     * set reads as 0.
     */
    private int loginType;
    private String boxToken;
    /**
     * Defaults to false. Unlike the String flags, it is a boolean and can never be null.
     */
    private boolean loginSelect;

    public UserInfo() {
    }

    /**
     * Fills only userName and token; every other field stays null, 0 or false.
     */
    public UserInfo(String userName, String token) {
        this.userName = userName;
        this.token = token;
    }

    /**
     * 复制账号信息
     *
     * @param withPassword 是否连同保存的密码一起复制
     */
    public UserInfo(UserInfo src, boolean withPassword) {
        // src must not be null, since its fields are read directly. Every field is copied here, so
        // a field added to the class later must be added here as well, or copies silently lose it.
        this.userName = src.userName;
        this.token = src.token;
        this.accessToken = src.accessToken;
        this.refreshToken = src.refreshToken;
        this.account = src.account;
        // Example: a saved account copied with withPassword false keeps userName and its tokens
        // but ends with password null.
        this.password = withPassword ? src.password : null;
        this.nikeName = src.nikeName;
        this.avatarPicture = src.avatarPicture;
        this.birthday = src.birthday;
        this.bindingPhone = src.bindingPhone;
        this.isIdVerified = src.isIdVerified;
        // verifiedData, agreementInfo, PTB and ZSB are shared with src rather than cloned, so both
        // UserInfo instances point to the same nested objects.
        this.verifiedData = src.verifiedData;
        this.cancellationStatus = src.cancellationStatus;
        this.agreePrivacy = src.agreePrivacy;
        this.agreementInfo = src.agreementInfo;
        this.bannedStatus = src.bannedStatus;
        this.giftNum = src.giftNum;
        this.voucherNum = src.voucherNum;
        this.PTB = src.PTB;
        this.ZSB = src.ZSB;
        this.lastLoginTime = src.lastLoginTime;
        this.loginType = src.loginType;
        this.boxToken = src.boxToken;
        this.loginSelect = src.loginSelect;
    }

    /**
     * 由聚合登录返回的用户生成聚合用户(游戏在聚合模式下收到它的用户名和令牌)
     *
     * @return jh 为 null 时返回 null
     */
    public static UserInfo getUserInfoByJH(UserInfo jh) {
        // A null argument gives a null result instead of throwing, so callers can pass an absent
        // result straight through.
        if (jh == null) {
            return null;
        }
        // Passing false is what keeps the saved password out of the returned copy.
        return new UserInfo(jh, false);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNikeName() {
        return nikeName;
    }

    public void setNikeName(String nikeName) {
        this.nikeName = nikeName;
    }

    public String getAvatarPicture() {
        return avatarPicture;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBindingPhone() {
        return bindingPhone;
    }

    public void setBindingPhone(String bindingPhone) {
        this.bindingPhone = bindingPhone;
    }

    public String getIsIdVerified() {
        return isIdVerified;
    }

    public RealNameInfo getVerifiedData() {
        return verifiedData;
    }

    public String getCancellationStatus() {
        return cancellationStatus;
    }

    public String getAgreePrivacy() {
        return agreePrivacy;
    }

    public AgreementInfo getAgreementInfo() {
        return agreementInfo;
    }

    public String getBannedStatus() {
        return bannedStatus;
    }

    public void setBannedStatus(String bannedStatus) {
        this.bannedStatus = bannedStatus;
    }

    public String getGiftNum() {
        return giftNum;
    }

    public String getVoucherNum() {
        return voucherNum;
    }

    public PtbInfo getPTB() {
        return PTB;
    }

    public ZsbInfo getZSB() {
        return ZSB;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getBoxToken() {
        return boxToken;
    }

    public void setBoxToken(String boxToken) {
        this.boxToken = boxToken;
    }

    public boolean isLoginSelect() {
        return loginSelect;
    }

    public void setLoginSelect(boolean loginSelect) {
        this.loginSelect = loginSelect;
    }

    /** 平台币余额 */
    public static class PtbInfo implements Serializable {
        private double PTBNum;

        public double getPTBNum() {
            return PTBNum;
        }
    }

    /** 专属币余额 */
    public static class ZsbInfo implements Serializable {
        private double ZSBNum;

        public double getZSBNum() {
            return ZSBNum;
        }
    }
}
