/*
 * Click handler for the feedback submit button; it passes the click straight on to the dialog's
 * submitListener.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.view.View;

final class FeedbackSubmitClickListener
  implements View.OnClickListener
{
  final FeedbackDialog dialog;

  FeedbackSubmitClickListener(FeedbackDialog owner)
  {
    this.dialog = owner;
  }

  @Override
  public final void onClick(View v)
  {
    this.dialog.submitListener.onClick(v);
  }
}
