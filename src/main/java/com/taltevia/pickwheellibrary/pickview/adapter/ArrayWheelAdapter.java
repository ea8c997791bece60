/*
 * Keeps a reference to the given list rather than a copy, so later changes to that list show on
 * the wheel.
 */
package com.taltevia.pickwheellibrary.pickview.adapter;

import com.taltevia.pickwheellibrary.wheelview.adapter.WheelAdapter;

import java.util.List;

/** A wheel over a list; an index outside it gives "". */
public class ArrayWheelAdapter implements WheelAdapter {
    private final List<?> items;

    public ArrayWheelAdapter(List<?> items) {
        this.items = items;
    }

    @Override
    public Object getItem(int index) {
        return (index >= 0 && index < items.size()) ? items.get(index) : "";
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public int indexOf(Object o) {
        // Gives -1 when the object is not in the list, as List.indexOf does.
        return items.indexOf(o);
    }
}
