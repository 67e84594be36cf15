/*
 * Reacts to clicks on the local book screen's operation bar by event type: 1 asks before removing,
 * 3 toggles the selection, 4 starts the add task, and other types do nothing.
 */
package com.torbedor.iReader.local.ui;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

final class BookOperationListener implements ModuleListener {
    final ActivityLocalBook activity;

    BookOperationListener(ActivityLocalBook activity) {
        this.activity = activity;
    }

    @Override
    public final void onModuleClick(ModuleEvent event) {
        switch(event.type) {
            case 1:
                // Removal itself happens in RemoveConfirmCallback, which gets this listener and
                // through it the activity.
                AppContext.showDialog(this.activity.getResources().getString(R.string.public_remove),
                        this.activity.getResources().getString(R.string.file_delete), new RemoveConfirmCallback(this), null);
                break;
            case 3:
                // Toggle between selecting all and clearing the selection
                if(this.activity.adapter.countSelectableItems() == this.activity.selectedIndex) {
                    // When selectedIndex equals the selectable count, say 5 and 5, everything is
                    // cleared; with 3 of 5, all are selected.
                    this.activity.adapter.clearSelection();
                } else {
                    this.activity.adapter.selectAll();
                }
                break;
            case 4:
                this.activity.startAddTask();
                break;
            default:
                break;
        }

    }
}
