package com.torbedor.iReader.ui.extension.alert;

import android.view.KeyEvent;
import android.view.View;

final class FeedbackKeyListener
  implements View.OnKeyListener
{
  final FeedbackDialog dialog;

  FeedbackKeyListener(FeedbackDialog paramFeedbackDialog)
  {
    this.dialog = paramFeedbackDialog;
  }

  @Override
  public final boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
  {
    // DPAD_UP pressed: move focus to the submit button
    if ((paramInt == KeyEvent.KEYCODE_DPAD_UP) && (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN))
      this.dialog.rightButton.requestFocus();
    // Returns false so messageBox still handles the key, including DPAD_UP.
    return false;
  }
}
