package com.torbedor.iReader.read.Core.loader;

import com.torbedor.iReader.JNI.FileEbk3;
import com.torbedor.iReader.read.Core.ChapterLoader;

import java.io.UnsupportedEncodingException;

/**
 * Stands in for the reader of the text bodies of an EBK3 book, which reads them through the
 * native FileEbk3. In the stand-in's layout an item's offset is the byte of its text in the book
 * file and its length a count of two-byte (UTF-16LE) characters.
 */
public class Ebk3ChapterLoader implements ChapterLoader {
    private final FileEbk3 file;
    private final String encoding;

    public Ebk3ChapterLoader(FileEbk3 file, String encoding) {
        this.file = file;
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
        try {
            return new String(file.read(offset, 2 * length), encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
