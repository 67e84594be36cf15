/*
 * Keeps one book's chapter list: cached lines of the form chapter||title are read from a local
 * file, the server is asked for chapters after those already counted, and what arrives is appended
 * to that file. open resets state, reads the cache and calls switchBook, which recounts cached
 * lines when needed and starts a request. The downloaded XML lands beside the cache with an .xml
 * suffix, ChapterListCallback receives this loader, and parseChapterList turns that XML into cache
 * lines and then deletes it. getChapters returns null while nothing is counted yet.
 */
package com.torbedor.iReader.online.download;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.read.Core.Class.ChapterItem;
import com.torbedor.iReader.read.Core.Class.ElementMeta;

public final class ChapterListLoader {

	private void requestChapterList() {
		// A running request is cancelled first, so only one Downloader writes the XML file at a
		// time.
		if (loader != null)
			loader.cancel();

		loader = new Downloader();
		loader.setListener(new ChapterListCallback(this));

		// sid is one past the known count, so with 120 chapters counted the server is asked to
		// start at 121.
		String url = "http://ah2.bookstore.example/r/allChapterList?vs=1.0&rid=123&bid=" + bookId
				+ "&sid=" + (chapterCount + 1);
		url = UrlConfig.buildUrl(url);

		String path = AppPaths.getChapterListPath(bookId) + ".xml";
		loader.download(url, path);
	}

	final void parseChapterList() {
		String file = AppPaths.getChapterListPath(bookId);
		String xmlFile = AppPaths.getChapterListPath(bookId) + ".xml";
		// Without a downloaded XML file nothing is parsed; the writer opens the cache in append
		// mode so earlier lines are kept.
		if (!FileUtil.isExistingFile(xmlFile))
			return;

		ChapterItem item = null;
		InputStream stream;
		BufferedWriter writer;

		try {
			stream = new FileInputStream(xmlFile);
			writer = new BufferedWriter(new FileWriter(file, true));
		} catch (Exception e) {
			return;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(stream, "utf-8");

			// bits of the open tags: page 1, chapters 2, chapter 4, id 8, title 16
			int state = 0;
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String name = parser.getName();
					if ("page".compareToIgnoreCase(name) == 0)
						state |= 1;
					else if ("chapters".compareToIgnoreCase(name) == 0)
						state |= 2;
					else if ("id".compareToIgnoreCase(name) == 0)
						state |= 8;
					else if ("title".compareToIgnoreCase(name) == 0)
						state |= 0x10;
					else if ("chapter".compareToIgnoreCase(name) == 0) {
						state |= 4;
						// Each chapter element gets a fresh item, so its id and title fill only
						// that chapter.
						item = new ChapterItem("", new ElementMeta());
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					String name = parser.getName();
					if ("page".compareToIgnoreCase(name) == 0)
						state &= ~1;
					else if ("chapters".compareToIgnoreCase(name) == 0)
						state &= ~2;
					else if ("id".compareToIgnoreCase(name) == 0)
						state &= ~8;
					else if ("title".compareToIgnoreCase(name) == 0)
						state &= ~0x10;
					else if ("chapter".compareToIgnoreCase(name) == 0) {
						state &= ~4;
						// Without a chapters list the item is counted in skippedCount instead, but
						// its line is still written to the cache.
						if (chapters != null) {
							chapters.add(item);
							chapterCount++;
						} else {
							skippedCount++;
						}
						writer.write(item.meta.chapter + "||" + item.title + "\r\n");
					}
					break;
				}
				case XmlPullParser.TEXT: {
					// Text counts only at exact nesting: 23 is page, chapters, chapter and title
					// open, and 15 is the same with id instead, so text elsewhere, or with both id
					// and title open, is ignored. Separators and line breaks are removed from
					// titles so a title cannot split a cache line, and the id is stored minus one,
					// so id 5 becomes chapter 4.
					String text = parser.getText();
					// page/chapters/chapter/title
					if (state == 23)
						item.title = text.replace("||", "").replace("\r", "").replace("\n", "");
					// page/chapters/chapter/id
					else if (state == 15)
						item.meta.chapter = Integer.parseInt(text) - 1;
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {}

		// A parse error ends the loop early, yet lines already written stay in the cache and the
		// XML file is still deleted.
		try {
			stream.close();
			writer.close();
		} catch (IOException e) {}

		FileUtil.deleteFileIfExists(xmlFile);
	}

	private void loadChapterList() {
		String file = AppPaths.getChapterListPath(bookId);
		if (!FileUtil.isExistingFile(file))
			return;

		BufferedReader reader = null;

		try {

			String line = null;
			reader = new BufferedReader(new FileReader(file));

			while ((line = reader.readLine()) != null) {
				// split takes a regex, so the pipes are escaped; lines with fewer than two parts
				// are skipped.
				String parts[] = line.split("\\|\\|");
				if (parts.length < 2)
					continue;

				ChapterItem item = new ChapterItem("", new ElementMeta());
				// A number that does not parse ends the whole load, keeping the chapters read
				// before it.
				item.meta.chapter = Integer.parseInt(parts[0]);
				item.title = parts[1];

				chapters.add(item);
			}

		} catch (Exception e) {}

		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {}
		}
	}

	private int countChapterLines() {
		int count = 0;
		String file = AppPaths.getChapterListPath(bookId);
		if (!FileUtil.isExistingFile(file))
			return count;

		BufferedReader reader = null;

		try {
			String line = null;
			reader = new BufferedReader(new FileReader(file));

			while ((line = reader.readLine()) != null) {
				// indexOf above 0 needs at least one character before the separator, so a line
				// that starts with || is not counted.
				if (line.indexOf("||") > 0)
					count++;
			}

		} catch (Exception e) {}

		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {}
		}

		return count;
	}

