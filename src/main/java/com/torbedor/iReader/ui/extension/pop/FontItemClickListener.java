/*
 * Handles a tap in the font gallery: the final cell opens the font settings screen, and any other
 * cell makes its font the reading font and tells the pop-up's callback.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.extension.pop.gallery.PictureGalleryAdapter;

/**
 * A font of the gallery becomes the reading font; its last cell ("more downloads") opens the
 * font screen.
 */
final class FontItemClickListener implements AdapterView.OnItemClickListener
{
	private final PopFont pop;
	private final PictureGalleryAdapter adapter;

	FontItemClickListener( PopFont pop, PictureGalleryAdapter adapter )
	{
		this.pop = pop;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		// The adapter's last position is always the "more downloads" cell; with a count of 5,
		// position 4 opens the screen and positions 0 to 3 pick fonts.
		if ( position == adapter.getCount( ) - 1 )
		{
			Intent intent = new Intent( );
			// The screen is named by a string, so the compiler does not catch a renamed or moved
			// class.
			intent.setClassName( pop.getContext( ), "com.torbedor.iReader.setting.ui.ActivityFont" );
			pop.getContext( ).startActivity( intent );
			return;
		}
		String name = ( String ) adapter.getItem( position );
		// The pop-up marks the font before the callback hears of it.
		pop.selectFont( name );
		if ( pop.fontCallback != null )
		{
			pop.fontCallback.onFontChanged( name );
		}
	}
}
