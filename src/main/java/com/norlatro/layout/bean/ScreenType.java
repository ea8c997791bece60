package com.norlatro.layout.bean;

/**
 * 屏幕方向，由游戏在初始化参数 "Screentype" 中传入
 */
public class ScreenType {
    /** 竖屏 */
    public static final int SCREEN_PORT = 0;
    /** 横屏 */
    public static final int SCREEN_LAND = 1;
}
