/*
 * onCreate builds the screen: a WebView with JavaScript on, the OnlineJsAction bridge, and a
 * client that keeps store links inside, sends other links out and records each finished page in
 * the history. The four start helpers all pass through startWithCode, which launches from the
 * activity in front or, when there is none, as a new task. The menu key opens a PopMenu whose
 * items reload, list the history, toggle images or open the feedback page. handleMessage turns
 * download and order codes into reader launches and toasts.
 */
package com.torbedor.iReader.online.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.online.download.HistoryItem;
import com.torbedor.iReader.online.download.UserAccount;
import com.torbedor.iReader.read.Book.BookInfo;
import com.torbedor.iReader.read.Core.Class.ElementMeta;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.extension.pop.PopMenu;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuItem;
import com.torbedor.iReader.ui.extension.pop.gallery.PopMenuListener;
import com.torbedor.iReader.util.FileUtil;
import com.vellelor.iReader.keyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The online store: a web page of the store, the page of the url given or else of the tab
 * naviIndex (UrlConfig.onlineUrls, 0 to 4). The page asks for downloads through the JS object
 * "TorbeDorJS" (OnlineJsAction). It is the screen in front while the page's downloads and orders
 * run, so it takes their messages.
 */
public class ActivityOnline extends ActivityBase {
    /**
     * Created in onCreate; every other method assumes it already exists.
     */
    private WebView webView;
    /**
     * Host of the first page loaded, taken after UrlConfig.buildUrl. It is null when that URL has
     * no host, and then only the tab hosts count as store pages.
     */
    private String startHost;

    /** Opens the store at url (or, for none, at tab navIndex). */
    public static void startOnline(String url, int navIndex) {
        startWithCode(url, navIndex, -1);
    }

    /**
     * Same as startOnline. The four start helpers differ only in name, and all ask for no result.
     */
    public static void openWithIndex(String url, int naviIndex) {
        startWithCode(url, naviIndex, -1);
    }

    public static void start(String url, int navType) {
        startWithCode(url, navType, -1);
    }

    public static void openUrl(String url, int navType) {
        startWithCode(url, navType, -1);
    }

    /** From the screen in front; a requestCode of -1 asks for no result. */
    public static void startWithCode(String url, int navType, int requestCode) {
        // With no activity in front, the launch goes through the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        ActivityBase from = AppContext.getCurrentActivity();
        Intent intent = new Intent(AppContext.getContext(), ActivityOnline.class);
        intent.putExtra("url", url);
        intent.putExtra("naviIndex", navType);
        if (from != null) {
            // Android treats a negative requestCode as a plain start, so -1 brings no result back.
            from.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Page scripts call this exact name, so renaming it breaks every call the page makes.
        webView.addJavascriptInterface(new OnlineJsAction(), "TorbeDorJS");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // a link away from the store opens in the browser, outside this view
                if (isStorePage(url))
                    return false;
                try {
                    // Returning true afterwards stops the WebView from loading the link itself. A
                    // link that no app can open is dropped without notice.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no app can open it
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // a page opened in the store is kept in its history, once, newest first
                HistoryItem item = new HistoryItem();
                item.info = url;
                // Deleting before inserting keeps a revisited URL to a single row.
                BookDatabase.getInstance().deleteHistory(url);
                BookDatabase.getInstance().insertHistory(item);
            }
        });
        // Applied before the first load, so the image setting already holds for the first page.
        showImages();
        setContentView(webView);

