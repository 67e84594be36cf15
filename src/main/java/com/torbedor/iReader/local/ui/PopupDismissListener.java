/*
 * Drops the activity's references to its popup dialog and that dialog's menu adapter once the
 * dialog is dismissed, so no dismissed dialog is kept.
 */
package com.torbedor.iReader.local.ui;

import android.content.DialogInterface;

final class PopupDismissListener implements DialogInterface.OnDismissListener {
    final ActivityLocalBase activity;

    PopupDismissListener(ActivityLocalBase activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.popupDialog = null;
        this.activity.menuAdapter = null;
    }
}
