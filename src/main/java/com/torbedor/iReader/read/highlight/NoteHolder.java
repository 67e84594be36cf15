/*
 * Row view cache: content and note are filled in after construction; the adapter is fixed.
 */
package com.torbedor.iReader.read.highlight;

import android.widget.TextView;

/** The views of a highlight/note row. */
final class NoteHolder
{
	TextView content;
	TextView note;
	final NoteAdapter adapter;

	NoteHolder(NoteAdapter adapter)
	{
		this.adapter = adapter;
	}
}
