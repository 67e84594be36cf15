/*
 * Defines the callback for a dialog's result, a cancel without a choice, and the cancelling of a
 * waiting dialog.
 */
package com.torbedor.iReader.ui.extension.alert;

import com.torbedor.iReader.app.ActionListener;

/**
 * The answer of a dialog: onResult with the button chosen (true for the first, "yes") and the
 * dialog's tag, onCancel when it is closed without a choice, and onAction (as an ActionListener)
 * when a waiting dialog is cancelled. Each has an empty default, so a callback takes only what
 * it needs.
 */
public interface DialogCallback extends ActionListener {
    default void onResult(boolean ok, Object tag) {
    }

    default void onCancel() {
    }

    /**
     * Gives ActionListener's onAction an empty default so implementers need not write it.
     */
    @Override
    default void onAction(Object tag) {
    }
}
