/*
 * A mutable bag of public fields shared by both builders and the picker views; each builder sets
 * only its own listener, so the other listener stays null.
 */
package com.taltevia.pickwheellibrary.pickview.configure;

import android.content.Context;

import com.taltevia.pickwheellibrary.pickview.listener.CustomListener;
import com.taltevia.pickwheellibrary.pickview.listener.OnOptionsSelectListener;
import com.taltevia.pickwheellibrary.pickview.listener.OnTimeSelectListener;

import java.util.Calendar;

/** What a builder collects for the picker it builds. */
public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    /** The caller's picker layout; it holds the wheels the picker looks up by name. */
    public int layoutRes;
    public CustomListener customListener;
    public boolean isDialog;
    public String textContentTitle;
    /**
     * Default line spacing for every wheel.
     */
    public float lineSpacingMultiplier = 1.6f;
    /**
     * Colours are ARGB ints; these defaults apply when the builder does not set them.
     */
    public int dividerColor = 0xFFD5D5D5;
    public int textColorOut = 0xFFA8A8A8;
    public int textColorCenter = 0xFF2A2A2A;
    public boolean cyclic1, cyclic2, cyclic3;
    /** Year, month, day, hour, minute, second: which time wheels are shown. */
    public boolean[] type;
    public Calendar date, startDate, endDate;
    /**
     * Default true; only TimePickerBuilder changes it.
     */
    public boolean isCenterLabel = true;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
