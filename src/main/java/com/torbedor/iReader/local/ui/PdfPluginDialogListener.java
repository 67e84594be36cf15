/*
 * Handles the answer to the PDF plug-in prompt: the dialog always closes, and a value of true
 * starts the plug-in activity.
 */
package com.torbedor.iReader.local.ui;

import android.content.Intent;
import android.view.View;

import com.torbedor.iReader.bookshelf.SideLeft.ActivityPlugin;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

/** The PDF plug-in question: yes opens the plug-in screen. */
final class PdfPluginDialogListener implements CompoundChangeListener {
	final ActivityLocalBook activity;
	private final AlertDialog2 dialog;

	PdfPluginDialogListener(ActivityLocalBook activity, AlertDialog2 dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onCompoundChanged(View v, CharSequence text, int index, Object value) {
		dialog.dismiss();
		// value must be a Boolean; a null value makes the unboxing throw, and any other type makes
		// the cast throw.
		if ((Boolean) value) {
			activity.startActivity(new Intent(activity, ActivityPlugin.class));
		}
	}
}
