/*
 * InstallListener tied to one app: when an install attempt reports an error, it passes that app's
 * UpdateInfo to the market screen's showInstallError.
 */
package com.torbedor.iReader.market;

import com.torbedor.iReader.update.UpdateInfo;

/**
 * An app the page asked to install is no installable package: the screen asks what to do.
 */
final class InstallCallback implements InstallListener {
    final MarketActivity activity;
    private final UpdateInfo info;

    InstallCallback(MarketActivity activity, UpdateInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void onInstallError() {
        activity.showInstallError(info);
    }
}
