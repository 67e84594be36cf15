/*
 * Only codes 0 and 5 lead to a report. Code 5 carries the reply text, and code 0 always reports 3.
 */
package com.torbedor.iReader.update;

import com.torbedor.iReader.net.ProgressListener;

/**
 * Reads the reply of the version check: "OK" means up to date (1), an update description is a new
 * version (2), anything else or no reply is a failure (3).
 */
final class VersionCheckListener implements ProgressListener {
	final UpdateChecker owner;

	VersionCheckListener(UpdateChecker owner) {
		this.owner = owner;
	}

	@Override
	public final void onFeedbackResult(int code, Object data) {
		// Without a listener nothing is parsed.
		if (owner.listener == null || (code != 0 && code != 5)) {
			return;
		}
		// Parsing is tried first. Only a reply that yields no info is compared with "OK", ignoring
		// case and surrounding spaces.
		UpdateInfo info = code == 5 ? UpdateInfoParser.parseUpdateInfo((String) data) : null;
		if (info != null) {
			owner.listener.onStateChanged(2, info);
		} else if (code == 5 && "OK".equalsIgnoreCase(((String) data).trim())) {
			owner.listener.onStateChanged(1, null);
		} else {
			owner.listener.onStateChanged(3, null);
		}
	}
}
