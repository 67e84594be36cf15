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
		// Every call overwrites type with 12 (PDF) and fills a null or empty coverPath, so resolving
		// changes the wrapped book.
		book.type = 12;
		
		if( book.coverPath==null || "".equals(book.coverPath) )
		{
			book.coverPath = AppPaths.getCoverPath(book.path);
		}
		return book;
	}
	
	public final String getTitle()
	{
		return book.name;
	}
	
	public final void setCurrentPage( int currentPage )
	{
		book.readPosition = String.valueOf(currentPage);
	}

	public final void setPosition(long position)
	{
		// Kept only in the wrapper; nothing here writes it into BookInfo.
		this.position = position;
	}

	public final void setTitle(String title)
	{
		book.name = title;
	}

	public final String getPath()
	{
		return book.coverPath;
	}

	public final void setLastTime(long time)
	{
		book.readLastTime = time;
	}

	public final void setPath(String path)
	{
		book.coverPath = path;
	}

	/**
	 * Id and name share the book's path, so setting either one replaces the other.
	 */
	public final String getBookId()
	{
		return book.path;
	}

	public final void setBookId(String id)
	{
		book.path = id;
	}

	public final String getBookName()
	{
		return book.path;
	}

	public final void setBookName(String bookName)
	{
		book.path = bookName;
	}

	public final int getCurrentPage()
	{
		return book.readPosition == null || book.readPosition.length() == 0 ? 0 : Integer.parseInt(book.readPosition);
	}
}
