/*
 * Background countdown for the rest reminder screen. It posts each value to the activity's
 * uiHandler.
 */
package com.torbedor.iReader.read.ui;

/**
 * Counts the rest reminder's bar down from 100 to 0 over a minute; the screen closes at 0, or as
 * soon as the reader confirms.
 */
final class RestTimerThread extends Thread
{
	private final Activity_RestMinder activity;

	RestTimerThread(Activity_RestMinder activity)
	{
		this.activity = activity;
		// A daemon thread, so it never keeps the process alive.
		setDaemon(true);
	}

	@Override
	public void run()
	{
		for (int value = 100; value >= 0 && !activity.reminderDone; value--)
		{
			try
			{
				// 101 sleeps of 600 ms for the values 100 down to 0, about 60.6 seconds. The first
				// value arrives only after the first sleep.
				Thread.sleep(600L);
			}
			catch (InterruptedException e)
			{
				return;
			}
			activity.uiHandler.sendEmptyMessage(value);
		}
	}
}
