/*
 * Imports the activity's selected book into the shelf through BookOpener when run, and tells the
 * user the result in a toast.
 */
package com.torbedor.iReader.local.ui;

import android.text.Html;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.local.cache.BookOpener;

final class AddToShelfTask implements Runnable {
    final ActivityLocalBook activity;

    AddToShelfTask(ActivityLocalBook activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The same message is used both ways, formatted with the count of books added, 1 or 0,
        // then rendered as HTML.
        if((new BookOpener()).openOrImportBook(this.activity.selectedBook, true)) {
            AppContext.showToast(Html.fromHtml(String.format(AppContext.getString(R.string.file_tip_add2shelf), Integer.valueOf(1))));
        } else {
            AppContext.showToast(Html.fromHtml(String.format(AppContext.getString(R.string.file_tip_add2shelf), Integer.valueOf(0))));
        }

    }
}
