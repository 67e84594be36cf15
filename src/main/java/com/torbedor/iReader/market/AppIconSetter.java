/*
 * Applies a fetched icon to a list row's image view, using the default market icon when the bitmap
 * is null.
 */
package com.torbedor.iReader.market;

import android.graphics.Bitmap;

import com.vellelor.iReader.keyboard.R;

final class AppIconSetter implements Runnable
{

    final AppIconHolder holder;
    private final Bitmap bitmap;

    AppIconSetter(AppIconHolder holder, Bitmap bitmap)
    {
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        // The view's tag holds the key of the row it now shows, so a recycled view showing another
        // row keeps its icon.
        if (holder.key.equals(holder.view.getTag()))
        {
            if (bitmap != null)
            {
                holder.view.setImageBitmap(bitmap);
            }
            else
            {
                holder.view.setImageResource(R.drawable.market_icon_default);
            }
        }
    }
}
