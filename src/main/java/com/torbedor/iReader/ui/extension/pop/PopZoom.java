package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.view.listener.AdjustProgressListener;

/**
 * 缩放
 * Zoom panel: a zoom-in and a zoom-out button. A click tells the listener +1 (in) or -1 (out),
 * and isZoomIn tells which button it was. setActivity, setClickListener, then show.
 */
public class PopZoom extends BasePop implements View.OnClickListener
{
	private AdjustProgressListener clickListener;
	private boolean zoomIn;

	public PopZoom( Context context )
	{
		super( context );
	}

	public PopZoom( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public PopZoom( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	@Override
	public final void setActivity( Activity ac )
	{
		super.setActivity( ac );
		container = ( ViewGroup ) findViewById( R.id.pop_base );
	}

	public final void setClickListener( AdjustProgressListener listener )
	{
		clickListener = listener;
	}

	/** Wires the two buttons to the listener. */
	public final void show()
	{
		findViewById( R.id.pop_zoom_in ).setOnClickListener( this );
		findViewById( R.id.pop_zoom_out ).setOnClickListener( this );
	}

	public final boolean isZoomIn()
	{
		return zoomIn;
	}

	@Override
	public final void onClick( View v )
	{
		zoomIn = v.getId() == R.id.pop_zoom_in;
		if( clickListener != null )
		{
			clickListener.adjustProgress( zoomIn ? 1 : -1, v );
		}
	}
}
