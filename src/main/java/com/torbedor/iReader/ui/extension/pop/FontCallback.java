/*
 * Receives the font name and font size the reader picked in the font pop-up.
 */
package com.torbedor.iReader.ui.extension.pop;

/** Told which font the reader picked in the font pop-up. */
public interface FontCallback
{
	void onFontChanged( String fontName );

	/** The size (pixels) was stored through the FontConfig. */
	void onFontSizeChanged( int size );
}
