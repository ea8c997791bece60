/*
 * Process-wide holder of the SDK's configuration and activity references. init takes the game's
 * activity and an optional override map, initialises the component managers, loads SDKConfigData
 * through ConfigHelper, copies the package name, PID and PKEY into OUniConstants, and then merges
 * the overrides into the loaded config. The getters read that shared config, reloading it through
 * ConfigHelper with a null activity while it is still null, and return fixed defaults for absent
 * keys. The channel info getters read PUDApi instead, and only once a context exists.
 * runOnMainThread posts work to the main looper.
 */
package com.dranolix.gamesdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dranolix.gamesdk.component.AppInfo;
import com.dranolix.gamesdk.component.LoginManager;
import com.dranolix.gamesdk.component.PayManager;
import com.dranolix.gamesdk.component.ReportManager;
import com.dranolix.gamesdk.component.SdkInfo;
import com.dranolix.gamesdk.component.StatManager;
import com.dranolix.gamesdk.constants.OUniConstants;
import com.dranolix.gamesdk.core.CodecUtils;
import com.dranolix.gamesdk.model.SDKConfigData;
import com.dranolix.gamesdk.model.params.OUniScreenType;
import com.pudding.PUDApi;
import com.pudding.log.Logger;
import com.ylwl.fixpatch.AntilazyLoad;

import java.util.HashMap;
import java.util.Map;

public class OUniSDKManager {

    /**
     * Created on the first getInstance call and kept in this static field; no shown code ever
     * clears it.
     */
    private static OUniSDKManager instance;
    /**
     * mainActivity is set only by init, and loginActivity only by setLoginActivity.
     */
    private Activity loginActivity, mainActivity;
    /**
     * Loaded in init and then edited in place by retryLoadConfigData. The getters reload it when
     * it is null.
     */
    private SDKConfigData configData;

    /**
     * Cached from PUDApi.getChannelInfo. All three are refreshed together whenever one getter
     * finds its own value empty.
     */
    private String introduction;
    private String sourceId;
    private String other;
    /**
     * Application context taken in init. It stays null until init runs, and while it is null the
     * channel info getters return "0".
     */
    private Context mContext;
    public Handler mainHandler;

