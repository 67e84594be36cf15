/*
 * Opens a plain-text book. parseBook maps the whole file read-only into memory and detects a
 * charset when none is stored. It then builds the cache index and a content source over the mapped
 * bytes. A byte offset from a "/TXT_byte_" key, if loadChapter saw one first, selects the starting
 * chapter. release closes the file before the superclass release runs.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.cache.TxtCacheReader;
import com.torbedor.iReader.read.Core.content.TxtContentSource;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public final class TxtBook extends TextBook
{
	/**
	 * 初次进入 处理章偏移
	 */
	private int byteOffset;
	
	public TxtBook( String fileName )
	{
		super( fileName );
		bookInfo.type = 1;
	}

	/**
	 * 解析章偏移
	 */
	private static int parseByteOffset(String path)
	{
		// Reads the number after the last '_'. For example, "/TXT_byte_1024" gives 1024, and a
		// missing '_' or a non-numeric tail gives 0.
		int byteOffset = 0;
		if (path != null )
		{
			int index = path.lastIndexOf("_");
			if(-1 != index)
			{
				try
				{
					byteOffset = Integer.parseInt(path.substring(index + 1));
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		return byteOffset;
	}
	
	@Override
	public final void onLayout(float layoutWidth, float layoutHeight)
	{
		// Captures the key and page index of the previous position before the superclass lays the
		// pages out again.
		PageCursor cursor = pageLayout.getPrevPosition();
		bookInfo.readPosition = cursor.cursor.getElement(true).toKey();
		bookInfo.readPercent = cursor.getPageIndex(pageLayout, false);
		super.onLayout(layoutWidth, layoutHeight);
	}

	@Override
	public final ElementMeta loadChapter(String chapter)
	{
		if (chapter != null )
		{
			if (chapter.startsWith("/TXT_byte_") )
			{
				byteOffset = parseByteOffset(chapter);
			}
		}
		return super.loadChapter(chapter);
	}

	@Override
	public final void release()
	{
		try
		{
			// file is null if parseBook never opened it. A failure to close is printed, and
			// super.release still runs.
			if (file != null)
				file.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		super.release();
	}

	/**
	 * 解析TXT, 初始化读取相关
	 */
	@Override
	public final int parseBook()
	{
		sendEmptyMessage(400);
		try
		{
			file = new RandomAccessFile(bookInfo.path, "r");
			// The map covers bytes 0 to file.length(), and mapLength keeps that size for the
			// content source.
			mappedBuffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0,
					file.length());
			mapLength = file.length();
			if (bookInfo.charset == null)
			{
				bookInfo.charset = Common.detectCharset(bookInfo.path);
			}
			prepare();
			waitForParse();
			// An offset of 0 is treated as "no offset", so reading starts wherever the index
			// begins. Locate is called with a byte offset and chapter 0, and runs again when
			// prepareChapter returns true.
			if (byteOffset!=0 )
			{
				currentChapter = pageLayout.chapterIndex.locate(byteOffset, false, 0);
				if ( prepareChapter(currentChapter.chapter) )
				{
					currentChapter = pageLayout.chapterIndex.locate(byteOffset, false, 0);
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
		return 0;
	}

	/**
	 * 读取相关初始化, 
	 */
	@Override
	public final void prepare() throws IOException
	{
		// The index loader gets the detected charset so its offsets match the decoding used by
		// TxtContentSource.
		pageLayout.chapterIndex = new TxtCacheReader(bookFile,bookInfo.charset);
		pageLayout.chapterIndex.load();
		pageLayout.chapterLoader = new TxtContentSource(mappedBuffer, (int) mapLength, bookInfo.charset);
		
	}
	
	/**
	 * Returns 1, the same value the constructor stores in bookInfo.type.
	 */
	@Override
	public final int getFormat()
	{
		return 1;
	}
}
