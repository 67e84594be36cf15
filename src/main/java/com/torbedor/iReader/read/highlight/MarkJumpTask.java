package com.torbedor.iReader.read.highlight;

import com.torbedor.iReader.read.Book.BookRecord;
import com.torbedor.iReader.read.Core.Class.ElementMeta;

/** Opens a bookmark of a CHM list: the book goes to the mark's place. */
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
		owner.owner.book.gotoLocation(ElementMeta.parse(record.position));
	}
}
