/*
 * Reads a UMD book through a binary cache written by UmdParser. load runs the parser when no cache
 * exists, turns its result into errors, then hands the stream to parseUmdIndex. That method reads
 * the whole cache at once, giving each chapter header a fresh element list that the following
 * paragraph records fill. Chapters are therefore loaded during the index pass, and loadChapter
 * does nothing. Titles are stored as UTF-16LE.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.read.Book.TocEntry;
import com.torbedor.iReader.read.Core.ChapterSource;
import com.torbedor.iReader.read.Core.Class.ChapterInfo;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.file.BookFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

public final class UmdCacheReader extends ChapterSource
{
	public UmdCacheReader(BookFile bookFile)
	{
		super(bookFile);
		this.chapters = new TreeMap();
		this.tocEntries = new ArrayList();
	}

	/**
	 * Parses cache format version 1; any other version deletes the cache and calls load again,
	 * which rebuilds it.
	 */
	private void parseUmdIndex(DataInputStream input)
			throws IOException
	{
		// Only cache format version 1 is understood; otherwise rebuild the cache
		if (input.readInt() == 1)
		{
			int position = 4;
			ArrayList elements = null;
			TocEntry tocEntry = null;
			while (true)
			{
				int tag = input.read();
				if (tag == -1)
				{
					// At end of file this method closes the stream itself and clears the book
					// source. It then computes each chapter's start fraction as cumulative length
					// over totalLength.
					this.source = null;
					input.close();
					int lastChapter = ((Integer) this.chapters.lastKey()).intValue();
					int chapter = ((Integer) this.chapters.firstKey()).intValue();
					int offsetSum = 0;
					for (; chapter <= lastChapter; chapter++)
					{
						ChapterInfo info = (ChapterInfo) this.chapters.get(chapter);
						if (info != null)
						{
							info.startPercent = (float) offsetSum / this.totalLength;
							offsetSum = info.length + offsetSum;
						}
					}
					return;
				}
				switch (tag)
				{
					case 0:
					{
						boolean newLine = input.readBoolean();
						long offset = input.readLong();
						int length = input.readInt();
						// Paragraph records are appended to the list of the most recent chapter
						// header.
						elements.add(new TextParagraph(newLine, offset, length));
						continue;
					}
					case 9:
					{
						elements = new ArrayList();
						ChapterInfo info = new ChapterInfo(elements);
						short chapterId = (short) input.readInt();
						input.readLong();
						int tocIndex = input.readInt();
						int titleLength = input.readInt();
						ElementMeta meta = new ElementMeta();
						meta.chapter = chapterId;
						meta.paragraph = 0;
						meta.offset = 0;
						tocEntry = null;
						if (titleLength > 0)
						{
							byte[] titleBytes = new byte[titleLength];
							if (titleLength != input.read(titleBytes, 0, titleLength))
								return;
							String title = new String(titleBytes, 0, titleLength, "UTF-16LE");
							tocEntry = new TocEntry(title, meta, tocIndex);
						}
						byte chapterFlag = input.readByte();
						// Offsets follow the same layout as the other cache readers: headerEnd is
						// position plus title length plus 22, and the chapter's records begin 8
						// bytes later.
						titleLength += 22;
						int headerEnd = position + titleLength;
						int chapterSize = input.readInt();
						int textLength = input.readInt();
						info.offset = headerEnd + 8;
						info.length = textLength;
						info.loaded = true;
						// The byte read after the title is kept as the chapter's flag.
						info.flag = chapterFlag;
						this.totalLength += textLength;
						position = headerEnd + chapterSize;
						if (info.length > 0)
						{
							this.chapters.put(new Integer(chapterId), info);
							if (tocEntry != null)
								this.tocEntries.add(tocEntry);
						}
						continue;
					}
					default:
						continue;
				}
			}
		}
		String cachePath = AppPaths.getCachePath(this.source.getFilePath());
		File cacheFile = new File(cachePath + ".cache");
		if (cacheFile.exists())
			cacheFile.delete();
		load();
	}

	@Override
	public final void load()
			throws IOException
	{
		String bookPath = this.source.getFilePath();
		String cachePath = AppPaths.getCachePath(this.source.getFilePath());
		File cacheFile = new File(cachePath + ".cache");
		int result = -1;
		// The parser runs only when there is no cache, so result stays -1 when an existing cache
		// is reused.
		if (!cacheFile.exists())
		{
			ParseTask parseTask = new UmdParser(bookPath, cachePath);
			parseTask.run();
			result = parseTask.result;
		}
		// Result 2 deletes the cache and raises UmdFormatException; other results fall through to
		// the file checks.
		if (result == 2)
		{
			if (result == 2)
				cacheFile.delete();
			throw new UmdFormatException("UMD Parser Error");
		}
		if ((!cacheFile.exists()) || (cacheFile.length() <= 0L))
			throw new IOException("UMD Parser Error");
		DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(cacheFile)));
		parseUmdIndex(input);
	}

	/**
	 * Empty because chapters are fully read during load.
	 */
	@Override
	public final void loadChapter(int chapter)
	{
	}
}
