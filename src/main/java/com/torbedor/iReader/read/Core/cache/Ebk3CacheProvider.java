/*
 * Supplies the chapters of an EBK3 book from a binary .cache file under the app cache path. If
 * that file is missing, ebk3File.a is called with its path, and the file must exist afterwards.
 * load reads only the chapter headers. From them it fills chapters with ChapterInfo byte offsets
 * and lengths, and fills tocEntries with titles. loadChapter and refreshChapters later reopen the
 * file, seek to such an offset and decode the element records into ChapterInfo.elements. For
 * online books, the chapter count, table of contents and progress come from a lazily opened
 * ChapterListLoader instead of the parent class.
 */
package com.torbedor.iReader.read.Core.cache;

import com.torbedor.iReader.JNI.FileEbk3;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.online.download.ChapterListLoader;
import com.torbedor.iReader.read.Book.Ebk3_Property;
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
import java.util.List;
import java.util.TreeMap;

/*
 * 
 * EBK3格式
 * 
 * 使用版式JNI接口获取分页
 * 读取到页后，缓存到.cache文件
 * 
 */
public final class Ebk3CacheProvider extends ChapterSource {

	// JNI parser接口
	private FileEbk3 ebk3File;
	/**
	 * Its isOnline result picks, in every overridden method, between the parent's offline
	 * behaviour and the online chapter list; mBookId opens that list.
	 */
	private Ebk3_Property bookProperty;
	/**
	 * Null until getChapterCount or getAllChapters first needs it; both then share the same opened
	 * loader.
	 */
	private ChapterListLoader onlineChapterSource;
	/**
	 * Set once getAllChapters adopts an online list; after that, refreshChapters stops appending
	 * cache titles to tocEntries.
	 */
	private boolean tocEntriesFromOnline;

	public Ebk3CacheProvider(BookFile bookFile, FileEbk3 ebk3, Ebk3_Property property) {
		super(bookFile);
		// JNI parser
		ebk3File = ebk3;
		bookProperty = property;
		// A TreeMap keeps chapter indexes sorted, which readCacheFile needs for its
		// firstKey/lastKey walk.
		chapters = new TreeMap();
		tocEntries = new ArrayList();
	}

	@Override
	public final float getReadProgress(ElementMeta meta) {
		if (!bookProperty.isOnline()) {
			return super.getReadProgress(meta);
		} else {
			int chapterIndex = meta.chapter;
			int lineIdx = meta.paragraph;
			int offset = meta.offset;
			int len = 0;

			// Online progress is 0 when the chapter is not stored, has no decoded elements yet, or
			// has length 0.
			ChapterInfo info = (ChapterInfo) chapters.get(new Integer(chapterIndex));

			if (info != null) {

				List lines = info.elements;
				if (lines != null) {

					// Sums the lengths of the elements before the current paragraph; the items are
					// cast to LineItem, so elements must hold LineItem objects.
					for (int i = 0; i < lineIdx; i++) {

						LineItem line = (LineItem) lines.get(i);
						len += line.getLength();
					}

					// Example: element lengths 40 and 60, paragraph 2, offset 10 and chapter
					// length 200 give (100 + 10) / 200 = 0.55.
					return (info.length > 0) ? ((float) (len + offset) / (float) info.length) : 0.0f;
				}
			}

			return 0.0f;
		}
	}

	// 章节总数
	@Override
	public final int getChapterCount() {
		if (!bookProperty.isOnline()) {
			return super.getChapterCount();
		} else {
			if (onlineChapterSource == null) {
				onlineChapterSource = new ChapterListLoader();
				onlineChapterSource.open(bookProperty.mBookId);
			}
			// The loader's count is reduced by one; for example, a count of 6 reports 5 chapters
			// here.
			return onlineChapterSource.getChapterCount() - 1;
		}
	}

	// 所有目录
	@Override
	public final List getAllChapters() {
		List result = null;

		if (!bookProperty.isOnline()) {
			result = tocEntries;
		} else {
			if (onlineChapterSource == null) {
				onlineChapterSource = new ChapterListLoader();
				onlineChapterSource.open(bookProperty.mBookId);
			}

			// 有可能没有取到目录
			result = onlineChapterSource.getChapters();
			// A null result means no online list was fetched; tocEntries is then left unchanged.
			if (result != null) {
				// Once an online list is taken, refreshChapters stops adding cache titles to
				// tocEntries, so entries are not doubled.
				tocEntriesFromOnline = true;
				// The cast requires the loader to return an ArrayList.
				tocEntries = (ArrayList) result;
			}
		}

		return result;
	}

