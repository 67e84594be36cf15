/*
 * Base for background book-listing jobs. execute sets the sort mode, which picks a comparator,
 * then starts run on a fresh thread. cancelled is volatile, so a cancel called from another thread
 * is seen by the worker. Subclasses read sorter, books and handler.
 */
package com.torbedor.iReader.local.task;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.SortByName;
import com.torbedor.iReader.bookshelf.item.SortBySize;
import com.torbedor.iReader.bookshelf.item.SortByTime;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A job of the local browser that runs on its own thread and reports to the activity's handler.
 * The sort mode (1 name, 2 date, 3 size) picks the comparator for its result list.
 */
public abstract class BaseBookTask implements Runnable
{
    protected Handler handler;
    protected ArrayList books;
    protected volatile boolean cancelled;
    /** The number of books the task handled. */
    public int count;
    protected int sortMode;
    protected Comparator sorter;

    public BaseBookTask(Handler handler)
    {
        this.handler = handler;
    }

    public final void setSortMode(int sortMode)
    {
        this.sortMode = sortMode;
        switch (sortMode)
        {
        case 1:
            sorter = new SortByName();
            break;
        case 2:
            sorter = new SortByTime();
            break;
        case 3:
            sorter = new SortBySize();
            break;
        default:
            // Any other mode leaves sorter null, so no comparator is chosen.
            sorter = null;
            break;
        }
    }

    /** Runs the task on a new thread with the given sort mode. */
    public final void execute(int sortMode)
    {
        setSortMode(sortMode);
        // Each call starts a new thread on the same object, so executing twice runs run twice at
        // once.
        new Thread(this).start();
    }

    public final void cancel()
    {
        cancelled = true;
    }

    @Override
    public abstract void run();
}
