package com.torbedor.iReader.read.Core.loader;

import com.torbedor.iReader.JNI.FileEbk3;
import com.torbedor.iReader.read.Core.ChapterLoader;

/**
 * Stands in for the reader of the text bodies of an EBK3 book (the maker's closed, encrypted
 * format), which reads them through the native FileEbk3. The stand-in FileEbk3 opens no book, so
 * there is no text to read: every body is empty.
 */
public class Ebk3ChapterLoader implements ChapterLoader {
    private final String encoding;

    public Ebk3ChapterLoader(FileEbk3 file, String encoding) {
        this.encoding = encoding;
    }

    @Override
    public void loadChapter(String path) {
    }

    @Override
    public String getSourceName() {
        return encoding;
    }

    @Override
    public String getText(long offset, int length, boolean markup) {
        return "";
    }
}
