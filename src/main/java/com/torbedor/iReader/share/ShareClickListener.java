/*
 * Share button handler. It shows a toast and stops if the text is over the length limit, is blank,
 * or there is no network. For types 1 and 2 it creates the platform and queues the text for
 * sending. If a session is already valid it closes the dialog at once; otherwise it starts a login
 * that closes the dialog on success.
 */
package com.torbedor.iReader.share;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

final class ShareClickListener implements View.OnClickListener {

	final ShareDialog dialog;

	ShareClickListener(final ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		if (this.dialog.contentEdit.getText().toString().length() > this.dialog.maxLength) {
			AppContext.showToast(R.string.share_out);
			return;
		}
		String content = this.dialog.contentEdit.getText().toString();
		// 只含空格和换行视为空内容
		boolean isEmpty = true;
		// Only spaces and newlines count as blank; a tab or any other character makes the content
		// non-empty.
		for (int i = 0; i< content.length() ; ++i) {
			final char ch = content.charAt(i);
			if (ch == ' ' || ch == '\n') {
				continue;
			}
			isEmpty = false;
			break;
		}
		if (isEmpty) {
			 AppContext.showToast(R.string.share_input_empty); 
			 return;
		}
		
		if (!HttpUtil.isNetworkConnected(this.dialog.getContext())) {
			AppContext.showToast(R.string.tip_net_error);
			return;
		}
		switch (this.dialog.shareType) {
		case 1:
		case 2:
			this.dialog.platform = ShareHelper.createPlatform(this.dialog.shareType);
			this.dialog.platform.setTextAsync(this.dialog.contentEdit.getText().toString());
			if (this.dialog.platform.isSessionValid()) {
				this.dialog.dismiss();
				return;
			}
			this.dialog.platform.login(AppContext.getCurrentActivity(),
					this.dialog.contentEdit.getText().toString(), new DismissCallback(this));
			break;
		default:
			break;
		}
	}

}
