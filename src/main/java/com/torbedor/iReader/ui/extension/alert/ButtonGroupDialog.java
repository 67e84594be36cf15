/*
 * Alert box whose content is a vertical button group, used as a list of choices. initViews builds
 * the group and adds it as content. Each show method gives the group its title and items before
 * showing the dialog, and item clicks go to the listener set with setItemListener.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.AlertBoxDialog;
import com.torbedor.iReader.ui.extension.view.GroupButtonCompound_V;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

public final class ButtonGroupDialog extends AlertBoxDialog
{
  private LinearLayout btnBase;
  private GroupButtonCompound_V groupView;

  public ButtonGroupDialog(Context context)
  {
    super(context);
  }

  @Override
  public final void initViews()
  {
    super.initViews();
    this.groupView = new GroupButtonCompound_V(getContext());
    this.groupView.setFocusable(true);
    addContentView(this.groupView);
    setGravity(Gravity.CENTER);
    useDefaultAnimation();
  }

  public final void showItems(int namesId, Object[] itemValues, String title)
  {
    this.groupView.setTitle(title);
    this.groupView.show(namesId, itemValues);
    // The group is filled before super.show, so its items are in place when the dialog appears.
    super.show();
  }

  /**
   * Same as showItems, but it also passes selectedValue and the selected drawable to groupView.
   */
  public final void showItemsWithSelection(int namesId, Object[] itemValues, String title, Object selectedValue)
  {
    this.groupView.setTitle(title);
    this.groupView.show(namesId, itemValues, selectedValue, R.drawable.selected);
    super.show();
  }

  public final void showIndexedItems(int[] iconValues, Object[] itemValues, String title)
  {
    this.groupView.setTitle(title);
    this.groupView.show(iconValues, itemValues, 3);
    super.show();
  }

  public final void setItemListener(CompoundChangeListener listener)
  {
    this.groupView.setCompoundChangeListener(listener);
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.btnBase = ((LinearLayout)findViewById(R.id.alert_box_btn_base_lay_id));
    // Clears the background of the alert's button base layout.
    this.btnBase.setBackgroundDrawable(null);
  }
}
