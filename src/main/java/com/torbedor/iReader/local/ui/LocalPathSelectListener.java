/*
 * Acts on a directory chosen in the path popup, closing the popup and reopening the list there.
 */
package com.torbedor.iReader.local.ui;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.ui.extension.pop.PathNode;
import com.torbedor.iReader.ui.extension.pop.PathPopupWindow;
import com.torbedor.iReader.ui.extension.pop.PathSelectListener;

import java.io.File;

final class LocalPathSelectListener implements PathSelectListener {
    final LocalPathClickListener owner;
    private final PathPopupWindow popup;

    LocalPathSelectListener(LocalPathClickListener owner, PathPopupWindow popup) {
        this.owner = owner;
        this.popup = popup;
    }

    @Override
    public final void onPathSelected(PathNode node) {
        this.popup.dismiss();
        // While a search is shown, any choice just returns to the unfiltered currentPath and ends
        // search mode.
        if(this.owner.activity.isSearching) {
            this.owner.activity.openDirectory(this.owner.activity.currentPath, this.owner.activity.extensions, false);
            this.owner.activity.isSearching = false;
        } else if(node.path == null || !node.path.equals(this.owner.activity.currentPath)) {
            String path;
            // Choosing the directory already open does nothing; a directory that no longer exists
            // falls back to AppPaths.getLocalBookPath().
            if((new File(node.path)).exists()) {
                path = node.path;
            } else {
                path = AppPaths.getLocalBookPath();
            }

            // The current extensions filter stays in force.
            this.owner.activity.openDirectory(path, this.owner.activity.extensions, false);
        }

    }
}
