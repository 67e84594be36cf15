/*
 * Runnable posted with a catalog entry; run casts the entry to ChmChapter, so only CHM entries may
 * be passed.
 */
package com.torbedor.iReader.read.highlight;

import com.torbedor.iReader.catalog.CatalogItem;
import com.torbedor.iReader.chm.ChmChapter;

/** Opens a contents entry of a CHM list: the reader loads the entry's page. */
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
		String url = ((ChmChapter) item).getUrl();
		// A null URL makes run do nothing.
		if (url != null)
			owner.loadPage(url);
	}
}
