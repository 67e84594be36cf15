/*
 * Common base for opened books. create picks a concrete reader from the file extension. The
 * constructor loads or creates the database record, then the chapter at the saved read position,
 * then the page turner. Subclasses supply chapter loading, parsing and catalog access. Messages go
 * to an optional Handler, and waitForParse blocks on the page turner's lock until another thread
 * signals it.
 */
package com.torbedor.iReader.read.Book;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.file.BookFile;

import java.util.ArrayList;

public abstract class BookBase implements IBook {

    protected BookInfo bookInfo;
    public PageTurner pageLayout;
    protected ElementMeta currentChapter;
    protected Message pendingMessage;
    protected boolean isNewBook;
    protected Handler handler;
    protected Thread loadThread;
    protected int pageCount;

    public abstract void onLayout(float width, float height);

    /**
     * Returns null for a missing, empty or unrecognized file. Extension matching ignores case, and
     * chm, html and htm all become HtmlBook.
     */
    public static BookBase create(String path) {
        BookBase book = null;
        BookFile bookFile = BookFile.fromPath(path);
        if (bookFile != null && bookFile.exists() && bookFile.length() > 0L) {
            String ext = bookFile.getExtension();
            if ("txt".equalsIgnoreCase(ext)) {
                book = new TxtBook(path);
            } else if ("chm".equalsIgnoreCase(ext) || "html".equalsIgnoreCase(ext) || "htm".equalsIgnoreCase(ext)) {
                book = new HtmlBook(path);
            } else if ("umd".equalsIgnoreCase(ext)) {
                book = new UmdBook(path);
            } else if ("epub".equalsIgnoreCase(ext)) {
                book = new EpubBook(path);
            } else if ("ebk2".equalsIgnoreCase(ext)) {
                book = new Ebk2Book(path);
            } else if ("ebk3".equalsIgnoreCase(ext)) {
                book = new Ebk3BookReader(path);
            }
        }
        return book;
    }

    protected BookBase(String path) {
        // An existing record is reused. Otherwise a new record is loaded from the file and
        // inserted, and the returned row id becomes its id.
        bookInfo = BookDatabase.getInstance().getBookByPath(path);
        if (bookInfo == null) {
            isNewBook = true;
            bookInfo = new BookInfo(path);
            bookInfo.load();
            bookInfo.id = (int) BookDatabase.getInstance().insertBook(bookInfo);
        }
        // This abstract call runs before the subclass constructor body, so pageLayout is still
        // null here. Subclass fields set in their own constructor or initializers are not ready
        // yet, and initializers would overwrite what loadChapter stores.
        currentChapter = loadChapter(bookInfo.readPosition);
        this.pageLayout = new PageTurner();
    }

    public abstract ElementMeta loadChapter(String start);

    public abstract void release();

    public abstract ArrayList getCatalog();

    public abstract ArrayList getPages();

    public abstract int getFormat();

    public abstract boolean isOpened();

    public abstract boolean isParsed();

    public abstract boolean isPaged();

    public abstract boolean isCoverReady();

    public boolean hasPages() {
        return pageCount > 0;
    }

    public final boolean isNew() {
        return isNewBook;
    }

    public abstract ArrayList getBookmarks();

    public final BookInfo getBookInfo() {
        return bookInfo;
    }

    public abstract void setHandler(Handler handler);

    public abstract int parseBook();

    /**
     * The message is dropped silently when no handler is set.
     */
    public final void sendEmptyMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    public final void sendMessage(Message message) {
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * 设置布局信息
     */
    public final void setCurrentChapter(ElementMeta chapter) {
        // Points both ends of both the previous and next page cursors at the chapter. A null
        // chapter leaves everything unchanged.
        if (chapter != null) {
            this.currentChapter = chapter;
            pageLayout.prevPosition.cursor.setElement(true, chapter);
            pageLayout.prevPosition.cursor.setElement(false, chapter);
            pageLayout.nextPosition.cursor.setElement(true, chapter);
            pageLayout.nextPosition.cursor.setElement(false, chapter);
        }
    }

    /**
     * Waits only when no draw is pending, and relies on another thread notifying pageLayout.lock.
     * An interrupt just ends the wait.
     */
    public final void waitForParse() {
        synchronized (pageLayout.lock) {
            if (!pageLayout.hasPendingDraw) {
                try {
                    pageLayout.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void setLayoutFlag(boolean flag) {
        pageLayout.isRunning = flag;
    }
}
