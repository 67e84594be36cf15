/*
 * Base activity for browsing local files: it shows the current path and a file list, runs the
 * list, add and remove tasks, and reacts to their Handler messages. openDirectory clears the list
 * and starts a FileListTask; handleMessage then updates the path view, the dialogs and the adapter
 * as messages arrive. The add and remove tasks are started on the adapter's item list and end with
 * 805 or 806, which close the loading dialog. The "fileSortType" preference is shared by
 * sortBooks, which writes it, and by every task start, which passes it to execute. isSearching is
 * set by the first search message and cleared by goBack.
 */
package com.torbedor.iReader.local.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.item.SortByName;
import com.torbedor.iReader.bookshelf.item.SortBySize;
import com.torbedor.iReader.bookshelf.item.SortByTime;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.local.cache.BookSorter;
import com.torbedor.iReader.local.cache.FileListAdapter;
import com.torbedor.iReader.local.cache.LocalActionListener;
import com.torbedor.iReader.local.cache.PathSelectListener;
import com.torbedor.iReader.local.cache.ScanListener;
import com.torbedor.iReader.local.task.AddBooksTask;
import com.torbedor.iReader.local.task.BaseBookTask;
import com.torbedor.iReader.local.task.FileListTask;
import com.torbedor.iReader.local.task.RemoveBooksTask;
import com.torbedor.iReader.ui.extension.alert.LabelGridDialog;
import com.torbedor.iReader.ui.extension.alert.LoadingDialog;
import com.torbedor.iReader.ui.extension.alert.SearchWaitDialog;
import com.torbedor.iReader.ui.extension.pop.PopMenu;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.view.ImageView_EX_TH;
import com.torbedor.iReader.util.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ActivityLocalBase extends ActivityBase implements PathSelectListener, LocalActionListener
{
    /**
     * 左上角回退按钮
     */
    protected ImageView_EX_TH leftButton;
    /**
     * 右上角扫描按钮
     */
    protected ImageView_EX_TH rightButton;
    /**
     * Head shortcut bar, looked up in initViews.
     */
    protected LinearLayout headLayout;
    /**
     * 标题栏布局
     */
    RelativeLayout titleLayout;
    /**
     * 返回上级目录按钮
     */
    protected TextView backView;
    /**
     * 当前路径显示
     */
    protected TextView pathView;
    /**
     * 文件列表
     */
    protected LocalListView listView;
    /**
     * 文件适配器
     */
    protected FileListAdapter adapter;
    /**
     * 标题
     */
    protected TextView topTitle;
    /**
     * 当前浏览的文件夹路径
     */
    protected String currentPath = "";
    /**
     * 当前选择的文件类型
     */
    protected String extensions[];
    /**
     * 当前浏览的文件
     */
    protected BookItem2 selectedBook;
    /**
     * 当前排序方式
     */
    protected int sortMode = 0;
    /**
     * 加载中对话框
     */
    private LoadingDialog searchDialog;
    /**
     * 正在搜索中的请稍等。。。。 dialog
     */
    protected SearchWaitDialog dialog;
    /**
     * 弹出标签菜单
     */
    protected LabelGridDialog popupDialog;
    /**
     * 标签列表适配器
     */
    protected LabelIndexAdapter menuAdapter;
    /**
     * 是否正在导入本地图书过程中
     */
    protected boolean isLoading;
    /**
     * 是否为搜索模式
     */
    protected boolean isSearching;
    /**
     * 按目录路径保存的排序值
     */
    protected Map sortPositions;
    /**
     * 添加书籍/移除书籍任务
     * 
     * @see com.torbedor.iReader.local.task.AddBooksTask
     * @see com.torbedor.iReader.local.task.RemoveBooksTask
     */
    protected BaseBookTask bookTask;
    /**
     * 浏览当前目录下文件任务，负责搜索本地文件
     */
    protected FileListTask fileListTask;

    /**
     * One listener is shared by the top-left button and the back text.
     */
    private View.OnClickListener backClickListener = new BackClickListener(this);

    /**
     * 扫描文件监听器
     */
    protected ScanListener taskListener = new ProgressListener(this);

    /**
     * Click handler for the top-right scan button, attached in initViews.
     */
    protected View.OnClickListener rightClickListener = new ScanMenuClickListener(this);

    protected View.OnClickListener pathClickListener = new LocalPathClickListener(this);

    /**
     * 显示搜索对话框
     * 
     * @param text
     *            显示搜索数量
     */
    private void showDialog(CharSequence text)
    {
        // The search wait dialog is built once and reused; later calls only replace its message,
        // and show() runs only if it is hidden.
        if (dialog == null)
        {
            dialog = new SearchWaitDialog(this);
            // 使得自定义组件居中显示
            dialog.setGravity(Gravity.CENTER);
            dialog.setOnDismissListener(new DialogDismissListener(this));
        }
        // 点击其他区域对话框不消失
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(text);
        if (!dialog.isShowing())
        {
            dialog.show();
        }
    }

    /**
     * 取消正在执行的任务
     */
    static void cancelTasks(ActivityLocalBase activity)
    {
        // Cancels whichever task objects are present; the tasks check their cancel flag between
        // items, so work in progress can finish its current item.
        if (activity.bookTask != null)
        {
            activity.bookTask.cancel();
        }
        if (activity.fileListTask != null)
        {
            activity.fileListTask.cancel();
        }
    }

    private synchronized String getParentPath()
    {
        // For "/sdcard/books/" this gives "/sdcard"; it returns null for the root, or when the
        // parent is missing or unreadable.
        File parent = new File(currentPath).getParentFile();
        if (parent != null && parent.exists() && parent.canRead())
        {
            return parent.getAbsolutePath();
        }
        else
        {
            return null;
        }
    }

    /**
     * 显示弹出菜单标签页面
     */
    @Override
    public final void showPopupMenu()
    {
        // Returns early if the label dialog is already open. The dialog is created once, but a new
        // label adapter is built each time so it wraps the current file adapter.
        if (popupDialog != null && popupDialog.isShowing())
        {
            return;
        }
        if (popupDialog == null)
        {
            // 初始化菜单
            popupDialog = new LabelGridDialog(AppContext.getCurrentActivity(), new LocalItemClickListener(this));
            popupDialog.setOnDismissListener(new PopupDismissListener(this));
        }
        // 标签列表
        menuAdapter = new LabelIndexAdapter(AppContext.getContext());
        // 设置要添加的图书适配器
        menuAdapter.setBookAdapter(adapter);
        popupDialog.setAdapter(menuAdapter);
        popupDialog.show();
    }

    public void setSortMode(int mode)
    {

    }

    /**
     * 排序方式改变事件处理
     */
    public void onSortChanged(int sortWay)
    {
    }

    @Override
    protected void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        // 805 comes from AddBooksTask, and arg1 is the number of books added.
        case 805:
            // 显示添加书籍结果信息
            AppContext.showToast(Html.fromHtml(String.format(AppContext.getString(R.string.file_tip_add2shelf), msg.arg1)));
            dismissSearchDialog();
            break;
        // 806 comes from RemoveBooksTask; it reads bookTask.count, so bookTask must still be the
        // remove task at this point.
        case 806:
            // 删除完成，更新列表
            adapter.decreaseSelectedCount(bookTask.count);
            adapter.notifyDataSetChanged();
            dismissSearchDialog();
            break;
        case 807:
            // While searching, path messages are ignored, so the path view keeps the browsed
            // directory.
            if (!isSearching)
            {
                // 显示正在浏览的路径
                currentPath = (String) msg.obj;
                pathView.setText(currentPath);
                pathView.invalidate();
            }
            break;
        case 809:
            // 搜索和添加中。。。
            String text = (String) msg.obj;
            // arg1 1 marks the start of a search: the sent text is replaced by a book or image
            // hint chosen by subclass type. Any other value shows the loading dialog with the sent
            // text, and its dismiss listener is set again on every message.
            if (msg.arg1 == 1)
            {
                isSearching = true;

                String info;
                if (this instanceof ActivityLocalBook)
                {
                    info = getResources().getString(R.string.tip_serch_book);
                }
                else
                {
                    info = getResources().getString(R.string.tip_serch_image);
                }
                showDialog(info);
            }
            else
            {
                // 初始化dialog
                if (searchDialog == null)
                {
                    searchDialog = new LoadingDialog(this);
                }
                searchDialog.setText(text);
                if (!searchDialog.isShowing())
                {
                    searchDialog.show();
                }
                searchDialog.setOnDismissListener(new SearchDismissListener(this));
            }
            break;
        case 799:
            // 更新文件列表
            BookItem2 foundBook = (BookItem2) msg.obj;
            adapter.addItem(foundBook);
            // The list refresh is posted rather than run inline; arg1 is the running total shown
            // in the search dialog while it is open.
            handler.post(new NotifyDataInvalidatedTask(this));

            if (dialog != null && dialog.isShowing())
            {
                if (this instanceof ActivityLocalImage)
                {
                    showDialog(Html.fromHtml(String.format(AppContext.getString(R.string.file_search_curr_image), msg.arg1)));
                }
                else
                {
                    showDialog(Html.fromHtml(String.format(AppContext.getString(R.string.file_search_curr), msg.arg1)));
                }
            }
            break;
        case 803:
            // 列表中添加文件
            BookItem2 selFile = new BookItem2(new File((String) msg.obj));
            // Entries added from a path message start unchecked.
            selFile.checked = false;

            ArrayList list = adapter.getItems();
            list.add(selFile);
            adapter.notifyDataSetChanged();
            break;
        case 804:
            // 从列表移除文件
            selFile = new BookItem2(new File((String) msg.obj));
            // A fresh object is built here, so remove() finds the entry through BookItem2.equals.
            adapter.getItems().remove(selFile);
            adapter.notifyDataSetChanged();
            break;
        case 810:
            // 更新列表
            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    /**
     * 开始浏览指定文件夹
     * 
     * @param dirPath
     *            要浏览的路径
     * @param fileTypes
     *            要搜索的文件格式
     * @param searchMode
     *            是否为搜索模式
     */
    protected final void openDirectory(String dirPath, String[] fileTypes, boolean searchMode)
    {
        File dir = new File(dirPath);
        // Requires mounted external storage and an existing, readable directory; otherwise only a
        // toast appears and the current list stays.
        if (Device.isExternalStorageMounted() && dir.exists() && dir.canRead())
        {
            // 置空listview
            clearAdapter();
            // 浏览当前文件夹
            bookTask = null;
            fileListTask = null;
            fileListTask = new FileListTask(dirPath, handler, fileTypes, searchMode);
            fileListTask.setListener(taskListener);
            // The task starts with the saved sort mode, which defaults to 1 when unset.
            fileListTask.execute(PreferenceStore.getInstance().getInt("fileSortType", 1));
        }
        else
        {
            // 显示错误报告
            AppContext.showToast(R.string.file_no_can_read_dir);
        }
    }

    /**
     * 显示图书
     * 
     * @param books
     */
    protected void showBooks(ArrayList books)
    {
        // The mode goes to 1 before the new items are set, then to the mode saved for currentPath,
        // or 0 when there is none.
        onSortChanged(1);

        if (adapter != null)
        {
            adapter.setItems(books);
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }

        Integer findMode = (Integer) sortPositions.get(currentPath);
        onSortChanged(findMode == null ? 0 : findMode.intValue());
    }

    @Override
    public final void startScan(String[] extensions)
    {
        // A null or empty extension list does nothing; otherwise a search starts from the SD card
        // root.
        if (extensions == null || extensions.length == 0)
        {
            return;
        }
        openDirectory(Device.getSdcardPath(), extensions, true);
    }

    /**
     * 初始化界面元素
     */
    protected final void initViews()
    {
        // 头部快捷栏
        headLayout = (LinearLayout) findViewById(R.id.file_local_head_fast);

        // 右按钮
        rightButton = (ImageView_EX_TH) findViewById(R.id.public_top_btn_r);
        // Both top buttons are shown, and the right one gets the scan icon.
        rightButton.setVisibility(View.VISIBLE);

        // 左按钮(返回)
        leftButton = (ImageView_EX_TH) findViewById(R.id.public_top_btn_l);
        leftButton.setVisibility(View.VISIBLE);
        titleLayout = (RelativeLayout) findViewById(R.id.public_title_layout_ID);
        rightButton.setImageResource(R.drawable.local_scanning_icon);

        // 当前路径
        pathView = (TextView) findViewById(R.id.local_path);
        pathView.setText(currentPath);

        backView = (TextView) findViewById(R.id.local_back);

        // 标题
        topTitle = (TextView) findViewById(R.id.public_top_text_Id);
        topTitle.setVisibility(View.VISIBLE);
        topTitle.setText(R.string.file_title_manager);

        // 注册左上角按钮返回监听
        leftButton.setOnClickListener(backClickListener);
        backView.setOnClickListener(backClickListener);
        // 注册右上角按钮
        rightButton.setOnClickListener(rightClickListener);
        // 注册路径点击
        pathView.setOnClickListener(pathClickListener);
    }

    /**
     * A search returns to a listing of currentPath; otherwise the parent is opened, unless it is
     * null, empty or "/", in which case the activity closes. For example, "/sdcard/" has parent
     * "/", so back finishes.
     */
    protected void goBack()
    {
        String parent = getParentPath();
        if (isSearching)
        {
            openDirectory(currentPath, extensions, false);
            isSearching = false;
        }
        else if (parent != null && !parent.equals("") && !parent.equals("/"))
        {
            openDirectory(parent, extensions, false);
        }
        else
        {
            finish();
        }
    }

    /**
     * 按指定方式排序列表
     * 
     * @param sortType
     */
    protected final synchronized void sortBooks(int sortType)
    {
        // Name sorting replaces the adapter items with the BookSorter result, while time and size
        // sort in place. Any other value changes no order but is still saved to the preference.
        if (adapter == null)
        {
            return;
        }

        switch (sortType)
        {
        case 1:
            // 按名排序
            ArrayList books = adapter.getItems();
            if (books != null)
            {
                // The name sort is followed by BookSorter.sort, whose result replaces the adapter
                // items. The time and size sorts call adapter.removeLabels first and then sort in
                // place.
                Collections.sort(books, new SortByName());
                BookSorter.prepare();
                adapter.setItems(BookSorter.sort(books, sortType));
            }
            break;
        case 2:
            // 按时间排序
            adapter.removeLabels();
            books = adapter.getItems();
            if (books != null)
            {
                Collections.sort(books, new SortByTime());
            }
            break;
        case 3:
            // 按大小排序
            adapter.removeLabels();

            books = adapter.getItems();
            if (books != null)
            {
                Collections.sort(books, new SortBySize());
            }
            break;
        default:
            break;
        }

        if (null != adapter)
        {
            adapter.notifyDataSetInvalidated();
        }

        // 保存排序方式
        PreferenceStore.getInstance().putInt("fileSortType", sortType);
    }

    /**
     * 开始删除操作
     */
    protected final void startRemoveTask()
    {
        bookTask = null;
        // The task gets the adapter's own list and removes entries from it directly.
        bookTask = new RemoveBooksTask(adapter.getItems(), handler);
        bookTask.execute(PreferenceStore.getInstance().getInt("fileSortType", 1));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // If handleKeyEvent consumes the event, the default dispatch is skipped.
        return handleKeyEvent(event) ? true : super.dispatchKeyEvent(event);
    }

    /**
     * 开始添加操作
     */
    protected final void startAddTask()
    {
        bookTask = null;
        // Adds the checked items of the adapter's list; the 805 result closes the loading dialog.
        bookTask = new AddBooksTask(adapter.getItems(), handler);
        bookTask.execute(PreferenceStore.getInstance().getInt("fileSortType", 1));
    }

    /**
     * 清空列表
     */
    protected void clearAdapter()
    {
        if (adapter != null)
        {
            // Clears the list before a new directory is loaded.
            adapter.setItems((ArrayList) null);
        }
    }

    @Override
    public void finish()
    {
        // Drops queued messages with what 3 before finishing; the exit transition is applied after
        // super.finish().
        handler.removeMessages(3);
        super.finish();
        DisplayUtil.overrideTransition(this, R.anim.slide_in_top_ac, R.anim.slide_out_bottom_ac);
    }

    /**
     * 浏览目录
     */
    protected final void reloadDirectory()
    {
        // Reloads currentPath in browse mode, setting the sort mode to 1 first.
        onSortChanged(1);
        openDirectory(currentPath, extensions, false);
    }

    /**
     * 关闭搜索进度框
     */
    protected final void dismissSearchDialog()
    {
        if (searchDialog != null && searchDialog.isShowing())
        {
            searchDialog.dismiss();
        }
        // Setting it to null makes the next 809 message create a new LoadingDialog.
        searchDialog = null;
    }

    /**
     * 关闭进度框
     */
    protected final void dismissDialog()
    {
        // Unlike the loading dialog, this one is kept for reuse.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // sortPositions must exist before showBooks reads it; currentPath is null when the
        // "openPath" extra is absent.
        sortPositions = new HashMap();
        Intent intent = getIntent();
        if (intent != null)
        {
            currentPath = intent.getStringExtra("openPath");
        }

        // 默认当前没有导入本地文档
        isLoading = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // A placeholder item lets the options menu open at all; onMenuOpened then shows the custom
        // pop menu instead.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        // The back key closes the activity directly, without going through goBack.
        case KeyEvent.KEYCODE_BACK:
            finish();
            return true;
        default:
            // allow other key to work
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A new PopMenu is inflated on each opening, filled with the sort menu and marked with the
        // current selection.
        popMenu = (PopMenu) inflater.inflate(R.layout.menu, null);
        // pop menu items
        popMenu.setAdapter(MenuFactory.createSortMenu(getApplicationContext()));
        popMenu.setActivity(this);
        // check current item
        popMenu.setSelection(selection);
        // set item click listener
        popMenu.setItemClickListener(new PopMenuItemListener(this));
        popMenu.slideIn();
        // Returning false stops the system options menu from showing, so only the pop menu
        // appears.
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void openOptionsMenu()
    {
        super.openOptionsMenu();
    }
}
