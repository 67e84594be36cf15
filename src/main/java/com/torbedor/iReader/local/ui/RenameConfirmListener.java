/*
 * Applies a rename from the input dialog to the selected book's file on disk and then to its row
 * in the adapter, stopping with a toast at the first check that fails.
 */
package com.torbedor.iReader.local.ui;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.local.cache.BookFileOps;
import com.torbedor.iReader.ui.extension.alert.InputDialog;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;
import com.torbedor.iReader.util.FileUtil;

final class RenameConfirmListener implements CompoundChangeListener {
    final ActivityLocalBook activity;
    private final InputDialog renameDialog;

    RenameConfirmListener(ActivityLocalBook activity, InputDialog renameDialog) {
        this.activity = activity;
        this.renameDialog = renameDialog;
    }

    @Override
    public final void onCompoundChanged(View view, CharSequence text, int position, Object tag) {
        // The tag is a Boolean, true for the confirm button; the dialog closes either way, and its
        // text is still read after dismiss().
        boolean confirmed = ((Boolean)tag).booleanValue();
        this.renameDialog.dismiss();
        if(confirmed) {
            String newName = this.renameDialog.getInputText();
            // Input that is null, empty or only spaces is refused; a name equal to the current one
            // skips all file work.
            if(newName == null || newName.trim().equals("")) {
                AppContext.showToast(this.activity.getResources().getString(R.string.tip_input_null));
                return;
            }

            if(!this.activity.selectedBook.name.equals(newName)) {
                BookFileOps fileOps = new BookFileOps();
                String oldPath = this.activity.selectedBook.getPath();
                // Same directory, new base name, original extension
                String newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + newName + "." + this.activity.selectedBook.extension;
                // For /sdcard/books/a.txt renamed to b with extension txt, the target is
                // /sdcard/books/b.txt; if that already exists, nothing is overwritten.
                if(FileUtil.isExistingFile(newPath)) {
                    AppContext.showToast(this.activity.getResources().getString(R.string.tip_local_file_rename_fail));
                    return;
                }

                if(!fileOps.renameBook(this.activity.selectedBook.getPath(), newPath)) {
                    AppContext.showToast(R.string.tip_local_file_rename_fail);
                    return;
                }

                this.activity.adapter.updateItemFile(this.activity.selectedBook, newPath);
            }
        }

    }
}
