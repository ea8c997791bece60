/*
 * BasePickerView calls it from its constructor, before the picker is first shown.
 */
package com.taltevia.pickwheellibrary.pickview.listener;

import android.view.View;

/** Hands the caller's own picker layout back once it is inflated, to wire its buttons. */
public interface CustomListener {

    void customLayout(View v);
}
