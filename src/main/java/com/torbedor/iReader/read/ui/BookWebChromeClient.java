/*
 * Keeps a reference to the reader but overrides nothing, so every callback uses WebChromeClient's
 * default behaviour.
 */
package com.torbedor.iReader.read.ui;

import android.webkit.WebChromeClient;

/**
 * The reader's chrome client: the web view's JavaScript dialogs and page titles (the title is
 * what the book records as its name) go through the default handling.
 */
final class BookWebChromeClient extends WebChromeClient
{
	final Activity_BookBrowser_HTML activity;

	BookWebChromeClient( Activity_BookBrowser_HTML activity )
	{
		this.activity = activity;
	}
}
