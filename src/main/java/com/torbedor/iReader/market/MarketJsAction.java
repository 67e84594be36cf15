/*
 * Bridge methods the market page calls from JavaScript. JSON is parsed with AppInfoParser on the
 * calling thread. The results reach the ActionListener by posting to the WebView, so listener code
 * runs on the UI thread. getAppStatus is the one call that answers the page synchronously, with
 * DownloadManager's JSON.
 */
package com.torbedor.iReader.market;

import android.webkit.JavascriptInterface;

import com.torbedor.iReader.update.UpdateInfo;

/**
 * The market page's JS object "TorbeDorJS". The page hands over an app as the JSON that
 * AppInfoParser reads, and its list of apps as [{"packagename":...}]; after send_message('app',
 * 'update') it reads their states with getAppStatus. Calls come on the WebView's own thread and are
 * handed on to the screen's thread.
 */
final class MarketJsAction {
    final MarketWebView webView;
    final ActionListener listener;

    MarketJsAction(MarketWebView webView, ActionListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @JavascriptInterface
    public void downloadApp(String json) {
        final UpdateInfo info = AppInfoParser.parseAppItem(json);
        webView.post(new Runnable() {
            @Override
            public void run() {
                // A download asked for with JSON the parser rejects (null) is reported through
                // onAddTaskError rather than dropped.
                if (info == null) {
                    listener.onAddTaskError();
                } else {
                    listener.onStartTask(info);
                }
            }
        });
    }

    @JavascriptInterface
    public void openApp(String json) {
        final UpdateInfo info = AppInfoParser.parseAppItem(json);
        // Unlike in downloadApp, JSON that does not parse is ignored here with no report.
        if (info != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    listener.onOpenApp(info);
                }
            });
        }
    }

    @JavascriptInterface
    public void setAppList(String json) {
        // The task list is replaced on the page's calling thread itself; only the onRetry that
        // follows is posted.
        DownloadManager.getInstance().setTaskList(AppInfoParser.parseAppItemList(json));
        webView.post(new Runnable() {
            @Override
            public void run() {
                listener.onRetry();
            }
        });
    }

    /** [{"packagename":"...","status":n}]: 0 none, 1 downloading, 4 downloaded, 5 installed. */
    @JavascriptInterface
    public String getAppStatus() {
        return DownloadManager.getInstance().getJsonData();
    }
}
