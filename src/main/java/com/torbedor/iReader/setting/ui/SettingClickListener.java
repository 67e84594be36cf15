/*
 * Click listener that finishes the CHM settings activity, whichever view it is attached to.
 */
package com.torbedor.iReader.setting.ui;

import android.view.View;

/**
 * The back button of the CHM settings screen closes it.
 */
final class SettingClickListener implements View.OnClickListener
{
    final ActivitySettingCHM activity;

    SettingClickListener(ActivitySettingCHM activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
