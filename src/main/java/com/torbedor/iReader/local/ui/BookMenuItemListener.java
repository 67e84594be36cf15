/*
 * Handles the choice made in a book's menu dialog, sending each option to a static
 * ActivityLocalBook action and closing the dialog.
 */
package com.torbedor.iReader.local.ui;

import android.view.View;

import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class BookMenuItemListener implements CompoundChangeListener {
    final ActivityLocalBook activity;
    private final ButtonGroupDialog menuDialog;

    BookMenuItemListener(ActivityLocalBook activity, ButtonGroupDialog menuDialog) {
        this.activity = activity;
        this.menuDialog = menuDialog;
    }

    @Override
    public final void onCompoundChanged(View view, CharSequence text, int position, Object tag) {
        // The tag must be an Integer: another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        int option = ((Integer)tag).intValue();
        switch(option) {
            // Option 1 posts its runnable before dismissing, while 2 and 3 dismiss first; any
            // other value leaves the dialog open.
            case 1:
                ActivityLocalBook.postSelectedBookRunnable(this.activity);
                this.menuDialog.dismiss();
                break;
            case 2:
                this.menuDialog.dismiss();
                ActivityLocalBook.postSelectedBookHandlerTask(this.activity);
                break;
            case 3:
                this.menuDialog.dismiss();
                ActivityLocalBook.showRenameDialog(this.activity);
                break;
            default:
                break;
        }

    }
}
