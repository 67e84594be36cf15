package com.torbedor.iReader.ui.extension.alert;

import android.view.View;

final class FeedbackSubmitClickListener
  implements View.OnClickListener
{
  final FeedbackDialog dialog;

  FeedbackSubmitClickListener(FeedbackDialog paramFeedbackDialog)
  {
    this.dialog = paramFeedbackDialog;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Requires submitListener to have been set through setSubmitListener.
    this.dialog.submitListener.onClick(paramView);
  }
}
