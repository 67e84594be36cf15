/*
 * Opens an EPUB book on a background thread. setHandler marks the book open with pageCount 1 and
 * starts an EpubOpenTask, which calls parseBook. parseBook builds the chapter index and the
 * zip-backed content source in prepare, then jumps to any position that loadChapter recorded from
 * an "/EPUB_c_" key. It then finds or extracts a cover. zipFile is shared with EpubOpenTask:
 * release closes it only when no load thread is running, and otherwise the task closes it after
 * parsing.
 */
package com.torbedor.iReader.read.Book;

import android.os.Handler;

import com.torbedor.iReader.JNI.EpubParser;
import com.torbedor.iReader.JNI.FileZip;
import com.torbedor.iReader.JNI.ZipConstants;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.cache.EpubCacheReader;
import com.torbedor.iReader.read.Core.content.EpubContentSource;
import com.torbedor.iReader.read.Core.file.BookFile;
import com.torbedor.iReader.util.DisplayUtil;

import java.io.File;
import java.io.IOException;

public final class EpubBook extends TextBook
{
	/**EPUB 压缩包*/
	FileZip zipFile;
	/**当前章节EpubCache 中下标*/
	private int chapterIndex;
	/**章偏移*/
	private int pageOffset;
	/**EPUB章节*/
	private boolean isEpubChapter;

	public EpubBook( String filename )
	{
		super(filename);
		// The type is set after the superclass constructor, so this value replaces whatever that
		// constructor stored.
		bookInfo.type = 5;
		bookFile.init();
	}

	/**
	 * 解析章下标
	 */
	private static int parseChapterIndex(String path)
	{
		// Takes the number after the last '_' that comes before the first '|'. For example,
		// "/EPUB_c_3|p_7" gives 3. A key without '|', or with a non-numeric part, gives 0.
		int index = 0;
		if (path != null ) 
		{
			int i = path.indexOf('|');
			if (i >= 0)
			{
				path = path.substring(0, i);
				i = path.lastIndexOf('_');
				if (i >= 0)
				{
					try
					{
						index = Integer.parseInt(path.substring(i + 1));
					}
					catch (NumberFormatException e)
					{
					}
				}
			}
		}

		return index;
	}

	/**
	 * 页偏移
	 */
	private static int parseTrailingIndex(String path)
	{
		// Searches the whole string, so "/EPUB_c_3|p_7" gives 7. A missing '_' or a non-numeric
		// tail gives 0.
		int index = 0;
		if (path != null ) 
		{
			int i = path.lastIndexOf("_");
			if(-1 != i)
			{
				try
				{
					index = Integer.parseInt(path.substring(i + 1));
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		return index;
	}

	@Override
	public final void onLayout(float layoutWidth, float layoutHeight)
	{
		// Records the key and page index of the previous position before the superclass lays the
		// pages out again.
		PageCursor cursor = pageLayout.getPrevPosition();
		bookInfo.readPosition = cursor.cursor.getElement(true).toKey();
		bookInfo.readPercent = cursor.getPageIndex(pageLayout, false);
		super.onLayout(layoutWidth, layoutHeight);
	}

	/**
	 * 开始后台解析
	 */
	@Override
	public final void setHandler(Handler handler)
	{
		// Setting pageCount to 1 lets EpubOpenTask tell, once parsing ends, whether release reset
		// it to 0 in the meantime.
		pageCount = 1;
		this.handler = handler;
		loadThread = new Thread(new EpubOpenTask(this));
		loadThread.setName("Thread_OpenParser");
		loadThread.start();
	}

	@Override
	public final ElementMeta loadChapter(String chapter)
	{
		if (chapter != null)
		{
			// Only "/EPUB_c_" keys set the chapter and page targets. They take effect only if this
			// runs before parseBook reads isEpubChapter.
			if (chapter.startsWith("/EPUB_c_") )
			{
				isEpubChapter = true;
				chapterIndex = parseChapterIndex(chapter);
				pageOffset = parseTrailingIndex(chapter);
			}
		}

		return super.loadChapter(chapter);
	}

	@Override
	public final void release()
	{
		super.release();
		// While the load thread is alive, the zip is left open for EpubOpenTask to close after
		// parseBook returns.
		if (zipFile != null && (loadThread == null || (loadThread != null && !loadThread.isAlive())))
		{
			zipFile.close();
			zipFile = null;
			String message = "close jniFile" + (loadThread != null && loadThread.isAlive());
		}
	}

	/**
	 * 解析EPUB
	 */
	@Override
	public final int parseBook()
	{
		// Sends 400 on start, 402 with a return of -1 on any exception, and 401 once layout is
		// enabled.
		sendEmptyMessage(400);
		try
		{
			bookInfo.charset = "UTF-8";
			prepare();
			waitForParse();
			if (isEpubChapter)
			{
				// When prepareChapter returns true, the position is located again after that
				// chapter is prepared.
				currentChapter = pageLayout.chapterIndex.locate(pageOffset, true, chapterIndex);
				if ( prepareChapter(currentChapter.chapter) )
				{
					currentChapter = pageLayout.chapterIndex.locate(pageOffset, true, chapterIndex);
				}
			}
			removeMark(currentChapter);
		}
		catch (Exception e)
		{
			sendEmptyMessage(402);
			return -1;
		}

		setLayoutFlag(true);
		sendEmptyMessage(401);

		// Reuses a cover file already in the cache path. Otherwise it parses the EPUB for a cover
		// and saves it. A failed save leaves coverPath null, so the next parse tries again, and it
		// never changes the return value of 0.
		if (bookInfo.coverPath == null)
		{
			String path = AppPaths.getCachePath(bookInfo.path);
			if (new File(path).exists() == false)
			{
				BookFile parsedFile = EpubParser.parse(BookFile.fromPath(bookInfo.path));
				if (parsedFile != null)
				{
					try
					{
						DisplayUtil.saveToFile(AppContext.getContext(), parsedFile, path);
						bookInfo.coverPath = path;
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				bookInfo.coverPath = path;
			}
		}
		return 0;
	}

	/**
	 * 初始化缓存读取与内容源
	 */
	@Override
	public final void prepare() throws IOException
	{
		// The index loads from the book's cache file before the zip opens. The content source
		// reads chapters from the zip as UTF-8, matching the charset that parseBook stores.
		pageLayout.chapterIndex = new EpubCacheReader(bookFile);
		pageLayout.chapterIndex.load();
		zipFile = new FileZip(bookInfo.path, ZipConstants.TYPE_ZIPFILE);
		pageLayout.chapterLoader = new EpubContentSource(zipFile, "UTF-8");
	}
}
