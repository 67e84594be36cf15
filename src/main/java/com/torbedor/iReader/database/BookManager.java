/*
 * Looks up, saves and adds shelf records keyed by file path through BookDatabase, wrapping the
 * stored BookInfo in BookInfo2, and writes a PDF cover into the cover cache when one is missing.
 * Every method is static, so the object getInstance creates is not used by any of them.
 */
package com.torbedor.iReader.database;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.JNI.icu;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.PDF.cover.PdfCoverWriter;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.Book.BookInfo2;

import java.io.File;
import java.util.Calendar;

public class BookManager {
    private static BookManager instance;

    public static BookManager getInstance() {
        if (instance == null) {
            synchronized (BookManager.class) {
                if (instance == null) {
                    instance = new BookManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据路径获取书籍信息
     */
    public static BookInfo2 getBookRecord(String bookPath) {
        BookInfo bookByPath = BookDatabase.getInstance().getBookByPath(bookPath);
        // Returns null when no booklist row has this path.
        return bookByPath == null ? null : BookInfo2.wrap(bookByPath);
    }

    public static void saveBookRecord(BookInfo2 bookInfo) {
        // Existence is checked by passing getBookId() as a path. addBook sets the id to the path,
        // so saving a record it created a second time updates rather than inserts.
        if (isBookExists(bookInfo.getBookId()))
            BookDatabase.getInstance().updateBook(bookInfo.resolveBook());
        else
            BookDatabase.getInstance().insertBook(bookInfo.resolveBook());
    }

    public static void cacheCoverFile(String bookPath, Pdf pdf) {
        String coverPath = AppPaths.getCoverPath(bookPath);
        // An existing cover file is never regenerated.
        if (!new File(coverPath).exists()) {
            PdfCoverWriter.writeCover(pdf, coverPath, false);
        }
    }

    public static boolean isBookExists(String bookPath) {
        return BookDatabase.getInstance().getBookByPath(bookPath) != null;
    }

    public static BookInfo2 addBook(String bookPath) {
        BookInfo2 wrap = BookInfo2.wrap(new BookInfo(bookPath));
        File file = new File(bookPath);
        wrap.setPosition(Calendar.getInstance().getTime().getTime());
        wrap.setBookId(bookPath);
        wrap.setBookName(bookPath);
        // The wrapper's path is set to the book's cover location, and the cover check below reads
        // that value back.
        wrap.setPath(AppPaths.getCoverPath(bookPath));
        wrap.setLastTime(0);
        wrap.setTitle(icu.a(FileUtil.getFileNameWithoutExtension(file.getName())));
        // The record is saved before any cover is produced, so the book is stored even when no
        // cover gets written.
        saveBookRecord(wrap);
        String path = wrap.getPath();
        if (!new File(path).exists() && Pdf.isPluginAvaliable() && Pdf.isPdfFileValid(bookPath)) {
            Pdf pdf = new Pdf(new File(bookPath), 2);
            PdfCoverWriter.writeCover(pdf, path, true);
        }
        return wrap;
    }
}
