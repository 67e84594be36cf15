/*
 * Shows a progress layout with one message line, in a dialog that a touch outside cannot close.
 * Text given before onCreate is kept in a field and applied once the TextView exists. Text given
 * after that goes straight to the view as well.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

public final class LoadingDialog extends Dialog
{
	private String loadingText;
	private TextView tipText;

	public LoadingDialog( Context context )
	{
		super( context, R.style.dialog );
	}

	public LoadingDialog(Context context, char unused)
	{
		super( context, R.style.dialog );
	}
	
	public void resetText()
	{
		// Restores the default loading message from the string resources and updates the view only
		// if onCreate has already run.
		this.loadingText = AppContext.getString( R.string.tip_loading );
		if ( tipText != null )
		{
			tipText.setText( loadingText );
		}
	}
	
	public void setText(String text)
	{
		loadingText = text;
		if ( tipText != null )
		{
			tipText.setText( loadingText );
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.base_text_progress );
		tipText = ( TextView ) findViewById( R.id.alert_text_show_id );
		// An empty string counts as unset, so the layout's own text stays.
		if ( loadingText != null && !loadingText.equals( "" ) )
		{
			tipText.setText( loadingText );
		}
		setCanceledOnTouchOutside( false );
	}
}
