/*
 * However the dialog closes, whether by button, back key or code, the activity's tasks are
 * cancelled through the static cancelTasks.
 */
package com.torbedor.iReader.local.ui;

import android.content.DialogInterface;

/** Closing the search dialog stops the scan. */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
	final ActivityLocalBase activity;

	DialogDismissListener(ActivityLocalBase activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		ActivityLocalBase.cancelTasks(activity);
	}
}
