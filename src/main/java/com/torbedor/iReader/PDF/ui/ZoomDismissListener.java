/*
 * Clears the PDF activity's active pop-up, through clearActivePopup, when the zoom pop-up reports
 * that it has been dismissed.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.ui.extension.pop.gallery.PopCallback;

/** The zoom pop-up has gone. */
final class ZoomDismissListener implements PopCallback {
    final ActivityPDF activity;

    ZoomDismissListener(ActivityPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        this.activity.clearActivePopup();
    }
}