        // An index outside the onlineUrls array falls back to tab 0; for example, 7 with five URLs
        // opens the first tab. An empty url counts as no url.
        int index = getIntent().getIntExtra("naviIndex", 0);
        String url = getIntent().getStringExtra("url");
        if (url == null || url.length() == 0) {
            url = UrlConfig.onlineUrls[index >= 0 && index < UrlConfig.onlineUrls.length ? index : 0];
        }
        // The same built URL is both loaded and kept as the host, so isStorePage compares against
        // exactly what was opened.
        startHost = Uri.parse(UrlConfig.buildUrl(url)).getHost();
        webView.loadUrl(UrlConfig.buildUrl(url));
    }

    /** A page of the store: on the host the store opened at or on that of one of its tabs. */
    private boolean isStorePage(String url) {
        // URLs with no host part, such as mailto: links, count as leaving the store.
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        if (host.equalsIgnoreCase(startHost))
            return true;
        // Any tab's host counts, so moving from one tab's site to another stays in this view.
        for (String u : UrlConfig.onlineUrls) {
            if (host.equalsIgnoreCase(Uri.parse(UrlConfig.buildUrl(u)).getHost()))
                return true;
        }
        return false;
    }

    /** The store's pictures are loaded while the setting OnlineShowImage (the market's too) is on. */
    private void showImages() {
        // Images are blocked only when the stored flag is false; the default of true lets them
        // load.
        webView.getSettings().setBlockNetworkImage(!PreferenceStore.getInstance().getBoolean("OnlineShowImage", true));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One item is added so that the options menu exists and the menu key reaches onMenuOpened.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    /** The menu key shows the store's menu: refresh, history, pictures on or off, ask for a book. */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // A new PopMenu is inflated on every press of the menu key.
        popMenu = (PopMenu) getLayoutInflater().inflate(R.layout.menu, null);
        popMenu.setAdapter(MenuFactory.createOnlineMenu(getApplicationContext()));
        popMenu.setActivity(this);
        popMenu.setItemClickListener(new PopMenuListener() {
            @Override
            public void onMenuItemClick(Object o) {
                MenuItem item = (MenuItem) o;
                if (item == null)
                    return;
                switch (item.id) {
                    case 1:
                        webView.reload();
                        break;
                    case 2:
                        showHistory();
                        break;
                    case 3:
                        // Flips the stored flag with the same default of true that showImages
                        // uses; showImages then applies it to the open page.
                        PreferenceStore.getInstance().putBoolean("OnlineShowImage",
                                !PreferenceStore.getInstance().getBoolean("OnlineShowImage", true));
                        showImages();
                        break;
                    case 4:
                        // a wish for a book goes to the service as the shelf's feedback does
                        webView.loadUrl(UrlConfig.buildUrl("http://service.example/app/u/p/feedback.php?key=APP_KEY&random=1"));
                        break;
                    default:
                        break;
                }
            }
        });
        popMenu.slideIn();
        // Returning false keeps the system's own options panel closed, so only the PopMenu shows.
        return false;
    }

    /** The pages opened in the store, newest first; the one picked opens again. */
    private void showHistory() {
        final List<String> pages = new ArrayList<String>();
        // Column 1 of each history row is read as the page URL, in the order queryHistory gives.
        Cursor cursor = BookDatabase.getInstance().queryHistory();
        while (cursor.moveToNext())
            pages.add(cursor.getString(1));
        cursor.close();
        new AlertDialog.Builder(this).setTitle(R.string.dialog_menu_online_history)
                .setItems(pages.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same final list the dialog was built from.
                        webView.loadUrl(pages.get(which));
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; the screen closes only when no earlier page is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 17:
                // the account refresh failed: it is asked again after the sender's delay
                UserAccount.getInstance().startRefresh();
                break;
            case 111:
                // a pack that finished while a book was read opens as 110; a chapter fetched for the reader, bookless, does not
                if (msg.getData().getString("BookPathName") == null)
                    break;
            // Case 111 arrives here by falling through, and only when it carries a book path.
            case 110:
                // the chapter picked on the page is in the book: the book opens in the reader at it
                String path = msg.getData().getString("BookPathName");
                BookInfo book = BookDatabase.getInstance().getBookByPath(path);
                if (book != null) {
                    ElementMeta start = new ElementMeta();
                    start.chapter = msg.getData().getInt("ChapID");
                    // The chapter's key is saved before the reader starts, so the reader opens at
                    // ChapID. A book not found on the shelf still opens, but no position is set
                    // for it.
                    book.readPosition = start.toKey();
                    BookDatabase.getInstance().updateBook(book);
                }
                Intent intent = new Intent(this, Activity_BookBrowser_TXT.class);
                intent.putExtra("FilePath", path);
                startActivity(intent);
                break;
            case 119:
                // 119 carries no file, so its toast shows only the failure text.
                AppContext.showToast(R.string.online_download_fail);
                break;
            case 120:
                // For 120 and 123, msg.obj holds the file path, and the toast puts its name
                // without extension before the text.
                AppContext.showToast(FileUtil.getFileNameWithoutExtension((String) msg.obj) + getString(R.string.online_download_fail));
                break;
            case 123:
                AppContext.showToast(FileUtil.getFileNameWithoutExtension((String) msg.obj) + getString(R.string.download_complete));
                break;
            case 602:
                AppContext.showToast(R.string.online_order_unpaid);
                break;
            default:
                break;
        }
    }
}
