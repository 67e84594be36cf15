/*
 * Base for parsed books. Many IBook methods here return fixed false, 0 or null, or do nothing.
 * release stops further load messages and clears the shared bitmap cache. onLayout and onReadEvent
 * stamp readLastTime and store the book record. getCatalog reads marks by the book's id.
 * setHandler starts OpenParserTask2 on a named thread.
 */
package com.torbedor.iReader.read.Book;

import android.os.Handler;

import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.PageCursor;

import java.util.ArrayList;

/**
 * 抽象类
 */
public abstract class ParserBook extends BookBase implements IBook
{
	
	protected ParserBook( String filePath )
	{
		super(filePath);
	}

	@Override
	public void release()
	{
		try
		{
			// pageCount goes to 0 first, so a background loader checking it sees the book as
			// closed even if a later step throws.
			pageCount = 0;
			// Drops pending 401 loaded messages so none reach the UI after release. If handler is
			// already null, this throws and the catch prints it, skipping the later steps.
			handler.removeMessages(401);
			handler = null;
			setLayoutFlag(false);
			BitmapCache.getInstance().clear();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public final boolean isParsed()
	{
		return false;
	}
	
	@Override
	public final int getStatus(PageCursor cursor)
	{
		return 0;
	}
	
	@Override
	public final void onSizeChanged(int layoutWidth, int layoutHeight)
	{
		
	}
	
	@Override
	public final void onLayout(float layoutWidth, float layoutHeight)
	{
		if (hasPages())
		{
			// Runs only when pages exist. id -1 means the book is not yet stored, so that case
			// inserts and any other rowId updates.
			bookInfo.readLastTime = System.currentTimeMillis();
			if (bookInfo.id == -1L)
			{
				BookDatabase.getInstance().insertBook(bookInfo);
			}
			else
			{
				BookDatabase.getInstance().updateBook(bookInfo);
			}
			
		}
	}
	
	@Override
	public final ArrayList getPages()
	{
		return null;
	}
	
	public void onReadEvent( Object view, float x, float y )
	{
		// Saves progress the same way as onLayout, on read events, and only when pages exist.
		if( hasPages() )
		{
			bookInfo.readLastTime = System.currentTimeMillis();
			if( bookInfo.id==-1L )
			{
				BookDatabase.getInstance().insertBook( bookInfo );
			}
			else
			{
				BookDatabase.getInstance().updateBook( bookInfo );
			}
		}
	}
	
	@Override
	public final boolean canScroll(float f)
	{
		return false;
	}
	
	@Override
	public final int getChapterState(PageCursor cursor)
	{
		return 0;
	}
	
	public boolean handleUrl( Object webView, String summary )
	{
		return false;
	}
	
	@Override
	public final boolean isOpened()
	{
		return false;
	}

	@Override
	public ElementMeta loadChapter(String chapter)
	{
		return null;
	}

	@Override
	public final int getFormat()
	{
		return 0;
	}

	@Override
	public final void onPageChanged(int a, int b)
	{

	}

	@Override
	public final boolean isCoverReady()
	{
		return false;
	}

	@Override
	public final boolean isChapterLoaded(ElementMeta meta)
	{
		return false;
	}

	@Override
	public final boolean isPaged()
	{
		return false;
	}

	@Override
	public ArrayList getBookmarks()
	{
		return null;
	}

	@Override
	public final ArrayList getCatalog()
	{
		// Marks are keyed by id, so a book never inserted still queries with -1.
		return BookDatabase.getInstance().queryMarks(bookInfo.id);
	}

	@Override
	public final void release2()
	{

	}

	@Override
	public final void onVisibilityChanged(boolean isVisible)
	{

	}

	@Override
	public final void onChapterStart(ChapterItem chapter)
	{

	}

	@Override
	public final void onChapterEnd(ChapterItem chapter)
	{

	}

	@Override
	public final void setHandler(Handler handler)
	{
		// pageCount is set to 1 before the thread starts so the task can detect a release that
		// resets it to 0.
		pageCount = 1;
		this.handler = handler;
		loadThread = new Thread(new OpenParserTask2(this));
		loadThread.setName("Thread_OpenParser");
		loadThread.start();
		
	}
}
