/*
 * Runs on the main-thread Handler and starts a new thread whose AuthHolderRunner reaches the
 * platform through this object.
 */
package com.torbedor.iReader.share;

final class ShareRunnable implements Runnable {

	final SharePlatform target;

	ShareRunnable(final SharePlatform target) {
		this.target = target;
	}

	@Override
	public final void run() {
		new Thread(new AuthHolderRunner(this)).start();
	}

}
