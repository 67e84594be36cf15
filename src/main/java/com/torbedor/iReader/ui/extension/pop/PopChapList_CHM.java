/*
 * Reuses the chapter list popup and adds refreshChapters. That method tells the adapter to refresh
 * only when it is a BookChapterAdapter. Any other adapter type, or no adapter at all, is left
 * untouched.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.read.ui.BookChapterAdapter;

public class PopChapList_CHM extends PopChapList
{
	public PopChapList_CHM( Context context )
	{
		super( context );
	}

	public PopChapList_CHM( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public PopChapList_CHM( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	@Override
	public final void setActivity( Activity ac )
	{
		super.setActivity( ac );
	}

	public final void refreshChapters()
	{
		if( adapter instanceof BookChapterAdapter)
		{
			((BookChapterAdapter)adapter).refresh();
		}
	}

}
