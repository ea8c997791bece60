package com.taltevia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's RecyclerView under the library's own name. Its nested types (Adapter,
 * ViewHolder, Recycler, State, LayoutManager) are inherited, so RecyclerView.Adapter and the others
 * resolve through this class.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
