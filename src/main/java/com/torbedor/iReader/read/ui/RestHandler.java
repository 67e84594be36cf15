/*
 * Main-thread handler that receives RestTimerThread's countdown values as the message code.
 */
package com.torbedor.iReader.read.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Shows the countdown's value on the bar; at 0 the reminder closes. */
final class RestHandler extends Handler
{
	private final Activity_RestMinder activity;

	RestHandler(Activity_RestMinder activity)
	{
		// Bound to the main looper, so the progress bar is only touched on the UI thread,
		// whichever thread creates the handler.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Values still queued after the reader confirmed are dropped.
		if (activity.reminderDone)
			return;
		activity.progressBar.setProgress(msg.what);
		if (msg.what == 0)
		{
			activity.reminderDone = true;
			activity.finish();
		}
	}
}
