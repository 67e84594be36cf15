/*
 * Screen that shows one message: it reads the Msg passed as the "BookShelf_MsgBox" intent extra,
 * loads its url into a CustomWebView, and switches to an error view when loading fails.
 * MsgWebViewClient and MsgWebChromeClient write the title and the error flag back into fields
 * here. Back either cancels a pending action or leaves, opening the online page chosen by the
 * message's backAction.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.WebViewListener;

public class MsgView_Activity extends ActivityBase {
    /**
     * Created in onCreate and used by LoadUrlRunnable and StopLoadingCallback.
     */
    WebView webView;

    Msg msgBox;
    TextView titleView;

    /**
     * True until the first link is followed. MsgWebViewClient loads that one link in place and
     * sends later links to the online activity.
     */
    boolean inPageNavigation = true;
    /**
     * Set by MsgWebViewClient on a load error; while it is set, titles show the network-error
     * text.
     */
    protected boolean hasError;

    private WebViewClient webViewClient = new MsgWebViewClient(this);
    private WebChromeClient webChromeClient = new MsgWebChromeClient(this);
    private WebViewListener webCallback = new MsgWebViewListener(this);

    public MsgView_Activity() {
    }

    /**
     * A backAction from 1 to 5 opens the online url at index backAction-1 before finishing, so 2
     * opens index 1. A value of 0 or out of range just finishes.
     */
    final void closeWithOnline() {
        if (msgBox.getBackAction() <= 0 || msgBox.getBackAction() > 5) {
            finish();
            return;
        }
        ActivityOnline.openUrl(UrlConfig.onlineUrls[msgBox.getBackAction() - 1],
                msgBox.getBackAction() - 1);
        finish();
    }

    private void showMessage(Msg msg) {
        // Show the page and hide the error view.
        findViewById(R.id.webPage).setVisibility(View.VISIBLE);
        findViewById(R.id.errorPage).setVisibility(View.GONE);
        // The load is queued on the activity's handler instead of running inside this call.
        handler.post(new LoadUrlRunnable(this,msg));
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.msgboardview);

        titleView = (TextView) findViewById(R.id.public_top_text_Id);

        findViewById(R.id.public_top_btn_r).setOnClickListener(new TopRightClickListener(this));

        webView = new CustomWebView(this);
        ((CustomWebView) webView).setWebViewListener(webCallback);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        ViewGroup webPage = (ViewGroup) findViewById(R.id.webPage);
        webPage.addView(webView);

        findViewById(R.id.online_error_btn_retry).setOnClickListener(new RetryClickListener(this));

        // The extra must be present, because showMessage and closeWithOnline read msgBox without a
        // null check.
        msgBox = (Msg) getIntent().getSerializableExtra(
                "BookShelf_MsgBox");

        findViewById(R.id.public_top_btn_l).setOnClickListener(new TopLeftClickListener(this));

        showMessage(msgBox);
    }

    /**
     * Back is always consumed. If message 3 is pending on the handler, it is removed and the
     * progress dialog is hidden; otherwise the activity closes through closeWithOnline. Other keys
     * go to the base class.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handler.hasMessages(3)) {
                handler.removeMessages(3);
                cancelPendingAction();
            } else {
                closeWithOnline();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /** Drops the page's waiting dialog. */
    private void cancelPendingAction() {
        AppContext.hideProgressDialog();
    }

    protected void onStart() {
        super.onStart();
    }
}
