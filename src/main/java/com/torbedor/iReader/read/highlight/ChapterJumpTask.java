/*
 * Resolves the item at position to an ElementMeta according to type, then asks the book reached
 * through owner.owner to go there.
 */
package com.torbedor.iReader.read.highlight;

import com.torbedor.iReader.read.Book.BookRecord;
import com.torbedor.iReader.read.Book.Bookmark;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.ElementMeta;

/**
 * Opens the entry at position of the list: a chapter (type 1), a bookmark (2) or a highlight (3).
 * The book answers with 302/303 to the reading screen.
 */
final class ChapterJumpTask implements Runnable
{
	final ChapterListCallback owner;
	private final ReadBaseAdapter adapter;
	private final int position;
	private final byte type;

	ChapterJumpTask(ChapterListCallback owner, ReadBaseAdapter adapter, int position, byte type)
	{
		this.owner = owner;
		this.adapter = adapter;
		this.position = position;
		this.type = type;
	}

	@Override
	public final void run()
	{
		Object item = adapter.getItem(position);
		// An item the adapter no longer has ends the task without a jump.
		if (item == null)
			return;
		ElementMeta meta = null;
		// Type 2 parses BookRecord.position and type 3 converts Bookmark.positionStartL; any other
		// type leaves meta null, so no jump follows.
		switch (type)
		{
		case 1:
			meta = ((ChapterItem) item).meta;
			break;
		case 2:
			meta = ElementMeta.parse(((BookRecord) item).position);
			break;
		case 3:
			meta = ElementMeta.fromLong(((Bookmark) item).positionStartL);
			break;
		}
		if (meta != null)
			owner.owner.book.gotoLocation(meta);
	}
}
