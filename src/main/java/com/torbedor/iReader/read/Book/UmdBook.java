/*
 * Opens UMD books on top of TextBook and reuses all of its page turning. parseBook sets the
 * charset to UTF-16LE. prepare builds the chapter index with UmdCacheReader and reads the content
 * from gzip data through FileZip. The cursor is then placed at a byte position that
 * loadChapter(String) took from a "/UMD_byte_" key, and a cover image file is made if needed.
 * Progress and failures reach the handler as message codes, and onLayout stores the position key
 * and page index in bookInfo before TextBook saves the record.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.FileZip;
import com.torbedor.iReader.JNI.ZipConstants;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.file.BookFile;
import com.torbedor.iReader.read.Core.source.UmdContentSource;
import com.torbedor.iReader.read.Core.cache.UmdCacheReader;
import com.torbedor.iReader.read.Core.cache.UmdFormatException;
import com.torbedor.iReader.read.Core.cache.UmdParser;
import com.torbedor.iReader.read.Core.Class.ElementMeta;

import java.io.File;
import java.io.IOException;

public final class UmdBook extends TextBook {
    /**
     * Byte position from the last "/UMD_byte_" key given to loadChapter. 0 means none, and then
     * parseBook keeps currentChapter as it is.
     */
    private int byteIndex;

    protected UmdBook(String filePath) {
        super(filePath);
        bookInfo.type = 2;
        bookFile = BookFile.fromPath(filePath);
        // init runs here, so bookFile is ready when prepare hands it to UmdCacheReader.
        bookFile.init();
    }
    
    
    // Reads the number from keys of the form "/UMD_byte_<n>"; 0 if absent or invalid
    private static int parseByteIndex(String indexKey) {
        int index = 0;
        if (indexKey != null && indexKey.startsWith("/UMD_byte_")) {
            // Dropping the first five characters leaves "byte_<n>". For "/UMD_byte_42", start is
            // "byte" and chapter is "42", giving 42. A non-numeric tail leaves 0.
            String key = indexKey.substring(5);
            
            int pos = key.indexOf("_");
            String chapter = null;
            String start;
            if ( -1 != pos) {
                
                start = key.substring(0, pos);
                chapter = key.substring(pos + 1);
            } else {
                start = key;
            }
            if (start != null && start.equals("byte") && chapter != null) {
                try {
                    index = Integer.parseInt(chapter);
                } catch (NumberFormatException e) {
                }
            }
        }
        return index;
    }
    
    @Override
    public final void onLayout(float w, float h) {
        PageCursor pos = pageLayout.getPrevPosition();
        ElementMeta header = pos.cursor.getElement(true);
        String key = header.toKey();
        bookInfo.readPosition = key;
        // readPercent receives the page index from getPageIndex. Both fields are set before
        // super.onLayout saves the record.
        bookInfo.readPercent = pos.getPageIndex(pageLayout, false);
        super.onLayout(w, h);
    }
    
    
    @Override
    public final ElementMeta loadChapter(String key) {
        if (key != null && key.startsWith("/UMD_byte_")) {
            // Only keys with this prefix update byteIndex; any other key leaves the earlier value.
            byteIndex = parseByteIndex(key);
        }
        return super.loadChapter(key);
    }
    
    @Override
    public final int parseBook() {
        sendEmptyMessage(400);
        try {
            bookInfo.charset = "UTF-16LE";
            prepare();
            waitForParse();
            if (byteIndex != 0) {
                // The position is located, its chapter is loaded, and the position is located
                // again only when loading succeeds. If loading fails, the first result is kept.
                currentChapter = pageLayout.chapterIndex.locate(byteIndex, false, 0);
                if (prepareChapter(currentChapter.chapter))
                    currentChapter = pageLayout.chapterIndex.locate(byteIndex, false, 0);
                
            }
            // The first page is laid out at currentChapter, and an IOException from this call
            // lands in the outer catch as a 402.
            removeMark(currentChapter);
            
            try
            {
                // Cover work has its own catch, so an IOException here is printed and does not
                // fail parsing. The image is written from a directory named by the path's hash
                // code into the cache file, and that directory is then deleted.
                if ( !FileUtil.isExistingFile(bookInfo.coverPath))
                {
                    String cacheFile = AppPaths.getCachePath(bookInfo.path);
                    File f = new File(cacheFile);
                    if (! f.exists())
                    {
                        int index = bookInfo.path.hashCode();
                        UmdParser parser = new UmdParser(bookInfo.path);
                        parser.release();
                        String cacheDir = AppPaths.getCoverDir() + index;
                        BookFile file = BookFile.fromPath(cacheDir);
                        DisplayUtil.saveToFile(AppContext.getContext(), file, cacheFile);
                        FileUtil.deleteFileIfExists(cacheDir);
                    } 
                    bookInfo.coverPath = cacheFile;
                } 
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // UmdFormatException gives 403 and any other failure gives 402. Either way, -1 is
            // returned without setting the layout flag or sending 401.
            if (e instanceof UmdFormatException)
            {
                sendEmptyMessage(403);
            }
            else
            {
                sendEmptyMessage(402);
            }
            
            return -1;
        }
        
        setLayoutFlag(true);
        
        sendEmptyMessage(401);
        
        // When coverPath is still null after a successful parse, the cache file becomes the cover
        // path even if writing it failed.
        if (this.bookInfo.coverPath == null) {
            String cacheFile = AppPaths.getCachePath(bookInfo.path);
            String cacheDir = AppPaths.getCoverDir() + bookInfo.path.hashCode();
            File f = new File(cacheFile);
            if (!f.exists()) {
                BookFile file = BookFile.fromPath(cacheDir);
                try
                {
                    DisplayUtil.saveToFile(AppContext.getContext(), file, cacheFile);
                    FileUtil.deleteFileIfExists(cacheDir);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            this.bookInfo.coverPath = cacheFile;
        }
        
        return 0;
    }
    
    @Override
    public final void prepare() throws IOException {
        // The index is created and loaded before the content source is built over the book's gzip
        // data. parseBook calls this before waitForParse.
        pageLayout.chapterIndex = new UmdCacheReader(bookFile);
        pageLayout.chapterIndex.load();
        FileZip zip = new FileZip(bookInfo.path, ZipConstants.TYPE_GZIPDATA);
        pageLayout.chapterLoader = new UmdContentSource(zip);
    }
}
