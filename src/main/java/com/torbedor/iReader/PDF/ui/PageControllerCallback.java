/*
 * Passes the engine's page-controller start signal on to the app. True hides the global progress
 * dialog; false does nothing.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.PDF.core.PageController;
import com.torbedor.iReader.app.AppContext;

/** The first page is showing: the opening progress goes. */
final class PageControllerCallback implements PageController {
    final ActivityPDF activity;

    PageControllerCallback(ActivityPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void setStarted(boolean started) {
        if (started) {
            AppContext.hideProgressDialog();
        }
    }
}
