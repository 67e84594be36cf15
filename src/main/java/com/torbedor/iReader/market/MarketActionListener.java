/*
 * Handles actions raised from the market page against the activity's app list: starting a
 * download, opening an app, reloading the list and reporting a failed add. onStartTask first looks
 * for the app in activity.appList and acts on its state, instead of queueing a second task for it.
 */
package com.torbedor.iReader.market;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.update.UpdateUtil;

import java.util.Iterator;

final class MarketActionListener implements ActionListener
{

    final MarketActivity activity;

    private MarketActionListener(MarketActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this only delegates to the private constructor.
     */
    MarketActionListener(MarketActivity activity, byte flag)
    {
        this(activity);
    }

    @Override
    public final void onAddTaskError()
    {
        AppContext.showToast(AppContext.getString(R.string.market_addtask_error));
    }

    @Override
    public final void onStartTask(UpdateInfo updateInfo)
    {
        UpdateInfo info;
        for (Iterator itr = activity.appList.iterator(); itr.hasNext(); )
        {
            info = (UpdateInfo) itr.next();
            if (updateInfo.equals(info))
            {
                // State 4 installs the finished file and state 5 opens the installed app; any
                // other state only shows that a task already exists.
                switch (info.downloadState)
                {
                    case 4:
                        UpdateUtil.install(activity, updateInfo.filePathName,
                                new InstallCallback(activity, updateInfo));
                        return;
                    case 5:
                        UpdateUtil.open(activity, updateInfo.packageName);
                        return;
                }
                AppContext.showToast(AppContext.getString(R.string.market_have_task));
                return;
            }
        }

        AppContext.showToast(AppContext.getString(R.string.market_add_task));

        // Only apps missing from the list get a new task, which is registered with the manager and
        // then started by its file path.
        DownloadTask task = new DownloadTask(updateInfo);
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.addTask(task);
        DownloadManager.getInstance().startTask(updateInfo.filePathName);
    }

    @Override
    public final void onRetry()
    {
        activity.refreshApps();
    }

    @Override
    public final void onOpenApp(UpdateInfo updateInfo)
    {
        UpdateUtil.open(activity, updateInfo.packageName);
    }
}