	@Override
	public final void load() throws IOException {
		String path = source.getFilePath();
		String filePath = AppPaths.getCachePath(path);
		File cache = new File(filePath + ".cache");

		boolean tryParse = true;
		while (true) {
			// When the cache file is absent, ebk3File.a is called with the cache path without the
			// .cache suffix; on the retry pass the file was just deleted, so this call runs again.
			if (!cache.exists())
				ebk3File.a(filePath);

			if (!cache.exists())
				throw new IOException("JNI Parser Error");

			DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(cache)));
			try {
				// readCacheFile adds to chapters, tocEntries and totalLength, so these must be
				// empty before each pass.
				readCacheFile(dataInputStream);
			} finally {
				dataInputStream.close();
			}

			// try JNI parser again for bad cache
			int parserTocSize = chapters.size();
			// A second pass happens only when exactly one chapter was read, the array from
			// ebk3File.e() has a different length, and no retry has run yet; tryParse caps the
			// loop at two reads.
			if (parserTocSize != 1 || ebk3File.e().length == parserTocSize || !tryParse)
				break;

			// Deleting the file forces the next pass to call ebk3File.a again; clearing the shared
			// state keeps the second read from adding duplicate chapters or doubling totalLength.
			cache.delete();
			tryParse = false;
			chapters.clear();
			tocEntries.clear();
			totalLength = 0;
		}

	}

	// 从偏移处读取章节
	public final void refreshChapters(int offset) throws IOException {

		TocEntry tempEntry = null;
		ChapterInfo info = new ChapterInfo(null);
		boolean headerRead = false;

		String path = source.getFilePath();
		String filePath = AppPaths.getCachePath(path);
		File file = new File(filePath + ".cache");

		FileInputStream fis = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fis);
		DataInputStream dis = new DataInputStream(bis);
		try {

		// offset must point at a record type byte, normally a chapter header. Any element records
		// read before the first header are still collected into pageBuffer.
		dis.skip(offset);

		List pageBuffer = new ArrayList();
		elements: for (;;) {
			// element type
			final int c = dis.read();
			if (c == -1)
				break;

			switch (c) {
			case 2: {
				short flag = dis.readShort();
				long chapterIdx = dis.readLong();
				int len = dis.readInt();

				// The optional style fields follow in a fixed order: size, font name, colour,
				// background, style name, margins, alignment. Each is present only when its flag
				// is set.
				StyleFlags styleFlags = new StyleFlags(flag, true);
				if (!styleFlags.hasStyle()) {
					PlainText element = new PlainText(styleFlags, chapterIdx, len);
					pageBuffer.add(element);
					element.getLength();
				} else {
					StyledText element = new StyledText(styleFlags, chapterIdx, len);

					if (styleFlags.hasFontSize())
						element.setFontSize(dis.readByte());

					// font
					if (styleFlags.hasFontName()) {
						int fontlen = dis.readInt();
						byte fontbuff[] = new byte[fontlen];
						int fontrealreadlen = dis.read(fontbuff, 0, fontlen);
						if (fontlen != fontrealreadlen) {
							// A short read of a string ends the method without storing anything,
							// so the chapter keeps its previous elements and loaded state.
							return;
						}
						element.setFontName(new String(fontbuff, 0, fontlen, "utf-8"));
					}

					if (styleFlags.hasColor())
						element.setColor(dis.readInt() | 0xFF000000);

					if (styleFlags.hasBackgroundColor())
						element.setBackgroundColor(dis.readInt() | 0xFF000000);

					// url is here
					if (styleFlags.hasStyleName()) {
						int urllen = dis.readInt();
						byte urlbuff[] = new byte[urllen];
						int urlrealreadlen = dis.read(urlbuff, 0, urllen);
						if (urlrealreadlen != urllen) {
							return;
						}
						element.setStyleName(new String(urlbuff, 0, urllen, "utf-8"));
					}

					if (styleFlags.hasMargins()) {
						element.setMarginLeft(dis.readByte());
						element.setMarginTop(dis.readByte());
						element.setMarginRight(dis.readByte());
						element.setMarginBottom(dis.readByte());
					}

					if (styleFlags.hasAlignment())
						element.setAlignment(dis.readByte());

					pageBuffer.add(element);
					element.getLength();
				}
				break;
			}

			case 3: {
				short flag = dis.readShort();
				long chapterIdx = dis.readLong();

				// The block's optional fields come in this order: size, alignment, margins,
				// source, title.
				BlockFlags flags = new BlockFlags(flag);
				TextBlock2 block = new TextBlock2(chapterIdx, flags);
				if (flags.hasSize()) {
					block.setWidth(dis.readInt());
					block.setHeight(dis.readInt());
				}

				if (flags.hasAlignment())
					block.setAlignment(dis.readByte());

				if (flags.hasMargins()) {
					block.setMarginLeft(dis.readByte());
					block.setMarginTop(dis.readByte());
					block.setMarginRight(dis.readByte());
					block.setMarginBottom(dis.readByte());
				}

				if (flags.hasSource()) {
					int strlen = dis.readInt();
					byte strbuff[] = new byte[strlen];
					int strrealreadlen = dis.read(strbuff, 0, strlen);
					if (strrealreadlen != strlen) {
						return;
					}
					block.setSource(new String(strbuff, 0, strlen, "utf-8"));
				}

				if (flags.hasTitle()) {
					int hreflen = dis.readInt();
					byte hrefbuff[] = new byte[hreflen];
					int hrefrealreadlen = dis.read(hrefbuff, 0, hreflen);
					if (hrefrealreadlen != hreflen) {
						return;
					}
					block.setTitle(new String(hrefbuff, 0, hreflen, "utf-8"));
				}

				pageBuffer.add(block);
				block.getLength();

				break;
			}

			case 0: {
				boolean newLine = dis.readBoolean();
				long chapterIdx = dis.readLong();
				int len = dis.readInt();
				TextParagraph element = new TextParagraph(newLine, chapterIdx, len);
				// Paragraph elements are plain text (no markup).
				element.setMarkup(false);
				pageBuffer.add(element);
				element.getLength();

				break;
			}

			case 1: {
				boolean isBookCover = dis.readBoolean();
				long chapterIdx = dis.readLong();
				ImageElement element = new ImageElement(chapterIdx, isBookCover);
				pageBuffer.add(element);
				element.getLength();
				break;
			}

			case 4: {
				pageBuffer.add(new EmptyElement());
				break;
			}

			case 9: {
				// 只读取一个章节头: the next one ends the chapter's elements
				if (headerRead)
					break elements;
				headerRead = true;

				// Header layout after the type byte: int index, 8 skipped bytes, int TOC offset,
				// int title length, the UTF-8 title, an encoding byte, an int skip to the next
				// header, and an int chapter length.
				short idx = (short) dis.readInt();
				dis.readLong();

				// 目录用offset位偏移量
				int offsetNum = dis.readInt();
				int strLen = dis.readInt();

				ElementMeta meta = new ElementMeta();
				meta.chapter = idx;
				meta.paragraph = 0;
				meta.offset = 0;

				if (strLen > 0) {
					byte strBuffer[] = new byte[strLen];
					int strRealRead = dis.read(strBuffer, 0, strLen);
					if (strLen != strRealRead) {
						return;
					}
					String toc = new String(strBuffer, 0, strLen, "utf-8");
					tempEntry = new TocEntry(toc, meta, offsetNum);
				}

				byte encoding = dis.readByte();
				int nextChapterOffset = dis.readInt();
				int chapterLen = dis.readInt();
				// The header occupies 22 + strLen bytes up to the encoding byte. For example, a
				// header at 100 with a 10-byte title gives chapterStart 132, and its elements
				// begin at 140, after the two trailing ints.
				int chapterStart = offset + (strLen + 22);

				// add new chapterInfo
				info = new ChapterInfo(null);
				info.offset = chapterStart + 8;
				info.length = chapterLen;
				info.loaded = false;
				info.flag = encoding;
				totalLength += chapterLen;
				offset = chapterStart + nextChapterOffset;

				// Zero-length chapters are neither stored nor listed; totalLength still adds their
				// 0.
				if (info.length > 0) {
					chapters.put(new Integer(idx), info);
					if (!tocEntriesFromOnline && tempEntry != null)
						tocEntries.add(tempEntry);
				}
				break;
			}

			}
		}

		// If no header was read, info is the placeholder created above, and the decoded elements
		// are dropped with it.
		info.elements = pageBuffer;
		info.loaded = true;
		} finally {
			dis.close();
		}
	}

	// 读取Ebk3解析后的缓存文件
	private void readCacheFile(DataInputStream dis) throws IOException {
		ChapterInfo info = new ChapterInfo(null);
		int offset = 0;
		TocEntry tempEntry = null;

		// The leading int is skipped but counted, so offset keeps tracking the absolute file
		// position.
		dis.readInt();
		offset += 4;

		// chapters
		for (;;) {
			// new chapter flag
			final int c = dis.read();
			if (c == -1)
				break;

			if (c == 9) {
				// Counts the type byte plus the fixed header fields (4 + 8 + 4 + 4 + 1); the title
				// length is added after it has been read.
				offset += 22;

				// toc
				short idx = (short) dis.readInt();
				dis.readLong();

				// 目录用offset位偏移量
				int offset_num = dis.readInt();
				int strLen = dis.readInt();

				ElementMeta meta = new ElementMeta();
				meta.chapter = idx;
				meta.paragraph = 0;
				meta.offset = 0;
				tempEntry = null;

				if (strLen > 0) {
					byte strBuffer[] = new byte[strLen];
					int strRealRead = dis.read(strBuffer, 0, strLen);
					if (strLen != strRealRead) {
						return;
					}
					String toc = new String(strBuffer, 0, strLen, "utf-8");
					tempEntry = new TocEntry(toc, meta, offset_num);
				}

				byte encoding = dis.readByte();
				offset += strLen;

				int nextChapterOffset = dis.readInt(); // chapterLength
				int chapterLen = dis.readInt(); // real

				// add new chapterInfo
				info = new ChapterInfo(null);
				// The extra 8 bytes are the skip and length ints, so info.offset is where the
				// element records start, as loadChapter expects.
				info.offset = offset + 8;
				info.length = chapterLen;
				info.loaded = false;
				info.flag = encoding;
				totalLength += chapterLen;

				offset += nextChapterOffset;
				// nextChapterOffset counts from just after the encoding byte, and 8 of those bytes
				// have already been read. Example: offset 36 after a 10-byte title, skip 100:
				// elements at 44, next header at 136, 92 bytes skipped.
				dis.skipBytes(nextChapterOffset - 8);

				// 当前文章时length为0，不会出现在目录里面
				if (info.length > 0) {
					chapters.put(new Integer(idx), info);
					if (tempEntry != null)
						tocEntries.add(tempEntry);
				}
			} else {
				// Any byte other than a header type stops the header scan.
				break;
			}
		}

		if (!bookProperty.isOnline()) {
			// With no stored chapter, lastKey throws NoSuchElementException.
			int chapterCount = ((Integer) chapters.lastKey()).intValue();
			int lastChapter = ((Integer) chapters.firstKey()).intValue();

			// 每一章起始位置所占长度比例
			int len = 0;
			for (int i = lastChapter; i <= chapterCount; i++) {
				ChapterInfo temp = (ChapterInfo) chapters.get(new Integer(i));
				if (temp != null) {
					// startPercent is the share of the book's length before the chapter. For
					// example, lengths 100 and 300 give 0 and 0.25; indexes missing from the map
					// are passed over.
					temp.startPercent = (float) len / (float) totalLength;
					len += temp.length;
				} else {
					String chap = "chap:" + i;
				}

			}
		}
	}

	@Override
	public final int getNextChapter(int chapterIndex) {
		if (!bookProperty.isOnline()) {
			return super.getNextChapter(chapterIndex);
		} else {
			// With getChapterCount at 5, index 4 gives 5 and index 5 gives -1.
			return chapterIndex < getChapterCount() ? chapterIndex + 1 : -1;
		}
	}

	@Override
	public final int getPreviousChapter(int chapterIndex) {
		// Used in both modes; index 0 or below gives -1.
		return chapterIndex > 0 ? chapterIndex - 1 : -1;
	}

	public final String getChapterEncoding(int chapterIndex) {
		// The flag is the encoding byte from the chapter header: 1 maps to UTF-16LE, 2 to UTF-8,
		// and any other value or an unknown chapter gives null.
		ChapterInfo info = (ChapterInfo) chapters.get(new Integer(chapterIndex));
		if (info == null)
			return null;
		else if (info.flag == 1)
			return "UTF-16LE";
		else if (info.flag == 2)
			return "UTF-8";
		else
			return null;
	}

	@Override
	public final boolean needsLoading(int chapterIndex) {

		ChapterInfo info = (ChapterInfo) chapters.get(new Integer(chapterIndex));
		// A chapter becomes loaded only through loadChapter or refreshChapters completing a
		// decode.
		return info == null || !info.loaded;
	}

	// 读取章节详细信息
	@Override
	public final void loadChapter(int chapIdx) throws IOException {
		ChapterInfo info = (ChapterInfo) chapters.get(new Integer(chapIdx));

		// Only chapters found by readCacheFile or refreshChapters can be loaded; a zero-length
		// chapter was never stored and fails here.
		if (info == null)
			throw new IOException();

		String path = source.getFilePath();
		String filePath = AppPaths.getCachePath(path);
		File file = new File(filePath + ".cache");

		FileInputStream fis = new FileInputStream(file);
		BufferedInputStream bis = new BufferedInputStream(fis);
		DataInputStream dis = new DataInputStream(bis);

		try {
		// info.offset, set from the header, is the first element record of this chapter.
		dis.skip(info.offset);

		List pageBuffer = new ArrayList();
		for (;;) {
			// element type
			int c = dis.read();
			if (c == -1)
				break;

			switch (c) {

			case 2: {
				short flag = dis.readShort();
				long chapterIdx = dis.readLong();
				int len = dis.readInt();

				StyleFlags styleFlags = new StyleFlags(flag, true);
				if (!styleFlags.hasStyle()) {
					PlainText element = new PlainText(styleFlags, chapterIdx, len);
					pageBuffer.add(element);
					element.getLength();
				} else {
					StyledText element = new StyledText(styleFlags, chapterIdx, len);

					if (styleFlags.hasFontSize())
						element.setFontSize(dis.readByte());

					// font
					if (styleFlags.hasFontName()) {
						int fontlen = dis.readInt();
						byte fontbuff[] = new byte[fontlen];
						int fontrealreadlen = dis.read(fontbuff, 0, fontlen);
						if (fontlen != fontrealreadlen) {
							return;
						}
						element.setFontName(new String(fontbuff, 0, fontlen, "utf-8"));
					}

					if (styleFlags.hasColor())
						element.setColor(dis.readInt() | 0xFF000000);

					if (styleFlags.hasBackgroundColor())
						element.setBackgroundColor(dis.readInt() | 0xFF000000);

					// url is here
					if (styleFlags.hasStyleName()) {
						int urllen = dis.readInt();
						byte urlbuff[] = new byte[urllen];
						int urlrealreadlen = dis.read(urlbuff, 0, urllen);
						if (urlrealreadlen != urllen) {
							return;
						}
						element.setStyleName(new String(urlbuff, 0, urllen, "utf-8"));
					}

					if (styleFlags.hasMargins()) {
						element.setMarginLeft(dis.readByte());
						element.setMarginTop(dis.readByte());
						element.setMarginRight(dis.readByte());
						element.setMarginBottom(dis.readByte());
					}

					if (styleFlags.hasAlignment())
						element.setAlignment(dis.readByte());

					pageBuffer.add(element);
					element.getLength();
				}
				break;
			}

			case 3: {
				short flag = dis.readShort();
				long chapterIdx = dis.readLong();

				BlockFlags flags = new BlockFlags(flag);
				TextBlock2 block = new TextBlock2(chapterIdx, flags);
				if (flags.hasSize()) {
					block.setWidth(dis.readInt());
					block.setHeight(dis.readInt());
				}

				if (flags.hasAlignment())
					block.setAlignment(dis.readByte());

				if (flags.hasMargins()) {
					block.setMarginLeft(dis.readByte());
					block.setMarginTop(dis.readByte());
					block.setMarginRight(dis.readByte());
					block.setMarginBottom(dis.readByte());
				}

				if (flags.hasSource()) {
					int strlen = dis.readInt();
					byte strbuff[] = new byte[strlen];
					int strrealreadlen = dis.read(strbuff, 0, strlen);
					if (strrealreadlen != strlen) {
						return;
					}
					block.setSource(new String(strbuff, 0, strlen, "utf-8"));
				}

				if (flags.hasTitle()) {
					int hreflen = dis.readInt();
					byte hrefbuff[] = new byte[hreflen];
					int hrefrealreadlen = dis.read(hrefbuff, 0, hreflen);
					if (hrefrealreadlen != hreflen) {
						return;
					}
					block.setTitle(new String(hrefbuff, 0, hreflen, "utf-8"));
				}

				pageBuffer.add(block);
				block.getLength();

				break;
			}

			case 0: {
				boolean newLine = dis.readBoolean();
				long chapterIdx = dis.readLong();
				int len = dis.readInt();
				TextParagraph element = new TextParagraph(newLine, chapterIdx, len);
				element.setMarkup(false);
				pageBuffer.add(element);
				element.getLength();
				break;
			}

			case 1: {
				boolean isBookCover = dis.readBoolean();
				long chapterIdx = dis.readLong();
				ImageElement element = new ImageElement(chapterIdx, isBookCover);
				pageBuffer.add(element);
				element.getLength();
				break;
			}

			case 4: {
				pageBuffer.add(new EmptyElement());
				break;
			}

			// The next header's type byte marks where this chapter's elements end.
			case 9: {
				// 下一章节开始
				info.elements = pageBuffer;
				info.loaded = true;
				return;
			}

			}
		}

		// Reached when the last chapter runs to end of file.
		info.elements = pageBuffer;
		info.loaded = true;
		return;
		} finally {
			dis.close();
		}
	}
}
