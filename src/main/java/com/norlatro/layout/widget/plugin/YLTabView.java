/*
 * Builds a clickable tab that stacks an icon above a one-line title and can paint a rounded badge
 * over them. The constructor creates no child views. The first setText or setIcon runs update,
 * which creates the ImageView and TextView, applies the stored colours, and then shows or hides
 * each child depending on whether the icon and title are set. The text colour and gap setters only
 * store values, which take effect on the next setText or setIcon. The text size is read only when
 * the TextView is first created. The badge fields are read on every draw, and changeBadge turns
 * the badge on or off.
 */
package com.norlatro.layout.widget.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pudding.resloader.ProxyContextImpl;
import com.pudding.resloader.ReflectResource;
import com.ylwl.fixpatch.AntilazyLoad;

class YLTabView extends LinearLayout {
    private int defaultTextColor;
    private int index;
    protected ImageView iconView;
    private CharSequence title;
    protected Drawable icon;
    protected TextView textView;
    private int selectedTextColor;
    /**
     * Bottom margin in pixels put under the icon when both icon and title are visible; it is
     * rounded to a whole pixel.
     */
    private float gapTextIcon;
    private Paint badgePaint;
    private RectF rectF;
    private boolean showBadge;
    /**
     * The X offset shifts the badge sideways from its computed spot; the Y value is the badge's
     * top edge measured from this view's top, in pixels.
     */
    private float badgeTranslationX;
    private float badgeTranslationY;
    private float badgeRadius;
    private float badgeSize;
    private int badgeColor;
    /**
     * Text size in pixels; 0 keeps the TextView default, and the value is read only when update
     * first creates the TextView.
     */
    private float tabTextSize;

