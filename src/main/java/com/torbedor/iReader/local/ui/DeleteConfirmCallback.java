/*
 * Finishes a delete the user confirmed: the selected book's file goes first, then its row in the
 * adapter; cancelling or refusing changes nothing.
 */
package com.torbedor.iReader.local.ui;

import com.torbedor.iReader.local.cache.BookFileOps;
import com.torbedor.iReader.ui.extension.alert.DialogCallback;

final class DeleteConfirmCallback implements DialogCallback {
    final DeleteBookTask task;

    DeleteConfirmCallback(DeleteBookTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(boolean confirmed, Object data) {
        if(confirmed) {
            (new BookFileOps()).deleteBook(this.task.activity.selectedBook.getPath());
            this.task.activity.adapter.removeItem(this.task.activity.selectedBook);
        }

    }
}
