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

    /**
     * Created lazily, at most once under the class lock.
     */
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
    public static BookInfo2 getBookRecord(String str) {
        BookInfo bookByPath = BookDatabase.getInstance().getBookByPath(str);
        return bookByPath == null ? null : BookInfo2.wrap(bookByPath);
    }

    /**
     * Existence is decided by looking up getBookId() as a path. The id must therefore hold the
     * book's path, as addBook sets it.
     */
    public static void saveBookRecord(BookInfo2 bookInfo) {
        if (isBookExists(bookInfo.getBookId()))
            BookDatabase.getInstance().updateBook(bookInfo.resolveBook());
        else
            BookDatabase.getInstance().insertBook(bookInfo.resolveBook());
    }

    /**
     * Writes a cover only when no file exists at the cover path, so an existing cover is kept.
     */
    public static void cacheCoverFile(String str, Pdf pdf) {
        String coverPath = AppPaths.getCoverPath(str);
        if (!new File(coverPath).exists()) {
            PdfCoverWriter.writeCover(pdf, coverPath, false);
        }
    }

    public static boolean isBookExists(String str) {
        return BookDatabase.getInstance().getBookByPath(str) != null;
    }

    public static BookInfo2 addBook(String str) {
        BookInfo2 wrap = BookInfo2.wrap(new BookInfo(str));
        File file = new File(str);
        // The position field starts as the current time in milliseconds.
        wrap.setPosition(Calendar.getInstance().getTime().getTime());
        wrap.setBookId(str);
        wrap.setBookName(str);
        // The path field is set to the cover path, and the cover check below reads it back.
        wrap.setPath(AppPaths.getCoverPath(str));
        wrap.setLastTime(0);
        wrap.setTitle(icu.a(FileUtil.getFileNameWithoutExtension(file.getName())));
        saveBookRecord(wrap);
        String path = wrap.getPath();
        // A cover is rendered only if none exists yet, the PDF plugin is available and the file is
        // a valid PDF.
        if (!new File(path).exists() && Pdf.isPluginAvaliable() && Pdf.isPdfFileValid(str)) {
            String path2 = wrap.getPath();
            Pdf pdf = new Pdf(new File(str), 2);
            PdfCoverWriter.writeCover(pdf, path2, true);
        }
        return wrap;
    }
}
