/*
 * Confirmation alert with a title, a tip and a checkbox. showWithTip shows the dialog first,
 * because checkBox and tipView are only looked up in onCreate. Only after that are they made
 * visible and the default two buttons set up.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.AlertBoxDialog;

public final class DeleteSourceDialog extends AlertBoxDialog
{
  private CheckBox checkBox;
  private TextView tipView;

  public DeleteSourceDialog(Context context)
  {
    super(context);
    useDefaultAnimation();
    setGravity(Gravity.CENTER);
  }

  @Override
  public final void initViews()
  {
    super.initViews();
  }

  public final void showWithTip(int titleId, int tipId)
  {
    super.show();
    setTitleResId(titleId);
    this.checkBox.setVisibility(View.VISIBLE);
    this.tipView.setVisibility(View.VISIBLE);
    this.tipView.setText(tipId);
    setupButtons(R.array.alert_btn_d, DEFAULT_VALUES);
  }

  /**
   * A hidden checkbox counts as unchecked, whatever its checked state.
   */
  public final boolean isDeleteSourceChecked()
  {
    // Only GONE counts as hidden here; an INVISIBLE checkbox still reports its checked state.
    if (this.checkBox.getVisibility() == View.GONE)
      return false;
    return this.checkBox.isChecked();
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.checkBox = ((CheckBox)findViewById(R.id.delete_source_checkbox));
    this.tipView = ((TextView)findViewById(R.id.delete_source_show));
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return super.onKeyDown(keyCode, event);
  }
}
