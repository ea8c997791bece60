/*
 * Supplied through TimePickerBuilder's constructor, which stores it in
 * PickerOptions.timeSelectListener.
 */
package com.taltevia.pickwheellibrary.pickview.listener;

import android.view.View;

import java.util.Date;

/** The date and time that the wheels show. */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
