/*
 * Same pattern as OptionsPickerBuilder: the setters fill one PickerOptions and return the builder,
 * and build hands that object to TimePickerView. The time fields (date, range, type,
 * isCenterLabel) sit beside the shared styling fields.
 */
package com.taltevia.pickwheellibrary.pickview.builder;

import android.content.Context;

import com.taltevia.pickwheellibrary.pickview.configure.PickerOptions;
import com.taltevia.pickwheellibrary.pickview.listener.CustomListener;
import com.taltevia.pickwheellibrary.pickview.listener.OnTimeSelectListener;
import com.taltevia.pickwheellibrary.pickview.view.TimePickerView;

import java.util.Calendar;

/** Collects the settings of a TimePickerView; build makes it. */
public class TimePickerBuilder {
    private final PickerOptions mPickerOptions;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mPickerOptions = new PickerOptions(context);
        // The listener is the one setting the constructor requires.
        mPickerOptions.timeSelectListener = listener;
    }

    /** The date shown first; one outside the range gives the nearer end of it. */
    public TimePickerBuilder setDate(Calendar date) {
        mPickerOptions.date = date;
        return this;
    }

    /**
     * Both ends are stored as given; nothing here checks that start comes before end.
     */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        mPickerOptions.startDate = startDate;
        mPickerOptions.endDate = endDate;
        return this;
    }

    /** The picker's layout, with wheels named mixsdk_year .. mixsdk_second; the listener gets it once inflated. */
    public TimePickerBuilder setLayoutRes(int res, CustomListener listener) {
        // Must be set before build, since BasePickerView inflates it in its constructor.
        mPickerOptions.layoutRes = res;
        mPickerOptions.customListener = listener;
        return this;
    }

    /** Which of year, month, day, hour, minute and second are shown. */
    public TimePickerBuilder setType(boolean[] type) {
        // The array itself is stored, so changing it before build changes what is shown.
        mPickerOptions.type = type;
        return this;
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        // True shows the picker in its own Dialog; false overlays the activity.
        mPickerOptions.isDialog = isDialog;
        return this;
    }

    /** True: the unit ("年" ...) follows the centre item only; false: every item. */
    public TimePickerBuilder isCenterLabel(boolean isCenterLabel) {
        // Defaults to true in PickerOptions.
        mPickerOptions.isCenterLabel = isCenterLabel;
        return this;
    }

    public TimePickerBuilder setDividerColor(int color) {
        mPickerOptions.dividerColor = color;
        return this;
    }

    public TimePickerBuilder setTextColorOut(int color) {
        mPickerOptions.textColorOut = color;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        mPickerOptions.textColorCenter = color;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mPickerOptions);
    }
}