    public YLTabView(Context context) {
        this(context,null);
        // Boolean.FALSE unboxes to false, so this body never runs; it only makes the class refer
        // to AntilazyLoad.
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public YLTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public YLTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // A ProxyContextImpl is swapped for its base context before the view is built, so this
        // view and the children it creates later use that base context.
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyleAttr);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        badgePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        rectF=new RectF();
    }

    private ColorStateList createColorStateList(){
        // ColorStateList takes the first state set that matches, so the selected entry must come
        // first; the empty set then matches every other state.
        return new ColorStateList(new int[][]{SELECTED_STATE_SET, EMPTY_STATE_SET},
                new int[]{selectedTextColor, defaultTextColor});
    }

    /**
     * Each child is shown only when it has content: a null icon or an empty title hides that child
     * with GONE and clears it. This view is made visible when either has content, but it is never
     * hidden here.
     */
    private void updateTextAndIcon(@Nullable final TextView textView,
                                   @Nullable final ImageView iconView) {
        final Drawable icon = this.icon;
        final CharSequence title = this.title;
        if (iconView != null) {
            if (icon != null) {
                iconView.setImageDrawable(icon);
                iconView.setVisibility(VISIBLE);
                this.setVisibility(VISIBLE);
            } else {
                iconView.setVisibility(GONE);
                iconView.setImageDrawable(null);
            }
        }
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
        // The gap goes under the icon only when text is present and the icon is visible; otherwise
        // the margin is 0. A gapTextIcon of 6.4 gives 6, and requestLayout runs only if the margin
        // actually changes.
        if (iconView != null) {
            final MarginLayoutParams lp = ((MarginLayoutParams) iconView.getLayoutParams());
            int iconMargin = 0;
            if (hasText && iconView.getVisibility() == VISIBLE) {
                // If we're showing both text and icon, add some margin bottom to the icon
                iconMargin = Math.round(gapTextIcon);
            }
            if (iconMargin != lp.bottomMargin) {
                lp.bottomMargin = iconMargin;
                iconView.requestLayout();
            }
        }
    }

    /**
     * Redraws only when the flag changes; the badge itself is painted in dispatchDraw.
     */
    public void changeBadge(boolean showBadge){
        if (this.showBadge!=showBadge){
            this.showBadge=showBadge;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the badge lands on top of the icon and text.
        super.dispatchDraw(canvas);
        if (showBadge){
            final int tabWidth=getMeasuredWidth();
            float cx=0.5f*tabWidth;
            float iconOffset=0.0f;
            if (iconView!=null){
                iconOffset=0.5f*iconView.getWidth();
            }
            // The badge is centred on the tab's width, then shifted right by half the icon width
            // and by badgeTranslationX. With width 100, badgeSize 8, icon width 24 and no shift:
            // cx is 50, the offset is 12, left is 58 and right is 66, while the top is
            // badgeTranslationY.
            final float left=cx-0.5f*badgeSize+badgeTranslationX+iconOffset;
            final float right=iconOffset+(cx+0.5f*badgeSize+badgeTranslationX);
            rectF.set(left,badgeTranslationY,right,badgeTranslationY+badgeSize);
            canvas.drawRoundRect(rectF,badgeRadius,badgeRadius,badgePaint);

        }
    }

    public int getBadgeColor() {
        return badgeColor;
    }

    public float getBadgeRadius() {
        return badgeRadius;
    }

    public float getBadgeSize() {
        return badgeSize;
    }

    public float getBadgeTranslationX() {
        return badgeTranslationX;
    }

    public float getBadgeTranslationY() {
        return badgeTranslationY;
    }

    public int getIndex() {
        return index;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    @Override
    public boolean performClick() {
        // When a click listener runs, super plays the click sound itself and returns true;
        // otherwise the sound is played here, so each click sounds once.
        final boolean handled = super.performClick();
        if (!handled) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        return handled;
    }

    public void setBadgeColor(int badgeColor) {
        this.badgeColor = badgeColor;
        // drawRoundRect uses this paint colour; until this setter is called the paint keeps its
        // default black.
        badgePaint.setColor(badgeColor);
    }

    /**
     * The badge geometry setters do not invalidate; a new value shows on the next draw.
     */
    public void setBadgeRadius(float badgeRadius) {
        this.badgeRadius = badgeRadius;
    }

    public void setBadgeSize(float badgeSize) {
        this.badgeSize = badgeSize;
    }

    public void setBadgeTranslationX(float badgeTranslationX) {
        this.badgeTranslationX = badgeTranslationX;
    }

    public void setBadgeTranslationY(float badgeTranslationY) {
        this.badgeTranslationY = badgeTranslationY;
    }

    public void setDefaultTextColor( int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public void setGapTextIcon(float gapTextIcon) {
        this.gapTextIcon = gapTextIcon;
    }

    public void setIcon( @DrawableRes int resId) {
        // The drawable is loaded through ReflectResource for this view's context, then handled
        // like any other icon.
        setIcon(ReflectResource.getInstance(
                getContext()).getDrawable(resId));
    }

    public void setIcon(@Nullable Drawable icon) {
        this.icon=icon;
        update();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (textView!=null){
            textView.setSelected(selected);
        }
        if (iconView!=null){
            iconView.setSelected(selected);
        }
    }

    public void setSelectedTextColor( int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }
    public void setTabTextSize( float tabTextSize) {
        this.tabTextSize = tabTextSize;
    }

    public void setText( @StringRes int resId) {
        setText(getResources().getText(resId));
    }

    public void setText(@Nullable CharSequence title) {
        this.title=title;
        update();
    }

    /**
     * Children are created once, on the first call; the icon is inserted at index 0 so it stays
     * above the appended text, and later calls reuse both.
     */
    void update(){
        if (iconView==null){
            final ImageView iconView=new ImageView(getContext());
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LayoutParams iconParams = generateDefaultLayoutParams();
            iconParams.width = LayoutParams.WRAP_CONTENT;
            iconParams.height = LayoutParams.WRAP_CONTENT;
            addView(iconView, 0, iconParams);
            this.iconView=iconView;
        }
        if (textView==null){
            final TextView textView=new TextView(getContext());
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(1);
            if (tabTextSize != 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            }
            LayoutParams textParams = generateDefaultLayoutParams();
            textParams.width = LayoutParams.WRAP_CONTENT;
            textParams.height = LayoutParams.WRAP_CONTENT;
            addView(textView, textParams);
            this.textView=textView;
        }

        // A nonzero selected colour gets a two-state list, in which the unselected entry is
        // defaultTextColor even when that is 0. Otherwise a nonzero default colour is set alone,
        // and with both at 0 the TextView keeps its own colour.
        if (selectedTextColor!=0){
            textView.setTextColor(createColorStateList());
        }else if (defaultTextColor!=0){
            textView.setTextColor(defaultTextColor);
        }

        updateTextAndIcon(textView, iconView);
    }
}
