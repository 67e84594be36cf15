/*
 * Asks the user to confirm deleting the activity's selected book; the deletion runs only in
 * DeleteConfirmCallback, and only when the dialog is confirmed.
 */
package com.torbedor.iReader.local.ui;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

final class DeleteBookTask implements Runnable {
    final ActivityLocalBook activity;

    DeleteBookTask(ActivityLocalBook activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppContext.showDialog(this.activity.getResources().getString(R.string.bookshelf_dialog_delete_book_title),
                this.activity.getResources().getString(R.string.file_delete), new DeleteConfirmCallback(this), null);
    }
}
