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

  public DownloadProgressDialog(Context paramContext)
  {
    super(paramContext);
    View localView = ((LayoutInflater)AppContext.getContext().getSystemService("layout_inflater")).inflate(R.layout.download_progress, null);
    this.progressBar = ((ProgressBar)localView.findViewById(R.id.pb_app_download));
    this.progressText = ((TextView)localView.findViewById(R.id.progress_value_id));
    addContentView(localView);
  }

  public final void showWithCancel()
  {
    // Shown first so the base dialog is created before its buttons are set up.
    super.show();
    // A single Integer value for the single cancel button.
    Integer[] arrayOfInteger = new Integer[1];
    arrayOfInteger[0] = Integer.valueOf(1);
    setupButtons(R.array.btn_cancel, arrayOfInteger);
  }

  public final void setProgress(int paramInt)
  {
    this.progressBar.setProgress(paramInt);
  }

  public final void setProgressText(int paramInt)
  {
    // Example: 42 shows as "42%". The value is not clamped to any range.
    this.progressText.setText(new StringBuilder(String.valueOf(String.valueOf(paramInt))).append("%").toString());
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }
}
