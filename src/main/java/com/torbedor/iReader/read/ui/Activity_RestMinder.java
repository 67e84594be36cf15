/*
 * Shows the rest reminder screen opened by message 451 in the book browser. The progress bar
 * starts full at 100, and a timer thread and a handler are each built with this activity. The
 * fields are package-visible, so those classes can reach the bar, the checkbox and the done flag.
 * Volume keys are swallowed while the screen is up.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.vellelor.iReader.keyboard.R;

public class Activity_RestMinder extends Activity
{
	boolean reminderDone = false;
	CheckBox noRemindCheckBox;
	ProgressBar progressBar;
	/**
	 * Created with the instance but started only in onCreate, after the views have been looked up.
	 */
	Thread timerThread = new RestTimerThread(this);
	Handler uiHandler = new RestHandler(this);
	private ImageView yesButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_restminder);
		progressBar = (ProgressBar) findViewById(R.id.restreminder_progressbar);
		progressBar.setProgress(100);
		noRemindCheckBox = (CheckBox) findViewById(R.id.restminder_no_id);
		yesButton = (ImageView) findViewById(R.id.yes_btn_id);
		// The confirm button's listener also receives this activity.
		yesButton.setOnClickListener(new RestConfirmListener(this));
		// The countdown runs from the start (nothing started it before).
		timerThread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Volume keys are consumed on both down and up so they don't change the volume while the
		// reminder is up.
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
