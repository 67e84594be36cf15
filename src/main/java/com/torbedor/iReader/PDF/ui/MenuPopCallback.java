/*
 * When the reader's menu pop-up is dismissed, the activity first drops its reference to the menu
 * and then reapplies its window flags.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.ui.extension.pop.gallery.PopCallback;

/** The menu has gone: it is forgotten and the reader's window flags come back. */
final class MenuPopCallback implements PopCallback {
    final ActivityPDF activity;

    MenuPopCallback(ActivityPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        this.activity.clearMenuPopup();
        this.activity.updateWindowFlags();
    }
}
