/*
 * Callbacks from the market page's bridge to the app. Each one carries the UpdateInfo of the app
 * concerned, except the error and retry signals.
 */
package com.torbedor.iReader.market;

import com.torbedor.iReader.update.UpdateInfo;

/**
 * What the market page asks of the app through its JS bridge (MarketJsAction).
 */
interface ActionListener {
    /** The page's app data could not be read. */
    void onAddTaskError();

    /** Download (or install, or open) the app. */
    void onStartTask(UpdateInfo info);

    /** The page's app list changed: tell it the apps' states again. */
    void onRetry();

    void onOpenApp(UpdateInfo info);
}
