package com.torbedor.iReader.ui.extension.alert;

import android.text.Editable;
import android.text.TextWatcher;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

final class FeedbackTextWatcher
  implements TextWatcher
{
  final FeedbackDialog dialog;

  FeedbackTextWatcher(FeedbackDialog paramFeedbackDialog)
  {
    this.dialog = paramFeedbackDialog;
  }

  @Override
  public final void afterTextChanged(Editable paramEditable)
  {
  }

  @Override
  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    // Recomputed from the full text on every change. Example: a maxLength of 200 with 150
    // characters gives 50.
    this.dialog.remainingChars = (this.dialog.maxLength - this.dialog.messageBox.getText().length());
    // The toast repeats on each change while the length stays at or above the limit.
    if (this.dialog.messageBox.getText().length() >= this.dialog.maxLength)
      AppContext.showToast(R.string.feedback_max);
  }
}
