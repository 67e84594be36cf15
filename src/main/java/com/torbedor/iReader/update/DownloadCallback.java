/*
 * DownloadManager also sends state 1 to ask the callback to start a download.
 */
package com.torbedor.iReader.update;

/**
 * Told how an update download goes: 3 paused, 4 pausing, 5 stopped, 6 complete.
 */
public interface DownloadCallback {
	void onStateChanged(int state, UpdateInfo info);
}
