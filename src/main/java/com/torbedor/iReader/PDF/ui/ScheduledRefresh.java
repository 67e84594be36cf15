/*
 * Wraps the reload in a Runnable so it can be posted or delayed; each run calls reloadDocument on
 * the held activity.
 */
package com.torbedor.iReader.PDF.ui;

/** Reloads the document on the UI thread (see ActivityPDF.scheduleRefresh). */
final class ScheduledRefresh implements Runnable {
    final ActivityPDF activity;

    ScheduledRefresh(ActivityPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.reloadDocument();
    }
}
