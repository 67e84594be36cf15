/*
 * Finishes a plugin update when run: it sets state 3, refreshes the version through
 * PdfPluginManager and, on failure, shows a toast if hasUpdate is set and drops the state to 1,
 * then refreshes the activity's plugin list.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.config.PdfPluginManager;

final class PluginUpdateTask implements Runnable {
	final PluginHolder item;
	private final boolean succeeded;

	PluginUpdateTask(PluginHolder h, boolean success) {
		item = h;
		succeeded = success;
	}

	@Override
	public final void run() {
		// State 3 is set before refreshVersion even when the update failed, and is only
		// overwritten with 1 afterwards.
		item.pluginInfo.state = 3;
		PdfPluginManager.getInstance().refreshVersion(item.pluginInfo);
		if (!succeeded) {
			if (item.pluginInfo.hasUpdate)
				AppContext.showToast(R.string.pugin_update_fail);
			item.pluginInfo.state = 1;
		}
		item.activity.refreshPluginList();
	}
}
