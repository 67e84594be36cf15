/*
 * Adds what the bookshelf needs to the common screen base: registration as the main activity, an
 * edit bar the back key can close, and one dialog held back until showDefaultDialog. The fields
 * are set elsewhere; this class only reads them and clears the held-back dialog.
 */
package com.torbedor.iReader.app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.base.BasePop;

/**
 * Base of the main screen, the bookshelf: it registers as AppContext's main activity.
 */
public class ActivityApplyBase extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so AppContext already holds this screen as the current one
        // before it becomes the main one.
        AppContext.setMainActivity(this);
    }

    // the shelf's edit bar and the dialog it shows once the screen is free

    /** The bar of the shelf's edit mode while it is up, else null. */
    public BasePop editPop;
    /** A dialog held back until the screen is free (its guide and other dialogs gone), else null. */
    protected Dialog defaultDialog;

    protected boolean isDialogShowing() {
        // showDefaultDialog clears the field, so a dialog shown through it no longer counts here.
        return defaultDialog != null && defaultDialog.isShowing();
    }

    /** Shows the held-back dialog, once. */
    protected void showDefaultDialog() {
        if (defaultDialog != null) {
            defaultDialog.show();
            // Cleared after show, so a second call shows nothing.
            defaultDialog = null;
        }
    }

    /** The back key closes the edit bar (on its release); true when it was up. */
    protected boolean handleBackKey(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || editPop == null || !editPop.isAttached())
            return false;
        if (event.getAction() == KeyEvent.ACTION_UP)
            editPop.slideOut();
        // The key-down is consumed as well, so the whole press goes to the bar and the screen sees
        // neither half of it.
        return true;
    }

    /** Stops what the screen has pending as it goes to the background: its waiting dialog. */
    protected void stopTasks() {
        AppContext.hideProgressDialog();
    }
}
