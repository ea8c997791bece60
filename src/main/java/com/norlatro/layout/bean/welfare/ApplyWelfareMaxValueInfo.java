/*
 * Pairs the cap on the total value that may be applied for with the flat list of choosable items,
 * with the day title rows mixed into that list.
 */
package com.norlatro.layout.bean.welfare;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 道具自选可申请的最大价值，以及可选的道具(按天分组，dayNumStr 不为空的是天的标题行)
 */
public class ApplyWelfareMaxValueInfo implements Serializable {
    private double maxValue;
    private ArrayList<ApplyWelfareItemInfo> list;

    public double getMaxValue() {
        return maxValue;
    }

    public ArrayList<ApplyWelfareItemInfo> getList() {
        return list;
    }
}
