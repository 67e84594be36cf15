/*
 * Row view cache: title and point are filled in after construction; the adapter is fixed.
 */
package com.torbedor.iReader.read.highlight;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of a chapter row. */
final class ChapterHolder
{
	TextView title;
	ImageView point;
	final ChapterAdapter adapter;

	ChapterHolder(ChapterAdapter adapter)
	{
		this.adapter = adapter;
	}
}
