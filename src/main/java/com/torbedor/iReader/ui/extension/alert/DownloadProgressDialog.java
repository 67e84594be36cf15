/*
 * Alert that shows download progress as a bar and a percentage text, with a single cancel button.
 * The content is inflated in the constructor, so setProgress and setProgressText work even before
 * the dialog is shown.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.base.AlertBoxDialog;

public class DownloadProgressDialog extends AlertBoxDialog
{
  private ProgressBar progressBar;
  private TextView progressText;

  public DownloadProgressDialog(Context context)
  {
    super(context);
    // Inflated with the application context's inflater, not the dialog's own context.
    View contentView = ((LayoutInflater)AppContext.getContext().getSystemService("layout_inflater")).inflate(R.layout.download_progress, null);
    this.progressBar = ((ProgressBar)contentView.findViewById(R.id.pb_app_download));
    this.progressText = ((TextView)contentView.findViewById(R.id.progress_value_id));
    addContentView(contentView);
  }

  public final void showWithCancel()
  {
    super.show();
    // One cancel button carrying the value 1, set up after the dialog is shown.
    Integer[] buttonValues = new Integer[1];
    buttonValues[0] = Integer.valueOf(1);
    setupButtons(R.array.btn_cancel, buttonValues);
  }

  public final void setProgress(int progress)
  {
    this.progressBar.setProgress(progress);
  }

  public final void setProgressText(int percent)
  {
    // Appends a percent sign, so 42 becomes 42%.
    this.progressText.setText(new StringBuilder(String.valueOf(String.valueOf(percent))).append("%").toString());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }
}
