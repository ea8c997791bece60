/*
 * Supplied through OptionsPickerBuilder's constructor, which stores it in
 * PickerOptions.optionsSelectListener.
 */
package com.taltevia.pickwheellibrary.pickview.listener;

import android.view.View;

/** The chosen position on each of the three wheels (0 on a wheel that is not used). */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
