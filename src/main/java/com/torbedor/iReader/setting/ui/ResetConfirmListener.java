package com.torbedor.iReader.setting.ui;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.extension.alert.DialogCallback;

/**
 * 重置确认对话框的监听器
 *  alert callback
 */
final class ResetConfirmListener implements DialogCallback {
	final ActivitySettingDefault activity;

	/**
	 * 构造
	 */
	ResetConfirmListener(ActivitySettingDefault activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onResult(boolean isCommit, Object object) {
		// Only a confirmed dialog resets. The first toast is shown before the reset runs and the
		// second after it.
		if (isCommit) {
			AppContext.showToast(R.string.tip_hint_resetting);
			ActivitySettingDefault.resetToDefaults(activity);
			AppContext.showToast(R.string.tip_reset_state);
		}
	}
}
