/*
 * Turns a compound-change event into closing the held SearchWaitDialog: whatever view, name, index
 * or value arrives, the dialog is dismissed.
 */
package com.torbedor.iReader.ui.extension.alert;

import android.view.View;

import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

final class DismissOnClickListener implements CompoundChangeListener
{
	DismissOnClickListener( SearchWaitDialog dialog )
	{
		this.dialog = dialog;
	}
	final SearchWaitDialog dialog;
	
	@Override
	public final void onCompoundChanged(View view, CharSequence name, int index,
			Object value )
	{
		dialog.dismiss( );
	}

}
