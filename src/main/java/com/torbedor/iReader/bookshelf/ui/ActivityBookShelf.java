/*
 * Runs the bookshelf screen. On the first onResume it builds the layout: the shelf list with its
 * message header, the first-run guide, the side shelf and the slide menu. After that,
 * reloadBookList re-queries the book database whenever the edit mode, selection, sort order or
 * download state changes. Helper threads and listener objects report back through the activity
 * handler, and handleMessage turns numbered messages into single-cover refreshes, list reloads,
 * progress dialogs or opening the selected book. Opening a book goes through selectedBook: an
 * optional cover animation ends by posting message 203, openBook starts a reader, and that
 * reader's result plays the closing animation. Startup runs the guide, then the legal terms, then
 * the update check, with update state kept in preferences.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.ui.ActivityPDF;
import com.torbedor.iReader.app.ActionListener;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityApplyBase;
import com.torbedor.iReader.bookshelf.SideLeft.SlideActionListener;
import com.torbedor.iReader.bookshelf.SideLeft.SlideMenu_EX;
import com.torbedor.iReader.bookshelf.SideLeft.SlideStatusListener;
import com.torbedor.iReader.bookshelf.model.BookFileInfo;
import com.torbedor.iReader.bookshelf.model.BookItem;
import com.torbedor.iReader.bookshelf.model.BookState;
import com.torbedor.iReader.bookshelf.manager.BookCacheCleaner;
import com.torbedor.iReader.bookshelf.manager.BookCoverItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfAdapter;
import com.torbedor.iReader.bookshelf.manager.BookshelfCursor;
import com.torbedor.iReader.bookshelf.manager.CoverDrawable;
import com.torbedor.iReader.bookshelf.msg.BookShelfMsgView;
import com.torbedor.iReader.bookshelf.msg.MsgAction;
import com.torbedor.iReader.config.RemoteControlManager;
import com.torbedor.iReader.config.SideBarManager;
import com.torbedor.iReader.config.SlideStore;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.datacollect.OperationLogger;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.local.ui.ActivityLocalBook;
import com.torbedor.iReader.online.DownloadInfo;
import com.torbedor.iReader.online.download.DownloadManager;
import com.torbedor.iReader.online.download.OrderManager;
import com.torbedor.iReader.online.download.SerialUpdater;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.settings.FontConfig;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.Recommend.RecommendDialog;
import com.torbedor.iReader.Recommend.RecommendManager;
import com.torbedor.iReader.service.NotifyStore;
import com.torbedor.iReader.setting.ui.ActivitySettingDefault;
import com.torbedor.iReader.share.ShareHelper;
import com.torbedor.iReader.ui.animation.BookOpenAnimation;
import com.torbedor.iReader.ui.animation.ScrollerFullScreenHorizontal;
import com.torbedor.iReader.ui.base.AlertBoxDialog;
import com.torbedor.iReader.ui.extension.alert.AlertDialog2;
import com.torbedor.iReader.ui.extension.alert.BookDetailDialog;
import com.torbedor.iReader.ui.extension.alert.ButtonGroupDialog;
import com.torbedor.iReader.ui.extension.alert.DeleteSourceDialog;
import com.torbedor.iReader.ui.extension.alert.DialogCallback;
import com.torbedor.iReader.ui.extension.alert.FeedbackDialog;
import com.torbedor.iReader.ui.extension.alert.LoadingDialog;
import com.torbedor.iReader.ui.extension.pop.PopMenu;
import com.torbedor.iReader.ui.extension.pop.ShelfEditPop;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.pop.gallery.GalleryManager;
import com.torbedor.iReader.ui.extension.pop.gallery.PopCallback;
import com.torbedor.iReader.ui.extension.pop.gallery.PopMenuListener;
import com.torbedor.iReader.ui.extension.view.AliquotLinearLayout_EX;
import com.torbedor.iReader.ui.extension.view.ImageView_EX_TH;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;
import com.torbedor.iReader.update.UpdateChecker;
import com.torbedor.iReader.update.UpdateInfo;
import com.torbedor.iReader.update.UpdateManager;
import com.torbedor.iReader.update.UpdateUtil;

import java.io.File;

/**
 * Implements ActionListener and DialogCallback so that loaders and dialogs can call onAction and
 * onResult. The package-private static helpers take the shelf instance as an explicit argument
 * instead of using this. Much of the state below is shared between those helpers and the lifecycle
 * methods.
 */
public class ActivityBookShelf extends ActivityApplyBase implements ActionListener, DialogCallback {
    private SlideStatusListener slideStatusListener = new ShelfSlideListener(this);
    private SlideActionListener slideMenuListener = new ShelfSideMenuListener(this);
    /**
     * Created by the first reloadBookList call. Later calls only swap in a new cursor, so code
     * that runs after the first onResume assumes this field is non-null.
     */
    BookshelfAdapter shelfAdapter;
    /**
     * Identity token. onResult reloads the list only when it receives this exact object with ok
     * set to true. handleMessage passes it for message 10.
     */
    private static final Object refreshToken = new Object();
    /**
     * Created on the first checkOnlineUpdate call and reused after that. onResult stops it before
     * reloading the list.
     */
    private SerialUpdater onlineBookTask;
    /**
     * Set when the launch URL asks for a soft update check. That check has already run with
     * ignoreFrequency=true, so finishStartup skips its own automatic check once and then clears
     * this flag.
     */
    private boolean softUpdateCheck = false;
    private View.OnClickListener headClickListener = new ShelfClickListener(this);
    ImageView_EX_TH headLeftView, headRightView;
    BookShelfMsgView headerView;
    private ImageView_TH headCenterView;
    /**
     * While true, dispatchKeyEvent, dispatchTouchEvent and onKeyDown consume every input event. It
     * is cleared by the end of the closing animation, by each onResume, and by onActivityResult
     * when no closing animation is played or an exception occurs.
     */
    boolean animating = false;
    BookOpenAnimation openAnimation;
    View_BookShelfList bookListView;
    /**
     * onAction(Object) cancels the running shelfLoader only when it is handed this token.
     */
    private static final Object loadingToken = new Object();
    /**
     * Overwritten from the theme's sortOrder on each getSortOrder call. The value 1 means pinyin
     * order, and it also makes onResume restore the saved scroll position.
     */
    int sortType = 0;
    private FrameLayout mainLayout;
    AbsoluteLayout animationContainer;
    ImageView displayCoverView;
    private ThemeRelativeLayout headLayout;
    /**
     * Either Pub or Edit, and set to Pub on the first onResume. Edit changes the row filter in
     * reloadBookList and turns on the selection status shown on covers.
     */
    ShelfMode editMode;
    /**
     * The top, in pixels, of the first visible list child. It is negative when that row is partly
     * scrolled off, for example -40. It is passed as the offset to setSelectionFromTop.
     */
    int savedListTop;
    /**
     * Adapter position of the first visible item. onResult persists it under BookShelfSelection,
     * and the first onResume reads it back.
     */
    int savedPosition;
    ImageView displayContentView;
    private int headHeight;
    /**
     * Set to 9 when a request-9 activity returns, which makes the next onResume restore the scroll
     * position. onPause, onResume and every onActivityResult reset it to 0 first.
     */
    private int returnCode;
    private MsgAction headerMessageListener = new ShelfMsgListener(this);
    /**
     * 书架书籍的数量
     */
    int bookCount;
    FontConfig readSettings;
    FrameLayout guideLayout;
    protected PopCallback popMenuCallback = new ShelfPopupListener(this);
    private LoadingDialog progressDialog;
    /**
     * Filled by playOpenBookAnimation: x is the first shelf cover's left edge and y is the tapped
     * cover's top plus the list and header offsets.
     */
    Point animationStartPoint;
    /**
     * The cache cleaner started by clearShelf. onAction cancels it only for loadingToken, but
     * clears this reference on every call.
     */
    BookCacheCleaner shelfLoader;
    private PopMenuListener popMenuItemListener = new PopMenuActionListener(this);
    SlideMenu_EX slideMenu;
    /**
     * Built once by showUpdateDialog and reused. Its title, text and button labels are set only
     * when it is created.
     */
    AlertBoxDialog updateDialog = null;
    /**
     * Built once by showInstallDialog and reused. The forced or normal button set is chosen only
     * when it is created.
     */
    AlertDialog2 forceUpdateDialog = null;
    BookShelf_EX bookShelfView;
    /**
     * The book targeted by the last tap or long press. Message 203, openBook, showBookMenu,
     * deleteSelectedBook and onBookInfoChanged all read it and expect it to be set.
     */
    BookItem selectedBook = null;

    final void showNetError() {
        AppContext.showToast(getResources().getString(R.string.tip_net_error));
    }

