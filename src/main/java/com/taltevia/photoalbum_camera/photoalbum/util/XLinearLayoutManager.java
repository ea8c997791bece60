/*
 * A LinearLayoutManager whose only change is the guarded layout pass below; all other layout
 * behaviour is inherited unchanged.
 */
package com.taltevia.photoalbum_camera.photoalbum.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class XLinearLayoutManager extends LinearLayoutManager {
    /**
     * The one-argument super constructor gives vertical, non-reversed orientation.
     */
    public XLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Like XGridLayoutManager: an IndexOutOfBoundsException thrown during layout is printed and
     * swallowed, so that layout pass is dropped instead of crashing.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
