/*
 * Stand-in for the ad-attribution SDK's start settings (com.bytedance.applog, an outside ad service
 * that is not rebuilt): it keeps what it is given, and AppLog records it at init.
 */
package com.bytedance.applog;

public class InitConfig {

    final String appId;
    final String channel;
    /**
     * Apart from logger, none of these settings changes what AppLog does, while the real SDK acts
     * on them, for example autoStart and abEnable.
     */
    int uriConfig;
    ILogger logger;
    boolean abEnable;
    boolean enablePlay;
    boolean autoStart;
    String language;
    String region;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String toString() {
        return "appId=" + appId + " channel=" + channel + " uriConfig=" + uriConfig + " abEnable=" + abEnable
                + " enablePlay=" + enablePlay + " autoStart=" + autoStart + " language=" + language + " region=" + region;
    }
}
