/*
 * Keeps the share dialog's character counter in step with the text box. After each edit it shows
 * the characters left, or shows the overflow in red with a minus sign.
 */
package com.torbedor.iReader.share;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

final class CharCountWatcher implements TextWatcher {

	final ShareDialog dialog;

	CharCountWatcher(final ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void afterTextChanged(final Editable s) {
		try {
			// Worked case with maxLength 140: 150 characters shows "- 10" in red, and 100
			// characters shows "40" in the normal brown colour.
			if (this.dialog.contentEdit.getText().toString().length() > this.dialog.maxLength) {
				this.dialog.charsLeft.setText("- "
						+ (this.dialog.contentEdit.length() - this.dialog.maxLength));
				this.dialog.charsLeft.setTextColor(Color.RED);
			} else {
				this.dialog.charsLeft.setText(""
						+ (this.dialog.maxLength - this.dialog.contentEdit.length()));
				this.dialog.charsLeft.setTextColor(Color.parseColor("#FF562407"));
				this.dialog.contentEdit.getText().toString().length();
			}
		} catch (final Exception e) {
			e.toString();
		}
	}

	@Override
	public final void beforeTextChanged(final CharSequence s,
			final int start, final int count, final int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence s,
			final int start, final int before, final int count) {
	}
}
