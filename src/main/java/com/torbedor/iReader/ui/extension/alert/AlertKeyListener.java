/*
 * Calls the manager's callback onCancel when the back key closes the alert.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The back key closes the alert without a choice: the callback's onCancel.
 */
final class AlertKeyListener implements DialogInterface.OnKeyListener {
    final AlertManager manager;

    AlertKeyListener(AlertManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key release counts, so one press of back calls onCancel once instead of twice
        // (down and up).
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && this.manager.listener != null) {
            this.manager.listener.onCancel();
        }
        // False leaves the key unconsumed, so the dialog's own back handling still runs after
        // onCancel.
        return false;
    }
}
