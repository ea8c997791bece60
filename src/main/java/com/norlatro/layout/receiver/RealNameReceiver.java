/*
 * Tracks a logged-in user's real-name verification and, once the user is verified, re-reports it
 * on a minute timer. checkRealName is the entry point. It fetches user info through UserInfoTask;
 * if the user is verified, it sends the name and ID number through ModuleManager.verifyIdentity,
 * then registers one receiver for time broadcasts. Every ACTION_TIME_TICK then drives onTimeTick,
 * which either retries verification or counts ticks up to rateLimit and calls reVerifyIdentity.
 * All state is static (status, verifiedData, tickCount, rateLimit, receiver) and is shared by the
 * callbacks and the single registered instance; unregisterReceiver clears the state and removes
 * the registration.
 */
package com.norlatro.layout.receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.norlatro.layout.task.UserInfoTask;
import com.norlatro.layout.bean.OnlineRateInfo;
import com.norlatro.layout.bean.RealNameInfo;
import com.norlatro.layout.bean.UserInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.manager.ModuleManager;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.storage.InterfacePrefs;
import com.norlatro.layout.storage.UserSession;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.Objects;

/**
 * 系统广播，用于监听时间变化
 *
 */
public class RealNameReceiver extends BroadcastReceiver {
    /**
     * Ticks counted while status is "3" since the last successful re-verification; only a
     * reVerifyIdentity result of 1 resets it to zero.
     */
    private static int tickCount = 0;
    private static final float DEFAULT_RATE = 5.0f;
    /**
     * Tick threshold for re-verification, replaced by parseOnlineRate from the server response.
     * With 5.0, a re-verification fires on the fifth tick, when tickCount has reached 4.
     */
    private static float rateLimit = DEFAULT_RATE;
    //用户实名认证状态(0：未认证 1:已认证 4:正在上报)
    private static String status = "0";

    //静态字段，防止当前类被多次注册
    private static RealNameReceiver receiver;

