package com.torbedor.iReader.read.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the countdown's progress (arg1) on the rest reminder's bar.
 */
final class RestHandler extends Handler
{
	final Activity_RestMinder activity;

	RestHandler( Activity_RestMinder activity )
	{
		super( Looper.getMainLooper() );
		this.activity = activity;
	}

	@Override
	public final void handleMessage( Message msg )
	{
		activity.progressBar.setProgress( msg.arg1 );
	}
}
