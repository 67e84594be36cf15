/*
 * A WebView that hosts the market page, exposes a JavaScript bridge named TorbeDorJS backed by
 * MarketJsAction, and wires in its own client classes. Flags shared with those clients record
 * whether the user stopped loading and whether the progress dialog is closed. loadUrl and reload
 * clear loadStopped before each new load, and init must run before the page is used.
 */
package com.torbedor.iReader.market;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;

public class MarketWebView extends WebView
{
    WebViewListener listener;
    boolean loadStopped;
    boolean dealingTipShown;
    boolean showDealingTip;
    int scrollPosition;

    public MarketWebView(Context context)
    {
        super(context);
    }

    public MarketWebView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    /**
     * Clearing dealingTipShown marks the progress dialog as open; StopLoadingCallback handles the
     * dialog's action.
     */
    static void openDealingTip(MarketWebView view)
    {
        view.dealingTipShown = false;
        AppContext.showProgressDialog(view.getResources().getString(R.string.dealing_tip),
                new StopLoadingCallback(view), null);
    }

    /**
     * The flag makes repeated closes hide the dialog only once until it is opened again.
     */
    static void closeDealingTip(MarketWebView view)
    {
        if (!view.dealingTipShown)
        {
            view.dealingTipShown = true;
            AppContext.hideProgressDialog();
        }
    }

    public final void scrollToTop()
    {
        // Goes through the overridden loadUrl, so it also clears loadStopped.
        loadUrl("javascript:scroll(0,0)");
    }

    public final void init(WebViewListener webViewListener, ActionListener actionListener)
    {
        listener = webViewListener;
        scrollPosition = 0;
        loadStopped = false;

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        addJavascriptInterface(new MarketJsAction(this, actionListener),
                "TorbeDorJS");

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setWebViewClient(new MarketWebViewClient(this));
        setWebChromeClient(new MarketWebChromeClient(this));
    }

    /**
     * Stores the JSON in the DownloadManager for the page to fetch, then signals the page. It
     * calls super.loadUrl, so loadStopped is left unchanged.
     */
    public final void sendUpdateMessage(String jsonData)
    {
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.setJsonData(jsonData);

        String script = "javascript:send_message('app', 'update')";
        super.loadUrl(script);
    }

    @Override
    public void loadUrl(String url)
    {
        loadStopped = false;
        super.loadUrl(url);
    }

    @Override
    public void reload()
    {
        loadStopped = false;
        super.reload();
    }

    /**
     * true allows network images and false blocks them.
     */
    public final void setBlockNetworkImages(boolean imageEnabled)
    {
        WebSettings webSettings = getSettings();
        webSettings.setBlockNetworkImage(!imageEnabled);
    }
}
