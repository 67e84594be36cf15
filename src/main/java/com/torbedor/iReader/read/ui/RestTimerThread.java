package com.torbedor.iReader.read.ui;

/**
 * Counts the rest reminder's bar down from 100 to 0, one step every 600 ms (a minute in all),
 * until the screen is confirmed.
 */
final class RestTimerThread extends Thread
{
	final Activity_RestMinder activity;

	RestTimerThread( Activity_RestMinder activity )
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		for( int progress = 99; progress >= 0 && !activity.reminderDone; progress-- )
		{
			try
			{
				Thread.sleep( 600 );
			}
			catch( InterruptedException e )
			{
				return;
			}
			activity.uiHandler.sendMessage( activity.uiHandler.obtainMessage( 0, progress, 0 ) );
		}
	}
}
