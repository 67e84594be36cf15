/*
 * Hosts an app market as a web page, alongside a native list of market download tasks whose
 * progress and install states are kept in step with that page. onCreate binds the views and
 * listeners, seeds appList from the DownloadManager tasks whose package type is "market",
 * registers for download events and loads the market page. Listener and task classes in this
 * package reach the activity's state through the static helpers, which add, update or remove list
 * entries and refresh the empty-list view. refreshInstallStatus copies states from the download
 * tasks and marks installed packages. syncDownloadStates sends the per-package states to the page
 * as JSON.
 */
package com.torbedor.iReader.market;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.net.Downloader;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.view.AliquotLinearLayout_EX;
import com.torbedor.iReader.ui.extension.view.ImageView_EX_TH;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.ui.extension.view.TitleTextView;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.update.UpdateUtil;
import com.torbedor.iReader.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class MarketActivity extends ActivityBase {

    private ThemeRelativeLayout titleLayout;
    private TitleTextView titleText;
    ImageView_EX_TH leftButton;
    MarketWebView webView;
    Downloader webLoader;
    LinearLayout errorLayout = null;
    /**
     * Checked by onKeyDown for a pending message 3, which decides between handleDoubleBack and
     * goBack.
     */
    Handler uiHandler = new Handler();
    private Button retryButton;
    /**
     * Set by showError and cleared by message 115, so the error layout and web view swap back only
     * when the error is actually up.
     */
    boolean isShowingError = false;
    LinearLayout downloadAppLayout;
    FrameLayout marketFrame;
    private ListView appListView;
    private TextView emptyText;
    private ImageView newBadge;
    AliquotLinearLayout_EX moduleLayout;
    /**
     * Holds this activity's own UpdateInfo copies. addOrUpdateApp and removeApp change it under
     * the activity's lock, and MarketAdapter shows it.
     */
    ArrayList appList;// app data list
    MarketAdapter appAdapter;// market adapter
    private ModuleListener moduleListener = new ModuleChangeListener(this);
    private ActionListener settingCallback;
    private DownloadListener dataListener;
    private WebViewListener webListener = new MarketWebListener(this);

    /**
     * Mode 1 sets the recommend title and mode 2 the manage title; any other mode leaves the
     * current title unchanged.
     */
    private void showTitle(int mode) {
        switch (mode) {
            case 1:
                this.titleText.setText(String.valueOf(AppContext.getString(R.string.market_recommend)));
                break;
            case 2:
                this.titleText.setText(String.valueOf(AppContext.getString(R.string.market_manage)));
                break;
            default:
                break;
        }

    }

    static void showModeTitle(MarketActivity activity, int mode) {
        activity.showTitle(mode);
    }

    static void addApp(MarketActivity activity, UpdateInfo info) {
        activity.addOrUpdateApp(info);
    }

    /**
     * Appends the type as one more query parameter joined with "&". For example, a callbackUrl of
     * "a?id=7" and type "x" requests "a?id=7&app_callback_type=x". A null info, an empty
     * callbackUrl or a webLoader not yet created sends nothing.
     */
    static void reportCallback(MarketActivity activity, UpdateInfo info, String callbackType) {
        if (info != null && !TextUtils.isEmpty(info.callbackUrl)) {
            String url = info.callbackUrl + "&app_callback_type=" + callbackType;
            if (activity.webLoader != null) {
                activity.webLoader.request(url);
            }
        }
    }

    /**
     * The back arrow and a single back press both step through the web view's history first, and
     * close the activity only once there is no page left to return to.
     */
    final void goBack() {
        if(this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            this.finish();
        }

    }

    /**
     * Synchronized on the activity, the same lock removeApp takes, so the list is not changed from
     * two threads at once. Entries are matched by UpdateInfo.equals. Packages whose type is not
     * "market" are ignored.
     */
    private synchronized void addOrUpdateApp(UpdateInfo info) {
        if(info != null && info.packageType.equals("market") && this.appList != null) {
            if(this.appList.contains(info)) {
                Iterator iterator = this.appList.iterator();

                while(iterator.hasNext()) {
                    UpdateInfo item = (UpdateInfo)iterator.next();
                    if(item.equals(info)) {
                        // An existing entry takes only the size, byte count and state from the
                        // caller, and its progress is worked out again from those two numbers.
                        // Every other field keeps its earlier value.
                        item.totalSize = info.totalSize;
                        item.downloadedBytes = info.downloadedBytes;
                        item.progress = UpdateUtil.getProgress(item.downloadedBytes, item.totalSize);
                        item.downloadState = info.downloadState;
                        break;
                    }
                }
            } else {
                // A new entry is a field-by-field copy, so later changes to the caller's object do
                // not reach the list. The checked flag always starts false.
                UpdateInfo copy = new UpdateInfo();
                copy.appId = info.appId;
                copy.filePathName = info.filePathName;
                copy.downloadUrl = info.downloadUrl;
                copy.versionName = info.versionName;
                copy.softName = info.softName;
                copy.versionCode = info.versionCode;
                copy.callbackUrl = info.callbackUrl;
                copy.imageIcon = info.imageIcon;
                copy.description = info.description;
                copy.fileSize = info.fileSize;
                copy.downloadState = info.downloadState;
                copy.packageName = info.packageName;
                copy.packageType = info.packageType;
                copy.downloadedBytes = info.downloadedBytes;
                copy.totalSize = info.totalSize;
                copy.classifyId = info.classifyId;
                copy.progress = UpdateUtil.getProgress(copy.downloadedBytes, copy.totalSize);
                copy.callbackUrl = info.callbackUrl;
                copy.virturlCount = info.virturlCount;
                copy.checked = false;
                this.appList.add(copy);
            }
        }

    }

    /**
     * Unlike addOrUpdateApp, this copies progress as given instead of working it out again, and it
     * does not take the activity's lock. The adapter is notified only when a matching entry is
     * found. The empty-state view is refreshed first, even when info is null or is not a market
     * package.
     */
    static void updateAppProgress(MarketActivity activity, UpdateInfo info) {
        activity.updateEmptyState();
        if (info != null && info.packageType.equals("market")) {
            for (UpdateInfo item : (ArrayList<UpdateInfo>) activity.appList) {
                if (item.equals(info)) {
                    item.progress = info.progress;
                    item.downloadedBytes = info.downloadedBytes;
                    item.downloadState = info.downloadState;
                    if (activity.appAdapter != null) {
                        activity.appAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Runs RefreshAppsTask on a fresh thread each time, and onResume calls it on every return to
     * the activity.
     */
    final void refreshApps() {
        (new Thread(new RefreshAppsTask(this))).start();
    }

    final synchronized void removeApp(UpdateInfo info) {
        if(info != null && info.packageType.equals("market") && this.appList != null && this.appList.contains(info)) {
            this.appList.remove(info);
        }

    }

    /**
     * Shows the list or the "no data" text, and shows the badge when at least one entry's state is
     * not 5. State 5 is the value refreshInstallStatus and syncDownloadStates give to packages
     * found among the installed apps.
     */
    final void updateEmptyState() {
        if(this.appList != null && this.appList.size() > 0) {
            this.appListView.setVisibility(View.VISIBLE);
            this.emptyText.setVisibility(View.GONE);
            Iterator iterator = this.appList.iterator();

            // count apps that are not yet installed
            int pendingCount;
            // Every item adds one and every state-5 item takes it back. For example, states 1, 5
            // and 0 leave a count of 2, so the badge shows; three items all in state 5 leave 0, so
            // it hides.
            for(pendingCount = 0; iterator.hasNext(); ++pendingCount) {
                UpdateInfo item = (UpdateInfo)iterator.next();
                if(item.downloadState == 5) {
                    --pendingCount;
                }
            }

            if(pendingCount != 0) {
                this.newBadge.setVisibility(View.VISIBLE);
            } else {
                this.newBadge.setVisibility(View.GONE);
            }
        } else {
            this.appListView.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.VISIBLE);
            this.newBadge.setVisibility(View.GONE);
        }

    }

    static void showError(MarketActivity activity) {
        activity.errorLayout.setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.INVISIBLE);
        activity.isShowingError = true;
    }

    /**
     * Builds the page's state list from the DownloadManager task list in three steps. First each
     * task is reset to 0 and then takes the state of the appList entry with the same package name.
     * Next, any package in the installed list is set to 5. Finally the result is serialized and
     * sent to the web view.
     */
    static void syncDownloadStates(MarketActivity activity) {
        ArrayList apps = DownloadManager.getInstance().getTaskList();
        if (apps == null) {
            return;
        }
        // A task that was paused is reported as downloading
        for (UpdateInfo app : (ArrayList<UpdateInfo>) apps) {
            // Resetting first means a task with no matching appList entry reports 0, not whatever
            // state it carried before.
            app.downloadState = 0;
            for (UpdateInfo item : (ArrayList<UpdateInfo>) activity.appList) {
                if (app.packageName.equals(item.packageName)) {
                    app.downloadState = item.downloadState;
                    if (app.downloadState == 2) {
                        app.downloadState = 1;
                    }
                    break;
                }
            }
        }
        // This is the AppItem list that refreshInstallStatus stores from Device.getInstalledApps.
        // Because this pass runs after the appList pass, installed status overrides any download
        // state.
        LinkedList installed = DownloadManager.getInstance().getListeners();
        if (installed != null) {
            for (UpdateInfo app : (ArrayList<UpdateInfo>) apps) {
                for (AppItem installedApp : (LinkedList<AppItem>) installed) {
                    if (app.packageName.equals(installedApp.packageName)) {
                        app.downloadState = 5;
                        break;
                    }
                }
            }
        }
        if (activity.webView != null) {
            MarketWebView webView = activity.webView;
            // JSON array of {"packagename":"...","status":n} for the page
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            // For example, tasks "a" in state 1 and "b" in state 5 give
            // [{"packagename":"a","status":1},{"packagename":"b","status":5}]. An empty task list
            // gives "[]".
            if (apps != null && apps.size() > 0) {
                for (UpdateInfo app : (ArrayList<UpdateInfo>) apps) {
                    builder.append('{');
                    builder.append("\"");
                    builder.append("packagename");
                    builder.append("\"");
                    builder.append(":");
                    builder.append("\"");
                    builder.append(app.packageName);
                    builder.append("\",");
                    builder.append("\"");
                    builder.append("status");
                    builder.append("\"");
                    builder.append(":");
                    builder.append(app.downloadState);
                    builder.append('}').append(',');
                }
                // Drops the comma left after the last object.
                builder.deleteCharAt(builder.length() - 1);
            }
            webView.sendUpdateMessage(builder.append(']').toString());
        }
    }

    /**
     * First each market task's state is copied onto the matching appList entry. Then every entry
     * whose package is installed is set to 5, so the installed status wins over the task state.
     */
    public final void refreshInstallStatus() {
        Map tasks = DownloadManager.getInstance().getTasks();
        LinkedList installedApps = Device.getInstalledApps();
        DownloadManager.getInstance().setListeners(installedApps);
        Iterator keyIterator = tasks.keySet().iterator();

        while(keyIterator != null && keyIterator.hasNext()) {
            // Each key is looked up in the tasks map to reach its DownloadTask, whose info carries
            // the live state.
            UpdateInfo info = ((DownloadTask)tasks.get(((String)keyIterator.next()).toString())).info;
            if(info.packageType.equals("market")) {
                Iterator appIterator = this.appList.iterator();

                while(appIterator.hasNext()) {
                    UpdateInfo item = (UpdateInfo)appIterator.next();
                    if(item.equals(info)) {
                        item.downloadState = info.downloadState;
                        break;
                    }
                }
            }
        }

        if(installedApps != null) {
            DownloadManager.getInstance().setListeners(installedApps);
            Iterator appIterator = this.appList.iterator();

            while(appIterator.hasNext()) {
                UpdateInfo item = (UpdateInfo)appIterator.next();
                Iterator installedIterator = installedApps.iterator();

                while(installedIterator.hasNext()) {
                    AppItem installedApp = (AppItem)installedIterator.next();
                    if(item.packageName.equals(installedApp.packageName)) {
                        item.downloadState = 5;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Message 115 undoes showError, hiding the error layout and showing the web view again. All
     * other messages are ignored.
     */
    @Override
    protected final void onHandleMessage(Message message) {
        switch (message.what) {
            case 115:
                if(this.isShowingError) {
                    this.isShowingError = false;
                    this.errorLayout.setVisibility(View.INVISIBLE);
                    this.webView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Opens a centered dialog for a broken install file. The title is set after it is shown, and
     * InstallErrorListener receives both the dialog and the failed UpdateInfo.
     */
    public final void showInstallError(UpdateInfo info) {
        String message = AppContext.getString(R.string.market_install_file_error);
        AlertDialog2 dialog = new AlertDialog2(this, (byte)0);
        dialog.setupButtons(R.array.alert_btn_d, new Boolean[]{Boolean.valueOf(true), Boolean.valueOf(false)});
        dialog.showCentered(message);
        dialog.setTitle(AppContext.getString(R.string.ask_tital));
        dialog.setCompoundListener(new InstallErrorListener(dialog, info));
    }

    @Override
    public void finish() {
        super.finish();
        DisplayUtil.overrideTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Registers the package-change callback with MarketReceiver before building the views. The web
     * view must be initialized with its listeners before the image preference is applied and the
     * page is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        this.setContentView(R.layout.market_webview_act);
        MarketReceiver.setListener(new PackageChangeCallback(this, (byte)0));
        this.settingCallback = new MarketActionListener(this, (byte)0);
        this.titleLayout = (ThemeRelativeLayout)this.findViewById(R.id.public_title_layout_ID);
        this.titleText = (TitleTextView)this.findViewById(R.id.public_top_text_Id);
        this.leftButton = (ImageView_EX_TH)this.findViewById(R.id.public_top_btn_l);
        this.webView = (MarketWebView)this.findViewById(R.id.online_webview);
        this.webView.init(this.webListener, this.settingCallback);
        boolean showImage = PreferenceStore.getInstance().getBoolean("OnlineShowImage", true);
        this.webView.setBlockNetworkImages(showImage);
        this.errorLayout = (LinearLayout)this.findViewById(R.id.online_error_layout);
        this.errorLayout.setOnClickListener(null);
        this.errorLayout.setVisibility(View.INVISIBLE);
        this.webView.setVisibility(View.VISIBLE);
        this.retryButton = (Button)this.findViewById(R.id.online_error_btn_retry);
        this.downloadAppLayout = (LinearLayout)this.findViewById(R.id.lldownloadApp);
        this.marketFrame = (FrameLayout)this.findViewById(R.id.flMarket);
        this.downloadAppLayout.setVisibility(View.INVISIBLE);
        this.marketFrame.setVisibility(View.VISIBLE);
        this.appListView = (ListView)this.findViewById(R.id.lvMarket);
        this.emptyText = (TextView)this.findViewById(R.id.tvNotData);
        this.newBadge = (ImageView)this.findViewById(R.id.ivNew);
        this.moduleLayout = (AliquotLinearLayout_EX)this.findViewById(R.id.aliquot_ex);
        this.moduleLayout.initModulesButton(MenuFactory.createMarketBar(), 0, false);
        this.moduleLayout.setListener_Module(this.moduleListener);
        this.findViewById(R.id.public_top_right).setVisibility(View.INVISIBLE);
        this.dataListener = new MarketDownloadListener(this, (byte)0);
        this.leftButton.setOnClickListener(new BackClickListener(this));
        this.webView.setOnLongClickListener(new WebLongClickListener(this));
        this.titleText.setOnClickListener(new TitleClickListener(this));
        this.retryButton.setOnClickListener(new RetryClickListener(this));
        // The list has to exist before the tasks are added to it and before MarketAdapter is built
        // over it, since addOrUpdateApp does nothing while appList is null.
        this.appList = new ArrayList();
        Map tasks = DownloadManager.getInstance().getTasks();
        if(tasks != null) {
            Iterator keyIterator = tasks.keySet().iterator();

            while(keyIterator != null && keyIterator.hasNext()) {
                UpdateInfo info = ((DownloadTask)tasks.get(((String)keyIterator.next()).toString())).info;
                this.addOrUpdateApp(info);
            }
        }

        if(this.webLoader != null) {
            this.webLoader.cancel();
        }

        // This loader sends only the callback requests made by reportCallback.
        this.webLoader = new Downloader();
        this.webLoader.setListener(new WebLoaderCallback(this));
        DownloadManager.getInstance().setListener(this.dataListener);
        this.appAdapter = new MarketAdapter(this, this.appList);
        this.appListView.setAdapter(this.appAdapter);
        String url = UrlConfig.buildUrl("https://ah2.market.example/book/u/p/api.php?Act=sideApp");
        // Clearing the history leaves the market page as the first entry, so goBack from it closes
        // the activity.
        this.webView.clearHistory();
        this.webView.loadUrl(url);
        this.showTitle(1);
    }

    /**
     * Sets the DownloadManager listener to null so download events stop reaching this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.dataListener = null;
        DownloadManager.getInstance().setListener(this.dataListener);
    }

    /**
     * A back press with message 3 still pending removes that message and leaves through
     * handleDoubleBack. Otherwise goBack runs. Back is always reported as handled, and other keys
     * go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.uiHandler.hasMessages(3)) {
                this.uiHandler.removeMessages(3);
                this.handleDoubleBack();
            } else {
                this.goBack();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * The theme is applied again and the app list is refreshed on every resume, so changes made
     * while away show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.titleLayout.setTheme();
        this.leftButton.setTheme();
        this.refreshApps();
    }

    /** The message a failed download is shown with: no network, else none (0, the general one). */
    static int getErrorCode() {
        return Device.getCurrentNetworkType() == Device.NETTYPE_ERROR ? R.string.tip_net_error : 0;
    }

    /** A second back press in a row leaves the market, whatever page it shows. */
    final void handleDoubleBack() {
        this.finish();
    }
}
