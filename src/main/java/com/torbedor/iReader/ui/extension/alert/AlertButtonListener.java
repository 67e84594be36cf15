/*
 * Closes the alert when one of its buttons is pressed, then passes the button's Boolean value and
 * the manager's tag to the manager's callback.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.view.View;

import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

/**
 * A button of the alert: the dialog closes and the callback gets the button's value (true or
 * false) and the tag.
 */
final class AlertButtonListener implements CompoundChangeListener {
    final AlertManager manager;

    AlertButtonListener(AlertManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onCompoundChanged(View view, CharSequence name, int index, Object value) {
        // The dialog is dismissed first, so it is already closed when the callback runs.
        this.manager.dismiss();
        if (this.manager.listener != null) {
            // The value must be a Boolean; any other type throws ClassCastException here.
            this.manager.listener.onResult(((Boolean) value).booleanValue(), this.manager.tag);
        }
    }
}
