package com.torbedor.iReader.read.highlight;

import com.torbedor.iReader.catalog.CatalogItem;

/** Opens a contents entry of a CHM list: the book goes to the entry's place. */
final class CatalogJumpTask implements Runnable
{
	final ChapterListCallbackChm owner;
	private final CatalogItem item;
	private final byte type;

	CatalogJumpTask(ChapterListCallbackChm owner, CatalogItem item, byte type)
	{
		this.owner = owner;
		this.item = item;
		this.type = type;
	}

	@Override
	public final void run()
	{
		if (item.meta != null)
			owner.owner.book.gotoLocation(item.meta);
	}
}
