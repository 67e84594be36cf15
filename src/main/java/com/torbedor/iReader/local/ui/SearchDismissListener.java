/*
 * Dismissing this dialog by any means cancels the activity's running tasks through cancelTasks.
 */
package com.torbedor.iReader.local.ui;

import android.content.DialogInterface;

/** Closing the loading dialog stops the add or remove task. */
final class SearchDismissListener implements DialogInterface.OnDismissListener {
	final ActivityLocalBase activity;

	SearchDismissListener(ActivityLocalBase activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		ActivityLocalBase.cancelTasks(activity);
	}
}
