/*
 * Never touches the view itself: it posts an AppIconSetter, carrying itself and the bitmap, to the
 * adapter's handler, so the icon is set on that handler's thread.
 */
package com.torbedor.iReader.market;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts a fetched icon into a row's icon view, on the list's thread.
 */
final class AppIconHolder implements ImageCallback {
    final MarketAdapter adapter;
    final ImageView view;
    final String key;

    AppIconHolder(MarketAdapter adapter, ImageView view, String key) {
        this.adapter = adapter;
        this.view = view;
        this.key = key;
    }

    @Override
    public final void onImageLoaded(Bitmap bitmap) {
        adapter.handler.post(new AppIconSetter(this, bitmap));
    }
}
