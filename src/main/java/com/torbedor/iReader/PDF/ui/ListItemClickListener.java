/*
 * Turns a tap on a bookmark row into a MarkItem read from that row's cursor. The mark goes to the
 * chapter listener of the activity or dialog that owns the list; nothing happens when that
 * listener is unset.
 */
package com.torbedor.iReader.PDF.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/** A bookmark of the list: its page is chosen. */
final class ListItemClickListener implements AdapterView.OnItemClickListener {
    private PDFChapListActivity activity;
    private PdfChapterListView dialog;

    ListItemClickListener(PDFChapListActivity activity) {
        this.activity = activity;
    }

    ListItemClickListener(PdfChapterListView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is cursor-backed, so the item is the adapter's Cursor positioned on this row.
        // readMark reads it in place and does not close it.
        MarkItem mark = MarkManager.readMark((Cursor) parent.getItemAtPosition(position));
        ChapterListener listener = this.activity != null ? this.activity.pageListener : this.dialog.listener;
        if (listener != null) {
            listener.onChapterSelected(mark);
        }
    }
}
