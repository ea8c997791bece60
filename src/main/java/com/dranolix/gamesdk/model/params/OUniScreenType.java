package com.dranolix.gamesdk.model.params;

/**
 * 屏幕显示类型
 */
public class OUniScreenType {

    // 横屏，与 OUniSDKManager.getScreenType 的默认值一致
    public static final int SCREEN_LAND = 1;
}
