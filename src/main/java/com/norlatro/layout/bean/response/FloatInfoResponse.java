/*
 * Wraps the menu item list. It is null if never filled, so callers must check it before iterating,
 * and the getter returns the stored instance.
 */
package com.norlatro.layout.bean.response;

import com.norlatro.layout.bean.FloatItemInfo;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 悬浮球配置；floatBallAnother 为菜单项(含红点状态)
 */
public class FloatInfoResponse implements Serializable {
    private ArrayList<FloatItemInfo> floatBallAnother;

    public ArrayList<FloatItemInfo> getFloatBallAnother() {
        return floatBallAnother;
    }
}
