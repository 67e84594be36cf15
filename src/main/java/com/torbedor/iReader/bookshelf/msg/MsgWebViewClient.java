/*
 * Navigation callbacks for MsgView_Activity. Each page start shows a progress dialog whose action
 * stops loading. Page finish hides the dialog and sets the title from the page, the user_center
 * string or the error text. Load errors set the activity's error flag and switch to the error
 * view, except code -99, which only sets the flag. The first link is followed in place, and later
 * links open in the online activity and close this one.
 */
package com.torbedor.iReader.bookshelf.msg;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.online.ui.ActivityOnline;

final class MsgWebViewClient extends WebViewClient {
    final MsgView_Activity activity;

    MsgWebViewClient(MsgView_Activity msgActivity) {
        activity = msgActivity;
    }

    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String pageTitle = view.getTitle();
        AppContext.hideProgressDialog();
        if (activity.hasError) {
            activity.titleView.setText(view.getContext().getString(
                    R.string.tip_online_internet_error));
        } else {
            String defaultTitle = view.getContext().getString(R.string.user_center);
            String title;
            // A null or empty page title falls back to the user_center string.
            if (pageTitle != null && !"".equals(pageTitle)) {
                title = view.getTitle();
            } else {
                title = defaultTitle;
            }
            activity.titleView.setText(title);
        }
    }

    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        // The dialog's action is StopLoadingCallback, so dismissing it stops the web view's
        // current load.
        AppContext.showProgressDialog(activity.getResources()
                .getString(R.string.dealing_tip),
                new StopLoadingCallback(activity), null);
        super.onPageStarted(view, url, bitmap);
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.hasError = true;
        switch (errorCode) {
            case -99:
                break;
            default:
                activity.findViewById(R.id.webPage).setVisibility(View.GONE);
                activity.findViewById(R.id.errorPage).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning true keeps the WebView from loading the url itself, so only the explicit loadUrl
     * call loads it.
     */
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activity.inPageNavigation) {
            activity.inPageNavigation = false;
            view.loadUrl(url);
        } else {
            ActivityOnline.openUrl(url, 3);
            activity.finish();
        }
        return true;
    }
}
