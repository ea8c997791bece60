/*
 * Builds a clickable vertical tab that shows a one-line title with a small indicator bar under it.
 * The constructor creates no children; the first setText runs update, which creates the TextView
 * and the indicator View. update also sizes the indicator (20 by 4 dp with a 4 dp top gap when no
 * size is set), applies the stored colours and sets the indicator background. The indicator starts
 * INVISIBLE, and only setTabIndicatorVisibility changes that. The indicator size, drawable and
 * text size setters also change live children when these exist, while setBoldText does nothing
 * before the TextView is created.
 */
package com.norlatro.layout.widget.plugin.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ProxyContextImpl;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.util.ScreenUtils;
import com.ylwl.fixpatch.AntilazyLoad;

public class TabView extends LinearLayout {

    private int selectedTextColor;
    private int defaultTextColor;
    private CharSequence title;
    protected TextView textView;
    private float tabTextSize;
    private int index;
    private View tabIndicator;
    private Drawable tabIndicatorDrawable;
    /**
     * A value of 0 makes update use its default size.
     */
    private int tabIndicatorWidth=0;
    private int tabIndicatorHeight=0;

    public TabView(Context context) {
        this(context, null);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public TabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public TabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // A ProxyContextImpl is swapped for its base context, which the children created in update
        // then use too.
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyleAttr);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
    }

    private ColorStateList createColorStateList() {
        return new ColorStateList(new int[][]{SELECTED_STATE_SET, EMPTY_STATE_SET},
                new int[]{selectedTextColor, defaultTextColor});
    }

    /**
     * Hides the text with GONE and clears it when the title is null or empty. This view is made
     * visible when there is text but is never hidden here, and the indicator is left untouched.
     */
    private void updateText(@Nullable final TextView textView) {
        final CharSequence title = this.title;
        final boolean hasText = !TextUtils.isEmpty(title);
        if (textView != null) {
            if (hasText) {
                textView.setText(title);
                textView.setVisibility(VISIBLE);
                this.setVisibility(VISIBLE);
            } else {
                textView.setVisibility(GONE);
                textView.setText(null);
            }
        }
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean performClick() {
        // super plays the click sound when a click listener runs; otherwise it is played here, so
        // each click sounds once.
        final boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }

    public void setBoldText(boolean isBold) {
        if (textView != null) {
            // Fake bold is produced by the paint, so the typeface stays the same; before the first
            // setText there is no TextView, and the call has no effect.
            textView.getPaint().setFakeBoldText(isBold);
        }
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (textView != null) {
            // Passes the selection to the text so its colour list switches; the indicator gets no
            // direct call here.
            textView.setSelected(selected);
        }
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    /**
     * The drawable is stored for update to use. A null drawable falls back to the
     * mixsdk_ic_tab_indicator drawable loaded through ReflectResource.
     */
    public void setTabIndicatorDrawable(Drawable tabIndicatorDrawable) {
        this.tabIndicatorDrawable = tabIndicatorDrawable;
        if (tabIndicator != null) {
            if (tabIndicatorDrawable != null) {
                tabIndicator.setBackground(tabIndicatorDrawable);
            } else {
                tabIndicator.setBackground(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_ic_tab_indicator"));
            }
        }
    }

    public void setTabIndicatorHeight(int tabIndicatorHeight) {
        this.tabIndicatorHeight = tabIndicatorHeight;
        if (tabIndicator != null) {
            // The cast holds because update builds these params with this LinearLayout's
            // generateDefaultLayoutParams. Unlike in update, a 0 here sets the height to 0 rather
            // than to the default.
            LayoutParams lp = (LayoutParams) tabIndicator.getLayoutParams();
            lp.height = tabIndicatorHeight;
            tabIndicator.setLayoutParams(lp);
        }
    }

    /**
     * The indicator is created INVISIBLE, and this is the only call that changes that; before the
     * first setText it does nothing.
     */
    public void setTabIndicatorVisibility(int visibility) {
        if (tabIndicator != null) {
            tabIndicator.setVisibility(visibility);
        }
    }

    public void setTabIndicatorWidth(int tabIndicatorWidth) {
        this.tabIndicatorWidth = tabIndicatorWidth;
        if (tabIndicator != null) {
            LayoutParams lp = (LayoutParams) tabIndicator.getLayoutParams();
            lp.width = tabIndicatorWidth;
            tabIndicator.setLayoutParams(lp);
        }
    }

    public void setTabTextSize(float tabTextSize) {
        this.tabTextSize = tabTextSize;
        if (textView != null) {
            // Before the TextView exists, update reads this size in pixels; on a live TextView
            // this one-argument call takes it in sp, the TextView default unit.
            textView.setTextSize(tabTextSize);
        }
    }


    public void setText(@StringRes int resId) {
        setText(getResources().getText(resId));
    }
    public void setText(@Nullable CharSequence title) {
        this.title=title;
        update();
    }

    /**
     * Children are created once, text first and then the indicator, so the bar sits under the text
     * in this vertical layout.
     */
    void update() {
        if (textView == null) {
            final TextView textView = new TextView(getContext());
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(1);
            if (tabTextSize != 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            }
            LayoutParams textParams = generateDefaultLayoutParams();
            textParams.width = LayoutParams.WRAP_CONTENT;
            textParams.height = LayoutParams.WRAP_CONTENT;

            LayoutParams tabIndicatorParams = generateDefaultLayoutParams();
            // A width or height of 0 picks 20 dp or 4 dp respectively; the 4 dp top margin is
            // fixed.
            tabIndicatorParams.width = tabIndicatorWidth == 0 ? ScreenUtils.dip2px(getContext(), 20f) : tabIndicatorWidth;
            tabIndicatorParams.height = tabIndicatorHeight == 0 ? ScreenUtils.dip2px(getContext(), 4f) : tabIndicatorHeight;
            tabIndicatorParams.topMargin = ScreenUtils.dip2px(getContext(), 4f);

            final View tabIndicator = new View(getContext());
            tabIndicator.setVisibility(View.INVISIBLE);

            textView.setGravity(Gravity.BOTTOM | Gravity.CENTER);

            addView(textView, textParams);
            addView(tabIndicator, tabIndicatorParams);

            this.textView = textView;
            this.tabIndicator = tabIndicator;
        }
        // A nonzero selected colour gets a two-state list, whose unselected entry is
        // defaultTextColor even when that is 0. Otherwise a nonzero default colour is set alone.
        if (selectedTextColor != 0) {
            textView.setTextColor(createColorStateList());
        } else if (defaultTextColor != 0) {
            textView.setTextColor(defaultTextColor);
        }

        // The background is set again on every update, so a drawable stored by
        // setTabIndicatorDrawable is reapplied after each setText.
        if (tabIndicatorDrawable != null) {
            tabIndicator.setBackground(tabIndicatorDrawable);
        } else {
            tabIndicator.setBackground(ReflectResource.getInstance(getContext()).getDrawable("mixsdk_ic_tab_indicator"));
        }
        updateText(textView);
    }
}
