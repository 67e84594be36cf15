/*
 * Long-press counterpart of ListItemClickListener. The row's mark is read from the cursor and
 * passed to onChapterLongPress of the owning activity's or dialog's listener.
 */
package com.torbedor.iReader.PDF.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/** A bookmark of the list pressed long: its menu. */
final class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private PDFChapListActivity activity;
    private PdfChapterListView dialog;

    ListItemLongClickListener(PDFChapListActivity activity) {
        this.activity = activity;
    }

    ListItemLongClickListener(PdfChapterListView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MarkItem mark = MarkManager.readMark((Cursor) parent.getItemAtPosition(position));
        ChapterListener listener = this.activity != null ? this.activity.pageListener : this.dialog.listener;
        if (listener != null) {
            listener.onChapterLongPress(mark);
        }
        // Always returns true, so the long press is consumed even when no listener is set.
        return true;
    }
}