    private OUniSDKManager() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        // Created here, so mainHandler is non-null from construction on unless a caller clears the
        // public field.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static OUniSDKManager getInstance() {
        if (instance == null) {
            instance = new OUniSDKManager();
        }
        return instance;
    }

    /**
     * 初始化各种管理类
     */
    public void init(Activity activity, HashMap<String, String> configMap) {
        // ConfigHelper must be initialised before getConfigData is called. The managers are
        // initialised in this fixed order before the config is read.
        this.mainActivity = activity;
        this.mContext = activity.getApplicationContext();
        try {
            ConfigHelper.getInstance().init(activity);
            ReportManager.getInstance().init();
            LoginManager.getInstance().init();
            AppInfo.getInstance().init();
            PayManager.getInstance().init();
            StatManager.getInstance().init();
            SdkInfo.getInstance().init();
            // initConStantsData runs on this config before the overrides are merged. As a result,
            // OUniConstants.PID and PKEY keep the file values, and overrides reach only the
            // getters.
            configData = ConfigHelper.getInstance().getConfigData(activity);
            //初始化相关常量数据
            initConStantsData(activity, configData);
            //根据传递过来的数据，修正配置文件，使配置文件配置生效
            retryLoadConfigData(configMap);
        } catch (Exception e) {
            // Any exception skips the remaining steps, so a failed manager init can leave
            // configData null and the overrides unapplied. The error is logged and not rethrown.
            Logger.e("OUniSDKManager.init: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void initConStantsData(Context context, SDKConfigData configData) {
        // Writes the package name even when configData is null, so PACKAGE_NAME is set on every
        // init that reaches this step.
        OUniConstants.PACKAGE_NAME = context != null ? context.getPackageName() : "null";
        if (null == configData) {
            return;
        }
        OUniConstants.PID = configData.getString(OUniConstants.PID_KEY);
        try {
            // A decode failure leaves PKEY as an empty string rather than the raw config value.
            OUniConstants.PKEY = CodecUtils.decode(configData.getString(OUniConstants.PKEY_KEY));
        } catch (Exception e) {
            e.printStackTrace();
            OUniConstants.PKEY = "";
        }
    }

    private void retryLoadConfigData(HashMap<String, String> openParams) {
        // A null or empty map leaves the loaded config untouched.
        if ((openParams == null) || (openParams.size() == 0)) {
            return;
        }
        // Each of the 11 recognised keys found in the map replaces the loaded value, even when the
        // key is mapped to null, while other keys such as Debug are ignored. Example:
        // {GameId=1001} changes only GameId, so getGameId returns 1001 and the other getters keep
        // the file values. configData must be non-null here; otherwise the NullPointerException
        // ends up in init's catch.
        if (openParams.containsKey(OUniConstants.GAME_NAME_KEY)) {
            configData.remove(OUniConstants.GAME_NAME_KEY);
            configData.put(OUniConstants.GAME_NAME_KEY, openParams.get(OUniConstants.GAME_NAME_KEY));
        }
        if (openParams.containsKey(OUniConstants.GAME_ID_KEY)) {
            configData.remove(OUniConstants.GAME_ID_KEY);
            configData.put(OUniConstants.GAME_ID_KEY, openParams.get(OUniConstants.GAME_ID_KEY));
        }
        if (openParams.containsKey(OUniConstants.PARAM_KEY)) {
            configData.remove(OUniConstants.PARAM_KEY);
            configData.put(OUniConstants.PARAM_KEY, openParams.get(OUniConstants.PARAM_KEY));
        }
        if (openParams.containsKey(OUniConstants.FULL_SCREEN_KEY)) {
            configData.remove(OUniConstants.FULL_SCREEN_KEY);
            configData.put(OUniConstants.FULL_SCREEN_KEY, openParams.get(OUniConstants.FULL_SCREEN_KEY));
        }
        if (openParams.containsKey(OUniConstants.SWITCH_KEY)) {
            configData.remove(OUniConstants.SWITCH_KEY);
            configData.put(OUniConstants.SWITCH_KEY, openParams.get(OUniConstants.SWITCH_KEY));
        }
        if (openParams.containsKey(OUniConstants.SCREEN_TYPE_KEY)) {
            configData.remove(OUniConstants.SCREEN_TYPE_KEY);
            configData.put(OUniConstants.SCREEN_TYPE_KEY, openParams.get(OUniConstants.SCREEN_TYPE_KEY));
        }
        if (openParams.containsKey(OUniConstants.APPVERSION_KEY)) {
            configData.remove(OUniConstants.APPVERSION_KEY);
            configData.put(OUniConstants.APPVERSION_KEY, openParams.get(OUniConstants.APPVERSION_KEY));
        }
        if (openParams.containsKey(OUniConstants.PID_KEY)) {
            configData.remove(OUniConstants.PID_KEY);
            configData.put(OUniConstants.PID_KEY, openParams.get(OUniConstants.PID_KEY));
        }
        if (openParams.containsKey(OUniConstants.PKEY_KEY)) {
            configData.remove(OUniConstants.PKEY_KEY);
            configData.put(OUniConstants.PKEY_KEY, openParams.get(OUniConstants.PKEY_KEY));
        }
        if (openParams.containsKey(OUniConstants.DEEP_CHANNEL_KEY)) {
            configData.remove(OUniConstants.DEEP_CHANNEL_KEY);
            configData.put(OUniConstants.DEEP_CHANNEL_KEY, openParams.get(OUniConstants.DEEP_CHANNEL_KEY));
        }
        if (openParams.containsKey(OUniConstants.NEXT_CHANNEL_KEY)) {
            configData.remove(OUniConstants.NEXT_CHANNEL_KEY);
            configData.put(OUniConstants.NEXT_CHANNEL_KEY, openParams.get(OUniConstants.NEXT_CHANNEL_KEY));
        }
    }

    /**
     * Defaults to true when the key is absent or reading fails. Boolean.parseBoolean accepts only
     * "true" in any letter case, so a value such as "1" gives false.
     */
    public boolean getAccountSwitch() {
        boolean accountSwitch = true;
        try {
            if (configData == null) {
                configData = ConfigHelper.getInstance().getConfigData(null);
            }
            if (configData != null) {
                if (configData.contains(OUniConstants.SWITCH_KEY)) {
                    accountSwitch = Boolean.parseBoolean(configData.getString(OUniConstants.SWITCH_KEY));
                }
            }
        } catch (Exception e) {

        }
        return accountSwitch;
    }

    /**
     * The string getters share one pattern: reload the config if needed, return the stored value
     * when the key exists, and otherwise return an empty string.
     */
    public String getAppVersion() {
        if (configData == null) {
            configData = ConfigHelper.getInstance().getConfigData(null);
        }
        if (configData != null && configData.contains(OUniConstants.APPVERSION_KEY)) {
            return configData.getString(OUniConstants.APPVERSION_KEY);
        }
        return "";
    }


    public String getChannelKey() {
        if (configData == null) {
            configData = ConfigHelper.getInstance().getConfigData(null);
        }
        if (configData != null && configData.contains(OUniConstants.NEXT_CHANNEL_KEY)) {
            return configData.getString(OUniConstants.NEXT_CHANNEL_KEY);
        }
        return "";
    }

    public String getDeepChannel() {
        if (configData == null) {
            configData = ConfigHelper.getInstance().getConfigData(null);
        }
        if (configData != null && configData.contains(OUniConstants.DEEP_CHANNEL_KEY)) {
            return configData.getString(OUniConstants.DEEP_CHANNEL_KEY);
        }
        return "";
    }

    /**
     * Follows the same rules as getAccountSwitch: true when the key is absent, and only the text
     * "true" counts as true.
     */
    public boolean getFullScreen() {
        boolean fullScreen = true;
        try {
            if (configData == null) {
                configData = ConfigHelper.getInstance().getConfigData(null);
            }
            if (configData != null) {
                if (configData.contains(OUniConstants.FULL_SCREEN_KEY)) {
                    fullScreen = Boolean.parseBoolean(configData.getString(OUniConstants.FULL_SCREEN_KEY));
                }
            }
        } catch (Exception e) {

        }
        return fullScreen;
    }

    public String getGameId() {
        if (configData == null) {
            configData = ConfigHelper.getInstance().getConfigData(null);
        }
        if (configData != null && configData.contains(OUniConstants.GAME_ID_KEY)) {
            return configData.getString(OUniConstants.GAME_ID_KEY);
        }
        return "";
    }

    public String getGameName() {
        if (configData == null) {
            configData = ConfigHelper.getInstance().getConfigData(null);
        }
        if (configData != null && configData.contains(OUniConstants.GAME_NAME_KEY)) {
            return configData.getString(OUniConstants.GAME_NAME_KEY);
        }
        return "";
    }

    /**
     * Returns "0" before init, and also when PUDApi supplies no introduction. An empty result is
     * fetched again on every call, because the cache check sees it as empty.
     */
    public String getIntroduction() {
        if (mContext == null) {
            return "0";
        }
        if (TextUtils.isEmpty(introduction)) {
            Map<String, String> channelInfo = PUDApi.getChannelInfo(mContext);
            introduction = channelInfo.get("ylsdk_introduction");
            sourceId = channelInfo.get("ylsdk_sourceid");
            other = channelInfo.get("ylsdk_other");
        }
        return TextUtils.isEmpty(introduction) ? "0" : introduction;
    }

    /**
     * Returns null once the stored login activity is finishing, so callers get only a live one.
     */
    public Activity getLoginActivity() {
        if (loginActivity != null && !loginActivity.isFinishing()) {
            return loginActivity;
        }
        return null;
    }

    public Activity getMalinActivity() {
        return mainActivity;
    }

    public String getOther() {
        if (mContext == null) {
            return "0";
        }
        if (TextUtils.isEmpty(other)) {
            Map<String, String> channelInfo = PUDApi.getChannelInfo(mContext);
            introduction = channelInfo.get("ylsdk_introduction");
            sourceId = channelInfo.get("ylsdk_sourceid");
            other = channelInfo.get("ylsdk_other");
        }
        return TextUtils.isEmpty(other) ? "0" : other;
    }

    /**
     * Decodes on every call instead of using OUniConstants.PKEY. A decode failure gives an empty
     * string.
     */
    public String getPKey() {
        if (configData == null) {
            configData = ConfigHelper.getInstance().getConfigData(null);
        }
        if (configData != null && configData.contains(OUniConstants.PKEY_KEY)) {
            try {
                return CodecUtils.decode(configData.getString(OUniConstants.PKEY_KEY));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getParam() {
        if (configData == null) {
            configData = ConfigHelper.getInstance().getConfigData(null);
        }
        if (configData != null && configData.contains(OUniConstants.PARAM_KEY)) {
            return configData.getString(OUniConstants.PARAM_KEY);
        }
        return "";
    }

    public String getPid() {
        if (configData == null) {
            configData = ConfigHelper.getInstance().getConfigData(null);
        }
        if (configData != null && configData.contains(OUniConstants.PID_KEY)) {
            return configData.getString(OUniConstants.PID_KEY);
        }
        return "";
    }

    /**
     * Returns the same object that the getters read, without the lazy reload, so the result is
     * null until the config has loaded.
     */
    public SDKConfigData getSDKParams() {
        return configData;
    }

    /**
     * A value that is not an integer, such as "land", makes parseInt throw. The exception is
     * swallowed and the method returns SCREEN_LAND.
     */
    public int getScreenType() {
        int screenType = OUniScreenType.SCREEN_LAND;
        try {
            if (configData == null) {
                configData = ConfigHelper.getInstance().getConfigData(null);
            }
            if (configData != null && configData.contains(OUniConstants.SCREEN_TYPE_KEY)) {
                screenType = Integer.parseInt(configData.getString(OUniConstants.SCREEN_TYPE_KEY));
            }
        } catch (Exception e) {

        }
        return screenType;
    }

    public String getSourceId() {
        if (mContext == null) {
            return "0";
        }
        if (TextUtils.isEmpty(sourceId)) {
            Map<String, String> channelInfo = PUDApi.getChannelInfo(mContext);
            introduction = channelInfo.get("ylsdk_introduction");
            sourceId = channelInfo.get("ylsdk_sourceid");
            other = channelInfo.get("ylsdk_other");
        }
        return TextUtils.isEmpty(sourceId) ? "0" : sourceId;
    }

    /**
     * Because mainHandler is set in the constructor, posting to the main looper is the normal
     * path, and the activity fallbacks run only if the field has been cleared.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
            return;
        }
        // In the fallback, the runnable is sent to each live activity. If both the main and login
        // activities are alive, it runs twice.
        if ((mainActivity != null) && (!mainActivity.isFinishing()) && !mainActivity.isDestroyed()) {
            mainActivity.runOnUiThread(runnable);
        }
        if ((loginActivity != null) && (!loginActivity.isFinishing()) && !loginActivity.isDestroyed()) {
            loginActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Stores the activity as given; getLoginActivity later filters out one that is finishing.
     */
    public void setLoginActivity(Activity activity) {
        this.loginActivity = activity;
    }

}
