/*
 * Each panel button carries its PluginInfo as its view tag, and the row is found two parents up.
 * State 3 means installed and opens the uninstall dialog. Any other state cancels the download
 * task keyed by zipPath and redraws the row at once.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.view.View;

import com.torbedor.iReader.market.DownloadManager;
import com.torbedor.iReader.ui.extension.view.GroupStatusRelativeLayout_EX;

/**
 * The buttons of a plug-in row's opened panel: uninstall an installed plug-in (after asking), or
 * cancel its download.
 */
final class PluginActionListener implements View.OnClickListener {
	final ActivityPlugin plugin;

	PluginActionListener(ActivityPlugin p) {
		plugin = p;
	}

	@Override
	public final void onClick(View v) {
		PluginInfo info = (PluginInfo) v.getTag();
		// the button sits in the panel, the panel in the row
		GroupStatusRelativeLayout_EX row = (GroupStatusRelativeLayout_EX) v.getParent().getParent();
		if (info.state == 3) {
			plugin.showUninstallDialog(info, row);
		} else {
			DownloadManager.getInstance().cancelTaskById(info.zipPath);
			plugin.refreshItem(row);
		}
	}
}
