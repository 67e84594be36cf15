/*
 * A FileObserver on one folder that forwards create, delete and move events for matching file
 * names to the task's handler, with the full path as the message object.
 */
package com.torbedor.iReader.local.task;

import android.os.FileObserver;

import com.torbedor.iReader.local.cache.FileCollector;

import java.io.File;

/**
 * Watches the folder being browsed: a listed kind of file that appears there is sent as 803, one
 * that goes as 804 (obj: its path).
 */
final class DirWatcherTask extends FileObserver
{
    private final FileListTask task;
    private final String dir;

    DirWatcherTask(FileListTask task, String dir)
    {
        super(dir, CREATE | DELETE | MOVED_FROM | MOVED_TO);
        this.task = task;
        // Adds a trailing slash when there is none, so that dir + name forms a proper path.
        this.dir = dir.endsWith("/") ? dir : dir + "/";
    }

    @Override
    public void onEvent(int event, String name)
    {
        // name is null for events on the watched folder itself; those events and unlisted kinds of
        // file are ignored.
        if (name == null || !FileCollector.matches(name, task.fileTypes))
            return;
        String path = new File(dir + name).getAbsolutePath();
        // Masking with ALL_EVENTS strips extra flag bits before the event type is matched.
        switch (event & ALL_EVENTS)
        {
        case CREATE:
        case MOVED_TO:
            task.handler.obtainMessage(803, path).sendToTarget();
            break;
        case DELETE:
        case MOVED_FROM:
            task.handler.obtainMessage(804, path).sendToTarget();
            break;
        default:
            break;
        }
    }
}
