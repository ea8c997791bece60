/*
 * Provides two static queries of the aggregation layer: whether the configured channel type uses
 * the V2 server, and the deep channel held by the OUniSDKManager singleton.
 */
package com.dranolix.gamesdk.api;

import com.dranolix.gamesdk.constants.ChannelConfig;
import com.dranolix.gamesdk.constants.OUniConstants;
import com.dranolix.gamesdk.manager.OUniSDKManager;

/**
 * 聚合SDK对外接口
 */
public class OUniApi {

    /**
     * The HXOS and QP channels talk to the V2 server (paths under "Api/").
     */
    public static boolean isV2JHState() {
        // Only HXOS and QP count; any other value of ChannelConfig.configType, such as its
        // starting value YLJH, gives false.
        return ChannelConfig.configType == OUniConstants.CONFIG_TYPE_HXOS
                || ChannelConfig.configType == OUniConstants.CONFIG_TYPE_QP;
    }

    public static String getDeepChannel() {
        return OUniSDKManager.getInstance().getDeepChannel();
    }
}
