/*
 * Runnable posted after InputDialog is shown; it asks the input method to display the keyboard for
 * the input box.
 */
package com.torbedor.iReader.ui.extension.alert;

final class InputShowTask
  implements Runnable
{
  final InputDialog dialog;

  InputShowTask(InputDialog owner)
  {
    this.dialog = owner;
  }

  @Override
  public final void run()
  {
    this.dialog.inputManager.showSoftInput(this.dialog.inputBox, 0);
  }
}
