/*
 * Shows the update_install_error toast when the market install reports an error.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.market.InstallListener;

final class InstallErrorListener implements InstallListener {
	
	final ActivityBookShelf shelf;
	
	private InstallErrorListener(ActivityBookShelf shelf) {
		this.shelf = shelf;
	}

	@Override
	public final void onInstallError() {
		AppContext.showToast(R.string.update_install_error);
	}

	/**
	 * The byte argument is ignored; this package-visible constructor only forwards to the private
	 * one.
	 */
	InstallErrorListener(ActivityBookShelf shelf, byte b) {
		this(shelf);
	}
}
