/*
 * CustomWebView calls onError instead of loading when there is no network.
 */
package com.torbedor.iReader.online.ui;

/**
 * Told when the page of a CustomWebView cannot be shown.
 */
public interface WebViewListener {
    void onError();
}
