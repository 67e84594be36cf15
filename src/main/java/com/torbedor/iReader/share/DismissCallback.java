/*
 * Callback that closes the share dialog of the click listener that started the login, once the
 * platform reports success.
 */
package com.torbedor.iReader.share;

final class DismissCallback implements ShareCallback {

	final ShareClickListener parent;

	DismissCallback(final ShareClickListener compoundChangeListener) {
		this.parent = compoundChangeListener;
	}

	@Override
	public final void onAuthorized() {
		this.parent.dialog.dismiss();
	}

}
