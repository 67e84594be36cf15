/*
 * Watches the feedback message box, keeping the dialog's remainingChars in step with the text
 * length and warning when the limit is reached.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.text.Editable;
import android.text.TextWatcher;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

final class FeedbackTextWatcher
  implements TextWatcher
{
  final FeedbackDialog dialog;

  FeedbackTextWatcher(FeedbackDialog owner)
  {
    this.dialog = owner;
  }

  @Override
  public final void afterTextChanged(Editable s)
  {
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // With maxLength 200, 195 characters leave 5; longer text makes the value negative.
    this.dialog.remainingChars = (this.dialog.maxLength - this.dialog.messageBox.getText().length());
    // The toast repeats on every change while the length is at or above maxLength.
    if (this.dialog.messageBox.getText().length() >= this.dialog.maxLength)
      AppContext.showToast(R.string.feedback_max);
  }
}
