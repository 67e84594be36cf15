/*
 * Key listener on the feedback message box that moves focus up to the submit button when DPAD_UP
 * is pressed.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.view.KeyEvent;
import android.view.View;

final class FeedbackKeyListener
  implements View.OnKeyListener
{
  final FeedbackDialog dialog;

  FeedbackKeyListener(FeedbackDialog owner)
  {
    this.dialog = owner;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event)
  {
    // DPAD_UP pressed: move focus to the submit button
    if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_DOWN))
      this.dialog.rightButton.requestFocus();
    // Returns false so the edit box still processes the key.
    return false;
  }
}
