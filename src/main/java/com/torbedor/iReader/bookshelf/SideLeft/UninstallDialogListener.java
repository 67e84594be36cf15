/*
 * Built for one dialog, plug-in and row, it waits for the user's answer. Any answer dismisses the
 * dialog. Only a value of true goes on to PdfPluginManager.unpackPlugin and a redraw of that one
 * row.
 */
package com.torbedor.iReader.bookshelf.SideLeft;

import android.view.View;

import com.torbedor.iReader.config.PdfPluginManager;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.view.GroupStatusRelativeLayout_EX;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

/**
 * 卸载插件确认: yes removes the installed plug-in and refreshes its row.
 */
final class UninstallDialogListener implements CompoundChangeListener {
	final ActivityPlugin plugin;
	private final AlertDialog2 dialog;
	private final PluginInfo item;
	private final GroupStatusRelativeLayout_EX row;

	UninstallDialogListener(ActivityPlugin plugin, AlertDialog2 dialog, PluginInfo item,
			GroupStatusRelativeLayout_EX row) {
		this.plugin = plugin;
		this.dialog = dialog;
		this.item = item;
		this.row = row;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text, int index, Object value) {
		dialog.dismiss();
		// value must be a Boolean; the cast and the unboxing assume the dialog passes one for
		// every choice.
		if ((Boolean) value) {
			PdfPluginManager.getInstance().unpackPlugin(item);
			plugin.refreshItem(row);
		}
	}
}
