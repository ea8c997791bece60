package com.norlatro.layout.bean.welfare;

import java.io.Serializable;

/**
 * 道具自选可申请的最大价值
 */
public class ApplyWelfareMaxValueInfo implements Serializable {
    private double maxValue;

    public double getMaxValue() {
        return maxValue;
    }
}