	public final void cancelLoad() {
		if (loader != null) {
			loader.cancel();
			loader = null;
		}
	}

	ChapterListener listener;
	ArrayList chapters;
	int bookId;
	int chapterCount;
	int skippedCount;
	boolean refreshing;

	private Downloader loader;

	public ChapterListLoader() {}

	/**
	 * The list is cleared rather than replaced, so a caller still holding it sees the new book's
	 * chapters; listener is reset here, so setListener has to follow open.
	 */
	public final void open(int bookId) {
		this.bookId = bookId;
		this.chapterCount = 0;
		this.skippedCount = 0;

		listener = null;
		if (chapters == null)
			chapters = new ArrayList();
		else
			chapters.clear();

		refreshing = false;
		// loadChapterList fills chapters but leaves chapterCount at 0, so switchBook recounts the
		// cached lines before the request.
		loadChapterList();

		switchBook(this.bookId);
	}

	public final void setListener(ChapterListener listener) {
		this.listener = listener;
	}

	public final ArrayList getChapters() {
		// Nothing counted yet means the list is not ready: a progress dialog with StopTaskCallback
		// is shown, a fresh request starts and the caller gets null.
		if (chapterCount == 0 && bookId != 0) {
			cancelLoad();

			refreshing = true;

			AppContext.showProgressDialog(AppContext.getString(R.string.refresh_tip),
					new StopTaskCallback(this), null);

			requestChapterList();
			return null;
		}

		return chapters;
	}

	public final void switchBook(int bookId) {
		// Another book's count is not this book's: it is counted again from this book's file.
		if (bookId != this.bookId)
			chapterCount = 0;
		this.bookId = bookId;
		this.skippedCount = 0;

		// The cache is recounted only when the count is unknown, so the request resumes right
		// after the cached chapters.
		if (chapterCount == 0)
			chapterCount = countChapterLines();

		requestChapterList();
	}

	public final int getChapterCount() {
		// An unknown count reports Integer.MAX_VALUE, so any chapter index compared against it is
		// in range.
		if (chapterCount == 0)
			return Integer.MAX_VALUE;
		else
			return chapterCount;
	}
}
