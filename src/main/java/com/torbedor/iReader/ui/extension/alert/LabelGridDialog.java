/*
 * Dialog that shows a grid of labels from a LabelIndexAdapter and closes on a touch outside.
 * onCreate builds the grid with the adapter and item listener supplied beforehand. The column
 * count follows the screen orientation each time the dialog is shown.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.GridView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.local.ui.LabelIndexAdapter;
import com.torbedor.iReader.util.DisplayUtil;

public final class LabelGridDialog extends Dialog
{
  private AdapterView.OnItemClickListener itemListener;
  private GridView gridView;
  /**
   * Given in dip and converted to pixels in the constructor; onCreate uses it for both grid
   * spacings.
   */
  public int spacing = 5;
  private Context context;
  private LabelIndexAdapter adapter;

  public LabelGridDialog(Context ownerContext, AdapterView.OnItemClickListener listener)
  {
    super(ownerContext, R.style.labelDialog);
    this.context = ownerContext;
    this.itemListener = listener;
    this.spacing = DisplayUtil.dipToPixel(getContext(), this.spacing);
  }

  // Seven columns in landscape, four in portrait
  private void updateColumns()
  {
    // Before onCreate, gridView is null and nothing happens. show calls this before super.show, so
    // on the first show only the call from onCreate sets the columns.
    if (this.gridView != null)
    {
      if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        this.gridView.setNumColumns(7);
      // This loop acts as an if. Any orientation other than portrait returns here, so
      // landscape keeps 7 columns and an undefined orientation changes nothing.
      while (this.context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
        return;
      this.gridView.setNumColumns(4);
    }
  }

  public final LabelIndexAdapter getAdapter()
  {
    return this.adapter;
  }

  /**
   * Only stores the adapter, which reaches the grid in onCreate, so it must be set before the
   * first show.
   */
  public final void setAdapter(LabelIndexAdapter labelAdapter)
  {
    this.adapter = labelAdapter;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.file_grid_fast);
    this.gridView = ((GridView)findViewById(R.id.gridview_label));
    this.gridView.setVerticalSpacing(this.spacing);
    this.gridView.setHorizontalSpacing(this.spacing);
    this.gridView.setGravity(Gravity.CENTER);
    this.gridView.setVerticalScrollBarEnabled(false);
    this.gridView.setOnItemClickListener(this.itemListener);
    this.gridView.setAdapter(this.adapter);
    updateColumns();
    setCanceledOnTouchOutside(true);
  }

  @Override
  public final void show()
  {
    // Recomputes the columns so that an orientation change since the last show takes effect.
    updateColumns();
    super.show();
  }
}
