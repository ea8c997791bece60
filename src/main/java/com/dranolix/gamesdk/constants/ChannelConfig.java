/*
 * Holds the channel type in a mutable static field that starts at CONFIG_TYPE_YLJH.
 */
package com.dranolix.gamesdk.constants;

/**
 * 渠道配置：本包对应的渠道类型（OUniConstants.CONFIG_TYPE_*）
 */
public class ChannelConfig {

    public static int configType = OUniConstants.CONFIG_TYPE_YLJH;
}
