/*
 * Forwards every broadcast it receives to one static Runnable, which is set with setListener; with
 * none set, broadcasts are ignored.
 */
package com.torbedor.iReader.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears apps being installed or removed (registered in the manifest) and tells the market screen.
 */
public class MarketReceiver extends BroadcastReceiver {
    /**
     * Static because the system creates a new receiver object for each broadcast to a
     * manifest-registered receiver.
     */
    private static Runnable listener;

    static void setListener(Runnable packageListener) {
        listener = packageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once into a local, so a setListener(null) between the check and the call cannot
        // cause a NullPointerException.
        Runnable l = listener;
        if (l != null) {
            l.run();
        }
    }
}
