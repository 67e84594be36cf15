/*
 * Builds the brightness popup: an on/off switch and a seek bar whose range comes from
 * setBrightnessConfig. That call must run before setActivity, which reads the fields into the seek
 * bar, styles the switch, gives it focus, starts it off and slides the panel in. Left and right
 * keys move the seek value by one and pass it on before the base class handles the key.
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
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX.OnSwitchListener;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout.ListenerGroupSeekBar;
import com.torbedor.iReader.ui.extension.view.GroupSlipRelativeLayout;

public class PopBright extends BasePop
{
	protected int minValue = 1;
	protected int maxValue;
	protected int bigStep;
	/**
	 * -1 means no brightness was given; if setBrightnessConfig is skipped, setActivity passes it
	 * to the seek bar as is.
	 */
	protected int currentValue = -1;

	private GroupSlipRelativeLayout switchLayout;
	private GroupSeekBarLayout seekLayout;

	public PopBright( Context context )
	{
		super( context );
	}

	public PopBright( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public PopBright( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	/**
	 * Sets a 1 to 100 range with a big step of 10 and keeps current unchecked.
	 */
	public final void setBrightnessConfig( int current )
	{
		maxValue = 100;
		currentValue = current;
		minValue = 1;
		bigStep = 10;
	}

	@Override
	public final void setActivity( Activity ac )
	{
		super.setActivity( ac );

		// 开关
		switchLayout = ( GroupSlipRelativeLayout ) findViewById( R.id.read_bright_adjust_switch_id );
		// 拉动
		seekLayout = ( GroupSeekBarLayout ) findViewById( R.id.read_bright_adjust_group_id );
		seekLayout.setDefaultValue( maxValue, bigStep, minValue );
		seekLayout.setValue(currentValue);

		// 设置开关字体颜色
		switchLayout.setTextColor( AppContext.skinBase.getColor( R.color.menu__color__content ) );
		//设置开关文字大小与间距
		switchLayout.setTextSize( 16 );
		switchLayout.setPadding( 0, 0, 10, 0 );
		
		switchLayout.setFocusable(true);
	    switchLayout.setBackgroundResource( R.drawable.zeng_bookshelf_bookitem_selector );
		switchLayout.requestFocus(); 
		
		switchLayout.setShowTitle( R.string.setting_read_bright );
		// The switch always starts off here; setSwitchState changes it afterward.
		switchLayout.setDefaultValue( false );
		container = ( ViewGroup ) findViewById( R.id.pop_base );

		slideIn();

	}

	/**
	 * Needs setActivity first, since switchLayout is null until then.
	 */
	public final void setSwitchListener( OnSwitchListener listener )
	{
		switchLayout.setOnSwitchListener( listener );
	}

	public final void setSeekListener( ListenerGroupSeekBar listener )
	{
		seekLayout.setSeekChangeListener( listener );
	}

	public final void setSwitchState( boolean value )
	{
		switchLayout.setDefaultValue(value);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final String TAG = "=======PopBright=======";
		String message = TAG + "keyCode=" + keyCode;
		if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
			//向左走
			seekLayout.setValue(seekLayout.getValue() - 1);
			seekLayout.changeValueBykeydown();
		}else if(KeyEvent.KEYCODE_DPAD_RIGHT == keyCode){
			//向右走
			seekLayout.setValue(seekLayout.getValue() +1);
			seekLayout.changeValueBykeydown();
		}		
		// The key still reaches BasePop after the adjustment, so its own handling runs too.
		return super.onKeyDown(keyCode, event);
	}
	
	
}
