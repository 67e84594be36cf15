/*
 * info is null where no update applies; VersionCheckListener sends null with states 1 and 3.
 */
package com.torbedor.iReader.update;

/**
 * Told how a version check went: 1 up to date, 2 a new version (its info), 3 no network reply,
 * 4 its file is downloaded and can be installed, 5 its file is to be downloaded.
 */
public interface UpdateCallback {
	void onStateChanged(int state, UpdateInfo info);
}
