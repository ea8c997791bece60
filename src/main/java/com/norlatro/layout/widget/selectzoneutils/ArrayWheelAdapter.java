/*
 * Supplies wheel rows from a fixed array given at construction: getItemsCount is the array length,
 * and getItemText turns the element at an index into display text, returning a CharSequence
 * element itself and calling toString on any other.
 */
package com.norlatro.layout.widget.selectzoneutils;

import android.content.Context;

import com.norlatro.layout.widget.selecttimeutils.AbstractWheelTextAdapter;
import com.ylwl.fixpatch.AntilazyLoad;

/**
 * Wheel adapter backed by an array of items.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T items[];

    /**
     * Constructor
     *
     * @param context the current context
     * @param items   the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence contents = null;
        // Indexes below 0 or at or past the length return null instead of throwing; with 3 items,
        // index 3 gives null.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                contents = (CharSequence) item;
            } else {
                contents = item.toString();
            }
        }
        return contents;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

}
