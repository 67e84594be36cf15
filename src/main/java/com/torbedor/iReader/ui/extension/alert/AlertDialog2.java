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

/**
 * An alert whose message text is stored first and applied to tipView when the dialog's views are
 * created.
 */
public final class AlertDialog2 extends BaseGroupDialog
{
  private ScrollView scrollView;
  private TextView titleView;
  TextView tipView;
  private String text;
  private LinearLayout boxLayout;

  public AlertDialog2(Context paramContext)
  {
    super(paramContext);
  }

  /**
   * The byte argument is ignored. This constructor only delegates.
   */
  public AlertDialog2(Context paramContext, byte paramByte)
  {
    this(paramContext);
  }

  @Override
  public final void initViews()
  {
    this.groupButtons = ((GroupButtonUnSelected)findViewById(R.id.alert_group_btn_id));
    this.groupButtons.setFocusable(true);
    this.titleView = ((TextView)findViewById(R.id.alert_show_title_id));
    this.tipView = ((TextView)findViewById(R.id.alert_simple_confirm_tip));
    // tipView gets whatever text is stored at this point. onCreate sets it again after
    // super.onCreate.
    this.tipView.setText(this.text);
    this.scrollView = ((ScrollView)findViewById(R.id.alert_box_scroll_id));
    this.scrollView.setOnKeyListener(new AlertScrollKeyListener(this));
    this.boxLayout = ((LinearLayout)findViewById(R.id.alert_box_includ_id));
  }

  /**
   * Ignored while titleView is still null, so call it only after the dialog has been shown. It
   * also makes the title's parent container visible.
   */
  public final void setTitle(String paramString)
  {
    if (this.titleView != null)
    {
      this.titleView.setText(paramString);
      ((ViewGroup)this.titleView.getParent()).setVisibility(View.VISIBLE);
    }
  }

  /**
   * The text must be stored before show(), because creation reads it.
   */
  public final void showCentered(String paramString)
  {
    setGravity(Gravity.CENTER);
    this.text = paramString;
    super.show();
  }

  /**
   * Has no effect before tipView exists. The size is in the TextView default unit, sp.
   */
  public final void setSmallTipText()
  {
    if (this.tipView != null)
      this.tipView.setTextSize(15.0F);
  }

  public final void showLeftAligned(String paramString)
  {
    setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    this.text = paramString;
    super.show();
  }

  @Override
  protected final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.tipView.setText(this.text);
    this.groupButtons.setFontColor(R.color.alert_font_color);
    this.groupButtons.setCompoundChangeListener(this.defaultListener);
    this.groupButtons.requestFocus();
    // A nonzero selectedIndex is used as a gravity value, both for tipView's layout params and for
    // its text. A value of 0 keeps the layout's own gravity.
    if (this.selectedIndex != 0)
    {
      LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams)this.tipView.getLayoutParams();
      localLayoutParams.gravity = this.selectedIndex;
      this.tipView.setLayoutParams(localLayoutParams);
      this.tipView.setGravity(this.selectedIndex);
    }
  }

  @Override
  public final boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    if (this.scrollView != null)
      this.scrollView.isFocused();
    if (this.boxLayout != null)
      this.boxLayout.isFocused();
    if (this.tipView != null)
      this.tipView.isFocused();
    if (this.groupButtons != null)
      this.groupButtons.isFocused();
    checkButtonFocus();
    return super.onKeyDown(paramInt, paramKeyEvent);
  }
}
