/*
 * The view argument lets one listener tell several groups apart; the value's type depends on what
 * the group bound.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

/**
 * A choice in a button group: the view chosen, its label, its index and its value (the item
 * value bound to it, else its label or index).
 */
public interface CompoundChangeListener {
    void onCompoundChanged(View view, CharSequence name, int index, Object value);
}
