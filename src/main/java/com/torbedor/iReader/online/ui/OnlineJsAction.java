/*
 * Each method takes the page's arguments, turns the book name into a file path and hands the
 * request to the download, task or pack manager. Nothing is returned to the page.
 */
package com.torbedor.iReader.online.ui;

import android.webkit.JavascriptInterface;

import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.online.download.DownloadManager;
import com.torbedor.iReader.online.download.DownloadManager2;
import com.torbedor.iReader.online.download.TaskManager;

import java.io.File;

/**
 * The store page's way to the app's downloads (JS object "TorbeDorJS"): a whole book, a chapter
 * to read, a chapter pack. The page names a book by its name; the book file is that name's EBK3
 * file in the book folder. The page's URLs go through UrlConfig.buildUrl.
 */
final class OnlineJsAction {

    /**
     * getName keeps only the last path segment, so a name such as shelf/Tale becomes Tale.ebk3
     * directly in the book folder.
     */
    private static String bookPath(String bookName) {
        return AppPaths.getBookDir() + new File(bookName).getName() + ".ebk3";
    }

    /**
     * The annotation is what exposes a method to the page on newer Android versions. These calls
     * run on the WebView's JavaScript thread, not the UI thread.
     */
    @JavascriptInterface
    public void addDownload(int bookId, String bookName, String orderUrl, String downUrl) {
        // orderUrl is passed on as given; only downUrl goes through buildUrl. In startTask only
        // chapUrl does.
        DownloadManager.getInstance().addDownload(bookId, bookPath(bookName), orderUrl, UrlConfig.buildUrl(downUrl));
    }

    @JavascriptInterface
    public void startTask(int bookId, int chapId, String bookName, String orderPageUrl, String chapUrl) {
        TaskManager.getInstance().startTask(bookId, chapId, bookPath(bookName), orderPageUrl, UrlConfig.buildUrl(chapUrl));
    }

    @JavascriptInterface
    public void requestDownload(int bookId, String price, int startChapter, int endChapter, String orderUrl,
            String packUrl, String bookName) {
        DownloadManager2.getInstance().requestDownload(bookId, price, startChapter, endChapter,
                UrlConfig.buildUrl(orderUrl), UrlConfig.buildUrl(packUrl), bookPath(bookName));
    }
}
