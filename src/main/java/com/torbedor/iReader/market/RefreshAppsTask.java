/*
 * Two-step refresh. refreshInstallStatus runs on the thread that runs this task. The list updates
 * are then posted to uiHandler, since views must change on the UI thread.
 */
package com.torbedor.iReader.market;

/**
 * Marks the listed apps that are installed (off the screen's thread), then shows the list and tells
 * the page.
 */
final class RefreshAppsTask implements Runnable {
    final MarketActivity activity;

    RefreshAppsTask(MarketActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.refreshInstallStatus();
        activity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The empty state is set before the list redraws and the download states are
                // resynced.
                activity.updateEmptyState();
                activity.appAdapter.notifyDataSetChanged();
                MarketActivity.syncDownloadStates(activity);
            }
        });
    }
}
