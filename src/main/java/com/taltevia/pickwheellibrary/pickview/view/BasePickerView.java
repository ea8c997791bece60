/*
 * The constructor does all the building: it wraps the inflated layout in a bottom-aligned
 * container, hands it to customListener, then either makes a Dialog or prepares the overlay. show
 * and dismiss branch on mDialog, the only mode flag kept, so they follow the mode the constructor
 * picked. Subclasses use findWheel to fetch and style wheels from mLayoutView.
 */
package com.taltevia.pickwheellibrary.pickview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.pudding.resloader.ReflectResource;
import com.taltevia.pickwheellibrary.pickview.configure.PickerOptions;
import com.taltevia.pickwheellibrary.wheelview.view.WheelView;

/**
 * Holds the caller's picker layout in a container at the bottom of the screen: in a dialog of its
 * own (isDialog), or else laid over the activity's content on a dim background that closes it when
 * touched.
 */
public class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context context;
    /** The caller's layout, also handed to the select listeners. */
    protected final View mLayoutView;
    /**
     * Full-size FrameLayout behind the picker: the dialog's content, or the dimmed overlay added
     * to the activity.
     */
    private final ViewGroup rootView;
    private final ViewGroup contentContainer;
    /**
     * Null in overlay mode.
     */
    private Dialog mDialog;

    public BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        context = options.context;
        rootView = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        // Touches on the picker do not reach the background behind it.
        contentContainer.setClickable(true);
        // Bottom gravity with wrap-content height keeps the picker at the bottom, whatever the
        // root's height.
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Inflated against the container without attaching, so the layout's root LayoutParams are
        // built for a FrameLayout, then added by hand.
        mLayoutView = LayoutInflater.from(context).inflate(options.layoutRes, contentContainer, false);
        contentContainer.addView(mLayoutView);
        if (options.customListener != null) {
            // Runs before any dialog exists, so at this point the caller can wire buttons but not
            // reach the dialog.
            options.customListener.customLayout(mLayoutView);
        }
        if (options.isDialog) {
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(rootView);
            mDialog.setCanceledOnTouchOutside(true);
            Window window = mDialog.getWindow();
            if (window != null) {
                // A transparent window background lets only the caller's layout show, and
                // MATCH_PARENT width makes the picker span the screen.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            // Semi-transparent black behind the picker; a tap on it dismisses, while taps on the
            // picker stop at the clickable container.
            rootView.setBackgroundColor(0x60000000);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** A wheel of the caller's layout, styled as the builder asked; null if the layout has none by that name. */
    protected WheelView findWheel(String name, boolean cyclic) {
        // The cast needs the named view to be a WheelView.
        WheelView wheel = (WheelView) ReflectResource.getInstance(context).getWidgetView(mLayoutView, name);
        if (wheel != null) {
            wheel.setCyclic(cyclic);
            wheel.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier);
            wheel.setDividerColor(mPickerOptions.dividerColor);
            wheel.setTextColorOut(mPickerOptions.textColorOut);
            wheel.setTextColorCenter(mPickerOptions.textColorCenter);
        }
        return wheel;
    }

    public void show() {
        // Overlay mode needs the context to be an Activity; the parent check keeps a second show
        // from adding the root twice, which ViewGroup.addView would reject.
        if (mDialog != null) {
            mDialog.show();
        } else if (rootView.getParent() == null) {
            ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(rootView);
        }
    }

    public void dismiss() {
        // In overlay mode, removing the root from its parent closes the picker; when it is not
        // shown this does nothing.
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** The dialog of dialog mode; null otherwise. */
    public Dialog getDialog() {
        return mDialog;
    }

    /** The container of the caller's layout; its parent is a FrameLayout. */
    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }
}
