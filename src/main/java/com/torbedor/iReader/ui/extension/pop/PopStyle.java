/*
 * Fills the style pop-up's three galleries from the SettingManager's file maps, marks each file
 * currently in use, and attaches a StyleItemClickListener with the gallery's type to each gallery.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.read.settings.ReadSettings;
import com.torbedor.iReader.read.settings.SettingFile;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.pop.gallery.StyleGalleryAdapter;
import com.torbedor.iReader.ui.extension.view.GroupGallery;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

import java.util.Map;

/**
 * The reading menu's style pop-up: a gallery of the theme files (their covers) and galleries of
 * the style and the layout files (their names), the one in use marked. A pick goes to the
 * listener with its type (1 theme, 2 style, 3 layout) and its SettingFile.
 */
public class PopStyle extends BasePop
{
	/**
	 * Read when an item is tapped, through StyleItemClickListener.
	 */
	CompoundChangeListener styleListener;

	public PopStyle( Context context )
	{
		super( context );
	}

	public PopStyle( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	public PopStyle( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	/** Call before setActivity. */
	public final void setStyleListener( CompoundChangeListener listener )
	{
		styleListener = listener;
	}

	@Override
	public final void setActivity( Activity ac )
	{
		super.setActivity( ac );
		ReadSettings config = SettingManager.getInstance( ).getReadConfig( );
		Map themes = SettingManager.getInstance( ).getThemeSettingFiles( );
		Map styles = SettingManager.getInstance( ).getReadSettingFiles( );
		// Themes use the two-argument adapter; the style and layout galleries pass their type. An
		// empty map gives a null adapter, and showGallery then hides that gallery.
		showGallery( R.id.style_theme_id, R.string.read_theme_select, themes.isEmpty( ) ? null
				: new StyleGalleryAdapter( getContext( ), themes ), themes, config.themeFile, 1 );
		showGallery( R.id.style_style_id, R.string.read_style_select, styles.isEmpty( ) ? null
				: new StyleGalleryAdapter( getContext( ), styles, 2 ), styles, config.styleFile, 2 );
		// The layout gallery is built from the same style files as the style gallery, with type 3,
		// and its mark comes from config.layoutFile.
		showGallery( R.id.style_layout_id, R.string.read_layout_select, styles.isEmpty( ) ? null
				: new StyleGalleryAdapter( getContext( ), styles, 3 ), styles, config.layoutFile, 3 );
		// container is taken from the pop_base view before slideIn.
		container = ( ViewGroup ) findViewById( R.id.pop_base );
		slideIn( );
	}

	/** A gallery of the files, the one in use selected; none when there are no files. */
	private void showGallery( int id, int title, StyleGalleryAdapter adapter, Map files, String current, int type )
	{
		GroupGallery gallery = ( GroupGallery ) findViewById( id );
		if ( adapter == null )
		{
			gallery.setVisibility( View.GONE );
			return;
		}
		gallery.setTitle( title );
		gallery.setAdapter( adapter );
		gallery.setSpaceWid( 0 );
		// i counts in the order of files.values(); the mark lands on the right cell only if the
		// adapter lists the files in that same order. Example: a match on the third value selects
		// index 2.
		int i = 0;
		for ( Object file : files.values( ) )
		{
			if ( ( ( SettingFile ) file ).filePath.equals( current ) )
			{
				adapter.setSelectedIndex( i );
				gallery.setSelection( i );
				// The first matching path wins; with no match, nothing is marked and the gallery
				// keeps its default position.
				break;
			}
			i++;
		}
		// The type given here is what the listener passes on, so each gallery reports its own
		// kind.
		gallery.setOnItemListener( new StyleItemClickListener( this, adapter, type ), null );
	}
}
