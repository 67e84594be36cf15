/*
 * Click handler for the close button; it dismisses the share dialog it was built with.
 */
package com.torbedor.iReader.share;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final ShareDialog dialog;

	CloseClickListener(final ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		this.dialog.dismiss();
	}

}
