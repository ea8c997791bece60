/*
 * A wheel adapter that exposes the consecutive integers from minValue to maxValue inclusive as
 * items, mapping between index and value by an offset.
 */
package com.taltevia.pickwheellibrary.pickview.adapter;

import com.ylwl.fixpatch.AntilazyLoad;
import com.taltevia.pickwheellibrary.wheelview.adapter.WheelAdapter;

public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public Object getItem(int index) {
        // An out-of-range index yields 0 instead of throwing; with min 5 and max 9 there are 5
        // items, index 2 gives 7 and index 5 gives 0.
        return (index >= 0 && index < getItemsCount()) ? (minValue + index) : 0;
    }

    @Override
    public int getItemsCount() {
        return (maxValue - minValue) + 1;
    }

    @Override
    public int indexOf(Object o) {
        try {
            // A non-Integer or null argument makes the cast or the unboxing throw, which returns
            // -1.
            return ((Integer) o).intValue() - minValue;
        } catch (Exception e) {
            return -1;
        }
    }
}
