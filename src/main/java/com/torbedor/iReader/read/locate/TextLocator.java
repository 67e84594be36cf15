/*
 * Each locate call starts a new thread that runs find and reports to the listener. find walks
 * chapters through turner.chapterIndex, loading any chapter that needs it, and searches each
 * line's text with String.indexOf. The first match wins; its place holds the chapter, the line
 * index as paragraph, and the character offset within that line.
 */
package com.torbedor.iReader.read.locate;

import com.torbedor.iReader.read.Core.ChapterIndex;
import com.torbedor.iReader.read.Core.PageTurner;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.Core.cache.LineItem;

import java.util.List;

/**
 * Looks for a text in the open book on its own thread, line item by line item from the chapter of
 * the start place to the end of the book, and tells the listener where it is (or that it is not).
 */
public class TextLocator {
    private final PageTurner turner;
    private final ElementMeta start;
    private LocateListener listener;

    public TextLocator(PageTurner turner, ElementMeta start) {
        this.turner = turner;
        this.start = start;
    }

    public void setListener(LocateListener listener) {
        this.listener = listener;
    }

    public void locate(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ElementMeta place = null;
                try {
                    place = find(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on the worker thread; an exception in find is printed and reported as not
                // found.
                if (listener != null)
                    listener.onLocate(place != null, place);
            }
        }, "Thread_TextLocator").start();
    }

    private ElementMeta find(String text) throws Exception {
        ChapterIndex index = turner.chapterIndex;
        // The walk ends when getNextChapter returns a negative number.
        for (int chapter = start.chapter; chapter >= 0; chapter = index.getNextChapter(chapter)) {
            if (index.needsLoading(chapter))
                index.loadChapter(chapter);
            List lines = index.getLines(chapter);
            if (lines == null)
                continue;
            for (int i = 0; i < lines.size(); i++) {
                int at = ((LineItem) lines.get(i)).getText(turner.chapterLoader).indexOf(text);
                if (at >= 0) {
                    ElementMeta place = new ElementMeta();
                    place.chapter = chapter;
                    place.paragraph = i;
                    place.offset = at;
                    return place;
                }
            }
        }
        return null;
    }
}
