/*
 * When the page-progress popup is dismissed, saves the read position and resets the gallery's
 * touch helper. If the active popup is a PopPDFProgress, it is hidden after its animation and the
 * activity's reference is cleared.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.ui.extension.pop.PopPDFProgress;
import com.torbedor.iReader.ui.extension.pop.gallery.PopCallback;

final class ProgressDismissListener implements PopCallback {
    final ActivityPDF activity;

    ProgressDismissListener(ActivityPDF activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        this.activity.saveReadPosition();
        this.activity.gallery.touchHelper.reset();
        // instanceof is false for null, so with no popup only the first two steps run.
        if (this.activity.activePopup instanceof PopPDFProgress) {
            ((PopPDFProgress) this.activity.activePopup).hideAfterAnimation();
            this.activity.clearActivePopup();
        }
    }
}
