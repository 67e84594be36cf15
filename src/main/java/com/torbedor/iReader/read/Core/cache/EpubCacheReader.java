/*
 * Reads an EPUB book through a binary cache file that a native parser writes at the app's cache
 * path. load builds the chapter index and table of contents once, and loadChapter later reopens
 * the file and decodes one chapter's element records on demand. The index pass records three
 * things for each chapter: the byte offset where its records begin, its text length, and its start
 * position as a fraction of the whole book. loadChapter then seeks to that offset and reads until
 * the next chapter header. Both methods share the chapters map and tocEntries list from
 * ChapterSource, so load must run before needsLoading or loadChapter.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.JNI.EpubParser;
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

public final class EpubCacheReader extends ChapterSource
{
	/**
	 * Book path plus a colon; set by load and not read anywhere else in this class.
	 */
	private String cacheKey;

	public EpubCacheReader(BookFile bookFile)
	{
		super(bookFile);
		// Chapters are keyed by id in a sorted map so the percentage pass can walk them from the
		// lowest id to the highest.
		this.chapters = new TreeMap();
		this.tocEntries = new ArrayList();
	}

	/**
	 * Reads only chapter headers and skips each chapter's body, tracking position as the absolute
	 * file offset so each body start can be stored for later seeks.
	 */
	private void parseIndex(DataInputStream input) throws IOException
	{
		int offsetSum = 0;
		new ChapterInfo(null);
		// Discards the leading version int; the 4 bytes it takes are why position starts at 4.
		input.readInt();
		int position = 4;
		TocEntry tocEntry = null;
		while (true)
		{
			int tag = input.read();
			// Only chapter headers (tag 9) belong to the index; anything else ends it
			if (tag == -1 || tag != 9)
			{
				// Turns cumulative lengths into start fractions: chapter lengths 100 and 300 give
				// a total of 400, so startPercent is 0 and 0.25. Ids missing between the first and
				// last are skipped, and an empty map makes lastKey throw NoSuchElementException.
				int lastChapter = ((Integer) this.chapters.lastKey()).intValue();
				for (int chapter = ((Integer) this.chapters.firstKey()).intValue(); chapter <= lastChapter; chapter++)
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
			// Header fields in read order: id int (kept as a short), an unused long, TOC index,
			// title byte length, UTF-8 title, one ignored byte, chapter size and text length.
			short chapterId = (short) input.readInt();
			input.readLong();
			int tocIndex = input.readInt();
			int titleLength = input.readInt();
			ElementMeta meta = new ElementMeta();
			meta.chapter = chapterId;
			meta.paragraph = 0;
			meta.offset = 0;
			boolean hasTitle;
			if (titleLength > 0)
			{
				byte[] titleBytes = new byte[titleLength];
				if (titleLength != input.read(titleBytes, 0, titleLength))
					return;
				String title = new String(titleBytes, 0, titleLength, "utf-8");
				tocEntry = new TocEntry(title, meta, tocIndex);
				hasTitle = true;
			}
			else
			{
				hasTitle = false;
			}
			input.readByte();
			int chapterSize = input.readInt();
			int textLength = input.readInt();
			// Worked example: a header at position 4 with a 10-byte title gives headerEnd 36,
			// element records starting at 44, and the next header at 36 + chapterSize.
			titleLength += 22;
			int headerEnd = position + titleLength;
			ChapterInfo info = new ChapterInfo(null);
			info.offset = headerEnd + 8;
			info.length = textLength;
			info.loaded = false;
			this.totalLength = textLength + this.totalLength;
			position = headerEnd + chapterSize;
			// The two ints just read count toward chapterSize, so skipping chapterSize - 8 brings
			// the stream to headerEnd + chapterSize, where the next tag byte sits.
			input.skipBytes(chapterSize - 8);
			// Chapters with no text are left out of the map, and their title is left out of the
			// table of contents.
			if (info.length > 0)
			{
				this.chapters.put(new Integer(chapterId), info);
				if (hasTitle)
					this.tocEntries.add(tocEntry);
			}
		}
	}

	@Override
	public final void load()
			throws IOException
	{
		this.cacheKey = this.source.getFilePath() + ":";
		String cachePath = AppPaths.getCachePath(this.source.getFilePath());
		String cacheFileName = cachePath + ".cache";
		File cacheFile = new File(cacheFileName);
		// The native parser runs only when no cache file exists; a cache left by an earlier run is
		// reused as it is.
		if (!cacheFile.exists())
			EpubParser.parse(this.source.getFilePath(), cachePath);
		// A missing or zero-length file after parsing is reported as an IOException.
		if ((!cacheFile.exists()) || (cacheFile.length() <= 0L))
			throw new IOException("JNI Parser Error");
		DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(cacheFile)));
		try
		{
			parseIndex(input);
		}
		finally
		{
			input.close();
		}
	}

	@Override
	public final boolean needsLoading(int chapter)
	{
		// True for ids absent from the index as well as for indexed chapters not yet decoded.
		ChapterInfo info = (ChapterInfo) this.chapters.get(new Integer(chapter));
		return info == null || !info.loaded;
	}

	@Override
	public final void loadChapter(int chapter)
			throws IOException
	{
		// An id absent from the index falls back to the current chapter's entry, which is decoded
		// only if not yet loaded. If the current chapter has no entry either, an IOException is
		// raised.
		ChapterInfo info = (ChapterInfo) this.chapters.get(new Integer(chapter));
		if (info == null)
		{
			info = (ChapterInfo) this.chapters.get(new Integer(currentChapter()));
			if (info == null)
				throw new IOException("这不科学");
			if (info.loaded)
				return;
		}
		String startMessage = "Start load ChapFromCache:" + chapter;
		String cachePath = AppPaths.getCachePath(this.source.getFilePath());
		String cacheFileName = cachePath + ".cache";
		File cacheFile = new File(cacheFileName);
		// Each call opens its own stream on the cache file, so chapters can be decoded in any
		// order after load.
		DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(cacheFile)));
		try
		{
		// Jumps straight to the chapter's first element record, at the offset computed by
		// parseIndex.
		input.skip(info.offset);
		ArrayList elements = new ArrayList();
		while (true)
		{
			// End of file ends the last chapter, since no further header follows it.
			int tag = input.read();
			if (tag == -1)
			{
				info.elements = elements;
				info.loaded = true;
				String doneMessage = "loadchap complete:" + chapter;
				break;
			}
			// Each tag is followed by fields in a fixed order, and optional fields appear only
			// when their flag bit is set, so these reads must match the writer's layout exactly or
			// every later record is misread.
			switch (tag)
			{
				case 0:
				{
					boolean newLine = input.readBoolean();
					long offset = input.readLong();
					int length = input.readInt();
					// Paragraph records hold a new-line flag, an offset and a length; markup is
					// turned on for EPUB text.
					TextParagraph paragraph = new TextParagraph(newLine, offset, length);
					paragraph.setMarkup(true);
					elements.add(paragraph);
					paragraph.prepare();
					continue;
				}
				case 1:
				{
					boolean inline = input.readBoolean();
					long offset = input.readLong();
					ImageElement image = new ImageElement(offset, inline);
					elements.add(image);
					image.prepare();
					continue;
				}
				case 2:
				{
					// Flags with no style bits give plain text; otherwise each present property is
					// read in this order: size, font name, colour, background, style name,
					// margins, alignment.
					short flagBits = input.readShort();
					long offset = input.readLong();
					int length = input.readInt();
					StyleFlags styleFlags = new StyleFlags(flagBits, true);
					if (!styleFlags.hasStyle())
					{
						PlainText plainText = new PlainText(styleFlags, offset, length);
						elements.add(plainText);
						plainText.prepare();
						continue;
					}
					StyledText styledText = new StyledText(styleFlags, offset, length);
					if (styleFlags.hasFontSize())
						styledText.setFontSize(input.readByte());
					if (styleFlags.hasFontName())
					{
						int nameLength = input.readInt();
						byte[] nameBytes = new byte[nameLength];
						// A short read breaks out of the switch and then the loop, so the chapter
						// stays unloaded and its elements are not stored.
						if (nameLength != input.read(nameBytes, 0, nameLength))
							break;
						styledText.setFontName(new String(nameBytes, 0, nameLength, "utf-8"));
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
						styledText.setStyleName(new String(nameBytes, 0, nameLength, "utf-8"));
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
					styledText.prepare();
					continue;
				}
				case 3:
				{
					short flagBits = input.readShort();
					long offset = input.readLong();
					// Block records read size, alignment, margins, source text and title, each
					// only when its flag bit is set.
					BlockFlags blockFlags = new BlockFlags(flagBits);
					TextBlock2 textBlock = new TextBlock2(offset, blockFlags);
					if (blockFlags.hasSize())
					{
						textBlock.setWidth(input.readInt());
						textBlock.setHeight(input.readInt());
					}
					if (blockFlags.hasAlignment())
						textBlock.setAlignment(input.readByte());
					if (blockFlags.hasMargins())
					{
						textBlock.setMarginLeft(input.readByte());
						textBlock.setMarginTop(input.readByte());
						textBlock.setMarginRight(input.readByte());
						textBlock.setMarginBottom(input.readByte());
					}
					if (blockFlags.hasSource())
					{
						int textLength = input.readInt();
						byte[] textBytes = new byte[textLength];
						if (textLength != input.read(textBytes, 0, textLength))
							break;
						textBlock.setSource(new String(textBytes, 0, textLength, "utf-8"));
					}
					if (blockFlags.hasTitle())
					{
						int textLength = input.readInt();
						byte[] textBytes = new byte[textLength];
						if (textLength != input.read(textBytes, 0, textLength))
							break;
						textBlock.setTitle(new String(textBytes, 0, textLength, "utf-8"));
					}
					elements.add(textBlock);
					textBlock.prepare();
					continue;
				}
				case 4:
				{
					// Tag 4 carries no fields after the tag byte.
					elements.add(new EmptyElement());
					continue;
				}
				case 9:
				{
					// Reaching the next chapter's header marks this chapter complete.
					info.elements = elements;
					info.loaded = true;
					String doneMessage = "loadchap complete:" + chapter;
					break;
				}
				// Unknown tags consume no bytes beyond the tag itself.
				default:
					continue;
			}
			// The next chapter header or a short read ends this chapter
			break;
		}
		}
		finally
		{
			input.close();
		}
	}
}
