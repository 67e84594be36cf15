/*
 * Callback a share platform calls once login authorization succeeds.
 */
package com.torbedor.iReader.share;

public interface ShareCallback {
	public void onAuthorized();
}
