package com.taltevia.pickwheellibrary.wheelview.interfaces;

/**
 * An item that names its own text on a wheel. Items that do not implement it are shown by
 * String.valueOf.
 */
public interface IPickerViewData {

    String getPickerViewText();
}
