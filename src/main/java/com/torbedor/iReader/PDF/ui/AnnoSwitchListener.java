/*
 * Writes the switch state straight into the shared reading config's annotation setting, whatever
 * view fired it.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX.OnSwitchListener;

/** The show-annotations switch of the PDF settings. */
final class AnnoSwitchListener implements OnSwitchListener {
    final ActivitySettingPDF activity;

    AnnoSwitchListener(ActivitySettingPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void onSwitchedListener(boolean on, View view) {
        SettingManager.getInstance().getReadConfig().setEnableAnnotation(on);
    }
}
