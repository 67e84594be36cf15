/*
 * Runnable built for one record; run hands record.position unchanged to owner.loadPage, the same
 * loader that CatalogJumpTask feeds with a contents URL.
 */
package com.torbedor.iReader.read.highlight;

import com.torbedor.iReader.read.Book.BookRecord;

/** Opens a bookmark of a CHM list: the reader loads the marked page. */
final class MarkJumpTask implements Runnable
{
	final ChapterListCallbackChm owner;
	private final BookRecord record;
	private final byte type;

	MarkJumpTask(ChapterListCallbackChm owner, BookRecord record, byte type)
	{
		this.owner = owner;
		this.record = record;
		this.type = type;
	}

	@Override
	public final void run()
	{
		owner.loadPage(record.position);
	}
}
