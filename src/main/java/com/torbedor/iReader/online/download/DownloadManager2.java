/*
 * Singleton that starts and resumes chapter-pack downloads for a book. requestDownload turns the
 * caller's 1-based chapter numbers into 0-based indices and drops any single-chapter work for the
 * first chapter. Unless that pack path is already running, it enqueues a new PackDownloadTask and
 * registers an order request for the same pack path. PackDownloadTask calls back into resumeTask
 * while chapters remain and into onTaskFinished once the pack is complete. The flag read from
 * TaskManager at request time decides which code onTaskFinished passes when it opens the book.
 */
package com.torbedor.iReader.online.download;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.util.FileUtil;

public final class DownloadManager2 extends com.torbedor.iReader.online.DownloadQueue {
    /**
     * Most recently created pack task. It is replaced on every request or resume and cleared in
     * onTaskFinished.
     */
    PackDownloadTask currentTask;
    private boolean finished = false, wifiOnly;
    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void downloadFile(String url, String fileName) {
        AppContext.download(url, new UserRefreshCallback(this), fileName);
    }

    public final synchronized String requestDownload(int bookId,
                                                     String price, int startChapter, int endChapter, String orderUrl,
                                                     String packUrl, String savePath) {
        // Captured per request. onTaskFinished later passes 111 when this is true and 110
        // otherwise.
        this.wifiOnly = TaskManager.getInstance().isStarted();
        this.finished = false;
         // Callers pass 1-based chapter numbers. For example, startChapter 1 and endChapter 10
         // become indices 0 and 9.
         int chapterIdx = startChapter - 1;
         int endChapterIdx =  endChapter
                 - 1;
        String packPath = AppPaths.getPackPath(bookId, chapterIdx);
        String chapterTmp = AppPaths.getChapterPath(bookId, chapterIdx);
        // Removes any pending order and single-chapter download for the first chapter, so they do
        // not run alongside the pack.
        OrderManager.getInstance().removeTask(chapterTmp);
        TaskManager.getInstance().cancelTask(chapterTmp);
        // A pack already running at this path is not enqueued again, but its path is still
        // returned.
        if (!isRunning(packPath)) {
            currentTask = new PackDownloadTask();
            currentTask.setup(bookId, chapterIdx, chapterIdx,
                    endChapterIdx, packUrl, savePath, packPath);
            enqueue(currentTask);
            StringBuffer sb = new StringBuffer();
            sb.append("price=" + price);
            sb.append("&bookId=" + bookId);
            // An index above 0 means a query string already exists, so the parameters are joined
            // with &. For example, base?x=1 becomes base?x=1&price=...&bookId=..., while a bare
            // base gets ? instead.
            if (orderUrl.indexOf("?") > 0) {
                orderUrl = orderUrl + "&" + sb.toString();
            } else {
                orderUrl = orderUrl + "?" + sb.toString();
            }
            OrderManager.getInstance().addTask(orderUrl, packPath,
                    6);
        }
        return packPath;
    }

    // 继续下载剩余章节
    public final synchronized void resumeTask(
            PackDownloadTask task) {
        // downloadedChapter holds the last unpacked 1-based page number, and setup adds one to it.
        // So the new request starts just after that page: last page 5 gives startChapID=6. The
        // preload chapter, end chapter, URL and save path are carried over unchanged.
        int startIndex = task.getDownloadedChapter();
        String packPath = AppPaths.getPackPath(task.getBookId(), startIndex);
        String chapterPathTmp = AppPaths.getChapterPath(task.getBookId(), startIndex);
        TaskManager.getInstance().cancelTask(chapterPathTmp);
        currentTask = null;
        currentTask = new PackDownloadTask();
        currentTask.setup(task.getBookId(), task.getStartChapter(),
                startIndex, task.getEndChapter(),
                task.getUrl(), task.getSavePath(), packPath);
        // The resumed task is started directly rather than put in the queue.
        currentTask.start();
    }

    public final void onTaskFinished(String savePath, String chapterPath,
            int startChapter) {
        // The book is opened only if the saved book file exists. The task reference is cleared
        // either way.
        if (FileUtil.isExistingFile(savePath)) {
            TaskManager.openBook(wifiOnly ? 111 : 110, savePath, startChapter, false);
        }
        currentTask = null;
    }

    private static DownloadManager2 DownloadMgr;

    private DownloadManager2() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls share one instance.
     */
    public static DownloadManager2 getInstance() {
        synchronized (DownloadManager2.class) {
            if (DownloadMgr != null) {
                return DownloadMgr;
            }
            DownloadMgr = new DownloadManager2();
        }

        return DownloadMgr;
    }

}
