/*
 * Tells the activity's adapter that its data is invalid, packaged as a Runnable to be run later.
 */
package com.torbedor.iReader.local.ui;

final class NotifyDataInvalidatedTask implements Runnable {
    final ActivityLocalBase activity;

    NotifyDataInvalidatedTask(ActivityLocalBase activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.adapter.notifyDataSetInvalidated();
    }
}
