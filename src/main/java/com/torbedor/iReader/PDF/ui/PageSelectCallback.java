/*
 * Moves the gallery to a page chosen elsewhere; the result must be an Integer page index, since
 * any other type makes the cast throw.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.PDF.core.ResultListener;

final class PageSelectCallback implements ResultListener {
    final ActivityPDF activity;

    PageSelectCallback(ActivityPDF activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onResult(Object r) {
        Integer selectedPage = (Integer) r;
        this.activity.gallery.setSelection(selectedPage.intValue());
    }
}
