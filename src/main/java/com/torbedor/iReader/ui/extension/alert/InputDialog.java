/*
 * Alert with a single edit box. showWithText prefills the box and then opens the soft keyboard,
 * and getInputText reads back what was typed.
 */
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

  public InputDialog(Context context)
  {
    super(context);
    useDefaultAnimation();
  }

  public final void showWithText(String text)
  {
    // Shown first, because inputBox is only looked up in onCreate.
    super.show();
    this.inputBox.setText(text);
    int cursorPosition;
    if (text == null)
      cursorPosition = 0;
    else
      cursorPosition = text.length();
    // Keep the cursor within the maximum edit length
    if (cursorPosition > getContext().getResources().getInteger(R.integer.edit_Length))
      cursorPosition = getContext().getResources().getInteger(R.integer.edit_Length);
    // For example, a 50-character text with edit_Length 30 puts the cursor at 30, and null text
    // puts it at 0.
    this.inputBox.setSelection(cursorPosition);
    this.inputBox.post(new InputShowTask(this));
  }

  public final String getInputText()
  {
    return this.inputBox.getText().toString();
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.inputBox = ((EditText)findViewById(R.id.alert_simple_confirm_tip));
    this.inputManager = ((InputMethodManager)getContext().getSystemService("input_method"));
  }
}
