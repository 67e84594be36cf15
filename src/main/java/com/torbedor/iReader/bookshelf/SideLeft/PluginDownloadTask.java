/*
 * Creating the task registers the plug-in with PdfPluginManager at once; after that the object
 * only carries the activity and the plug-in together.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import com.torbedor.iReader.config.PdfPluginManager;

/**
 * The download of a new version of an installed plug-in.
 */
final class PluginDownloadTask {
	final ActivityPlugin activity;
	final PluginInfo pluginInfo;

	PluginDownloadTask(ActivityPlugin activity, PluginInfo info) {
		this.activity = activity;
		this.pluginInfo = info;
		PdfPluginManager.getInstance().registerPlugin(info);
	}
}
