/*
 * Relays DownloadManager events to the market screen through MarketActivity's helpers. Start adds
 * the app, every event refreshes its progress, and start, pause, complete and cancel also resync
 * the download states. Cancel removes the app and redraws the list. Errors alone are posted to the
 * screen's uiHandler as a MarketDownloadRunnable; the other events act at once on the thread that
 * reports them.
 */
package com.torbedor.iReader.market;

import com.torbedor.iReader.update.UpdateInfo;

/**
 * Keeps the download-manager list and the page's app states in step with the downloads.
 */
final class MarketDownloadListener implements DownloadListener {
    final MarketActivity activity;

    private MarketDownloadListener(MarketActivity activity) {
        this.activity = activity;
    }

    MarketDownloadListener(MarketActivity activity, byte flag) {
        this(activity);
    }

    @Override
    public final void onStart(UpdateInfo info) {
        MarketActivity.addApp(activity, info);
        MarketActivity.updateAppProgress(activity, info);
        MarketActivity.syncDownloadStates(activity);
    }

    @Override
    public final void onProgress(UpdateInfo info) {
        MarketActivity.updateAppProgress(activity, info);
    }

    @Override
    public final void onPause(UpdateInfo info) {
        MarketActivity.updateAppProgress(activity, info);
        MarketActivity.syncDownloadStates(activity);
    }

    @Override
    public final void onComplete(UpdateInfo info) {
        MarketActivity.updateAppProgress(activity, info);
        MarketActivity.syncDownloadStates(activity);
    }

    @Override
    public final void onError(UpdateInfo info) {
        activity.uiHandler.post(new MarketDownloadRunnable(this, info));
    }

    @Override
    public final void onCancel(UpdateInfo info) {
        // Only cancel removes the app and has the adapter redraw before the states are resynced.
        activity.removeApp(info);
        MarketActivity.updateAppProgress(activity, info);
        activity.appAdapter.notifyDataSetChanged();
        MarketActivity.syncDownloadStates(activity);
    }
}
