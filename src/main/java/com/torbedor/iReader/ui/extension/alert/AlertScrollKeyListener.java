/*
 * Lets DPAD_DOWN move from the alert's scroll view to its button group once the tip text is
 * scrolled to the end.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.view.KeyEvent;
import android.view.View;

final class AlertScrollKeyListener
  implements View.OnKeyListener
{
  final AlertDialog2 dialog;

  AlertScrollKeyListener(AlertDialog2 owner)
  {
    this.dialog = owner;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event)
  {
    // Once scrolled to the bottom, DPAD_DOWN moves focus to the buttons
    if ((this.dialog.tipView.getMeasuredHeight() <= v.getScrollY() + v.getHeight()) && (KeyEvent.KEYCODE_DPAD_DOWN == keyCode))
      this.dialog.groupButtons.requestFocus();
    // Worked case for the end test: with a tip 600px tall, a view 400px high and scrollY 200, 600
    // <= 600 holds, so focus moves. Returning false lets the scroll view handle the key too.
    return false;
  }
}
