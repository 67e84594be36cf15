/*
 * Click handler for the feedback title bar's left button; it dismisses the owning FeedbackDialog.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.view.View;

final class FeedbackDismissClickListener
  implements View.OnClickListener
{
  final FeedbackDialog dialog;

  FeedbackDismissClickListener(FeedbackDialog owner)
  {
    this.dialog = owner;
  }

  @Override
  public final void onClick(View v)
  {
    this.dialog.dismiss();
  }
}
