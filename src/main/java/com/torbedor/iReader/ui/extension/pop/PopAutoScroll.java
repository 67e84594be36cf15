/*
 * Builds the auto-scroll popup: a speed control stepping through a text array, and a start/stop
 * state button. setProgress must come before setActivity, because setActivity copies the stored
 * range and current value into the speed control. The two listener setters do nothing until
 * setActivity has looked up the controls. Callers hand in an AdjustProgressListener and a
 * CompoundChangeListener to react to speed and state changes.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.GroupSeekTextButton;
import com.torbedor.iReader.ui.extension.view.listener.AdjustProgressListener;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

public class PopAutoScroll extends BasePop
{
	/**
	 * Only setProgress fills these range fields; before it runs they are all zero.
	 */
	private int maxValue;
	private int minValue;
	private int stepValue;
	private int currentValue;

	private GroupSeekTextButton scrollSpeedButton;
	private GroupButtonUnSelected scrollStateButton;

	public PopAutoScroll( Context context )
	{
		super( context );
	}

	public PopAutoScroll( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public PopAutoScroll( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	/**
	 * Fixes the range at 1 to 100 in steps of 1 and keeps value as given, with no clamping to that
	 * range.
	 */
	public final void setProgress(int value)
	{
		maxValue = 100;
		minValue = 1;
		stepValue = 1;
		currentValue = value;
	}

	@Override
	public final void setActivity( Activity ac )
	{
		super.setActivity( ac );

		// 自动滚屏速度
		scrollSpeedButton = (GroupSeekTextButton)findViewById( R.id.run_scroll_speed );
		//自动滚屏速度布局的标题栏
		scrollSpeedButton.setTitleId(R.string.setting_read_run_speed);
		scrollSpeedButton.setTitleTextColor(AppContext.skinBase.getColor(R.color.menu__color__content));
		scrollSpeedButton.setCurrTextColor(AppContext.skinBase.getColor(R.color.menu__color__content));
		scrollSpeedButton.showText(R.array.run_speed, R.color.menu__color__content);
		scrollSpeedButton.setIsRepeat(false);
		scrollSpeedButton.setValue(maxValue, minValue, stepValue, currentValue);

		// 自动滚屏开始label
		scrollStateButton = (GroupButtonUnSelected) findViewById(R.id.run_scroll_state);
		scrollStateButton.setFontColor(R.color.menu__color__content);
		scrollStateButton.show(R.array.run_scroller);

		container = ( ViewGroup ) findViewById( R.id.pop_base );
		// The state button takes focus so key navigation starts on it, and the selector background
		// shows that focus.
		scrollStateButton.setFocusable(true);
		scrollStateButton.setBackgroundResource( R.drawable.zeng_bookshelf_bookitem_selector );
		scrollStateButton.requestFocus();
	}
	
	public final void setProgressListener( AdjustProgressListener listener )
	{
		// Null before setActivity, so a listener passed earlier is dropped, not stored.
		if ( scrollSpeedButton != null )
		{
			scrollSpeedButton.setListener_AdjustProgress( listener );
		}
	}
	
	public final void setStateListener( CompoundChangeListener listener )
	{
		// Same rule as the speed listener: before setActivity the listener is ignored.
		if ( scrollStateButton != null )
		{
			scrollStateButton.setCompoundChangeListener( listener );
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
