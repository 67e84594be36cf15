/*
 * Handles two toolbar buttons in the PDF reader. Back hides the menu and leaves the reader.
 * Add-mark saves a bookmark for the current gallery page unless one already exists for that book
 * and page. Other view ids are ignored.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

final class PdfToolbarClickListener implements View.OnClickListener {
    final ActivityPDF activity;

    PdfToolbarClickListener(ActivityPDF activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();
        if (R.id.read_back == viewId) {
            // The menu may be absent here, so it is null-checked before sliding out and
            // exiting.
            if (this.activity.menuPopup != null) {
                this.activity.menuPopup.slideOut();
            }
            this.activity.exitReader();
            return;
        }

        if (R.id.add_mark_id == viewId) {
            // The duplicate check uses the book name and the gallery's selected position, the same
            // two values the new mark stores.
            if (MarkManager.getInstance().findMark(this.activity.book.getBookName(), this.activity.gallery.getSelectedItemPosition()) != null) {
                AppContext.showToast(R.string.toast_read_add_mark_fail);
            } else {
                MarkItem mark = new MarkItem();
                // The mark records the current wall-clock time in milliseconds.
                mark.setTime(System.currentTimeMillis());
                mark.setBookName(this.activity.book.getBookName());
                mark.setPage(this.activity.gallery.getSelectedItemPosition());

                MarkManager.getInstance().addMark(mark);
                AppContext.showToast(R.string.toast_read_add_mark_success);
            }

            // The menu slides out after either outcome, new mark or duplicate.
            this.activity.menuPopup.slideOut();
        }
    }
}
