/*
 * Finishes the settings activity it was built with, whatever view was clicked.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

/** The settings' back button. */
final class BackClickListener implements View.OnClickListener {
    final ActivitySettingPDF activity;

    BackClickListener(ActivitySettingPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
