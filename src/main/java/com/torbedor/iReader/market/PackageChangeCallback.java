/*
 * Runnable handed to MarketReceiver; each package broadcast makes it call refreshApps on its
 * market screen.
 */
package com.torbedor.iReader.market;

/**
 * An app was installed or removed: the market screen looks at the installed apps again.
 */
final class PackageChangeCallback implements Runnable {
    final MarketActivity activity;

    private PackageChangeCallback(MarketActivity activity) {
        this.activity = activity;
    }

    PackageChangeCallback(MarketActivity activity, byte flag) {
        this(activity);
    }

    @Override
    public final void run() {
        activity.refreshApps();
    }
}
