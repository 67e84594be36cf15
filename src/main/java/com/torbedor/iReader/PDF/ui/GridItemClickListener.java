/*
 * Handles a tap on a page cell of the contents grid in one of two hosts. The chapter-list activity
 * records the page index and finishes with it as its result. The chapter-list dialog instead hands
 * the page to its chapter listener. Only one of the two fields is set, depending on which
 * constructor was used.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** A page of the contents grid: the reader goes to it ("SelectedIndexName", result 10010). */
final class GridItemClickListener implements AdapterView.OnItemClickListener {
    private PDFChapListActivity activity;
    private PdfChapterListView dialog;

    GridItemClickListener(PDFChapListActivity activity) {
        this.activity = activity;
    }

    GridItemClickListener(PdfChapterListView dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The activity is checked first. When it is null, the dialog constructor was used, so the
        // dialog is taken to be non-null.
        if (this.activity != null) {
            this.activity.selectedIndex = position;
            Intent intent = new Intent();
            intent.putExtra("SelectedIndexName", position);
            this.activity.setResult(10010, intent);
            this.activity.finish();
        } else if (this.dialog.listener != null) {
            // The dialog's listener takes a MarkItem, so a bare one is built with the 0-based grid
            // position as its page. Its id, book name and time stay at 0, null and 0.
            MarkItem page = new MarkItem();
            page.setPage(position);
            this.dialog.listener.onChapterSelected(page);
        }
    }
}
