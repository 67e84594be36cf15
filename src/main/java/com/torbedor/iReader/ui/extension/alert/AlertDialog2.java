/*
 * Alert dialog with a title, a scrollable tip text and a button group, built on BaseGroupDialog.
 * One of the two show methods stores the message, which is applied to tipView when the views are
 * found and again in onCreate. A nonzero selectedIndex from the base class is used as the tip's
 * gravity. A scroll key listener moves focus from the text to the buttons.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.BaseGroupDialog;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;

public final class AlertDialog2 extends BaseGroupDialog
{
  private ScrollView scrollView;
  private TextView titleView;
  TextView tipView;
  private String text;
  private LinearLayout boxLayout;

  public AlertDialog2(Context context)
  {
    super(context);
  }

  /**
   * Only delegates; the byte argument is ignored.
   */
  public AlertDialog2(Context context, byte unused)
  {
    this(context);
  }

  @Override
  public final void initViews()
  {
    this.groupButtons = ((GroupButtonUnSelected)findViewById(R.id.alert_group_btn_id));
    this.groupButtons.setFocusable(true);
    this.titleView = ((TextView)findViewById(R.id.alert_show_title_id));
    this.tipView = ((TextView)findViewById(R.id.alert_simple_confirm_tip));
    this.tipView.setText(this.text);
    this.scrollView = ((ScrollView)findViewById(R.id.alert_box_scroll_id));
    this.scrollView.setOnKeyListener(new AlertScrollKeyListener(this));
    this.boxLayout = ((LinearLayout)findViewById(R.id.alert_box_includ_id));
  }

  /**
   * Has no effect until initViews has stored titleView. It also makes the title's parent container
   * visible.
   */
  public final void setTitle(String title)
  {
    if (this.titleView != null)
    {
      this.titleView.setText(title);
      ((ViewGroup)this.titleView.getParent()).setVisibility(View.VISIBLE);
    }
  }

  /**
   * The text must be stored before show(), because creation reads it.
   */
  public final void showCentered(String message)
  {
    setGravity(Gravity.CENTER);
    this.text = message;
    super.show();
  }

  /**
   * Shrinks the tip to 15sp, since setTextSize(float) takes scaled pixels. It does nothing before
   * tipView is found.
   */
  public final void setSmallTipText()
  {
    if (this.tipView != null)
      this.tipView.setTextSize(15.0F);
  }

  /**
   * Same as showCentered, but the dialog gravity is vertically centered and left-aligned.
   */
  public final void showLeftAligned(String message)
  {
    setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    this.text = message;
    super.show();
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.tipView.setText(this.text);
    this.groupButtons.setFontColor(R.color.alert_font_color);
    this.groupButtons.setCompoundChangeListener(this.defaultListener);
    this.groupButtons.requestFocus();
    // selectedIndex is reused as a Gravity value here. AlertManager, for example, passes its
    // tipGravity through setSelectedIndex, and that value becomes both the layout gravity and the
    // text gravity of tipView. A value of 0 keeps the layout's own gravity.
    if (this.selectedIndex != 0)
    {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.tipView.getLayoutParams();
      layoutParams.gravity = this.selectedIndex;
      this.tipView.setLayoutParams(layoutParams);
      this.tipView.setGravity(this.selectedIndex);
    }
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (this.scrollView != null)
      this.scrollView.isFocused();
    if (this.boxLayout != null)
      this.boxLayout.isFocused();
    if (this.tipView != null)
      this.tipView.isFocused();
    if (this.groupButtons != null)
      this.groupButtons.isFocused();
    // Whatever checkButtonFocus does, the key is still passed on to the base class.
    checkButtonFocus();
    return super.onKeyDown(keyCode, event);
  }
}
