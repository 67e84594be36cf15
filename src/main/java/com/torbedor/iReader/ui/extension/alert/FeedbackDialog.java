/*
 * Full-screen feedback form with a phone field, a message box limited by maxLength, a title bar
 * and a button group. initViews wires the title bar: the left button dismisses, the right one
 * forwards to submitListener, and a text watcher keeps remainingChars up to date. onCreate posts a
 * task that opens the soft keyboard on the message box. buildFeedbackParams turns the inputs into
 * a request string.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.BaseFullScreenDialog;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.ImageView_EX_TH;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

public final class FeedbackDialog extends BaseFullScreenDialog
{
  EditText messageBox;
  private EditText phoneBox;
  private String hint;
  private String title;
  ImageView_EX_TH rightButton;
  private ImageView_EX_TH leftButton;
  private GroupButtonUnSelected buttonGroup;
  /**
   * Must be set with setSubmitListener before the right button is clicked, because the click
   * handler calls it directly.
   */
  public View.OnClickListener submitListener;
  /**
   * FeedbackTextWatcher sets it to maxLength minus the current text length, and
   * buildFeedbackParams resets it to maxLength when it finds no text.
   */
  int remainingChars;
  private TextView titleView;
  InputMethodManager inputManager;
  int maxLength = 200;

  public FeedbackDialog(Context context)
  {
    super(context, (byte) 0);
    setAnimationStyle();
  }

  @Override
  public final void initViews()
  {
    this.phoneBox = ((EditText)findViewById(R.id.phonenumbox));
    this.messageBox = ((EditText)findViewById(R.id.messagebox));
    this.messageBox.setOnKeyListener(new FeedbackKeyListener(this));
    this.leftButton = ((ImageView_EX_TH)findViewById(R.id.public_top_btn_l));
    this.rightButton = ((ImageView_EX_TH)findViewById(R.id.public_top_btn_r));
    this.rightButton.setFocusable(true);
    this.leftButton.setFocusable(true);
    // Starts full, before any text is typed.
    this.remainingChars = this.maxLength;
    this.rightButton.setOnClickListener(new FeedbackSubmitClickListener(this));
    this.messageBox.setHint(this.hint);
    this.titleView = ((TextView)findViewById(R.id.public_top_text_Id));
    this.titleView.setText(this.title);
    this.titleView.setVisibility(View.VISIBLE);
    this.buttonGroup = ((GroupButtonUnSelected)findViewById(R.id.buttom_unselected));
    findViewById(R.id.public_top_btn_l).setOnClickListener(new FeedbackDismissClickListener(this));
    this.messageBox.addTextChangedListener(new FeedbackTextWatcher(this));
  }

  public final void setRightImage(int imageResId)
  {
    this.rightButton.setImageResource(imageResId);
  }

  public final void setSubmitListener(View.OnClickListener listener)
  {
    this.submitListener = listener;
  }

  public final void setButtonListener(CompoundChangeListener listener)
  {
    this.buttonGroup.setCompoundChangeListener(listener);
  }

  /**
   * Needs messageBox and titleView from initViews. The values are also stored, so initViews
   * applies them if it runs later.
   */
  public final void setTitleAndHint(String titleText, String hintText)
  {
    this.title = titleText;
    this.hint = hintText;
    this.messageBox.setHint(this.hint);
    this.titleView.setText(this.title);
  }

  public final void showButtons(Object[] itemValues)
  {
    this.buttonGroup.setFontColor(R.color.public_white);
    this.buttonGroup.setBackgroundID(R.drawable.default_btn_color_selector, R.drawable.default_btn_color_selector, R.drawable.default_btn_color_selector);
    // Shows a single OK button, then attaches the given values to it.
    this.buttonGroup.show(R.array.ok);
    this.buttonGroup.setItemValue(itemValues);
  }

  // Returns the feedback as request parameters, or null when there is no message
  public final String buildFeedbackParams()
  {
    String params = null;
    // Newlines become spaces before the length test, so any text, even a lone line break, passes
    // it. Only an empty box resets remainingChars.
    if (this.messageBox.getText().toString().replace("\r", "").replace("\n", " ").length() <= 0)
      this.remainingChars = this.maxLength;
    else if (!this.messageBox.getText().toString().trim().equals(""))
      params = new StringBuffer().append("telphone=").append(this.phoneBox.getText().toString().trim()).append("&message=").append(this.messageBox.getText().toString().trim()).append("&qq=").toString().trim();
    return params;
  }

  @Override
  public final void dismiss()
  {
    super.dismiss();
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.inputManager = ((InputMethodManager)getContext().getSystemService("input_method"));
    // Posted to the message box's queue so the keyboard request runs after the current creation
    // pass.
    this.messageBox.post(new FeedbackShowInputTask(this));
  }

  @Override
  public final void show()
  {
    super.show();
  }
}
