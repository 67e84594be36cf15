/*
 * Makes a long press on a font cell act exactly like a tap by passing it to a
 * FontItemClickListener.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.extension.pop.gallery.PictureGalleryAdapter;

/** A long press on a font does what a click does. */
final class FontItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	private final FontItemClickListener click;

	FontItemLongClickListener( PopFont pop, PictureGalleryAdapter adapter )
	{
		// Both gestures go through one click listener, so they cannot drift apart.
		click = new FontItemClickListener( pop, adapter );
	}

	@Override
	public boolean onItemLongClick( AdapterView< ? > parent, View view, int position, long id )
	{
		click.onItemClick( parent, view, position, id );
		// Returning true consumes the long press, so no tap is delivered after it.
		return true;
	}
}
