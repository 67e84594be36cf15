/*
 * Forwards only code-5 results, with data cast to String, to the manager's static handler together
 * with the owner; other codes are dropped.
 */
package com.torbedor.iReader.config;

import com.torbedor.iReader.net.ProgressListener;

/**
 * Takes the reply of the daily remote config request (sysini) to the manager.
 */
final class SysIniCallback implements ProgressListener {
    final RemoteControlManager owner;

    SysIniCallback(RemoteControlManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onFeedbackResult(int code, Object data) {
        if (code == 5) {
            RemoteControlManager.onSysIniLoaded(owner, (String) data);
        }
    }
}
