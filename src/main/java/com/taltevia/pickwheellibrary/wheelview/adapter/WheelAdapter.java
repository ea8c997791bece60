/*
 * Supplies a wheel's items by position, their count, and an item's position.
 */
package com.taltevia.pickwheellibrary.wheelview.adapter;

/** What a WheelView shows: a list of items by index. */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
