/*
 * Imports one file-browser item into the bookshelf database and reports whether it did. The item's
 * numeric type is turned into a stored book type, and a cover image is prepared at the path
 * AppPaths.getCoverPath derives from the book's path. A BookInfo is then loaded and inserted
 * through BookDatabase. Stored type 12 goes through BookManager instead and never produces a
 * BookInfo. Any exception thrown inside the method makes it return false, because imported is only
 * set to true after insertBook has returned.
 */
package com.torbedor.iReader.local.cache;

import com.torbedor.iReader.JNI.EpubParser;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.BookManager;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.Book.BookInfo2;
import com.torbedor.iReader.read.Core.cache.UmdParser;
import com.torbedor.iReader.read.Core.file.BookFile;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.util.FileUtil;

import java.io.File;
import java.io.IOException;

public final class BookOpener
{
    /**
     * Database singleton, fetched once in the constructor and used for every insert.
     */
    private BookDatabase bookShelf;

    public BookOpener() {
        super();
        this.bookShelf = BookDatabase.getInstance();
    }

    /**
     * Does nothing and returns false for a null item, or for an unchecked item when forceImport is
     * false. Returns true when a BookInfo was inserted, and also for stored type 12 even if
     * BookManager already had the book. A loaded book named "help" is not inserted, and the result
     * is false.
     */
    public final boolean openOrImportBook(final BookItem2 bookItem2, final boolean forceImport) {
        int type = 2;
        boolean imported = false;
        try {
            if (bookItem2 != null && (bookItem2.checked || forceImport)) {
                final String realPath = bookItem2.getPath();
                // Target file for the cover. Each case below either fills it or only points
                // bookInfo.coverPath at it.
                final String cachePath = AppPaths.getCoverPath(realPath);
                BookInfo bookInfo = null;
                boolean flag = false;
                // map the file browser's item type to the stored book type
                if (2 == bookItem2.type) {
                    type = 3;
                }
                else if (3 == bookItem2.type) {
                    type = 4;
                }
                else if (4 == bookItem2.type) {
                    type = 1;
                }
                else if (5 == bookItem2.type) {
                    type = 2;
                }
                else if (10 == bookItem2.type) {
                    type = 5;
                }
                else if (8 == bookItem2.type) {
                    type = 8;
                }
                else if (8 == bookItem2.type) {
                    type = 8;
                }
                else if (11 == bookItem2.type) {
                    type = 9;
                }
                else if (12 == bookItem2.type) {
                    type = 12;
                }
                else {
                    // Any item type not listed above becomes stored type 11, which is handled by
                    // the default case.
                    type = 11;
                }
                final int dataType = type;
                switch (dataType) {
                    // Stored type 2 (item type 5). The work runs only when no cover is cached yet.
                    // A UmdParser is built and released, then the file at the cover directory plus
                    // the path's hashCode is saved to cachePath through DisplayUtil, and that
                    // intermediate file is deleted. An IOException is only printed, and coverPath
                    // is still set at the end.
                    case 2: {
                        bookInfo = new BookInfo(realPath);
                        if (!new File(cachePath).exists()) {
                            final UmdParser up = new UmdParser(realPath);
                            up.release();
                            final String picPath = AppPaths.getCoverDir() + bookInfo.path.hashCode();
                            final BookFile bf = BookFile.fromPath(picPath);
                            try {
                                DisplayUtil.saveToFile(AppContext.getContext(), bf, cachePath);
                                FileUtil.deleteFileIfExists(picPath);
                            }
                            catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                        bookInfo.coverPath = cachePath;
                        break;
                    }
                    // Stored type 5 (item type 10). A cached cover is reused directly. Otherwise
                    // the cover comes from EpubParser.parse. The break inside the try skips the
                    // assignment after it, so coverPath stays unset when parsing returns null or
                    // throws.
                    case 5: {
                        bookInfo = new BookInfo(realPath);
                        if (!new File(cachePath).exists()) {
                            try {
                                final BookFile bookFile = BookFile.fromPath(bookInfo.path);
                                final BookFile bf2 = EpubParser.parse(bookFile);
                                if (bf2 != null) {
                                    DisplayUtil.saveToFile(AppContext.getContext(), bf2, cachePath);
                                    bookInfo.coverPath = cachePath;
                                }
                                break;
                            }
                            catch (Exception e3) {
                                e3.printStackTrace();
                                break;
                            }
                        }
                        bookInfo.coverPath = cachePath;
                        break;
                    }
                    // Moves a temporary cover into place with renameTo. coverPath is set whether
                    // or not a temporary file existed or the rename succeeded.
                    case 8:
                    case 9:
                    case 10: {
                        bookInfo = new BookInfo(realPath);
                        final File srcFile = new File(AppPaths.getTempCoverPath(realPath));
                        final File dstFile = new File(cachePath);
                        if (srcFile.exists()) {
                            srcFile.renameTo(dstFile);
                        }
                        bookInfo.coverPath = cachePath;
                        break;
                    }
                    // bookInfo stays null here, so nothing is inserted into bookShelf. flag makes
                    // the method still report success. The new book's coverPath is set to its own
                    // path.
                    case 12: {
                        flag = true;
                        if (!BookManager.getInstance().isBookExists(realPath)) {
                            final BookInfo2 bookInfo2 = BookManager.getInstance().addBook(realPath);
                            bookInfo2.resolveBook().coverPath = bookInfo2.getPath();
                        }
                        break;
                    }
                    // Reached by stored types 1, 3, 4 and 11. No cover is generated; only the path
                    // is recorded.
                    default: {
                        bookInfo = new BookInfo(realPath);
                        bookInfo.coverPath = cachePath;
                        break;
                    }
                }
                // load runs before the check below, which reads bookInfo.name.
                if (bookInfo != null) {
                    bookInfo.load();
                }
                if (bookInfo != null && !bookInfo.name.equals("help")) {
                    // The stored type is the mapped value, not the item's original type. For
                    // example, an item of type 4 is saved as type 1.
                    bookInfo.type = dataType;
                    this.bookShelf.insertBook(bookInfo);
                    imported = true;
                }
                else {
                    imported = flag;
                }
            }
        }
        catch (Exception e) {
            final String s = "LocalTryStream tryAnalyBook Error:" + e.getMessage();
        }
        return imported;
    }
}
