/*
 * Keeps the app-wide set of download tasks, keyed by each record's local file path, and routes
 * start, pause, resume and cancel requests to the matching DownloadTask. It also holds the single
 * DownloadListener that tasks notify, a list of item listeners, and a JSON string and task list
 * that callers set and read back. Task-map methods are synchronized on the manager itself, the
 * same monitor DownloadTask holds while calling the listener, so map changes and those callbacks
 * do not interleave. loadData hands the manager to a DownloadLoader run on a new thread.
 */
package com.torbedor.iReader.market;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.update.UpdateInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public final class DownloadManager
{

    private static DownloadManager instance = null;
    /**
     * A separate static monitor guards creation of the instance; it is distinct from the instance
     * monitor used by the task methods.
     */
    private static Object lock = new Object();
    private String jsonData;
    private ArrayList taskList;
    /**
     * Maps filePathName to DownloadTask, and the LinkedHashMap keeps tasks in insertion order for
     * code that iterates getTasks.
     */
    private Map tasks;
    LinkedList listeners;
    private DownloadListener listener;

    private DownloadManager()
    {
        // Starts as an empty JSON array, so getJsonData returns valid JSON before setJsonData is
        // first called.
        jsonData = "[]";
        tasks = new LinkedHashMap();
        listeners = new LinkedList();
        FileUtil.createDirectory(AppPaths.getDownloadDir());
    }

    /**
     * Creates the manager lazily under the static lock, so concurrent first calls all get the same
     * instance.
     */
    public static DownloadManager getInstance()
    {
        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new DownloadManager();
            }
            return instance;
        }
    }

    private synchronized void removeTask(UpdateInfo updateInfo)
    {
        if (tasks.containsKey(updateInfo.filePathName))
        {
            tasks.remove(updateInfo.filePathName);
        }
    }

    /**
     * DownloadTask.cancel notifies the listener and deletes the stored record; the task is then
     * dropped from the map. A path with no task is ignored.
     */
    public final synchronized void cancelTask(UpdateInfo updateInfo)
    {
        DownloadTask task = (DownloadTask) tasks.get(updateInfo.filePathName);
        if (task != null)
        {
            task.cancel();
            removeTask(task.info);
        }
    }

    /**
     * A second task for a path already present does not replace the existing one. Only its info
     * record is swapped in, so the existing task's downloader and timing fields stay as they were.
     */
    public final synchronized void addTask(DownloadTask task)
    {
        if (!tasks.containsKey(task.info.filePathName))
        {
            tasks.put(task.info.filePathName, task);
        }
        else
        {
            DownloadTask taskInfo = (DownloadTask) tasks.get(task.info.filePathName);
            taskInfo.info = task.info;
        }
    }

    public final void setListener(DownloadListener downloadListener)
    {
        listener = downloadListener;
    }

    /**
     * Duplicate listeners are skipped, and after setListeners(null) both adding and removing do
     * nothing.
     */
    public final void addListener(AppItem taskListener)
    {
        if (listeners != null && !listeners.contains(taskListener))
        {
            listeners.add(taskListener);
        }
    }

    public final void setJsonData(String json)
    {
        jsonData = json;
    }

    public final void setTaskList(ArrayList arrayList)
    {
        taskList = arrayList;
    }

    public final void setListeners(LinkedList list)
    {
        listeners = list;
    }

    public final synchronized DownloadTask getTask(String filePath)
    {
        return tasks == null ? null : (DownloadTask) tasks.get(filePath);
    }

    public final String getJsonData()
    {
        return jsonData;
    }

    public final void removeListener(AppItem taskListener)
    {
        if (listeners != null && listeners.contains(taskListener))
        {
            listeners.remove(taskListener);
        }
    }

    public final LinkedList getListeners()
    {
        return listeners;
    }

    /**
     * startTask, resumeTask and pauseTask do nothing for a path with no task.
     */
    public final synchronized void startTask(String filePath)
    {
        DownloadTask task = (DownloadTask) tasks.get(filePath);
        if (task != null)
        {
            task.startDownload();
        }
    }

    public final ArrayList getTaskList()
    {
        return taskList;
    }

    public final synchronized void resumeTask(String filePath)
    {
        DownloadTask task = (DownloadTask) tasks.get(filePath);
        if (task != null)
        {
            task.resume();
        }
    }

    public final synchronized Map getTasks()
    {
        return tasks;
    }

    public final synchronized void pauseTask(String filePath)
    {
        DownloadTask task = (DownloadTask) tasks.get(filePath);
        if (task != null)
        {
            // Passing false pauses without calling the listener's onPause.
            task.pause(false);
        }
    }

    public final DownloadListener getListener()
    {
        return listener;
    }

    /**
     * Same steps as cancelTask, looked up by the file path directly instead of through a record.
     */
    public final synchronized void cancelTaskById(String filePath)
    {
        DownloadTask task = (DownloadTask) tasks.get(filePath);
        if (task != null)
        {
            task.cancel();
            removeTask(task.info);
        }
    }

    public final void loadData()
    {
        Thread loaderThread = new Thread(new DownloadLoader(this));
        loaderThread.start();
    }
}
