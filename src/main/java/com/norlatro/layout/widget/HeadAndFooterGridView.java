/*
 * Adds nothing to GridView: each constructor passes its arguments straight through, so subclasses
 * get standard GridView measuring, scrolling and adapter handling.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * PullableGridView 的基类。No caller adds header or footer views, so it is a plain GridView.
 */
public class HeadAndFooterGridView extends GridView {

    public HeadAndFooterGridView(Context context) {
        super(context);
    }

    public HeadAndFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadAndFooterGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
