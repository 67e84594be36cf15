/*
 * Opens a drop-down of the current directory and its ancestors so the user can jump up the tree;
 * the choice is handled by LocalPathSelectListener.
 */
package com.torbedor.iReader.local.ui;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.ui.base.ViewFactory;
import com.torbedor.iReader.ui.extension.pop.PathNode;
import com.torbedor.iReader.ui.extension.pop.PathPopupWindow;

import java.io.File;

final class LocalPathClickListener implements View.OnClickListener {
    final ActivityLocalBase activity;

    LocalPathClickListener(ActivityLocalBase activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String sdcardPath = Device.getSdcardPath();
        PathPopupWindow popup = new PathPopupWindow(ViewFactory.inflateView(this.activity.getApplicationContext(), R.layout.file_local_path_tree), this.activity.getApplication(), this.activity.isLoading);
        File file = new File(this.activity.currentPath);
        boolean exists = file.exists();
        int level = 1;
        // Nodes are added deepest first, with levels 1, 0, -1 and so on, and startLevel ends one
        // below the last node's level; if the current path does not exist, no node is added and it
        // stays 0.
        int startLevel = 0;

        // Walk up from the current directory, one node per ancestor, stopping at the root or the sdcard
        while (exists) {
            String path = file.getAbsolutePath();
            // The trailing slash lets the path be compared with "/" and sdcardPath: for
            // /sdcard/books with sdcardPath "/sdcard/", this gives nodes books at 1 and sdcard at
            // 0, then stops with startLevel -1.
            if (!path.endsWith("/")) {
                path = path + "/";
            }

            if (path.equals("/")) {
                break;
            }

            PathNode node = new PathNode();
            node.selected = false;
            node.name = file.getName();
            node.level = level;
            node.path = path;
            popup.addNode(node);
            file = file.getParentFile();
            exists = file != null && file.exists();

            --level;
            startLevel = level;
            if (path.equals(sdcardPath)) {
                break;
            }
        }

        popup.setOnPathSelectListener(new LocalPathSelectListener(this, popup));
        popup.refresh();
        popup.setStartLevel(startLevel);
        popup.showAsDropDown(this.activity.headLayout);
    }
}
