/*
 * delayDo receives the bar value in percent; the listener stores it as a fraction, then has the
 * reader apply brightness.
 */
package com.torbedor.iReader.PDF.ui;

import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout.ListenerGroupSeekBar;

/** The brightness bar: the percentage is stored as the reading brightness and applied. */
final class BrightChangeListener implements ListenerGroupSeekBar {
    final ActivityPDF activity;

    BrightChangeListener(ActivityPDF activity) {
        this.activity = activity;
    }

    @Override
    public final void delayDo(int value, GroupSeekBarLayout layout) {
        // A value of 45 becomes 0.45, and 100 becomes 1.0.
        SettingManager.getInstance().getReadConfig().setBrightness(value / 100.0F);
        this.activity.applyBrightness();
    }
}
