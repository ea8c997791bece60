/*
 * Base for wheel-picker text adapters: subclasses supply the item count and each item's text, and
 * share the Context given at construction.
 */
package com.norlatro.layout.widget.selecttimeutils;

import android.content.Context;

/**
 * 滚轮选择器的文字适配器：第 index 项显示的文字与项数由子类给出
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * 第 index 项的文字；index 越界时返回 null
     */
    public abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();
}
