/*
 * Single callback reporting that the market page failed.
 */
package com.torbedor.iReader.market;

/**
 * Told when the market page cannot be shown.
 */
interface WebViewListener {
    void onError();
}
