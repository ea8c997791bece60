/*
 * Builds up to six numeric wheels for a date and time between startDate and endDate, and moves a
 * start date outside that range to the nearer end. The year range is fixed, but the month range
 * depends on the year and the day range on the year and month. So a change of year rebuilds months
 * and days, and a change of month rebuilds days. Each rebuild keeps the old value if it still fits
 * and otherwise moves to the nearest end. Fields without a wheel keep their number in values, so
 * value() reads every field the same way and returnData builds a Calendar from all six.
 */
package com.taltevia.pickwheellibrary.pickview.view;

import com.taltevia.pickwheellibrary.pickview.adapter.NumericWheelAdapter;
import com.taltevia.pickwheellibrary.pickview.configure.PickerOptions;
import com.taltevia.pickwheellibrary.wheelview.view.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Year, month, day, hour, minute and second wheels (mixsdk_year .. mixsdk_second in the caller's
 * layout), those the type asks for. Months and days stay within the range: a change of year or
 * month renews the later wheels' lists. returnData reports the date they show.
 */
public class TimePickerView extends BasePickerView {
    private static final String[] NAMES = {"mixsdk_year", "mixsdk_month", "mixsdk_day", "mixsdk_hour", "mixsdk_min", "mixsdk_second"};
    /**
     * Drawn after each number as its unit, in the same order as NAMES.
     */
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private final WheelView[] wheels = new WheelView[6];
    private final NumericWheelAdapter[] adapters = new NumericWheelAdapter[6];
    /** The value of each field; a shown wheel's own position takes its place. */
    private final int[] values = new int[6];
    private final Calendar start, end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate;
        end = options.endDate;
        Calendar date = options.date;
        // A start date outside the range would have no position on the wheels.
        if (date.before(start)) {
            date = start;
        } else if (date.after(end)) {
            date = end;
        }
        for (int i = 0; i < 6; i++) {
            // options.type must hold at least six flags; a field whose flag is off gets no wheel,
            // and its value comes only from the start date.
            if (options.type[i]) {
                wheels[i] = findWheel(NAMES[i], false);
                wheels[i].setLabel(LABELS[i]);
                wheels[i].isCenterLabel(options.isCenterLabel);
            }
        }
        // The order matters: updateMonths reads the year through value(0), and updateDays reads
        // both the year and the month.
        setRange(0, start.get(Calendar.YEAR), end.get(Calendar.YEAR), date.get(Calendar.YEAR));
        updateMonths(date.get(Calendar.MONTH) + 1);
        updateDays(date.get(Calendar.DAY_OF_MONTH));
        setRange(3, 0, 23, date.get(Calendar.HOUR_OF_DAY));
        setRange(4, 0, 59, date.get(Calendar.MINUTE));
        setRange(5, 0, 59, date.get(Calendar.SECOND));
        if (wheels[0] != null) {
            wheels[0].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Keeps the shown day so it moves only if the new month range cuts it.
                    // Example: start is 2020-03-15, and the year goes from 2021 to 2020 while
                    // January 10 is shown. The months become 3..12, so the month moves to 3; the
                    // days become 15..31, so day 10 moves to 15.
                    int day = value(2);
                    updateMonths(value(1));
                    updateDays(day);
                }
            });
        }
        if (wheels[1] != null) {
            wheels[1].setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    updateDays(value(2));
                }
            });
        }
    }

    private int value(int field) {
        // A wheel position is an index into min..max, so the adapter turns it back into the
        // number.
        return wheels[field] == null ? values[field] : (Integer) adapters[field].getItem(wheels[field].getCurrentItem());
    }

    /** Gives a field the values min..max and puts it on wanted, or the nearest end. */
    private void setRange(int field, int min, int max, int wanted) {
        // Clamps the wanted value. Example: range 1..12 with wanted 14 gives 12.
        values[field] = Math.max(min, Math.min(max, wanted));
        adapters[field] = new NumericWheelAdapter(min, max);
        if (wheels[field] != null) {
            wheels[field].setAdapter(adapters[field]);
            // The position is the value minus min. Example: with months 3..12, month 5 sits at
            // position 2.
            wheels[field].setCurrentItem(values[field] - min);
        }
    }

    private void updateMonths(int wantedMonth) {
        int year = value(0);
        // Months run 1..12 here while Calendar.MONTH counts from 0, hence the +1. Only the start
        // and end years cut the range.
        setRange(1, year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1,
                year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12, wantedMonth);
    }

    private void updateDays(int wantedDay) {
        int year = value(0), month = value(1);
        // GregorianCalendar takes a 0-based month; getActualMaximum then gives that month's
        // length, for example 29 for February 2024.
        Calendar first = new GregorianCalendar(year, month - 1, 1);
        boolean startMonth = year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1;
        boolean endMonth = year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1;
        setRange(2, startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1,
                endMonth ? end.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH), wantedDay);
    }

    /** Reports the date and time the wheels show to the select listener. */
    public void returnData() {
        if (mPickerOptions.timeSelectListener != null) {
            Calendar calendar = Calendar.getInstance();
            // Clearing drops the current time's milliseconds and other fields, so the result holds
            // only the six shown values.
            calendar.clear();
            calendar.set(value(0), value(1) - 1, value(2), value(3), value(4), value(5));
            mPickerOptions.timeSelectListener.onTimeSelect(calendar.getTime(), mLayoutView);
        }
    }
}
