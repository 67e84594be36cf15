/*
 * Runnable posted by FeedbackDialog.onCreate that asks the input method to show the keyboard for
 * the message box.
 */
package com.torbedor.iReader.ui.extension.alert;

final class FeedbackShowInputTask
  implements Runnable
{
  final FeedbackDialog dialog;

  FeedbackShowInputTask(FeedbackDialog owner)
  {
    this.dialog = owner;
  }

  @Override
  public final void run()
  {
    this.dialog.inputManager.showSoftInput(this.dialog.messageBox, 0);
  }
}
