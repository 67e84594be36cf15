package com.torbedor.iReader.ui.extension.alert;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

/**
 * Holds at most one AlertDialog2 reference. Each show call either reuses it or replaces it.
 */
public final class AlertManager
{
  private AlertDialog2 dialog;
  private int gravity = 0;
  Object tag;
  DialogCallback listener;

  /**
   * Builds a new dialog only when none exists or the current one is hidden. While a dialog is
   * showing, the call is ignored and the visible text stays. A null or empty title leaves the
   * title untouched.
   */
  private void showDialogWithTitle(String paramString1, String paramString2)
  {
    if ((this.dialog == null) || (!this.dialog.isShowing()))
    {
      this.dialog = new AlertDialog2(AppContext.getCurrentActivity(), (byte) 0);
      // A gravity of 0 means no override. Any other value is passed to the dialog as its selected
      // index.
      if (this.gravity != 0)
        this.dialog.setSelectedIndex(this.gravity);
      this.dialog.showCentered(paramString1);
      if ((paramString2 != null) && (!paramString2.equals("")))
        this.dialog.setTitle(paramString2);
      Boolean[] arrayOfBoolean = new Boolean[2];
      arrayOfBoolean[0] = Boolean.valueOf(true);
      arrayOfBoolean[1] = Boolean.valueOf(false);
      this.dialog.setupButtons(R.array.alert_btn_d, arrayOfBoolean);
      bindListeners();
    }
  }

  private void bindListeners()
  {
    this.dialog.setCompoundListener(new AlertButtonListener(this));
    this.dialog.setOnKeyListener(new AlertKeyListener(this));
  }

  public final void setCallback(DialogCallback paramDialogCallback, Object paramObject)
  {
    this.listener = paramDialogCallback;
    this.tag = paramObject;
  }

  public final void showMessage(String paramString)
  {
    showDialogWithTitle(paramString, "");
  }

  /**
   * When paramBoolean is true, a fresh single-button dialog is built from paramInt2. Otherwise a
   * paramInt2 of -1 falls back to the default two-button alert, and any other array gets two
   * buttons.
   */
  public final void showAlertWithButtons(String paramString1, String paramString2, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    // This is stored before branching so that the -1 path also picks up the new gravity through
    // showDialogWithTitle.
    this.gravity = paramInt1;
    Boolean[] arrayOfBoolean;
    if (paramBoolean)
    {
      this.dialog = new AlertDialog2(AppContext.getCurrentActivity(), (byte) 0);
      if (this.gravity != 0)
        this.dialog.setSelectedIndex(this.gravity);
      this.dialog.showCentered(paramString1);
      if ((paramString2 != null) && (!paramString2.equals("")))
        this.dialog.setTitle(paramString2);
      arrayOfBoolean = new Boolean[1];
      arrayOfBoolean[0] = Boolean.valueOf(true);
      this.dialog.setupButtons(paramInt2, arrayOfBoolean);
      bindListeners();
    }
    else
    {
      if (paramInt2 == -1)
      {
        showDialogWithTitle(paramString1, paramString2);
        return;
      }
      // Unlike showDialogWithTitle, this path creates a new dialog even while one is already
      // showing.
      this.dialog = new AlertDialog2(AppContext.getCurrentActivity(), (byte) 0);
      // A forced update must not be dismissed with the back key
      if (paramInt2 == R.array.version_update_force_btn)
        this.dialog.setCancelable(false);
      if (this.gravity != 0)
        this.dialog.setSelectedIndex(this.gravity);
      this.dialog.showCentered(paramString1);
      arrayOfBoolean = new Boolean[2];
      arrayOfBoolean[0] = Boolean.valueOf(true);
      arrayOfBoolean[1] = Boolean.valueOf(false);
      this.dialog.setupButtons(paramInt2, arrayOfBoolean);
      bindListeners();
    }
  }

  /**
   * Returns false when no dialog has been created yet.
   */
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
