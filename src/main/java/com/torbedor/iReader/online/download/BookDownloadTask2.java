/*
 * Downloads one chapter of an online store book into a chapter file and hands it to
 * FileEbk3.append with the local book file, first fetching the book's cover and base file when
 * they are missing. setup must run before run: it stores the book id, chapter id and book path and
 * clears the chapter file. run marks the task started in TaskManager and lets it start the next
 * waiting task, then starts up to two Downloaders whose callbacks receive this task. release
 * cancels and drops both loaders.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.JNI.FileEbk3;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.online.DownloadTask;
import com.torbedor.iReader.read.Book.BookInfo;

public final class BookDownloadTask2 extends DownloadTask {

	private Downloader coverLoader;
	private Downloader loader;
	private int bookId;
	private int chapId;
	private String bookPath;

	public final void setup(int bookId, int chapId, String url, String bookPath, String tempPath) {
		init(url, tempPath, 0, true);

		this.bookId = bookId;
		this.chapId = chapId;
		this.bookPath = bookPath;

		// A chapter file left from an earlier attempt is removed so this download begins from an
		// empty file.
		FileUtil.deleteFileIfExists(tempPath);
	}

	@Override
	public final void onSuccess() {
		// The task leaves TaskManager before message 112 goes out, so a later request for the same
		// chapter path can queue a new task.
		TaskManager.getInstance().removeTask(filePathName);
		AppContext.sendMessage(112, filePathName);
	}

	@Override
	public final void run() {
		TaskManager.getInstance().markStarted(filePathName);
		TaskManager.getInstance().startNextTask();

		// Without a book path there is no file to append into, so message 111 is sent with the
		// chapter path and nothing is downloaded.
		if (bookPath == null || bookPath.length() <= 0) {
			AppContext.sendMessage(111, filePathName);
			return;
		}

		String coverUrl = UrlConfig.buildUrl("http://android.bookstore.example/i/f/jpg/100125/" + bookId + ".jpg");
		String coverFile = AppPaths.getCoverPath(bookPath);

		// The cover is fetched only when its file is missing, and it runs beside the chapter work
		// without holding it up.
		if (!FileUtil.isExistingFile(coverFile)) {
			coverLoader = new Downloader();
			coverLoader.setListener(new CoverCallback(this));
			coverLoader.download(coverUrl, coverFile);
		}

		// An existing book file gets the chapter appended at once; otherwise the whole book is
		// fetched first, tagged with chapId as text, and BookCallback receives this task.
		if (FileUtil.isExistingFile(bookPath))
			saveChapter();
		else {
			String bookUrl = UrlConfig.buildUrl("http://ah2.bookstore.example/r/download?type=3&bid="
					+ bookId);
			loader = new Downloader();
			loader.setTag(String.valueOf(chapId));
			loader.setListener(new BookCallback(this));
			loader.download(bookUrl, bookPath);
		}
	}

	@Override
	public final void release() {
		super.release();

		// The null checks let release run before run or more than once.
		if (loader != null) {
			loader.cancel();
			loader.release();

			loader = null;
		}

		if (coverLoader != null) {
			coverLoader.cancel();
			coverLoader.release();

			coverLoader = null;
		}
	}

	@Override
	public final void registerBook() {
		registerBook(bookPath, bookId);
	}

	/** Puts the online book at bookPath (the store's book bookId) on the shelf; a pack's book too. */
	static void registerBook(String bookPath, int bookId) {
		// A shelf record is added only when none exists for bookPath, so calling this again for
		// the same path does nothing; the name is the file name without extension.
		if (bookPath == null || bookPath.length() == 0)
			return;

		BookInfo book = BookDatabase.getInstance().getBookByPath(bookPath);
		if (book == null) {
			book = new BookInfo();
			book.path = bookPath;
			book.name = FileUtil.getFileNameWithoutExtension(bookPath);
			book.coverPath = AppPaths.getCoverPath(bookPath);
			book.bookId = bookId;
			book.type = 10;

			BookDatabase.getInstance().insertBook(book);
		}
	}

	final String getBookPath() {
		return bookPath;
	}

	final void saveChapter() {
		// The book's temp path goes along with the chapter file; message 110 then opens the book
		// at chapId with showTip false.
		FileEbk3.append(bookPath, filePathName, AppPaths.getTempPath(bookPath), bookId);

		TaskManager.openBook(110, bookPath, chapId, false);
	}
}
