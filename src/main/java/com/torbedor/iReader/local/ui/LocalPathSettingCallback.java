/*
 * Saves the selected entry's path as the local books path when the user confirms, and shows a
 * toast.
 */
package com.torbedor.iReader.local.ui;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.ui.extension.alert.DialogCallback;

final class LocalPathSettingCallback implements DialogCallback {
    final ActivityLocalBook activity;

    LocalPathSettingCallback(ActivityLocalBook activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onResult(boolean confirmed, Object data) {
        if(confirmed) {
            // Stored under "localSettingPath"; on refusal or cancel the old value stays.
            PreferenceStore.getInstance().putString("localSettingPath", this.activity.selectedBook.getPath());
            // Same toast text as the image path setting uses.
            AppContext.showToast(R.string.file_tip_setting_path_ok);
        }

    }
}
