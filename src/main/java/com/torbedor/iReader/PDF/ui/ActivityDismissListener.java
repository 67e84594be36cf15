/*
 * Holds the reader activity and, on any dismissal, asks it to restore its window flags; which
 * dialog closed does not matter.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.DialogInterface;

/** A dialog over the reader has gone: the reader's window flags come back. */
final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    final ActivityPDF activity;

    ActivityDismissListener(ActivityPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.activity.updateWindowFlags();
    }
}