    /**
     * Resets each cached update flag, date and text field to false, 0 or an empty string, so the
     * next checkUpdate starts with no known pending update. It is called when the stored version
     * markers differ and when a forced update's file fails the version check.
     */
    private static void clearUpdatePrefs() {
        PreferenceStore.getInstance().put("UPDATE_PFE_KEY", false);
        PreferenceStore.getInstance().put("UPDATE_FORCE_PFE_KEY", false);
        PreferenceStore.getInstance().put("NEW_APP_UPDATE_PFE_KEY", 0);
        PreferenceStore.getInstance().put("NEW_APP_INSTALL_PFE_KEY", 0);
        PreferenceStore.getInstance().put("UPDATE_KEY_PFE_KEY", "");
        PreferenceStore.getInstance().put("UPDATE_FORCE", false);
        PreferenceStore.getInstance().put("UPDATE_WIFI", false);
        PreferenceStore.getInstance().put("UPDATE_DES_PFE_KEY", "");
        PreferenceStore.getInstance().put("DOWNLOAD_URK_PFE_KEY", "");
        PreferenceStore.getInstance().put("VERSION_NAME_PFE_KEY", "");
        PreferenceStore.getInstance().put("UPDATE_FILENAME_PFE_KEY", "");
    }

    /**
     * Shows the terms with two buttons that map to true and false, and ShelfTermsListener receives
     * the choice. The HTML resource is converted to plain text with Html.fromHtml(...).toString(),
     * so markup is removed before the left-aligned display.
     */
    final void showLegalTerms() {
        AlertDialog2 dialog = new AlertDialog2(this);
        dialog.setSelectedIndex(19);
        String content = Html.fromHtml(this.getResources().getString(R.string.LegalTerms_Content)).toString();
        dialog.showLeftAligned(content);
        dialog.setSmallTipText();
        dialog.setupButtons(R.array.LegalTerms_Arr, new Boolean[] {
                Boolean.valueOf(true), Boolean.valueOf(false)
        });
        dialog.setTitle(AppContext.getString(R.string.LegalTerms_Title));
        dialog.setCompoundListener(new ShelfTermsListener(this, dialog));
        dialog.setOnKeyListener(new ShelfKeyLogListener(this));
    }

    /**
     * The last startup step, reached after the guide and legal terms are done. It runs the daily
     * automatic update check unless a launch-time soft check already ran, then starts remote
     * control and requests the side-bar items.
     */
    final void finishStartup() {
        if(!this.softUpdateCheck) {
            this.checkUpdate(false);
        }

        // Cleared so that the next finishStartup call, such as on a later onResume, runs the
        // automatic check again.
        this.softUpdateCheck = false;
        RemoteControlManager.getInstance().init();
        SideBarManager.getInstance().requestSideBar();
    }

