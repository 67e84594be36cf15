package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.app.AppPaths;

public final class BookInfo2
{
	public static BookInfo2 wrap( BookInfo bookInfo )
	{
		// Wraps without copying: every setter below writes straight into the given BookInfo.
		BookInfo2 wrap = new BookInfo2();
		wrap.book = bookInfo;
		
		return wrap;
	}
	
	private BookInfo book;
	
	private long position;
	
	public final BookInfo resolveBook()
	{
		// Every call overwrites format with 12 and fills a null or empty cachePath, so resolving
		// changes the wrapped book.
		book.format = 12;
		
		if( book.cachePath==null || "".equals(book.cachePath) )
		{
			book.cachePath = AppPaths.getDefaultCachePath(this);
		}
		return book;
	}
	
	public final String getTitle()
	{
		return book.title;
	}
	
	public final void setCurrentPage( int currentPage )
	{
		book.currentPage = currentPage;
	}

	public final void setPosition(long position)
	{
		// Kept only in the wrapper; nothing here writes it into BookInfo.
		this.position = position;
	}

	public final void setTitle(String title)
	{
		book.title = title;
	}

	public final String getPath()
	{
		return book.cachePath;
	}

	public final void setLastTime(long time)
	{
		book.lastTime = time;
	}

	public final void setPath(String path)
	{
		book.cachePath = path;
	}

	/**
	 * Id and name share bookPath, so setting either one replaces the other.
	 */
	public final String getBookId()
	{
		return book.bookPath;
	}

	public final void setBookId(String id)
	{
		book.bookPath = id;
	}

	public final String getBookName()
	{
		return book.bookPath;
	}

	public final void setBookName(String bookName)
	{
		book.bookPath = bookName;
	}

	public final int getCurrentPage()
	{
		return (int)book.currentPage;
	}
}