    public RealNameReceiver() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * Clears any held state, then proceeds only when logged in and String_Auth_Center_Appid is
     * neither empty nor "default". The receiver is registered once the first verification returns,
     * fails or throws, or right away when the user is not verified. Any exception in the user-info
     * callback resets the state instead.
     */
    public static void checkRealName(final Context context){
        resetVerifyState();
        if(MixSDK.isLogin() && !TextUtils.isEmpty(InterfacePrefs.getInstance().getString("String_Auth_Center_Appid")) && !"default".equals(InterfacePrefs.getInstance().getString("String_Auth_Center_Appid"))){
            new UserInfoTask(context).request(null,
                    new ActionCallBack() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }

                        @Override
                        public void onActionResult(int result, Object data) {
                            try {
                                if (1 == result) {
                                    status = ((UserInfo) data).getIsIdVerified();
                                    UserInfo userInfo = (UserInfo) data;
                                    if ("1".equals(status)) {
                                        // A verified flag without both a real name and an ID
                                        // number is treated as unverified.
                                        if(userInfo.getVerifiedData() == null
                                                || TextUtils.isEmpty(userInfo.getVerifiedData().getRealName())
                                                || TextUtils.isEmpty(userInfo.getVerifiedData().getIdentityCard())){
                                            status = "0";
                                            verifiedData = null;
                                        }
                                    }
                                }
                                // When the request failed (result not 1), status keeps its earlier
                                // value, so a status that was already "1" still leads to
                                // verification here.
                                if("1".equals(status)){
                                    // Holds its own copy made by newInstance rather than the
                                    // object inside UserInfo.
                                    verifiedData = ((UserInfo) data).getVerifiedData().newInstance();
                                    if(hasVerifiedData()){
                                        try {
                                            ModuleManager.getInstance().verifyIdentity(
                                                    context,
                                                    new ActionCallBack() {
                                                        {
                                                            if (Boolean.FALSE) {
                                                                System.out.println(AntilazyLoad.class);
                                                            }
                                                        }

                                                        @Override
                                                        public void onActionResult(int result, Object data) {
                                                            if (1 == result) {
                                                                status = "3";
                                                                parseOnlineRate(data);
                                                            }
                                                            // Registered on the application context, whatever
                                                            // the result, so the registration does not depend on
                                                            // the Context the caller passed; registerReceiver
                                                            // ignores repeated calls.
                                                            registerReceiver(context.getApplicationContext());
                                                        }
                                                    },
                                                    verifiedData.getRealName(),
                                                    verifiedData.getIdentityCard());
                                        }catch (Throwable e){
                                            registerReceiver(context.getApplicationContext());
                                        }
                                    }
                                }else{
                                    //APP具有实名认证功能，但是还没有认证，在这里注册广播
                                    registerReceiver(context.getApplicationContext());
                                }
                            }catch (Exception e){
                                resetVerifyState();
                            }
                        }
                    });
        }
    }

    /**
     * Runs on ticks while status is "0", "1" or "2". With status "1" and complete data it verifies
     * directly; otherwise it fetches user info again, so an unverified user is queried on every
     * tick. It never registers the receiver, because it only runs from the registered instance.
     */
    private void requestVerification(final Context context){
        if("1".equals(status)){
            if(hasVerifiedData()){
                ModuleManager.getInstance().verifyIdentity(
                    context,
                    new ActionCallBack() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }

                        @Override
                        public void onActionResult(int result, Object data) {
                            if (1 == result) {
                                // Status "3" is the state in which onTimeTick counts ticks, and
                                // the response may carry a new rate.
                                status = "3";
                                parseOnlineRate(data);
                            }
                        }
                    },
                    verifiedData.getRealName(),
                    verifiedData.getIdentityCard());
            }
        }else{
            new UserInfoTask(context).request(null,
                    new ActionCallBack() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(AntilazyLoad.class);
                            }
                        }

                        @Override
                        public void onActionResult(int result, Object data) {
                            if (1 == result) {
                                status = ((UserInfo) data).getIsIdVerified();
                                UserInfo userInfo = (UserInfo) data;
                                if ("1".equals(status)) {
                                    if(userInfo.getVerifiedData() == null
                                            || TextUtils.isEmpty(userInfo.getVerifiedData().getRealName())
                                            || TextUtils.isEmpty(userInfo.getVerifiedData().getIdentityCard())){
                                        status = "0";
                                        verifiedData = null;
                                    }
                                }
                            }
                            if("1".equals(status)){
                                verifiedData = ((UserInfo) data).getVerifiedData().newInstance();
                                if(hasVerifiedData()){
                                    ModuleManager.getInstance().verifyIdentity(
                                        context,
                                        new ActionCallBack() {
                                            {
                                                if (Boolean.FALSE) {
                                                    System.out.println(AntilazyLoad.class);
                                                }
                                            }

                                            @Override
                                            public void onActionResult(int result, Object data) {
                                                if (1 == result) {
                                                    status = "3";
                                                    parseOnlineRate(data);
                                                }
                                            }
                                        },
                                        verifiedData.getRealName(),
                                        verifiedData.getIdentityCard());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Turns OnlineRateInfo.getOnlineRate into rateLimit. For example, "2.5" gives 2.5, so
     * re-verification comes on the third tick (tickCount goes 0→1→2, then 2 ≥ 1.5). Unparseable,
     * zero or negative values, an empty string, null data or another type all fall back to
     * DEFAULT_RATE.
     */
    private static void parseOnlineRate(Object data){
        if(data != null && data instanceof OnlineRateInfo){
            if(!TextUtils.isEmpty(((OnlineRateInfo)data).getOnlineRate())){
                float onlineRate = 0.0f;
                try {
                    onlineRate = Float.parseFloat(((OnlineRateInfo)data).getOnlineRate());
                }catch (Exception ignored){

                }
                rateLimit = onlineRate > 0.0f ? onlineRate : DEFAULT_RATE;
            }else {
                rateLimit = DEFAULT_RATE;
            }
        }else {
            rateLimit = DEFAULT_RATE;
        }
    }

    /**
     * Each tick first syncs with UserSession. Session data that claims verification but lacks a
     * name or ID number drops status to "0"; complete data promotes status "0" or "2" to "1" with
     * a fresh copy. Status "4" matches neither branch below, so ticks during a pending
     * re-verification do nothing.
     */
    private void onTimeTick() {
        if(MixSDK.isLogin()) {
            if ("1".equals(UserSession.getUserInfo().getIsIdVerified())) {
                if(UserSession.getUserInfo().getVerifiedData() == null
                        || TextUtils.isEmpty(UserSession.getUserInfo().getVerifiedData().getRealName())
                        || TextUtils.isEmpty(UserSession.getUserInfo().getVerifiedData().getIdentityCard())){
                    status = "0";
                    verifiedData = null;
                }else {
                    if ("0".equals(status) || "2".equals(status)) {
                        status = "1";
                        verifiedData = UserSession.getUserInfo().getVerifiedData().newInstance();
                    }
                }
            }
            if("0".equals(status) || "1".equals(status) || "2".equals(status)){
                requestVerification(MixSDK.getContext());
            }else if("3".equals(status)){
                if(verifiedData != null){
                    // With the default 5.0 this fires when tickCount is 4. A failed
                    // re-verification leaves tickCount unchanged, so the next tick in status "3"
                    // tries again at once.
                    if(tickCount >= rateLimit - 1){
                        // Set before the call so that later ticks skip this block until the
                        // callback or the catch puts status back to "3".
                        status = "4";
                        try {
                            if(!hasVerifiedData()){
                                status = "3";
                                return;
                            }
                            ModuleManager.getInstance().reVerifyIdentity(
                                    MixSDK.getContext(),
                                    new ActionCallBack() {
                                        {
                                            if (Boolean.FALSE) {
                                                System.out.println(AntilazyLoad.class);
                                            }
                                        }

                                        @Override
                                        public void onActionResult(int result, Object data) {
                                            if (1 == result) {
                                                tickCount = 0;
                                                status = "3";
                                            }else {
                                                status = "3";
                                            }
                                        }
                                    },
                                    verifiedData.getRealName(),
                                    verifiedData.getIdentityCard());
                        }catch (Throwable e){
                            status = "3";
                        }
                    }else{
                        ++tickCount;
                    }
                }
            }
        }
    }

    /**
     * True only when verifiedData holds both a non-empty real name and a non-empty ID number;
     * every verifyIdentity call is guarded by it.
     */
    private static boolean hasVerifiedData(){
        return verifiedData != null
                && !TextUtils.isEmpty(verifiedData.getRealName())
                && !TextUtils.isEmpty(verifiedData.getIdentityCard());
    }

    /**
     * Copy of the user's name and ID number sent with each verification; it is set to null
     * whenever status falls back to "0" for missing data.
     */
    private static RealNameInfo verifiedData;

    /**
     * Acts only while a receiver is registered and data is held with a status other than "0";
     * otherwise it leaves status and data as they are.
     */
    public static void resetVerifyState(){
        if(RealNameReceiver.receiver != null){
            if(!"0".equals(status) && verifiedData != null) {
                status = "0";
                verifiedData = null;
            }
        }
    }

    public static boolean hasRegisterReceiver(){
        return RealNameReceiver.receiver != null;
    }

    //注册广播
    public static void registerReceiver(Context context){
        //若已经注册则忽略
        if(RealNameReceiver.receiver == null){
            // ACTION_TIME_TICK arrives once a minute and only to receivers registered in code,
            // which is how this receiver is registered.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            RealNameReceiver.receiver = new RealNameReceiver();
            context.registerReceiver(RealNameReceiver.receiver, filter);
        }
    }

    /**
     * Replaces the held data only while registered and already holding data with a status other
     * than "0", so it cannot start verification from nothing.
     */
    public static void setVerifiedData(RealNameInfo data){
        if(RealNameReceiver.receiver != null){
            if(!"0".equals(status) && verifiedData != null) {
                RealNameReceiver.verifiedData = data;
            }
        }
    }

    public static void unregisterReceiver(Context context){
        //先重置：resetVerifyState只在注册时生效
        resetVerifyState();
        if(RealNameReceiver.receiver != null){
            // With a null context the registration and the receiver field stay as they are,
            // although the state above has already been reset.
            if(context != null){
                context.getApplicationContext().unregisterReceiver(RealNameReceiver.receiver);
                RealNameReceiver.receiver = null;
            }
        }
    }

	@Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
	public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null){
            return;
        }
        // Time and time-zone changes are received but need no action. Only the minute tick
        // advances the verification cycle, and any exception from it clears the held state.
        switch (Objects.requireNonNull(intent.getAction())) {
            case Intent.ACTION_TIMEZONE_CHANGED:
            case Intent.ACTION_TIME_CHANGED:
                break;
            case Intent.ACTION_TIME_TICK:
                try {
                    onTimeTick();
                } catch (Exception e) {
                    resetVerifyState();
                }
                break;
        }
	}
}
