/*
 * Holds the game's five callbacks in one process-wide instance, one slot per kind. Each getter
 * returns null until its setter has run, so callers must check before invoking. Nothing here
 * clears a slot, so a callback stays stored after the flow that registered it ends, until the next
 * setter call of the same kind replaces it.
 */
package com.norlatro.layout.manager;

import com.norlatro.layout.callback.AuthCallBack;
import com.norlatro.layout.callback.ExitCallBack;
import com.norlatro.layout.callback.LoginCallBack;
import com.norlatro.layout.callback.LogoutAccountCallBack;
import com.norlatro.layout.callback.PayCallBack;

/**
 * Keeps the callbacks the game hands to MixSDK (auth, login, pay, exit, logout), so the dialogs,
 * flows and pay screens that finish a job later can report to it. Each setter replaces the
 * previous callback of its kind.
 */
public class LoginCallbackHolder {
    /**
     * Created lazily by getInstance.
     */
    private static LoginCallbackHolder instance;

    private AuthCallBack authCallBack;
    private LoginCallBack loginCallBack;
    private PayCallBack payCallBack;
    private ExitCallBack exitCallBack;
    private LogoutAccountCallBack logoutCallBack;

    private LoginCallbackHolder() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two holders with separate callback
     * slots.
     */
    public static synchronized LoginCallbackHolder getInstance() {
        if (instance == null) {
            instance = new LoginCallbackHolder();
        }
        return instance;
    }

    public AuthCallBack getAuthCallBack() {
        return authCallBack;
    }

    public void setAuthCallBack(AuthCallBack authCallBack) {
        this.authCallBack = authCallBack;
    }

    public LoginCallBack getLoginCallBack() {
        return loginCallBack;
    }

    /**
     * If a second login starts before the first finishes, this replaces the first callback, and
     * the later result is reported only to the newer one.
     */
    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    public PayCallBack getPayCallBack() {
        return payCallBack;
    }

    /**
     * Pay screens read this when a payment finishes, so it must be set before the pay centre is
     * launched.
     */
    public void setPayCallBack(PayCallBack payCallBack) {
        this.payCallBack = payCallBack;
    }

    public ExitCallBack getExitCallBack() {
        return exitCallBack;
    }

    public void setExitCallBack(ExitCallBack exitCallBack) {
        this.exitCallBack = exitCallBack;
    }

    public LogoutAccountCallBack getLogoutCallBack() {
        return logoutCallBack;
    }

    public void setLogoutCallBack(LogoutAccountCallBack logoutCallBack) {
        this.logoutCallBack = logoutCallBack;
    }
}
