/*
 * Marks a tapped theme, style or layout file in its gallery and passes it to the pop-up's style
 * listener.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.read.settings.SettingFile;
import com.torbedor.iReader.ui.extension.pop.gallery.StyleGalleryAdapter;

/** A theme, style or layout of PopStyle's galleries picked: it is marked and handed on. */
final class StyleItemClickListener implements AdapterView.OnItemClickListener
{
	private final PopStyle pop;
	private final StyleGalleryAdapter adapter;
	private final int type;

	StyleItemClickListener( PopStyle pop, StyleGalleryAdapter adapter, int type )
	{
		this.pop = pop;
		this.adapter = adapter;
		this.type = type;
	}

	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		// The adapter's items must be SettingFile objects; the cast throws on anything else.
		SettingFile file = ( SettingFile ) adapter.getItem( position );
		// The file is marked in the gallery even when no listener is set.
		adapter.setSelectedIndex( position );
		if ( pop.styleListener != null )
		{
			// The listener gets the file's name as the text, the gallery type (1, 2 or 3) as the
			// index, and the whole SettingFile as the value.
			pop.styleListener.onCompoundChanged( view, file.name, type, file );
		}
	}
}
