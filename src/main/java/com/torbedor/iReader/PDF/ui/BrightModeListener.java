/*
 * Stores the switch state as the reading config's autoBrightness, then asks the reader to apply
 * brightness again.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX.OnSwitchListener;

/** The follow-the-system switch of the brightness pop-up. */
final class BrightModeListener implements OnSwitchListener {
    final ActivityPDF activity;

    BrightModeListener(ActivityPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void onSwitchedListener(boolean on, View view) {
        SettingManager.getInstance().getReadConfig().setAutoBrightness(on);
        this.activity.applyBrightness();
    }
}
