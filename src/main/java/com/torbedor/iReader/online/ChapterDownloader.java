/*
 * Holds what init sets and hands it to the shared TaskManager on start. init must come first,
 * since start reads only the fields init stored.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.online.download.TaskManager;

/**
 * Fetches a chapter of an online book named by a recommendation (its URL given) into the chapter
 * queue, which appends it to the book, fetching the book and its cover first when they are
 * missing, and then opens the book at it. The chapter file is AppPaths.getChapterPath(bookId,
 * chapter), the savePath the callers give.
 */
public class ChapterDownloader {
    private int bookId;
    private int startChapter;
    private String url;
    private String bookPath;

    public void init(int bookId, int startChapter, String url, String bookPath, String savePath, String imageUrl) {
        this.bookId = bookId;
        this.startChapter = startChapter;
        this.url = url;
        this.bookPath = bookPath;
    }

    public void start() {
        // TaskManager gets the book id, the first chapter, the book path, null and the URL, in
        // that order.
        TaskManager.getInstance().startTask(bookId, startChapter, bookPath, null, url);
    }
}
