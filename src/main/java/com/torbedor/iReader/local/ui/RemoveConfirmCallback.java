/*
 * When the dialog is confirmed, starts the activity's remove task through the owning listener. A
 * cancel does nothing, and data is ignored.
 */
package com.torbedor.iReader.local.ui;

import com.torbedor.iReader.ui.extension.alert.DialogCallback;

/** "Remove from the shelf" confirmed: the ticked files' records go. */
final class RemoveConfirmCallback implements DialogCallback {
	final BookOperationListener owner;

	RemoveConfirmCallback(BookOperationListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(boolean confirmed, Object data) {
		if (confirmed) {
			owner.activity.startRemoveTask();
		}
	}
}
