/*
 * Reader for ebk2 files. prepare builds a chapter index from the file and a content source that
 * reads through FileZip with gzip data. A saved position of the form /EBK2_byte_N becomes a
 * chapter id during construction. parseBook later locates that chapter in the index, and locates
 * it again when prepareChapter reports true. onLayout saves the current position key and percent
 * before delegating to the superclass.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.FileZip;
import com.torbedor.iReader.JNI.ZipConstants;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.read.Core.PageCursor;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.cache.Ebk2CacheParser;
import com.torbedor.iReader.read.Core.file.BookFile;
import com.torbedor.iReader.read.Core.source.UmdContentSource;

import java.io.IOException;

public final class Ebk2Book extends TextBook {
    private int chapterId;
    private BookFile ebk2File;

    @Override
    public final void prepare() throws IOException {
        // The index must be loaded here, before parseBook calls locate on it.
        pageLayout.chapterIndex = new Ebk2CacheParser(ebk2File);
        pageLayout.chapterIndex.load();

        FileZip fileEx = new FileZip(bookInfo.path,
                ZipConstants.TYPE_GZIPDATA);
        pageLayout.chapterLoader = new UmdContentSource(fileEx);
    }

    @Override
    public final void onLayout(float layoutWidth, float layoutHeight) {
        PageCursor index = pageLayout.getPrevPosition();
        // The saved position is the key of the element at the start of the previous-position
        // cursor.
        String curl = index.cursor.getElement(true).toKey();

        bookInfo.readPosition = curl;
        bookInfo.readPercent = index.getPageIndex(pageLayout, false);
        // 初始化封面图片路径
        if (bookInfo.coverPath == null) {
            bookInfo.coverPath = AppPaths.getCoverPath(bookInfo.path);
        }

        super.onLayout(layoutWidth, layoutHeight);
    }

    public Ebk2Book(String path) {
        super(path);
        bookInfo.type = 8;
        ebk2File = BookFile.fromPath(path);
        // ebk2File is set only after super(path), so the loadChapter call made from the base
        // constructor cannot use it.
        ebk2File.init();
    }

    @Override
    public final ElementMeta loadChapter(String start) {
        ElementMeta ni;

        // For example, /EBK2_byte_12 sets chapterId to 12 and returns an empty ElementMeta. An
        // unparsable number leaves chapterId at 0, which parseBook treats as no saved chapter.
        if (start != null && start.startsWith("/EBK2_byte_")) {
            start = start.replace("/EBK2_byte_", "");
            try {
                chapterId = Integer.parseInt(start);
            } catch (Exception e) {
            }
            ni = new ElementMeta();
        } else {
            ni = super.loadChapter(start);
        }
        return ni;
    }

    @Override
    public final int parseBook() {

        sendEmptyMessage(400);

        int ret = 0;
        try {
            // The charset is fixed before prepare reads the file.
            bookInfo.charset = "UTF-16LE";
            prepare();
            waitForParse();

            // The node is looked up again after a true prepareChapter, so currentChapter reflects
            // the index after the chapter was prepared.
            if (chapterId != 0) {
                ElementMeta node = pageLayout.chapterIndex.locate(
                        chapterId, false, 0);
                currentChapter = node;
                if (prepareChapter(node.chapter)) {
                    node = pageLayout.chapterIndex.locate(
                            chapterId, false, 0);
                    currentChapter = node;
                }
            }
            removeMark(currentChapter);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, 402 is sent and -1 returned without setting the layout flag. Success
            // sends 401 and returns 0.
            ret = -1;
            sendEmptyMessage(402);
            return ret;
        }

        setLayoutFlag(true);
        sendEmptyMessage(401);
        return ret;
    }

    @Override
    public final int getFormat() {
        return 1;
    }

}
