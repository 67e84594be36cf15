/*
 * Lists the files of one directory, or in search mode collects files starting at a directory, then
 * sorts them and posts the result through a Handler. run() sends 809 to start (arg1 1 in search
 * mode, 0 otherwise), then 807 with the path normalised to end in "/", then 802 with the list, the
 * sort mode and fileCount. Browse mode also puts a DirWatcherTask on the listed directory,
 * stopping the task's previous watcher first. fileCount is reset to zero at the start of run() and
 * is not set anywhere else in the code shown here; the filters receive this task.
 */
package com.torbedor.iReader.local.task;

import android.os.Handler;
import android.os.Message;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.local.cache.BookSorter;
import com.torbedor.iReader.local.cache.ScanListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 浏览文件任务，负责搜索本地文件
 * 
 */
public final class FileListTask extends BaseBookTask
{
    /**
     * Watcher for the directory shown in browse mode; listDirectory stops the old one before
     * creating the next, so a task keeps at most one running.
     */
    protected DirWatcherTask observer;
    /**
     * 当前浏览目录
     */
    private String dirPath = "";
    /**
     * 是否为搜索模式
     */
    private boolean searchMode;
    /**
     * 扫描文件监听器
     */
    ScanListener listener;
    /**
     * File extensions handed to the collecting filters.
     */
    String[] fileTypes;
    /**
     * 浏览到的文件格式的文件总数
     */
    public int fileCount;

    /**
     * 构造函数
     * 
     * @param dirPath
     *            当前浏览的路径
     * @param handler
     *            消息发送对象
     * @param fileTypes
     *            浏览的文件格式
     * @param searchMode
     *            是否为搜索模式
     */
    public FileListTask(String dirPath, Handler handler, String fileTypes[], boolean searchMode)
    {
        super(handler);

        this.dirPath = dirPath;
        this.searchMode = searchMode;
        this.fileTypes = fileTypes;

        // Reads the same "fileSortType" preference that ActivityLocalBase.sortBooks writes,
        // falling back to 1 when it is unset.
        setSortMode(PreferenceStore.getInstance().getInt("fileSortType", 1));
    }

    /**
     * 搜索并获取指定目录下符合指定文件格式的文件
     * 
     * @param directory
     *            指定目录
     * @param container
     *            文件列表
     */
    final void collectFiles(File directory, ArrayList container)
    {
        // 枚举目录下的文件，由FileCollectFilter收集
        directory.listFiles(new FileCollectFilter(this, fileTypes, container));
    }

    /**
     * 列出指定目录下符合指定文件格式的文件
     * 
     * @return 文件列表
     */
    private ArrayList listDirectory()
    {
        // Falls back to the root when dirPath is missing or not a directory, overwriting the
        // field. For example, a missing "/sdcard/gone/" is replaced by "/" and the root is listed.
        // If the root itself fails, or a NullPointerException or SecurityException is caught, null
        // is returned.
        try
        {
            // 浏览到的文件格式的文件总数
            fileCount = 0;

            File directory = new File(dirPath);
            if (!directory.exists() || !directory.isDirectory())
            {
                if (dirPath.equals("/"))
                {
                    return null;
                }

                dirPath = "/";
                directory = new File(dirPath);
            }

            // Stops the previous watcher before a new one is set up.
            if (observer != null)
            {
                observer.stopWatching();
            }

            observer = new DirWatcherTask(this, dirPath);
            observer.startWatching();

            ArrayList container = new ArrayList();// 新容器存放扫描到的文件

            // 枚举目录下的文件，由DirFilter收集
            directory.listFiles(new DirFilter(this, fileTypes, container));
            // listFiles calls the DirFilter once per entry, and the filter holds this container;
            // the array listFiles returns is ignored, so the result is whatever the filter added.
            return container;
        }
        catch (NullPointerException nullEx)
        {
            nullEx.printStackTrace();
        }
        catch (SecurityException secEx)
        {
            secEx.printStackTrace();
        }
        // Reached only after one of the caught exceptions.
        return null;
    }

    /**
     * 设置扫描文件监听器
     * 
     * @param listener
     *            扫描文件监听器
     */
    public final void setListener(ScanListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // 浏览到的文件格式的文件总数
        fileCount = 0;

        // 是否被取消？
        if (!cancelled)
        {
            // 通知：开始扫描
            Message msg = handler.obtainMessage();
            msg.what = 809;
            // ActivityLocalBase treats arg1 1 as the start of a search: it sets its searching flag
            // and shows the search wait dialog.
            msg.arg1 = searchMode ? 1 : 0;
            msg.obj = AppContext.getContext().getResources().getString(R.string.file_come_frist);
            handler.sendMessage(msg);

            // For example, "/sdcard" becomes "/sdcard/"; this form is sent in 807 and becomes the
            // activity's current path when it is not searching.
            if (!dirPath.endsWith("/"))
            {
                dirPath = dirPath + "/";
            }

            // 通知：更新标题栏当前浏览的目录
            msg = handler.obtainMessage();
            msg.what = 807;
            msg.obj = dirPath;
            handler.sendMessage(msg);

            System.currentTimeMillis();

            // 浏览到的图书文件列表
            ArrayList container;
            // Search mode collects through FileCollectFilter from dirPath as given, without the
            // root fallback or the directory watcher used when browsing.
            if (searchMode)
            {
                // 获取全部文件（可能耗时极长）
                container = new ArrayList();
                this.collectFiles(new File(dirPath), container);
            }
            else
            {
                // 获取当前文件夹下的文件
                container = listDirectory();
            }

            // 对文件排序
            if (container != null && sorter != null)
            {
                // The inherited optional comparator is applied first, and only to a non-null list;
                // BookSorter then sorts by sortMode.
                Collections.sort(container, sorter);
            }
            BookSorter.prepare();
            BookSorter.sort(container, sortMode);

            // Drops any 809 start message still queued, so it is not handled after the 802 result.
            handler.removeMessages(809);

            // 通知：扫描结果
            msg = handler.obtainMessage();
            msg.what = 802;
            msg.obj = container;
            msg.arg1 = sortMode;
            // arg2 carries the total of files of the requested types, which is reset to zero at
            // the start of run().
            msg.arg2 = fileCount;
            handler.sendMessage(msg);
        }
    }
}
