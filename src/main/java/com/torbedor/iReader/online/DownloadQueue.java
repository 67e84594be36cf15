/*
 * Keeps online download tasks in a LinkedHashMap keyed by target path. Lookups go by path, and
 * startNext walks the tasks in the order they were first queued. Every method locks the queue
 * itself; Java locks are reentrant, so methods that call one another (start into download,
 * onBookClick into startNext, reset into cancelAll) run under one lock. Status 3 marks a waiting
 * task and 2 a paused one. startNext lets only one task run at a time by doing nothing while any
 * runs. A task can end in three ways: finishTask only forgets it, removeTask and cancelAll also
 * release it, and remove calls the task's own remove.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.read.Book.BookInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A queue of DownloadTasks keyed by their file path, in the order they were added. A task is
 * started by start/download (after its order, where it has one); startNext starts the oldest
 * waiting task when none is running.
 */
public class DownloadQueue {
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<String, DownloadTask>();

    /** Stops and forgets every task. */
    public synchronized void reset() {
        cancelAll();
    }

    public synchronized void enqueue(DownloadTask task) {
        // A task for a path already queued replaces the old entry but keeps its place in the
        // order.
        tasks.put(task.getTargetPath(), task);
        task.onAdded();
    }

    /** Whether a task for the path is in the queue. */
    public synchronized boolean isRunning(String path) {
        // True for any queued task, whatever its status, paused included.
        return tasks.containsKey(path);
    }

    public synchronized int runningCount() {
        int count = 0;
        for (DownloadTask task : tasks.values()) {
            if (task.isRunning()) {
                count++;
            }
        }
        return count;
    }

    public synchronized int pendingCount() {
        // Counts every queued task that is not running, paused and waiting tasks alike.
        return tasks.size() - runningCount();
    }

    public synchronized void start(String path) {
        download(path, null);
    }

    /** Starts the task of the path; a null or empty URL keeps the task's own. */
    public synchronized void download(String path, String url) {
        DownloadTask task = tasks.get(path);
        if (task != null) {
            // Example: download(p, "") starts the task at p with the URL it already had.
            if (url != null && url.length() > 0) {
                task.setUrl(url);
            }
            task.start();
        }
    }

    public synchronized void setFilePath(String path, String url) {
        DownloadTask task = tasks.get(path);
        if (task != null) {
            // Replaces the task's URL without starting it.
            task.setUrl(url);
        }
    }

    public synchronized void resume(String path) {
        DownloadTask task = tasks.get(path);
        if (task != null) {
            task.resume();
        }
    }

    /** Marks the task of the path as on its way (waiting for its start). */
    public synchronized void markRunning(String path) {
        DownloadTask task = tasks.get(path);
        if (task != null) {
            // Sets status 3, the waiting state startNext looks for; the task itself is not started
            // here.
            task.getDownloadInfo().status = 3;
        }
    }

    public synchronized void markStarted(String path) {
        markRunning(path);
    }

    /** Removes the task of the path from the queue and releases it. */
    public synchronized void removeTask(String path) {
        DownloadTask task = tasks.remove(path);
        if (task != null) {
            // The task leaves the map before release, so no lookup finds a released task.
            task.release();
        }
    }

    public synchronized void cancelTask(String path) {
        removeTask(path);
    }

    public synchronized void cancelAll() {
        for (DownloadTask task : tasks.values()) {
            task.release();
        }
        tasks.clear();
    }

    /** The task of the path is complete: it leaves the queue. */
    public synchronized void finishTask(String path) {
        // Unlike removeTask, the task is not released here.
        tasks.remove(path);
    }

    /** Starts the oldest task that waits (status 3) when none is running. */
    public synchronized void startNext() {
        // One running task is enough to block any start; with none running, only the first waiting
        // task in queue order is started.
        if (runningCount() > 0) {
            return;
        }
        for (DownloadTask task : tasks.values()) {
            if (task.getDownloadInfo().status == 3) {
                task.start();
                return;
            }
        }
    }

    public synchronized String describe(String path) {
        DownloadTask task = tasks.get(path);
        // Example: an unqueued path p gives "p: none".
        return task == null ? path + ": none" : path + ": " + task.getUrl() + " status " + task.getDownloadInfo().status;
    }

    public synchronized void stopAll() {
        for (DownloadTask task : tasks.values()) {
            // Pauses every task but keeps them all queued.
            task.pause();
        }
    }

    /** Stops the task of the path and deletes it with what it fetched. */
    public synchronized void remove(String path) {
        DownloadTask task = tasks.remove(path);
        if (task != null) {
            task.remove();
        }
    }

    /** Writes the state of each queued download into its book's row (downstatus), which reset reads. */
    public synchronized void save() {
        for (DownloadTask task : tasks.values()) {
            // Tasks whose path matches no book row are skipped.
            BookInfo book = BookDatabase.getInstance().getBookByPath(task.getTargetPath());
            if (book != null) {
                book.downStatus = task.getDownloadInfo().status;
                BookDatabase.getInstance().updateBook(book);
            }
        }
    }

    public synchronized DownloadInfo getDownloadInfo(String path) {
        DownloadTask task = tasks.get(path);
        return task == null ? null : task.getDownloadInfo();
    }

    public synchronized boolean isDownloading(String path) {
        DownloadTask task = tasks.get(path);
        // Any status but 2 counts, so a waiting task (3) is reported as downloading.
        return task != null && task.getDownloadInfo().status != 2;
    }

    public synchronized boolean isPaused(String path) {
        DownloadTask task = tasks.get(path);
        return task != null && task.getDownloadInfo().status == 2;
    }

    /** A tap on the book: a running or waiting download pauses, a paused one goes on. */
    public synchronized void onBookClick(String path) {
        DownloadTask task = tasks.get(path);
        if (task == null) {
            return;
        }
        // Example: with A running and B paused, a tap on B marks it 3, and startNext returns
        // because A runs. B waits until nothing runs and startNext is called again.
        if (task.getDownloadInfo().status == 2) {
            task.getDownloadInfo().status = 3;
            startNext();
        } else {
            task.pause();
        }
    }

    /** The answer to the opening tip: the download of the path goes on. */
    public synchronized void handleResponse(String path) {
        start(path);
    }

    /** Starts the task of the path if it is queued; false when there is none. */
    public synchronized boolean startTask(String path) {
        // An unknown path returns false and changes nothing; a known one is started as start(path)
        // would start it.
        if (!tasks.containsKey(path)) {
            return false;
        }
        start(path);
        return true;
    }
}
