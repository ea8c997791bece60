/*
 * Draws a vertical list of items around a centre band and scrolls it by touch. One float, offset,
 * is the whole scroll state: the current item is offset divided by item height, rounded, then
 * clamped or wrapped. A drag moves offset directly. On release, a 250 ms animation runs to the
 * item nearest the tapped point or the fling's projected distance. When that animation ends
 * without being cancelled, settle reports a new resting item to the listener. setAdapter and
 * setCurrentItem move offset at once and never call the listener.
 */
package com.taltevia.pickwheellibrary.wheelview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.taltevia.pickwheellibrary.wheelview.adapter.WheelAdapter;

/**
 * A vertical wheel of items. The item between the two divider lines is the current one. A drag
 * scrolls, a fling runs on, a tap brings the tapped item to the centre, and the wheel always comes
 * to rest on an item; the listener hears each new resting item. A cyclic wheel wraps around.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    /**
     * Used only for the wanted height in onMeasure.
     */
    private static final int VISIBLE_ITEMS = 5;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDivider = new Paint();
    private float lineSpacingMultiplier = 1.6f;
    /**
     * Every conversion between pixels and positions divides or multiplies by this, so it must stay
     * positive.
     */
    private float itemHeight;
    /** Scroll position in pixels: item i is centred when offset is i * itemHeight. */
    private float offset;
    /**
     * The last item reported or set; settle calls the listener only when the resting item differs
     * from it.
     */
    private int selected;
    private boolean cyclic;
    private String label;
    private boolean centerLabel = true;
    private ValueAnimator animator;
    private VelocityTracker tracker;
    /**
     * lastY moves with each drag step; downY stays at the press point to tell a tap from a drag.
     */
    private float lastY, downY;
    private final int touchSlop;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 17 sp turned into pixels for the current density and font scale.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        paintOuter.setTextSize(size);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setColor(0xFFA8A8A8);
        paintCenter.setTextSize(size);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setColor(0xFF2A2A2A);
        paintDivider.setColor(0xFFD5D5D5);
        // A release closer than this to the press point counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        measureItemHeight();
    }

    /** A line of text is about 1.2 times the text size; the multiplier spreads the lines apart. */
    private void measureItemHeight() {
        // Example: a 34 px text gives 34 × 1.2 × 1.6 = 65.28 px per item.
        itemHeight = paintCenter.getTextSize() * 1.2f * lineSpacingMultiplier;
    }

    /** Shows the adapter's items from the first one on. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Starts every new list at its first item; selected becomes 0 without a listener call.
        setCurrentItem(0);
    }

    public void setCurrentItem(int index) {
        // Stops a running animation first, so its updates cannot overwrite the new offset.
        stopAnimation();
        offset = index * itemHeight;
        // Recorded as selected so the next settle does not report this item as a new choice.
        selected = getCurrentItem();
        invalidate();
    }

    public int getCurrentItem() {
        int n = count();
        // An empty wheel returns 0, which also avoids a modulo by zero.
        if (n == 0) {
            return 0;
        }
        int i = Math.round(offset / itemHeight);
        // Examples with n = 5: cyclic i = -1 gives ((-1 % 5) + 5) % 5 = 4; non-cyclic i = 7 clamps
        // to 4.
        return cyclic ? ((i % n) + n) % n : Math.max(0, Math.min(n - 1, i));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setTextColorOut(int color) {
        paintOuter.setColor(color);
        invalidate();
    }

    public void setTextColorCenter(int color) {
        paintCenter.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        paintDivider.setColor(color);
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        // Reads the item before the height changes, so the same item stays centred afterwards.
        int current = getCurrentItem();
        lineSpacingMultiplier = multiplier;
        measureItemHeight();
        offset = current * itemHeight;
        // The measured height depends on itemHeight, so layout must run again.
        requestLayout();
    }

    /** A unit such as "年", drawn after the centre item only, or after every item when centerLabel is false. */
    public void setLabel(String label) {
        this.label = label;
    }

    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** An item shows as its toString. */
    private String textOf(int index) {
        return String.valueOf(adapter.getItem(index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent allows; the height asks for five items, limited by the
        // spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) Math.ceil(itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paintDivider);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paintDivider);
        int n = count();
        if (n == 0) {
            return;
        }
        // Covers items whose centres fall in the view, plus one spare at each end. Example: cy
        // 163, offset 0, item height 65.28 gives first -4 and last 4.
        int first = (int) Math.floor((offset - cy) / itemHeight) - 1;
        int last = (int) Math.ceil((offset + cy) / itemHeight) + 1;
        for (int k = first; k <= last; k++) {
            // A cyclic wheel maps any k onto the list; a non-cyclic wheel skips k outside it.
            int index = cyclic ? ((k % n) + n) % n : k;
            if (index < 0 || index >= n) {
                continue;
            }
            // Item k's centre; a larger offset moves every item up.
            float y = cy + k * itemHeight - offset;
            // True only for the item within half an item of the centre, that is, between the
            // dividers.
            boolean center = Math.abs(y - cy) < itemHeight / 2;
            String text = textOf(index) + (label != null && (center || !centerLabel) ? label : "");
            Paint paint = center ? paintCenter : paintOuter;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Moves the baseline by half of ascent plus descent, so the text is centred on y.
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastY = downY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up lowers y and raises offset, which brings later items to the
                // centre.
                offset += lastY - event.getY();
                lastY = event.getY();
                if (!cyclic) {
                    // Keeps a non-cyclic wheel within 0 to (n-1) item heights; the inner max keeps
                    // the upper limit at 0 for an empty wheel.
                    offset = Math.max(0, Math.min(Math.max(0, count() - 1) * itemHeight, offset));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The target is offset plus the tap's distance from the centre, so a tap one item
                // below the centre moves forward one item.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    // A tap: the tapped item comes to the centre.
                    smoothScrollTo(offset + event.getY() - getHeight() / 2f);
                } else {
                    // The velocity is in pixels per second; a quarter second of travel is added.
                    // Example: an upward fling at -2000 px/s adds 500 px, about 7.7 items of 65.28
                    // px.
                    tracker.computeCurrentVelocity(1000);
                    smoothScrollTo(offset - tracker.getYVelocity() * 0.25f);
                }
                // Each gesture ends by releasing its tracker; the next event obtains a fresh one.
                tracker.recycle();
                tracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still comes to rest on the nearest item.
                smoothScrollTo(offset);
                tracker.recycle();
                tracker = null;
                break;
            default:
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    /** Runs to the item nearest target and reports it once there. */
    private void smoothScrollTo(float target) {
        int i = Math.round(target / itemHeight);
        if (!cyclic) {
            // For an empty wheel, count() - 1 is -1 and the outer max brings i back to 0.
            i = Math.max(0, Math.min(count() - 1, i));
        }
        final float end = i * itemHeight;
        animator = ValueAnimator.ofFloat(offset, end);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() also leads to onAnimationEnd, so this flag keeps a cancelled run from
            // snapping and reporting.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // Sets the exact end, free of float error, before the item is read.
                    offset = end;
                    settle();
                }
            }
        });
        animator.start();
    }

    private void settle() {
        int current = getCurrentItem();
        if (cyclic) {
            // Keeps the position small; a wrapped wheel looks the same.
            offset = current * itemHeight;
        }
        invalidate();
        // Only a change reaches the listener, so a tap on the centre item stays silent.
        if (current != selected) {
            selected = current;
            if (listener != null) {
                listener.onItemSelected(current);
            }
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
