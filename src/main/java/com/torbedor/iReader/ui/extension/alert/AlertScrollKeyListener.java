package com.torbedor.iReader.ui.extension.alert;

import android.view.KeyEvent;
import android.view.View;

final class AlertScrollKeyListener
  implements View.OnKeyListener
{
  final AlertDialog2 dialog;

  AlertScrollKeyListener(AlertDialog2 paramAlertDialog2)
  {
    this.dialog = paramAlertDialog2;
  }

  @Override
  public final boolean onKey(View paramView, int paramInt, KeyEvent paramKeyEvent)
  {
    // Once scrolled to the bottom, DPAD_DOWN moves focus to the buttons
    if ((this.dialog.tipView.getMeasuredHeight() <= paramView.getScrollY() + paramView.getHeight()) && (KeyEvent.KEYCODE_DPAD_DOWN == paramInt))
      this.dialog.groupButtons.requestFocus();
    // Returns false so the scroll view still handles the key itself, including at the bottom.
    return false;
  }
}
