/*
 * Reads a plain-text book through a binary cache that a native parser builds using the given
 * character encoding. load decodes the whole cache in a single pass: each chapter header starts a
 * new element list, and the paragraph and text records that follow are appended to it. Every
 * indexed chapter is therefore loaded up front, and loadChapter has nothing to do. load deletes
 * and rebuilds the cache whenever its version is not the one this reader understands.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.JNI.TxtParser;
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

public final class TxtCacheReader extends ChapterSource
{
	/**
	 * Charset passed to the native parser and used to decode titles and font names from the cache.
	 */
	private String encoding;

	public TxtCacheReader(BookFile bookFile, String encoding)
	{
		super(bookFile);
		this.encoding = encoding;
		this.chapters = new TreeMap();
		this.tocEntries = new ArrayList();
	}

	/**
	 * Records that come before the first chapter header go into a list attached to no chapter.
	 */
	private void parseRecords(DataInputStream input)
			throws IOException
	{
		new ChapterInfo(null);
		ArrayList elements = new ArrayList();
		// Position starts past the 4-byte version int that load has already consumed.
		int position = 4;
		TocEntry tocEntry = null;
		while (true)
		{
			int tag = input.read();
			if (tag == -1)
			{
				// Start fractions are cumulative text length over totalLength: lengths 50, 150 and
				// 200 give 0, 0.125 and 0.5. An empty index makes lastKey throw
				// NoSuchElementException.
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
					else
					{
						String message = "chap:" + chapter;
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
					TextParagraph paragraph = new TextParagraph(newLine, offset, length);
					// Markup is off for plain-text paragraphs.
					paragraph.setMarkup(false);
					elements.add(paragraph);
					continue;
				}
				case 2:
				{
					short flagBits = input.readShort();
					long offset = input.readLong();
					int length = input.readInt();
					StyleFlags styleFlags = new StyleFlags(flagBits, true);
					if (!styleFlags.hasStyle())
					{
						elements.add(new PlainText(styleFlags, offset, length));
						continue;
					}
					StyledText styledText = new StyledText(styleFlags, offset, length);
					if (styleFlags.hasFontSize())
						styledText.setFontSize(input.readByte());
					if (styleFlags.hasFontName())
					{
						int nameLength = input.readInt();
						byte[] nameBytes = new byte[nameLength];
						// A short read of a name breaks out of the switch to the return below,
						// ending the whole parse with whatever has been read so far.
						if (nameLength != input.read(nameBytes, 0, nameLength))
							break;
						styledText.setFontName(new String(nameBytes, 0, nameLength, this.encoding));
					}
					if (styleFlags.hasColor())
						styledText.setColor(input.readInt() | 0xFF000000);
					if (styleFlags.hasBackgroundColor())
						styledText.setBackgroundColor(input.readInt() | 0xFF000000);
					if (styleFlags.hasStyleName())
					{
						int nameLength = input.readInt();
						byte[] nameBytes = new byte[nameLength];
						if (nameLength != input.read(nameBytes, 0, nameLength))
							break;
						styledText.setFontName(new String(nameBytes, 0, nameLength, this.encoding));
					}
					if (styleFlags.hasMargins())
					{
						styledText.setMarginLeft(input.readByte());
						styledText.setMarginTop(input.readByte());
						styledText.setMarginRight(input.readByte());
						styledText.setMarginBottom(input.readByte());
					}
					if (styleFlags.hasAlignment())
						styledText.setAlignment(input.readByte());
					elements.add(styledText);
					continue;
				}
				case 9:
				{
					short chapterId = (short) input.readInt();
					input.readLong();
					int tocIndex = input.readInt();
					int titleLength = input.readInt();
					ElementMeta meta = new ElementMeta();
					meta.chapter = chapterId;
					meta.paragraph = 0;
					meta.offset = 0;
					// Cleared for each header so a chapter without a title does not reuse the
					// previous title.
					tocEntry = null;
					if (titleLength > 0)
					{
						byte[] titleBytes = new byte[titleLength];
						if (titleLength != input.read(titleBytes, 0, titleLength))
							break;
						String title = new String(titleBytes, 0, titleLength, this.encoding);
						tocEntry = new TocEntry(title, meta, tocIndex);
					}
					input.readByte();
					int chapterSize = input.readInt();
					int textLength = input.readInt();
					// Same offset arithmetic as the EPUB index: a 6-byte title at position 4 gives
					// headerEnd 32 and offset 40.
					titleLength += 22;
					int headerEnd = position + titleLength;
					ChapterInfo info = new ChapterInfo(null);
					info.offset = headerEnd + 8;
					info.length = textLength;
					info.loaded = false;
					this.totalLength = textLength + this.totalLength;
					position = headerEnd + chapterSize;
					// A zero-length chapter is not indexed and gets no new list, so records after
					// it keep going into the previous chapter's list.
					if (info.length > 0)
					{
						this.chapters.put(new Integer(chapterId), info);
						if (tocEntry != null)
							this.tocEntries.add(tocEntry);
						// Following paragraphs are collected into this chapter
						elements = new ArrayList();
						info.elements = elements;
						info.loaded = true;
					}
					continue;
				}
				default:
					continue;
			}
			// A short read stops parsing
			return;
		}
	}

	@Override
	public final void load()
			throws IOException
	{
		while (true)
		{
			String cachePath = AppPaths.getCachePath(this.source.getFilePath());
			File cacheFile = new File(cachePath + ".cache");
			// The cache is built only when missing, and its absence after parsing is an error.
			if (!cacheFile.exists())
			{
				TxtParser.parse(this.source.getFilePath(), cachePath, this.encoding);
				cacheFile = new File(cachePath + ".cache");
				if (!cacheFile.exists())
					throw new IOException("Parse TXT Error");
			}
			DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(cacheFile)));
			try
			{
				// Only cache format version 2 is understood; otherwise rebuild the cache
				if (input.readInt() == 2)
				{
					parseRecords(input);
					return;
				}
			}
			finally
			{
				input.close();
			}
			// A cache with a different version is deleted so the next pass of the loop parses the
			// book again.
			cacheFile.delete();
		}
	}

	/**
	 * Empty because load has already filled the elements of every indexed chapter.
	 */
	@Override
	public final void loadChapter(int chapter)
	{
	}
}
