/*
 * Keeps up to three wheels linked. A choice on the first wheel gives the second wheel the sublist
 * at that position, and a choice on the second gives the third wheel the list at both positions.
 * setPicker stores the nested lists and builds the chain from position 0. linked1 and linked2
 * record the positions the later lists were built for, so returnData can rebuild them when a wheel
 * has not settled yet, before it reports all three positions.
 */
package com.taltevia.pickwheellibrary.pickview.view;

import android.view.View;
import android.widget.TextView;

import com.pudding.resloader.ReflectResource;
import com.taltevia.pickwheellibrary.pickview.adapter.ArrayWheelAdapter;
import com.taltevia.pickwheellibrary.pickview.configure.PickerOptions;
import com.taltevia.pickwheellibrary.wheelview.view.WheelView;

import java.util.Collections;
import java.util.List;

/**
 * One to three linked wheels (mixsdk_options1..3 in the caller's layout): the second shows the list
 * that belongs to the first wheel's item, the third the list of the first two. returnData reports
 * the three positions.
 */
public class OptionsPickerView extends BasePickerView {
    private final WheelView wv1, wv2, wv3;
    /**
     * The nested lists behind the second and third wheels; null means that level has no wheel.
     */
    private List<?> items2, items3;
    /** The positions of the wheels whose lists the next wheels show now. */
    private int linked1, linked2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wv1 = findWheel("mixsdk_options1", options.cyclic1);
        wv2 = findWheel("mixsdk_options2", options.cyclic2);
        wv3 = findWheel("mixsdk_options3", options.cyclic3);
        TextView title = (TextView) ReflectResource.getInstance(context).getWidgetView(mLayoutView, "mixsdk_tv_title");
        if (title != null && options.textContentTitle != null) {
            title.setText(options.textContentTitle);
        }
        wv1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                linkSecond(index);
            }
        });
        // Uses linked1, not wv1's current position, so the third list always matches the list the
        // second wheel shows now.
        wv2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                linkThird(linked1, index);
            }
        });
    }

    public void setPicker(List<?> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        items2 = options2Items;
        items3 = options3Items;
        wv1.setAdapter(new ArrayWheelAdapter(options1Items));
        // A missing level hides its wheel; linkSecond and linkThird then never give it an adapter.
        wv2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        wv3.setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        // Fills wv2 with items2[0] and wv3 with items3[0][0]; each setAdapter also puts its wheel
        // back on item 0, so the wheels and linked1/linked2 agree.
        linkSecond(0);
    }

    private static List<?> at(List<?> lists, int index) {
        // A null list or an index past the end gives an empty list, so a parent without a sublist
        // leaves the next wheel empty instead of throwing. For example, items2 with two lists and
        // index 3 gives an empty wheel.
        return (lists != null && index < lists.size()) ? (List<?>) lists.get(index) : Collections.emptyList();
    }

    private void linkSecond(int index1) {
        linked1 = index1;
        if (items2 != null) {
            wv2.setAdapter(new ArrayWheelAdapter(at(items2, index1)));
        }
        // The new adapter has just put wv2 on item 0, so the third list is built for position 0.
        linkThird(index1, 0);
    }

    private void linkThird(int index1, int index2) {
        linked2 = index2;
        if (items3 != null) {
            wv3.setAdapter(new ArrayWheelAdapter(at(at(items3, index1), index2)));
        }
    }

    /** Reports the wheels' positions to the select listener. */
    public void returnData() {
        // A wheel still running has not yet brought the next wheels' lists up to date.
        if (wv1.getCurrentItem() != linked1) {
            // No else-check of wv2 is needed here: linkSecond has just reset wv2 to item 0 and
            // linked2 to 0.
            linkSecond(wv1.getCurrentItem());
        } else if (wv2.getCurrentItem() != linked2) {
            linkThird(linked1, wv2.getCurrentItem());
        }
        if (mPickerOptions.optionsSelectListener != null) {
            // A wheel that never got an adapter reports 0, because getCurrentItem returns 0 for an
            // empty wheel.
            mPickerOptions.optionsSelectListener.onOptionsSelect(wv1.getCurrentItem(), wv2.getCurrentItem(),
                    wv3.getCurrentItem(), mLayoutView);
        }
    }
}
