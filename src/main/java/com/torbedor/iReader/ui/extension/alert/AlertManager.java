/*
 * Builds and shows AlertDialog2 instances on the current activity and routes their button and key
 * events back through this manager. Only one dialog reference is kept: showMessage leaves a
 * showing dialog alone, while showAlertWithButtons replaces it. The listener and tag stored by
 * setCallback, and dismiss, are used by the button and key listeners bound in bindListeners.
 */
package com.torbedor.iReader.ui.extension.alert;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

public final class AlertManager
{
  private AlertDialog2 dialog;
  /**
   * Never reset, so a gravity set by showAlertWithButtons also applies to later showMessage calls.
   */
  private int gravity = 0;
  Object tag;
  DialogCallback listener;

  private void showDialogWithTitle(String message, String title)
  {
    // If a dialog is already showing, the call does nothing and the message is dropped.
    if ((this.dialog == null) || (!this.dialog.isShowing()))
    {
      this.dialog = new AlertDialog2(AppContext.getCurrentActivity(), (byte) 0);
      if (this.gravity != 0)
        this.dialog.setSelectedIndex(this.gravity);
      // setTitle and setupButtons come after showCentered, because setTitle skips its work while
      // titleView is still unset.
      this.dialog.showCentered(message);
      if ((title != null) && (!title.equals("")))
        this.dialog.setTitle(title);
      // The first button carries true and the second false.
      Boolean[] buttonValues = new Boolean[2];
      buttonValues[0] = Boolean.valueOf(true);
      buttonValues[1] = Boolean.valueOf(false);
      this.dialog.setupButtons(R.array.alert_btn_d, buttonValues);
      bindListeners();
    }
  }

  private void bindListeners()
  {
    this.dialog.setCompoundListener(new AlertButtonListener(this));
    this.dialog.setOnKeyListener(new AlertKeyListener(this));
  }

  public final void setCallback(DialogCallback callback, Object callbackTag)
  {
    this.listener = callback;
    this.tag = callbackTag;
  }

  public final void showMessage(String message)
  {
    showDialogWithTitle(message, "");
  }

  /**
   * When singleButton is true, a fresh single-button dialog is built from buttonArrayId. Otherwise a
   * buttonArrayId of -1 falls back to the default two-button alert, and any other array gets two
   * buttons.
   */
  public final void showAlertWithButtons(String message, String title, int tipGravity, int buttonArrayId, boolean singleButton)
  {
    this.gravity = tipGravity;
    Boolean[] buttonValues;
    if (singleButton)
    {
      this.dialog = new AlertDialog2(AppContext.getCurrentActivity(), (byte) 0);
      if (this.gravity != 0)
        this.dialog.setSelectedIndex(this.gravity);
      this.dialog.showCentered(message);
      if ((title != null) && (!title.equals("")))
        this.dialog.setTitle(title);
      buttonValues = new Boolean[1];
      buttonValues[0] = Boolean.valueOf(true);
      this.dialog.setupButtons(buttonArrayId, buttonValues);
      bindListeners();
    }
    else
    {
      // An id of -1 goes through showDialogWithTitle, so unlike the other branches it does nothing
      // while another dialog is showing.
      if (buttonArrayId == -1)
      {
        showDialogWithTitle(message, title);
        return;
      }
      this.dialog = new AlertDialog2(AppContext.getCurrentActivity(), (byte) 0);
      // A forced update must not be dismissed with the back key
      if (buttonArrayId == R.array.version_update_force_btn)
        this.dialog.setCancelable(false);
      if (this.gravity != 0)
        this.dialog.setSelectedIndex(this.gravity);
      // The title argument is not applied in this branch.
      this.dialog.showCentered(message);
      buttonValues = new Boolean[2];
      buttonValues[0] = Boolean.valueOf(true);
      buttonValues[1] = Boolean.valueOf(false);
      this.dialog.setupButtons(buttonArrayId, buttonValues);
      bindListeners();
    }
  }

  public final boolean isShowing()
  {
    if ((this.dialog != null) && (this.dialog.isShowing()))
      return this.dialog.isShowing();
    return false;
  }

  final void dismiss()
  {
    if (this.dialog != null)
      this.dialog.dismiss();
  }
}
