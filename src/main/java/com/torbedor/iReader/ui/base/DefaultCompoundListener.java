/*
 * Forwards a group dialog's button choices to whatever listener the dialog holds at that moment.
 */
package com.torbedor.iReader.ui.base;

import android.view.View;

import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

/**
 * The listener on a group dialog's buttons: it hands the choice on to the listener given to the
 * dialog by setCompoundListener.
 */
final class DefaultCompoundListener implements CompoundChangeListener {
	final BaseGroupDialog dialog;

	DefaultCompoundListener(BaseGroupDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCompoundChanged(View view, CharSequence name, int index, Object value) {
		// Read on every change, so a listener set after construction still gets calls; with none
		// set, the choice is dropped.
		if (this.dialog.compoundListener != null) {
			this.dialog.compoundListener.onCompoundChanged(view, name, index, value);
		}
	}
}