    // Removes shelf entries whose local file no longer exists, together with their cover and cached data.
    static void removeMissingBooks(ActivityBookShelf shelf) {
        // Uses the same ordering as the visible shelf. Rows with shelfhide=1 are never examined,
        // so their missing files stay in the database.
        Cursor cursor = BookDatabase.getInstance().queryBooks("shelfhide<>1", shelf.getSortOrder());
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex("path"));
            // Online-only entries store the Net_Book_Path marker instead of a real path, so they
            // are kept even though no file exists for them.
            if (!FileUtil.isExistingFile(path) && !path.equals("Net_Book_Path")) {
                String coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
                int bookId = cursor.getInt(cursor.getColumnIndex("bookid"));
                // The database row is removed by path first. The file, cover, per-book directory
                // and any files prefixed with the book id are then deleted, and each step
                // tolerates an already missing file.
                BookDatabase.getInstance().deleteBookByPath(path);
                FileUtil.deleteFileIfExists(path);
                FileUtil.deleteFileIfExists(coverPath);
                FileUtil.deleteFileIfExists(AppPaths.getBookDir(bookId));
                FileUtil.deleteFilesWithIdPrefix(bookId);
            }
        }
        // Reloading gives the adapter a fresh cursor without the deleted rows.
        shelf.reloadBookList();
    }

    static void checkUpdateNow(ActivityBookShelf shelf) {
        shelf.checkUpdate(true);
    }

    static void markAnimating(ActivityBookShelf shelf) {
        shelf.animating = true;
    }

    /**
     * Clears each guide page image's background drawable before removing every guide view, so no
     * image view still references those bitmaps after the guide is gone.
     */
    static void clearGuideView(ActivityBookShelf shelf) {
        ViewGroup scroller = (ViewGroup) shelf.guideLayout.findViewById(R.id.h_scroller);
        for (int i = 0; i < scroller.getChildCount(); i++) {
            ((ImageView) scroller.getChildAt(i)).setBackgroundDrawable(null);
        }
        shelf.guideLayout.removeAllViews();
    }

    /**
     * Runs when the guide finishes. It writes the 6300 version marker so that later onResume calls
     * skip the guide. It then either continues startup or, if the terms flag lealterms is not yet
     * set, shows the legal terms first.
     */
    static void finishGuide(ActivityBookShelf shelf) {
        shelf.showStartupDialogs();
        PreferenceStore.getInstance().put("iReader_version", "6300");
        if (PreferenceStore.getInstance().getBoolean("lealterms", false)) {
            shelf.finishStartup();
        } else {
            shelf.showLegalTerms();
        }
    }

    /**
     * Adds the left offsets of the list, the item, the cover image inside the item and the item's
     * parent row. For example, list 0 + item 120 + cover 8 + row 10 gives x = 138, which is
     * measured in the list's parent coordinates.
     */
    private int getBookCoverX(View view) {
        ImageView coverView = (ImageView)view.findViewById(R.id.book_cover_id);
        View coverParent = (View)view.getParent();
        return this.bookListView.getLeft() + view.getLeft() + coverView.getLeft() + coverParent.getLeft();
    }

    /**
     * With the open-book effect turned off, this posts message 203 to open the book at once.
     * Otherwise, unless an animation is already running, it places two overlay images exactly over
     * the tapped cover and starts the opening animation. onShelfAnimationEnd then posts 203 when
     * that animation finishes.
     */
    static void playOpenBookAnimation(ActivityBookShelf shelf, View view) {
        if (!SettingManager.getInstance().getThemeConfig().openBookEffect) {
            shelf.handler.sendEmptyMessage(203);
        } else if (!shelf.animating) {
            // Requests a garbage collection before the overlay bitmaps and the animation are set
            // up.
            System.gc();
            shelf.animationContainer.setVisibility(View.VISIBLE);
            ImageView itemCover = ((BookCoverItem) view).cover;
            int coverX = shelf.getBookCoverX(view);
            ImageView coverView = (ImageView) view.findViewById(R.id.book_cover_id);
            View coverParent = (View) view.getParent();
            // Uses the same offset sum as getBookCoverX, with tops instead of lefts, to place the
            // overlays vertically.
            int coverY = coverView.getTop() + shelf.bookListView.getTop() + view.getTop() + coverParent.getTop();
            AbsoluteLayout.LayoutParams coverParams = (AbsoluteLayout.LayoutParams) shelf.displayCoverView.getLayoutParams();
            AbsoluteLayout.LayoutParams contentParams = (AbsoluteLayout.LayoutParams) shelf.displayContentView.getLayoutParams();
            coverParams.x = coverX;
            contentParams.x = coverX;
            coverParams.y = coverY;
            contentParams.y = coverY;
            // Both overlays take the on-screen cover's exact size, so the animation starts from
            // the cover's own rectangle.
            coverParams.width = itemCover.getWidth();
            coverParams.height = itemCover.getHeight();
            contentParams.width = itemCover.getWidth();
            contentParams.height = itemCover.getHeight();
            shelf.displayCoverView.setLayoutParams(coverParams);
            shelf.displayContentView.setLayoutParams(contentParams);
            // The selected book's cover must be a BitmapDrawable, because the cast throws
            // otherwise. The same drawable is shown on the overlay and handed to the animation.
            BitmapDrawable drawable = (BitmapDrawable) shelf.selectedBook.coverView.getDrawable();
            shelf.displayCoverView.setImageDrawable(drawable);
            shelf.displayContentView.setImageBitmap(BitmapCache.getInstance().getBitmap(R.drawable.open_book_bg, null));
            shelf.openAnimation = shelf.createBookAnimation(true, drawable);
            shelf.animationStartPoint = new Point();
            // If the header view is absent, its height counts as 0.
            int headerHeight = shelf.headerView != null ? shelf.headerView.getHeight() : 0;
            if (shelf.bookListView != null && shelf.bookListView.getChildCount() > 0) {
                ViewGroup firstRow = (ViewGroup) shelf.bookListView.getChildAt(0);
                ViewGroup secondRow = (ViewGroup) shelf.bookListView.getChildAt(1);
                // When child 0 of the list is the message header, the first book is taken from the
                // next row instead. Only that first cover's x is used.
                View firstBook = firstRow instanceof BookShelfMsgView ? secondRow.getChildAt(0)
                        : firstRow.getChildAt(0);
                shelf.animationStartPoint.x = shelf.getBookCoverX(firstBook);
                int itemTop = itemCover.getTop();
                // The tapped cover's top inside its item, plus the list top, plus the header
                // height. For example, 12 + 80 + 60 gives y = 152.
                shelf.animationStartPoint.y = itemTop + shelf.bookListView.getTop() + headerHeight;
            }
            // Enables the list's drawing cache for the animation. onResume and onStop turn it off
            // again.
            shelf.bookListView.setDrawingCacheEnabled(true);
            shelf.openAnimation.start();
        }
    }

    // Decides whether to prompt for a newly found version or hand it over for installation.
    static void handleUpdateResult(ActivityBookShelf shelf, UpdateInfo updateInfo, boolean ignoreFrequency) {
        // Forced update: if UPDATE_FORCE_PFE_KEY is false, the prompt is shown. Otherwise control
        // falls through to the install at the end.
        if (UpdateUtil.forceUpdate) {
            if (!PreferenceStore.getInstance().getBoolean("UPDATE_FORCE_PFE_KEY", false)) {
                shelf.showUpdateDialog(updateInfo);
                return;
            }
        } else if (UpdateUtil.wifiAuth) {
            if (Device.getCurrentNetworkType() != 3) {
                if (!PreferenceStore.getInstance().getBoolean("UPDATE_PFE_KEY", false)) {
                    // The prompt is limited to once per day. If NEW_APP_UPDATE_PFE_KEY already
                    // holds today and the check was automatic, nothing happens. Otherwise today is
                    // stored and the dialog is shown.
                    if (DisplayUtil.isToday(PreferenceStore.getInstance().getInt("NEW_APP_UPDATE_PFE_KEY", 0)) && !ignoreFrequency) {
                        return;
                    }
                    PreferenceStore.getInstance().put("NEW_APP_UPDATE_PFE_KEY", DisplayUtil.today());
                    shelf.showUpdateDialog(updateInfo);
                    return;
                }
                UpdateManager.getInstance().install(shelf, updateInfo);
                return;
            }
        } else if (!PreferenceStore.getInstance().getBoolean("UPDATE_PFE_KEY", false)) {
            if (DisplayUtil.isToday(PreferenceStore.getInstance().getInt("NEW_APP_UPDATE_PFE_KEY", 0)) && !ignoreFrequency) {
                return;
            }
            PreferenceStore.getInstance().put("NEW_APP_UPDATE_PFE_KEY", DisplayUtil.today());
            shelf.showUpdateDialog(updateInfo);
            return;
        }
        UpdateManager.getInstance().install(shelf, updateInfo);
    }

    static void refreshBookItem(ActivityBookShelf shelf, String filePath) {
        shelf.refreshBook(filePath, false);
    }

    /**
     * Asks whether to remove the selected book. ShelfBookDialogListener is told whether the
     * request came from edit mode.
     */
    static void showDeleteBookDialog(ActivityBookShelf shelf, boolean fromEditMode) {
        LayoutInflater inflater = (LayoutInflater) shelf.getSystemService("layout_inflater");
        DeleteSourceDialog dialog = new DeleteSourceDialog(shelf);
        dialog.addContentView(inflater.inflate(R.layout.alert_delete_base, null));
        dialog.showWithTip(R.string.public_remove, R.string.bookshelf_dialog_delete_book);
        dialog.setCompoundListener(new ShelfBookDialogListener(shelf, dialog, fromEditMode));
    }

    /**
     * When changed is true, the cover path becomes the stored one, or one derived from the book
     * path when none is stored. The live CoverDrawable reloads it, the row is updated, the scroll
     * position is restored and the list is reloaded. When changed is false it only posts message
     * 203, which opens the selected book.
     */
    static void onBookInfoChanged(ActivityBookShelf shelf, boolean changed, BookInfo bookInfo) {
        if (changed) {
            shelf.selectedBook.coverPath = bookInfo.coverPath != null ? bookInfo.coverPath : AppPaths.getCoverPath(bookInfo.path);
            BookItem item = shelf.selectedBook;
            item.coverPath = shelf.selectedBook.coverPath;
            if (item.coverView.getDrawable() instanceof CoverDrawable) {
                ((CoverDrawable) item.coverView.getDrawable()).loadCustomCover(item.coverPath);
                item.coverView.invalidate();
            }
            // The database row gets the same cover path, so the reload and later lookups agree
            // with the cover on screen.
            bookInfo.coverPath = shelf.selectedBook.coverPath;
            shelf.selectedBook.coverChanged = true;
            BookDatabase.getInstance().updateBook(bookInfo);
            shelf.bookListView.setSelectionFromTop(shelf.savedPosition, shelf.savedListTop);
            shelf.reloadBookList();
        } else {
            shelf.handler.sendEmptyMessage(203);
        }
    }

    /**
     * Finds the visible cover whose book path equals filePath by scanning the list rows and
     * skipping the message header. It refreshes that book's new-chapter count and download status
     * from buildBookState and optionally marks it selected. In Edit mode it also syncs the book's
     * selection with BookShelfManager, then redraws only that cover. A null or empty path, or a
     * book scrolled off screen, changes nothing, and the first match ends the search.
     */
    private void refreshBook(String filePath, boolean isSelected) {
        if(filePath != null && !filePath.equals("")) {
            int childCount = this.bookListView.getChildCount();

            for(int i = 0; i < childCount; ++i) {

                View tmpView = this.bookListView.getChildAt(i);
                if(tmpView != null && !(tmpView instanceof BookShelfMsgView)) {
                    LinearLayout childRow = (LinearLayout)tmpView;

                    int rowChildCount = childRow.getChildCount();
                    for(int j = 0; j < rowChildCount; ++j) {

                        // Each child of a book row is expected to be a BookCoverItem whose tag is
                        // the BookItem it shows.
                        BookCoverItem childRowBook = (BookCoverItem)childRow.getChildAt(j);
                        if(childRowBook != null) {

                            BookItem bookItem = (BookItem)childRowBook.getTag();
                            if(bookItem != null && bookItem.filePath.equals(filePath)) {

                                BookshelfCursor data = this.shelfAdapter.data;
                                BookState bookState = BookshelfCursor.buildBookState(bookItem.filePath);
                                bookItem.state.newChapterCount = bookState.newChapterCount;
                                bookItem.state.downloadStatus = bookState.downloadStatus;
                                CoverDrawable coverDrawable = (CoverDrawable)bookItem.coverView.getDrawable();
                                // markSelected is called only if the drawable is not already
                                // selected, so a repeated refresh leaves it unchanged.
                                if(isSelected && !coverDrawable.isSelected()) {
                                    coverDrawable.markSelected();
                                }

                                if(this.editMode == ShelfMode.Edit) {
                                    bookItem.setSelected(BookShelfManager.getInstance().isSelected(filePath));
                                }

                                bookItem.coverView.invalidate();
                                return;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * When ignoreFrequency is true the check was asked for by the user: network type -1 shows the
     * net-error toast, and anything else shows progress and registers ShelfUpdateCallback. When it
     * is false the check is automatic and goes online at most once a day, tracked by
     * CHECK_PFE_KEY. On other calls it resumes an update stored under UPDATE_KEY_PFE_KEY, or
     * rebuilds a forced one from preferences.
     */
    private void checkUpdate(boolean ignoreFrequency) {
        try {
            String prefs_softVer = PreferenceStore.getInstance().getString("", "0");
            String prefs_iresVer = PreferenceStore.getInstance().getString("", "0");
            PreferenceStore.getInstance().getString("UPDATE_KEY_PFE_KEY", "");
            // Copies the wifi-only and forced-update flags from preferences into UpdateUtil's
            // static fields. handleUpdateResult, showUpdateDialog and showInstallDialog read them
            // later.
            UpdateUtil.wifiAuth = PreferenceStore.getInstance().getBoolean("UPDATE_WIFI", false);
            UpdateUtil.forceUpdate = PreferenceStore.getInstance().getBoolean("UPDATE_FORCE", false);
            if(!"6300".equals(prefs_softVer) || !"".equals(prefs_iresVer)) {
                clearUpdatePrefs();
                PreferenceStore.getInstance().put("", "6300");
                PreferenceStore.getInstance().put("", "");
            }

            if(ignoreFrequency) {
                int networkType = Device.getCurrentNetworkType();
                if(networkType == -1) {
                    this.showNetError();
                } else {
                    this.showProgress(this.getResources().getString(R.string.request_software_update));
                    UpdateChecker.getInstance().setListener(new ShelfUpdateCallback(this, true));
                }
            } else {
                String match = PreferenceStore.getInstance().getString("UPDATE_KEY_PFE_KEY", "");
                String downloadURL = PreferenceStore.getInstance().getString("DOWNLOAD_URK_PFE_KEY", "");
                String description = PreferenceStore.getInstance().getString("UPDATE_DES_PFE_KEY", "");
                String newVer = PreferenceStore.getInstance().getString("VERSION_NAME_PFE_KEY", "");
                String fileName = PreferenceStore.getInstance().getString("UPDATE_FILENAME_PFE_KEY", "");
                int lastCheckTime = PreferenceStore.getInstance().getInt("CHECK_PFE_KEY", 0);
                // First automatic check of the day. Offline with a stored update key, it resumes
                // that update through checkAndResume. Online, it registers the listener and stores
                // today, so later calls the same day take the stored-update branch.
                if(!DisplayUtil.isToday(lastCheckTime)) {
                    if(Device.getCurrentNetworkType() == -1) {
                        if(!TextUtils.isEmpty(match)) {
                            UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo(match);
                            if(updateInfo != null) {
                                UpdateChecker checker = UpdateChecker.getInstance();
                                new ShelfDownloadCallback(this, false);
                                checker.checkAndResume(this, updateInfo, new ShelfUpdateCallback(this, false));
                            }
                        }
                    } else {
                        UpdateChecker.getInstance().setListener(new ShelfUpdateCallback(this, false));
                        PreferenceStore.getInstance().put("CHECK_PFE_KEY", DisplayUtil.today());
                    }
                } else if(!TextUtils.isEmpty(match)) {
                    UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo(match);
                    if(updateInfo != null) {
                        UpdateChecker.getInstance().startUpdate(this, updateInfo, new ShelfDownloadCallback(this, false), new ShelfUpdateCallback(this, false));
                    } else if(UpdateUtil.forceUpdate) {
                        UpdateInfo info = new UpdateInfo();
                        info.fileName = fileName;
                        info.versionName = newVer;
                        info.downloadUrl = downloadURL;
                        info.filePathName = match;
                        info.description = description;
                        info.filePathNameTemp = AppPaths.getTempPath(info.filePathName);
                        info.packageType = "update";
                        UpdateChecker.getInstance().startUpdate(this, info, new ShelfDownloadCallback(this, false), new ShelfUpdateCallback(this, false));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Enables only the child at childIndex and disables the rest. For example, index 0 with three
     * children leaves only the first enabled, and an out-of-range index disables them all.
     */
    static void enableOnlyChild(LinearLayout parent, int childIndex) {
        for(int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            if(i == childIndex)
                child.setEnabled(true);
            else
                child.setEnabled(false);
        }
    }

    /**
     * Same delete-style dialog as showDeleteBookDialog, but with the clear-other-books text.
     * ShelfSelectListener receives the book path that prompted it.
     */
    static void showClearOtherDialog(ActivityBookShelf shelf, String filePath) {
        LayoutInflater inflater = (LayoutInflater) shelf.getSystemService("layout_inflater");
        DeleteSourceDialog dialog = new DeleteSourceDialog(shelf);
        dialog.addContentView(inflater.inflate(R.layout.alert_delete_base, null));
        dialog.showWithTip(R.string.clear_book_byBookshelf, R.string.clear_other_book);
        dialog.setCompoundListener(new ShelfSelectListener(shelf, dialog, filePath));
    }

    /**
     * Deleting files needs mounted external storage, otherwise only a toast is shown. Before the
     * BookCacheCleaner thread starts with the activity handler, every download is stopped. The
     * thread is kept in shelfLoader so that onAction can cancel it.
     */
    static void clearShelf(ActivityBookShelf shelf, boolean deleteFiles) {
        if (!Device.isExternalStorageMounted() && deleteFiles) {
            shelf.showToast(AppContext.getString(R.string.tip_sdcard_file_not_can));
        } else {
            DownloadManager.getInstance().stopAll();
            shelf.shelfLoader = new BookCacheCleaner(shelf.handler, deleteFiles);
            shelf.shelfLoader.start();
        }
    }

    /**
     * The dialog's title, description and buttons are set only the first time it is built. Each
     * call shows it if it is hidden, and rebinds the button listener and back-key listener to the
     * updateInfo passed in.
     */
    private void showUpdateDialog(UpdateInfo updateInfo) {
        String title = AppContext.getString(R.string.update_title);
        String content = updateInfo.description;
        if(this.updateDialog == null) {
            LayoutInflater alertInflator = LayoutInflater.from(ActivityBookShelf.this);
            View view = alertInflator.inflate(R.layout.alert_info, null);
            TextView titleView = (TextView)view.findViewById(R.id.update_title);
            TextView contentView = (TextView)view.findViewById(R.id.update_content);
            titleView.setText(title);
            contentView.setText(content);

            AlertBoxDialog dialog = new AlertBoxDialog(this);
            dialog.useDefaultAnimation();
            dialog.addContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            this.updateDialog = dialog;
            // The buttons return 0 and 1. Forced updates use a different label array with the same
            // codes.
            Integer[] resultCodes = new Integer[] { 0, 1};
            this.updateDialog.setupButtons(UpdateUtil.forceUpdate ? R.array.alert_btn_update_force: R.array.alert_btn_update, resultCodes);
        }

        if(!this.updateDialog.isShowing()) {
            this.updateDialog.show();
        }

        this.updateDialog.setCanceledOnTouchOutside(false);
        this.updateDialog.setCompoundListener(new ShelfUpdateDialogListener(this, updateInfo));
        this.updateDialog.setOnKeyListener(new ShelfBackKeyListener(this));
    }

    /**
     * Nothing happens without a selected book, and deleting files requires mounted external
     * storage. A book with a non-zero download status is removed from DownloadManager and the
     * queue is saved. Only a book with status 0 has its database row deleted by id. The .cache
     * file is removed in either case, and with deleteFiles the book file, cover, directory and
     * id-prefixed files are removed too.
     */
    static void deleteSelectedBook(ActivityBookShelf shelf, boolean deleteFiles) {
        if (shelf.selectedBook != null) {
            if (!Device.isExternalStorageMounted() && deleteFiles) {
                shelf.showToast(AppContext.getString(R.string.tip_sdcard_file_not_can));
            } else {
                if (shelf.selectedBook.state.downloadStatus != 0) {
                    DownloadManager.getInstance().remove(shelf.selectedBook.filePath);
                    DownloadManager.getInstance().save();
                }
                if (shelf.selectedBook.state.downloadStatus == 0) {
                    BookDatabase.getInstance().deleteBook(shelf.selectedBook.dbId);
                }
                FileUtil.deleteFileIfExists(AppPaths.getCachePath(shelf.selectedBook.filePath) + ".cache");
                if (deleteFiles) {
                    FileUtil.deleteFileIfExists(shelf.selectedBook.filePath);
                    FileUtil.deleteFileIfExists(shelf.selectedBook.coverPath);
                    FileUtil.deleteFileIfExists(AppPaths.getBookDir(shelf.selectedBook.bookId));
                    FileUtil.deleteFilesWithIdPrefix(shelf.selectedBook.bookId);
                }
                shelf.reloadBookList();
            }
        }
    }

    /**
     * Dismisses any progress dialog before the toast appears.
     */
    final void showToast(String msg) {
        this.dismissProgress();
        AppContext.showToast(msg);
    }

    /**
     * Builds the ORDER BY text and caches the theme setting in sortType. 0 sorts by shelfweight
     * descending, then most recently read. 1 sorts by shelfweight descending, then pinyin
     * ascending. Any other value returns an empty string.
     */
    final String getSortOrder() {
        this.sortType = SettingManager.getInstance().getThemeConfig().sortOrder;
        String result = "";
        switch(this.sortType) {
            case 0:
                result = result + " shelfweight desc ,readlasttime desc ";
                break;
            case 1:
                result = result + " shelfweight desc ,pinyin asc";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * A progress dialog that is already showing only has its text changed. Otherwise a new one is
     * created and shown. Either way its dismiss listener is set again.
     */
    private void showProgress(String msg) {
        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.setText(msg);
        } else {
            this.progressDialog = new LoadingDialog(this);
            this.progressDialog.setText(msg);
            this.progressDialog.show();
        }

        this.progressDialog.setOnDismissListener(new ShelfDismissListener(this));
    }

    /**
     * With no list child, savedListTop keeps its old value while savedPosition is still updated.
     */
    final void saveScrollPosition() {
        final ViewGroup bookRow = (ViewGroup)this.bookListView.getChildAt(0);
        if(bookRow != null) {
            this.savedListTop = bookRow.getTop();
        }
        this.savedPosition = this.bookListView.getFirstVisiblePosition();
    }

    /**
     * Captures the current position, clears every selection and applies the current mode's status
     * flag to the adapter. It then pins the list at the same first position and offset before
     * reloading, so a mode change does not make the list jump.
     */
    final void restoreScrollPosition() {
        saveScrollPosition();
        BookShelfManager.getInstance().clearSelection();
        shelfAdapter.setStatusEnabled(editMode == ShelfMode.Edit);
        int SaveChapterPosition = this.bookListView.getFirstVisiblePosition();
        this.bookListView.setSelectionFromTop(SaveChapterPosition, this.savedListTop);
        this.reloadBookList();
    }

    /**
     * When the edit pop exists, button 3 in the row returned by hideAfterAnimation is disabled if
     * the cursor's stored count is 0. The pop then gets the total and selected counts. The
     * gallery's selected count is updated even when there is no pop.
     */
    private void refreshPopMenu() {
        if(ActivityBookShelf.this.editPop != null) {
            AliquotLinearLayout_EX aliquotButtons = ((ShelfEditPop)editPop).hideAfterAnimation();
            if(shelfAdapter.data.getStoredCount() == 0)
                aliquotButtons.disableButton(3);
            else
                aliquotButtons.enabledButton(3);

            ((ShelfEditPop)editPop).updateButtons(bookCount, BookShelfManager.getInstance().getSelectedCount());
        }

        GalleryManager.getInstance().setSelectedCount(Integer.valueOf(BookShelfManager.getInstance().getSelectedCount()));
    }

    /**
     * Synchronized on the activity. It records the header height first. Edit builds a new
     * ShelfEditPop, slides it in, wires its callbacks and sets its buttons. Pub slides out the
     * existing pop, if there is one.
     */
    final synchronized void refreshMenuForMode() {
        headHeight = headLayout.getHeight();
        switch(editMode) {
        case Edit:
            editPop = new ShelfEditPop(getApplicationContext());
            editPop.setActivity(this);
            editPop.slideIn();
            editPop.setPopCallback(new EditPopCallback(this));
            ((ShelfEditPop)editPop).setModuleListener(new ShelfEventListener(this));
            refreshPopMenu();
            break;
        case Pub:
            if(editPop != null)
                editPop.slideOut();
            break;
        default:
            break;
        }
    }

    /**
     * Leaves edit mode before starting the online screen, sliding the edit pop out if it is up.
     * The list is not reloaded here.
     */
    static void openOnline(ActivityBookShelf shelf) {
        if (shelf.editMode == ShelfMode.Edit && shelf.editPop != null) {
            shelf.editPop.slideOut();
        }
        shelf.editMode = ShelfMode.Pub;
        shelf.startActivity(new Intent(shelf, ActivityOnline.class));
        DisplayUtil.overrideTransition(shelf, R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Closes the adapter's old cursor before querying with the current mode's filter. It creates
     * the adapter on the first call and only swaps cursors after that, then records the row count
     * in bookCount.
     */
    final void reloadBookList() {
        try {
            if(shelfAdapter != null && shelfAdapter.data != null) {
                Cursor cursor = shelfAdapter.data.getCursor();
                if(cursor != null)
                    cursor.close();
            }

            // Edit lists visible rows whose shelfweight is not -1000. Pub lists visible rows plus
            // any row with shelfweight -1000, even a hidden one.
            String strSel = this.editMode == ShelfMode.Edit?"shelfhide<>1 and shelfweight<> -1000":"shelfhide<>1 or shelfweight== -1000";
            Cursor c = BookDatabase.getInstance().queryBooks(strSel, getSortOrder());
            if(shelfAdapter == null) {
                Display display = this.getWindowManager().getDefaultDisplay();
                int paddingTop = ((View)this.bookListView.getParent()).getPaddingTop();
                // The number of whole row heights that fit below the parent's top padding. For
                // example, (1280 - 80) / 300 = 4 with integer division.
                int height = (display.getHeight() - paddingTop) / this.bookListView.getEdgeHeight();
                Context ctx = AppContext.getContext();
                int dencity = DisplayUtil.getDensityFactor(this.getApplicationContext());
                int cloumnPadding = this.bookListView.getEdgeWidth();
                int width = display.getWidth();
                // The portrait theme uses the shorter display side as the width and the landscape
                // theme uses the longer side, whatever the current orientation. For example, a
                // 1280x720 display in portrait mode gives 720.
                if(!SettingManager.getInstance().getThemeConfig().landscapeMode) {
                    if(width > display.getHeight()) {
                        width = display.getHeight();
                    }
                } else if(width < display.getHeight()) {
                    width = display.getHeight();
                }

                // Both edge paddings are removed, then the result is divided by the density
                // factor, with a floor of 3. For example, (720 - 2*20) / 160 = 4 columns, while a
                // result of 2 becomes 3.
                int cloumnCount = (width - (cloumnPadding << 1)) / dencity;
                if(cloumnCount < 3) {
                    cloumnCount = 3;
                }

                this.shelfAdapter = new BookshelfAdapter(ctx, c, cloumnCount, height);
                this.bookListView.setAdapter(this.shelfAdapter);
            } else {
                this.shelfAdapter.changeCursor(c);
            }

            this.bookCount = c.getCount();
        } catch(Exception e) {
            ;
        }

        this.shelfAdapter.setStatusEnabled(this.editMode == ShelfMode.Edit);
    }

    /**
     * Offline (network type -1) only shows a toast. Otherwise the single SerialUpdater is reused:
     * it is stopped, then started and confirmed again, so two passes never run side by side from
     * here.
     */
    final void checkOnlineUpdate() {
        if(Device.getCurrentNetworkType() == -1) {
            AppContext.showToast(R.string.tip_net_error);
        } else {
            if(this.onlineBookTask == null) {
                this.onlineBookTask = new SerialUpdater();
            }

            this.onlineBookTask.stopUpdate();
            this.onlineBookTask.startUpdate();
            this.onlineBookTask.confirmAndStart();
        }
    }

    static void openLocalBook(ActivityBookShelf shelf) {
        shelf.startActivity(new Intent(shelf, ActivityLocalBook.class));
        DisplayUtil.overrideTransition(shelf, R.anim.slide_in_bottom_500, R.anim.slide_out_top_ac);
    }

    /**
     * File types 3 and 4 open the HTML reader, type 12 opens the PDF viewer, and every other type
     * opens the TXT reader. It uses request code 4, so onActivityResult can play the closing
     * animation when the reader returns.
     */
    final void openBook() {
        Intent intent;
        switch(selectedBook.fileType){
            case 3:
            case 4:
                intent = new Intent(this, Activity_BookBrowser_HTML.class);
                break;
            case 12:
                intent = new Intent(this, ActivityPDF.class);
                break;
            default:
                intent = new Intent(this, Activity_BookBrowser_TXT.class);
                break;
        }

        intent.putExtra("FilePath", selectedBook.filePath);
        this.startActivityForResult(intent, 4);
    }

    /**
     * Flips between Pub and Edit, and entering Edit resets the gallery's selected count to 0.
     * restoreScrollPosition reloads with the new filter before refreshMenuForMode runs, so the
     * pop's counts use the new bookCount.
     */
    static void toggleEditMode(ActivityBookShelf shelf) {
        switch (shelf.editMode) {
            case Edit:
                shelf.editMode = ShelfMode.Pub;
                break;
            case Pub:
                shelf.editMode = ShelfMode.Edit;
                GalleryManager.getInstance().setSelectedCount(Integer.valueOf(0));
                break;
            default:
                break;
        }
        shelf.restoreScrollPosition();
        shelf.refreshMenuForMode();
    }

    static void showSortDialog(ActivityBookShelf shelf) {
        ButtonGroupDialog dialog = new ButtonGroupDialog(shelf);
        // Sort type 1 preselects item 1, and every other value preselects item 2.
        int checkedItem = shelf.sortType != 1 ? 2 : 1;
        dialog.showItemsWithSelection(R.array.bookshelf_sort, MenuFactory.shortSeqA,
                AppContext.getString(R.string.dialog_menu_sort), Integer.valueOf(checkedItem));
        dialog.setItemListener(new DialogChoiceListener(shelf, dialog));
    }

    static void openSettings(ActivityBookShelf shelf) {
        // Request code 7 reports the settings result back to onActivityResult, which has no
        // specific case for it.
        shelf.startActivityForResult(new Intent(shelf, ActivitySettingDefault.class), 7);
        DisplayUtil.overrideTransition(shelf, R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The dialog is shown before its listeners are attached. Its single button returns 1 and is
     * handled by ShelfFeedbackSubmitListener, while ShelfFeedbackClickListener handles submission.
     */
    static void showFeedbackDialog(ActivityBookShelf shelf) {
        FeedbackDialog dialog = new FeedbackDialog(shelf);
        String title = shelf.getResources().getString(R.string.dialog_menu_feed);
        String message = shelf.getResources().getString(R.string.feedbackmessage);
        AppContext.getString(R.string.feedback_response);
        dialog.setTitleAndHint(title, message);
        dialog.show();
        dialog.setSubmitListener(new ShelfFeedbackClickListener(shelf, dialog));
        dialog.setRightImage(R.drawable.my_feedback);
        dialog.showButtons(new Integer[]{Integer.valueOf(1)});
        dialog.setButtonListener(new ShelfFeedbackSubmitListener(shelf, dialog));
    }

    /**
     * The installed version name is appended to the about text. Its one button returns 0 and is
     * handled by ShelfClearListener.
     */
    static void showAboutDialog(ActivityBookShelf shelf) {
        View view = ((LayoutInflater) shelf.getSystemService("layout_inflater"))
                .inflate(R.layout.about_us, null);
        TextView sloganView = (TextView) view.findViewById(R.id.slogan);
        TextView aboutView = (TextView) view.findViewById(R.id.about_us);
        TextView contactView = (TextView) view.findViewById(R.id.contact_us);
        sloganView.setText(shelf.getResources().getString(R.string.slogan));
        aboutView.append(shelf.getResources().getString(R.string.my_version) + Device.getAppVersionName());
        contactView.setText(shelf.getResources().getString(R.string.my_copyright));
        AlertBoxDialog dialog = new AlertBoxDialog(shelf);
        dialog.addContentView(view);
        dialog.setGravity(Gravity.CENTER);
        dialog.useDefaultAnimation();
        dialog.setupButtons(R.array.software_about, new Integer[]{Integer.valueOf(0)});
        dialog.setCompoundListener(new ShelfClearListener(shelf, dialog));
        dialog.show();
    }

    /**
     * When Pdf.isPlugLibError is set, the plugin-error text replaces the download prompt.
     * ShelfPluginListener handles the true or false choice.
     */
    final void showPdfPluginDialog() {
        AlertDialog2 dialog = new AlertDialog2(this);
        dialog.setGravity(Gravity.CENTER);
        String msg = this.getResources().getString(R.string.tanks_tip_confirm_download_pdf);
        msg = Pdf.isPlugLibError?this.getResources().getString(R.string.tanks_tip_pluginerr):msg;
        dialog.showCentered(msg);
        dialog.setupButtons(R.array.alert_btn_d, new Boolean[] {
                Boolean.valueOf(true), Boolean.valueOf(false)
        });
        dialog.setTitle(AppContext.getString(R.string.ask_tital));
        dialog.setCompoundListener(new ShelfPluginListener(this, dialog));
    }

    /**
     * Acts only while the guide is VISIBLE. It plays the slide-out animation, and
     * ShelfAnimationEndListener acts once it ends.
     */
    final void hideGuideView() {
        if(this.guideLayout != null && this.guideLayout.getVisibility() == View.VISIBLE) {
            Animation outAnimation = AnimationUtils.makeOutAnimation(this.getApplicationContext(), false);
            this.guideLayout.startAnimation(outAnimation);
            outAnimation.setAnimationListener(new ShelfAnimationEndListener(this));
        }

    }

    static void clearEditPop(ActivityBookShelf shelf) {
        shelf.editPop = null;
    }

    /**
     * INVISIBLE still counts as visible here. Only a missing or GONE guide returns false.
     */
    private boolean isGuideVisible() {
        return this.guideLayout != null && this.guideLayout.getVisibility() != View.GONE;
    }

    /**
     * Holds back the default dialog while another dialog or the guide is up. onCreate sets a
     * RecommendDialog as that default when recommendation is due and the terms are accepted.
     */
    final void showStartupDialogs() {
        if(this.isDialogShowing() || this.isGuideVisible())
            return;

        this.showDefaultDialog();
    }

    /**
     * The reference is cleared even when the dialog is not showing, so the next showProgress
     * builds a new one.
     */
    final void dismissProgress() {
        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        this.progressDialog = null;
    }

    // Selects every local book on the shelf, or clears the selection if all are already selected.
    static void toggleSelectAll(ActivityBookShelf shelf) {
        Cursor cursor = BookDatabase.getInstance().queryBooks("shelfhide<>1 and shelfweight<> -1000", shelf.getSortOrder());
        shelf.bookCount = cursor.getCount();
        // If the selected count differs from the number of visible local books, every book except
        // Net_Book_Path entries is selected and each visible cover is refreshed. If the counts
        // match, the selection is cleared and the adapter is invalidated. For example, 5 books
        // with 2 selected become all selected, while 5 of 5 are cleared.
        boolean selectAll = shelf.bookCount != BookShelfManager.getInstance().getSelectedCount();
        if (shelf.bookCount != BookShelfManager.getInstance().getSelectedCount()) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                if (selectAll) {
                    if (path.equals("Net_Book_Path")) {
                        continue;
                    }
                    BookShelfManager.getInstance().setSelectStatus(path, Integer.valueOf(1));
                }
                shelf.refreshBook(path, false);
            }
            cursor.close();
        } else {
            BookShelfManager.getInstance().clearSelection();
            shelf.shelfAdapter.notifyDataSetInvalidated();
        }
        // The edit pop and the gallery are both given the new selected count against the fresh
        // bookCount.
        if (shelf.editPop != null) {
            ((ShelfEditPop) shelf.editPop).updateButtons(shelf.bookCount, BookShelfManager.getInstance().getSelectedCount());
        }
        GalleryManager.getInstance().setSelectedCount(Integer.valueOf(BookShelfManager.getInstance().getSelectedCount()));
    }

    public final void onAction() {
    }

    /**
     * 10 acts as a successful refresh result. 116, 121, 122 and 124 refresh one cover by path: 116
     * also marks it selected, 121 reads the path from a DownloadInfo extra, and 122 first
     * announces the finished download. 140 redraws all rows, and 201 and 205 show progress. 202
     * reloads, updates the pop and dismisses progress. 203 opens selectedBook unless it is a PDF
     * without the plugin. 204, 805 and 3002 reload, 206 sets a flag and reloads, and 600 cancels
     * the current order.
     */
    @Override
    protected final void handleMessage(Message msg) {
        switch(msg.what) {
            case 10:
                this.onResult(true, refreshToken);
                break;
            case 116:
                this.refreshBook((String)msg.obj, true);
                break;
            case 121:
                DownloadInfo info = (DownloadInfo)msg.getData().getSerializable("downloadInfo");
                this.refreshBook(info.filePath, false);
                this.bookListView.invalidate();
                break;
            case 122:
                AppContext.showMessage(FileUtil.getFileNameWithoutExtension((String)msg.obj) + this.getResources().getString(R.string.download_complete));
                this.refreshBook((String)msg.obj, false);
                this.bookListView.invalidate();
                break;
            case 124:
                this.refreshBook((String)msg.obj, false);
                break;
            case 140:
                this.shelfAdapter.notifyDataSetChanged();
                this.bookListView.invalidate();
                break;
            case 201:
                this.showProgress(AppContext.getString(R.string.tip_bookshelf_removeAll_book));
                break;
            case 202:
                this.reloadBookList();
                this.refreshPopMenu();
                this.dismissProgress();
                break;
            case 203:
                if(this.selectedBook.fileType == 12 && !Pdf.isPluginAvaliable())
                    this.showPdfPluginDialog();
                else
                    this.openBook();
                break;
            case 204:
                this.reloadBookList();
                break;
            case 205:
                this.showProgress(AppContext.getString(R.string.tip__book_2_shelf));
                break;
            case 206:
                // Sets sdcard_book_2_shelf to true before the reload and dismiss.
                PreferenceStore.getInstance().put("sdcard_book_2_shelf", true);
                this.reloadBookList();
                this.dismissProgress();
                break;
            case 600:
                OrderManager.getInstance().cancelCurrent();
                break;
            case 805:
            case 3002:
                this.reloadBookList();
                break;
            default:
                break;
        }

    }

    /**
     * A forced update whose file fails isVersionAllowed against 6300 is dropped: cached update
     * preferences are cleared, the file is deleted and feedback is sent, with no prompt. Otherwise
     * the reused install dialog is shown if hidden, and its listeners are rebound to updateInfo.
     */
    public final void showInstallDialog(UpdateInfo updateInfo) {
        if(UpdateUtil.forceUpdate && !UpdateUtil.isVersionAllowed(this, updateInfo.filePathName, "6300")) {
            clearUpdatePrefs();
            FileUtil.deleteFileIfExists(updateInfo.filePathName);
            AppContext.showMessage("");
            RemoteControlManager.getInstance().sendFeedback();
        } else {
            if(this.forceUpdateDialog == null) {
                this.forceUpdateDialog = new AlertDialog2(this);
                Boolean[] resultCodes = new Boolean[] {
                        Boolean.valueOf(true), Boolean.valueOf(false)
                };
                this.forceUpdateDialog.setupButtons(UpdateUtil.forceUpdate ? R.array.version_update_force_btn: R.array.alert_btn_d, resultCodes);
            }

            String title = AppContext.getString(R.string.update_install_title);
            if(!this.forceUpdateDialog.isShowing()) {
                this.forceUpdateDialog.showCentered(title);
            }

            this.forceUpdateDialog.setCanceledOnTouchOutside(false);
            this.forceUpdateDialog.setTitle(AppContext.getString(R.string.ask_tital));
            this.forceUpdateDialog.setCompoundListener(new ShelfConfirmDialogListener(this, updateInfo));
            this.forceUpdateDialog.setOnKeyListener(new ShelfForceBackKeyListener(this));
        }

    }

    /**
     * Only loadingToken cancels the running cleaner, but every call clears shelfLoader.
     */
    @Override
    public final void onAction(Object tag) {
        if(tag.equals(loadingToken) && shelfLoader != null)
            shelfLoader.cancel();

        shelfLoader = null;
    }

    /**
     * Acts only for refreshToken with ok true. It stops the online updater, persists savedPosition
     * for the next first onResume and reloads the list.
     */
    @Override
    public final void onResult(boolean ok, Object tag) {
        if(refreshToken.equals(tag) && ok) {
            if(this.onlineBookTask != null) {
                this.onlineBookTask.stopUpdate();
            }

            PreferenceStore.getInstance().put("BookShelfSelection", savedPosition);
            reloadBookList();
        }
    }

    /**
     * Loads the full database record by id and shows the detail dialog with the cover drawable
     * currently on screen. ShelfBookActionListener receives both the dialog and the record.
     */
    protected final void showBookMenu() {
        if(this.selectedBook != null){
            BookInfo info = BookDatabase.getInstance().getBookById(selectedBook.dbId);
            BookDetailDialog dialog = new BookDetailDialog(this, info);
            dialog.setCover(selectedBook.coverView.getDrawable());
            dialog.showCoverButtons();
            dialog.setButtonListener(new ShelfBookActionListener(this, dialog, info));
            dialog.show();
        }
    }

    protected final void shareApp() {
        ShareHelper.share(this.getString(R.string.discrption), this, null);
    }

    /**
     * While animating, every key event is consumed and dropped. Otherwise the header is paused
     * while the side shelf is open, and the inherited handleKeyEvent and handleBackKey are tried
     * before normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        if(!this.animating) {
            if(this.headerView != null){
                headerView.setPaused(bookShelfView.isOpen());
            }

            if(this.handleKeyEvent(event) || this.handleBackKey(event)) {
                return handled;
            }

            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    /**
     * Same gate as dispatchKeyEvent: touches are consumed during the animation, and the header is
     * paused while the side shelf is open.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = true;
        if(this.animating) {
            return consumed;
        }else {
            if(this.headerView != null){
                headerView.setPaused(bookShelfView.isOpen());
            }
            consumed = super.dispatchTouchEvent(ev);
            return consumed;
        }
    }

    /**
     * Hides the animation overlay if it is visible. Request 9 sets returnCode for onResume.
     * Request 5 re-reads the selected book and applies its changes. Request 4 plays the closing
     * animation only when the effect is on and the reader returned 4, and otherwise clears
     * animating. Any exception also clears animating, so input is not left blocked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.returnCode = 0;
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if(animationContainer.getVisibility() == View.VISIBLE)
                animationContainer.setVisibility(View.GONE);

            switch (requestCode) {
                case 9:
                    this.returnCode = 9;
                    break;

                case 5:
                    onBookInfoChanged(this, true, BookDatabase.getInstance().getBookByPath(selectedBook.filePath));
                    break;

                case 4:
                    if(openAnimation != null) {
                        if(!SettingManager.getInstance().getThemeConfig().openBookEffect || resultCode != 4) {
                            this.animating = false;
                        } else {
                            animationContainer.setVisibility(View.VISIBLE);
                            this.animating = true;
                            openAnimation = createBookAnimation(false, (BitmapDrawable) selectedBook.coverView.getDrawable());
                            openAnimation.start();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            this.animating = false;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles a launch URL before the usual setup. CheckUpdateOnline starts the serial updater.
     * SoftUpdateCheck runs a user-requested update check and suppresses finishStartup's own check.
     * A URL with NaviIndex forwards to the online screen and returns. Any other URL is treated as
     * a file path and opened in a reader chosen by type with request 6, or the activity finishes
     * if the file is missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.readSettings = new FontConfig();
        OperationLogger.logEventWithTime("");
        Intent intent = this.getIntent();
        if(intent != null) {
            Uri url = intent.getData();
            Bundle extras = intent.getExtras();
            if (url != null) {
                if (url.toString().startsWith("local://CheckUpdateOnline")) {
                    this.checkOnlineUpdate();
                }else if (url.toString().startsWith("local://SoftUpdateCheck")) {
                    this.softUpdateCheck = true;
                    this.checkUpdate(true);
                }else {
                    if (extras != null && extras.containsKey("NaviIndex")) {
                        int naviIndex = extras.getInt("NaviIndex", 0);
                        ActivityOnline.openWithIndex(url.toString(), naviIndex);
                        // Returning here skips AppContext.load, the shortcut setup and the
                        // recommendation setup below.
                        return;
                    }

                    String path = url.getPath();
                    File file = new File(path);
                    if(file.exists()) {
                        BookFileInfo book = new BookFileInfo(new File(path));
                        Class clazz = Activity_BookBrowser_TXT.class;
                        if(book.isHtml()) {
                            clazz = Activity_BookBrowser_HTML.class;
                        }else if(book.isPdf()){
                            //如果是pdf格式，pdf组件不可用
                            if(Pdf.isPluginAvaliable()) {
                                clazz = ActivityPDF.class;
                            }else {
                                this.showPdfPluginDialog();
                                // A PDF without the plugin shows the plugin dialog and returns,
                                // skipping the rest of onCreate.
                                return;}
                        }

                        Intent itReader = new Intent(this, clazz);
                        itReader.putExtra("FilePath", path);
                        this.startActivityForResult(itReader, 6);
                    } else {
                        // finish() does not leave onCreate, so the setup below still runs.
                        finish();
                    }
                }
            }
        }

        AppContext.load();
        String isShortcut = "HasAddShorCut";
        // Broadcasts a launcher shortcut request once, tracked by HasAddShorCut. The extra
        // "duplicate" set to false asks the launcher not to add a second copy.
        if(!PreferenceStore.getInstance().getBoolean("HasAddShorCut", false)) {
            Intent it = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            it.putExtra("android.intent.extra.shortcut.NAME", this.getResources().getString(R.string.app_name));
            it.putExtra("duplicate", false);
            ComponentName comp = new ComponentName(this.getPackageName(), "com.vellelor.iReader.ui.activity.WelcomeActivity");
            Intent shortcutIntent = (new Intent("android.intent.action.MAIN")).setComponent(comp);
            shortcutIntent.addCategory("android.intent.category.LAUNCHER");
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            it.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            it.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
            this.sendBroadcast(it);
            PreferenceStore.getInstance().put(isShortcut, true);
        }

        // The recommendation is queued as the default dialog only once the legal terms are
        // accepted. showStartupDialogs shows it later.
        boolean show = RecommendManager.getInstance().shouldShow();
        if(show && PreferenceStore.getInstance().getBoolean("lealterms", false)) {
            defaultDialog = new RecommendDialog(this, (byte) 0);
        }
    }

    /** The book opening (or closing) animation from the tapped cover to the whole screen. */
    final BookOpenAnimation createBookAnimation(boolean opening, BitmapDrawable cover) {
        Display display = getWindowManager().getDefaultDisplay();
        // Uses the full display size as the animation's far end, with the two overlay images as
        // the moving parts.
        BookOpenAnimation animation = new BookOpenAnimation(display.getWidth(), display.getHeight(),
                displayCoverView, displayContentView, opening, getApplicationContext(), cover);
        animation.setListener(new ShelfAnimationListener(this));
        return animation;
    }

    /** The book opens once the opening animation ends; the closing one leaves the shelf as it was. */
    final void onShelfAnimationEnd() {
        // openAnimation must already be set. An opening animation posts 203 to start the reader,
        // and a closing one hides the overlay and unblocks input.
        if (openAnimation.opening) {
            handler.sendEmptyMessage(203);
        } else {
            animationContainer.setVisibility(View.GONE);
            animating = false;
        }
    }

    final void closeShelf() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single placeholder item lets the menu open and reach onMenuOpened, which shows the
        // custom PopMenu instead.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        NotifyStore.getInstance().release(AppContext.getContext());
        super.onDestroy();
    }

    /**
     * 电子书首页的手机按键控制
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Object result;
        // During an animation every key is consumed.
        if(this.animating) {
            result = Boolean.valueOf(true);
        } else {
            String keyLog = "onKeyDown()===keyCode :==" + keyCode;
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                this.mainLayout.findFocus();
            }

            // While the guide is showing, down, right and center move one page forward and up and
            // left move one page back. Every other key, back included, is consumed without effect.
            if(this.isGuideVisible() && this.guideLayout != null) {
                final ScrollerFullScreenHorizontal scroller = (ScrollerFullScreenHorizontal)this.guideLayout.findViewById(R.id.h_scroller);
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    keyLog = "========keycode:===========" + event.getKeyCode() + " " + keyCode;
                    if(KeyEvent.KEYCODE_DPAD_DOWN == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode || KeyEvent.KEYCODE_DPAD_CENTER == keyCode) {
                        scroller.scrollToPage(scroller.getCurrentPage() + 1);
                        return true;
                    }

                    if(KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                        scroller.scrollToPage(scroller.getCurrentPage() - 1);
                        return true;
                    }
                }

                return true;
            }

            // When the side shelf is open, any key closes it and moves focus to the left header
            // button.
            if(this.bookShelfView != null && this.bookShelfView.isOpen()) {
                this.bookShelfView.toggle();
                this.headLeftView.requestFocus();
                return true;
            }

            // Back asks whether to exit, and ShelfConfirmListener handles the answer. The key is
            // consumed either way.
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                if(this.isGuideVisible()) {
                    this.hideGuideView();
                } else if(!animating) {
                    AlertDialog2 dialog = new AlertDialog2(this);
                    dialog.setGravity(Gravity.CENTER);
                    String message = this.getResources().getString(R.string.app_exit);
                    dialog.showCentered(message);
                    dialog.setupButtons(R.array.alert_btn_d, new Boolean[] {
                            Boolean.valueOf(true), Boolean.valueOf(false)
                    });
                    dialog.setTitle(AppContext.getString(R.string.ask_tital));
                    dialog.setCompoundListener(new ShelfConfirmListener(this, dialog));
                    dialog.setOnKeyListener(new ShelfNoOpKeyListener(this));
                }

                return true;
            }

            result = Boolean.valueOf(super.onKeyDown(keyCode, event));
        }

        return ((Boolean)result).booleanValue();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Builds a new PopMenu on each open, but only when neither the guide nor the side shelf is
        // showing. Returning false keeps the system menu from appearing.
        if(!isGuideVisible() && !bookShelfView.isOpen()) {
            popMenu = (PopMenu) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu, null);
            popMenu.setAdapter(MenuFactory.createShelfMenu(getApplicationContext()));
            popMenu.setActivity(this);
            popMenu.setPopCallback(popMenuCallback);
            popMenu.setItemClickListener(popMenuItemListener);
            popMenu.slideIn();
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops background tasks and turns off the slide menu's drawing cache, which onResume
        // turns back on.
        this.returnCode = 0;
        stopTasks();
        if(slideMenu != null){
            slideMenu.setDrawingCacheEnabled(false);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume builds the UI. It shows the guide when the version preference is not
        // 6300, or the legal terms when they were not accepted. It then finds the views, adds the
        // message header to the list, and restores the saved position with the mode set to Pub.
        if(this.bookListView == null) {
            this.setContentView(R.layout.bookshelf_main);
            this.mainLayout = (FrameLayout) this.findViewById(R.id.bookshelf_main_layout);
            if(!PreferenceStore.getInstance().getString("iReader_version", "").equals("6300")) {
                this.guideLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.bookshelf_gui, null);
                this.addContentView(this.guideLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ScrollerFullScreenHorizontal scroller = (ScrollerFullScreenHorizontal) this.findViewById(R.id.h_scroller);
                scroller.requestFocus();
                this.guideLayout.setVisibility(View.VISIBLE);
                // Child 1 of the guide is a LinearLayout whose first child alone starts enabled.
                // The scroller's page listener receives it to update that state as pages change.
                LinearLayout mainLayout = (LinearLayout)this.guideLayout.getChildAt(1);
                final LinearLayout finalMainLayout = mainLayout;
                mainLayout.setOnKeyListener(new ShelfNoOpViewKeyListener(this));
                enableOnlyChild(finalMainLayout, 0);
                scroller.setPageListener(new ShelfLayoutAnimationListener(this, finalMainLayout));
            } else if(!PreferenceStore.getInstance().getBoolean("lealterms", false)) {
                this.showLegalTerms();
            }

            this.bookShelfView = (BookShelf_EX) this.findViewById(R.id.main_bookshelf);
            this.slideMenu = (SlideMenu_EX) this.findViewById(R.id.slide_left_Id);
            this.slideMenu.setMenuWidthPercent(this.getWindowManager().getDefaultDisplay().getWidth());
            this.bookShelfView.setSlideListener(this.slideStatusListener);
            this.headLayout = (ThemeRelativeLayout) findViewById(R.id.bookShelf_head_ID);
            this.animationContainer = (AbsoluteLayout)this.findViewById(R.id.bookshelf_container);
            this.displayCoverView = (ImageView)this.findViewById(R.id.display_cover);
            this.displayContentView = (ImageView)this.findViewById(R.id.display_content);
            this.bookListView = (View_BookShelfList)this.findViewById(R.id.bookShelf_GridShelf_ID);
            this.bookListView.setItemsCanFocus(true);
            this.displayCoverView.setDrawingCacheEnabled(true);
            this.displayContentView.setDrawingCacheEnabled(true);
            BookShelfMsgView.isSupported();
            this.headerView = BookShelfMsgView.create(this.getApplicationContext());
            this.bookListView.addHeaderView(this.headerView);
            this.headerView.loadMessages();
            this.headerView.setListener(this.headerMessageListener);

            this.headLeftView = (ImageView_EX_TH) findViewById(R.id.bookShelf_head_left_ID);
            this.headRightView = (ImageView_EX_TH) findViewById(R.id.bookShelf_head_Right_ID);
            this.headCenterView = (ImageView_TH) findViewById(R.id.bookShelf_head_Center_ID);
            this.headLeftView.setOnClickListener(this.headClickListener);
            this.headRightView.setOnClickListener(this.headClickListener);
            this.registerForContextMenu(this.bookListView);
            // Restores the position that onResult persisted under BookShelfSelection.
            this.savedPosition = PreferenceStore.getInstance().getInt("BookShelfSelection", 0);
            this.editMode = ShelfMode.Pub;
        }

        // Turns off the list's drawing cache, which playOpenBookAnimation may have left on.
        this.bookListView.setDrawingCacheEnabled(false);
        if(this.slideMenu != null) {
            this.slideMenu.setDrawingCacheEnabled(true);
        }

        BookDatabase.getInstance().ensureOpen();
        // The first reloadBookList creates the adapter, so its listeners can only be attached
        // after this call. The adapter is set on the list again on every resume.
        this.reloadBookList();
        this.shelfAdapter.setListener(new BookClickListener(this, (byte) 0));
        this.shelfAdapter.setLongClickListener(new BookLongClickListener(this, (byte) 0));
        this.bookListView.setAdapter(this.shelfAdapter);
        // The scroll position is restored only in pinyin order or after returning from request 9.
        if(this.sortType == 1 || this.returnCode == 9) {
            this.bookListView.setSelectionFromTop(this.savedPosition, this.savedListTop);
        }

        this.returnCode = 0;
        this.slideMenu.bindData(SideBarManager.getInstance().getSideBarItems(), this.slideMenuListener);

        SlideStore.getInstance();
        // Shows the new-items badge only when SlideStore reports new items.
        if(SlideStore.hasNewItems()) {
            this.findViewById(R.id.new_icon_ID).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.new_icon_ID).setVisibility(View.GONE);
        }

        this.bookListView.loadBitmaps(true);
        this.headLayout.setTheme();
        this.headLeftView.setTheme();
        this.headRightView.setTheme();
        this.headCenterView.setTheme();
        this.headerView.applyTheme();
        // Clears any animation lock on each resume, so input works after returning from another
        // screen.
        this.animating = false;
        // Startup continues only once the guide is not visible and the legal terms have been
        // accepted.
        if((this.guideLayout == null || this.guideLayout.getVisibility() != View.VISIBLE) && PreferenceStore.getInstance().getBoolean("lealterms", false)) {
            this.finishStartup();
        }

        BookShelfMsgView.isSupported();
        // Starts the header refresh, and onStop stops it with the activity handler.
        this.headerView.startRefresh();

        this.showStartupDialogs();
        if(this.headerView != null) {
            this.headerView.requestFocus();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(bookListView != null) {
            this.bookListView.setDrawingCacheEnabled(false);
        }

        BookShelfMsgView.isSupported();
        // Stops the header refresh started in onResume, passing the activity's handler.
        this.headerView.stop(getHandler());

    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

}
