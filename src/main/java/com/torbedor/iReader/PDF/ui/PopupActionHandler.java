/*
 * Handles a tap on a reader menu cell. The menu starts sliding out, then the cell's numeric id
 * picks the activity action to run.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.torbedor.iReader.ui.extension.pop.gallery.PopMenuListener;

/** The reader menu's cells (MenuFactory.createReadMenuA ids): the menu goes, the action runs. */
final class PopupActionHandler implements PopMenuListener {
    final ActivityPDF activity;

    PopupActionHandler(ActivityPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void onMenuItemClick(Object menuItem) {
        // The menu is slid out before the action, so the action's own pop-up or screen does not
        // appear under it. The null check covers a menu that is already gone.
        if (this.activity.menuPopup != null) {
            this.activity.menuPopup.slideOut();
        }
        // The cast assumes every item is a gallery MenuItem. Ids without a case, such as 8, only
        // close the menu.
        switch (((MenuItem) menuItem).id) {
        case 1:
            this.activity.openChapterList();
            break;
        case 2:
            this.activity.showBrightPopup();
            break;
        case 3:
            this.activity.showZoomPopup();
            break;
        case 4:
            this.activity.startAnnotation();
            break;
        case 5:
            this.activity.shareCurrentPage();
            break;
        case 6:
            this.activity.showProgressPopup();
            break;
        case 7:
            this.activity.openSettings();
            break;
        case 9:
            this.activity.toggleOrientation();
            break;
        }
    }
}
