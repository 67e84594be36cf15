/*
 * Row view cache: content, date and percent are filled in after construction; the adapter is
 * fixed.
 */
package com.torbedor.iReader.read.highlight;

import android.widget.TextView;

/** The views of a bookmark row. */
final class MarkHolder
{
	TextView content;
	TextView date;
	TextView percent;
	final MarkAdapter adapter;

	MarkHolder(MarkAdapter adapter)
	{
		this.adapter = adapter;
	}
}
