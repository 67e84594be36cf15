/*
 * Waiting dialog for a file search, with a message line and a single cancel button.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.BaseDialog;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;

public final class SearchWaitDialog extends BaseDialog
{
  private TextView messageView;
  private GroupButtonUnSelected cancelButton;

  public SearchWaitDialog(Context context)
  {
    // The base class gets the dialog style, the file_search_wait layout and the default animation.
    super(context, R.style.dialog, R.layout.file_search_wait, R.style.Animation_Dialog_Default);
  }

  @Override
  public final void initViews()
  {
    this.messageView = ((TextView)findViewById(R.id.fileSearch));
    this.cancelButton = ((GroupButtonUnSelected)findViewById(R.id.cancel));
    this.cancelButton.setBackgroundID(R.drawable.common_buttons_l_selector, R.drawable.common_buttons_r_selector, R.drawable.common_buttons_r_selector);
    this.cancelButton.show(R.array.cancel);
  }

  /**
   * Needs messageView, which is only set in initViews.
   */
  public final void setMessage(CharSequence message)
  {
    this.messageView.setText(message);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The cancel button's listener is a DismissOnClickListener bound to this dialog.
    this.cancelButton.setCompoundChangeListener(new DismissOnClickListener(this));
  }
}
