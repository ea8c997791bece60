package com.norlatro.layout.constant;

/**
 * 运行时开关
 */
public class RuntimeConfig {
    /** 聚合渠道编号(由参数 "ChannelKey" 决定，1~11；非聚合渠道为 0) */
    public static int apiProvider = 0;
    /** 是否聚合渠道：是则游戏收到的是聚合用户 */
    public static boolean isAggregateChannel = false;
    /** ini 的 isEnforcePluginContext：为 true 时界面保留插件的 Context(不取其 base context) */
    public static boolean isEnforcePluginContext = false;
    /** 是否打印日志 */
    public static boolean isLogEnabled = false;
}
