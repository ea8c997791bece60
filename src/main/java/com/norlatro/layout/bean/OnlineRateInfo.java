/*
 * The interval arrives as text, so callers parse it before using it as minutes.
 */
package com.norlatro.layout.bean;

import java.io.Serializable;

/**
 * 在线时长上报的间隔(分钟)
 */
public class OnlineRateInfo implements Serializable {
    private String onlineRate;

    public String getOnlineRate() {
        return onlineRate;
    }
}
