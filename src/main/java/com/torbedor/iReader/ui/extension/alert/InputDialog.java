package com.torbedor.iReader.ui.extension.alert;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.AlertBoxDialog;

public final class InputDialog extends AlertBoxDialog
{
  EditText inputBox;
  InputMethodManager inputManager;

  public InputDialog(Context paramContext)
  {
    super(paramContext);
    useDefaultAnimation();
  }

  /**
   * show() runs first so onCreate has already found inputBox.
   */
  public final void showWithText(String paramString)
  {
    super.show();
    this.inputBox.setText(paramString);
    int i;
    if (paramString == null)
      i = 0;
    else
      i = paramString.length();
    // Keep the cursor within the maximum edit length
    if (i > getContext().getResources().getInteger(R.integer.edit_Length))
      i = getContext().getResources().getInteger(R.integer.edit_Length);
    this.inputBox.setSelection(i);
    // The keyboard is requested in a posted task, after onCreate has set inputManager.
    this.inputBox.post(new InputShowTask(this));
  }

  public final String getInputText()
  {
    return this.inputBox.getText().toString();
  }

  @Override
  protected final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.inputBox = ((EditText)findViewById(R.id.alert_simple_confirm_tip));
    this.inputManager = ((InputMethodManager)getContext().getSystemService("input_method"));
  }
}
