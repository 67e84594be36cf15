/*
 * A singleton cache of decoded bitmaps in one HashMap, keyed by resource id, file path, thumbnail
 * key or a key the caller gives. Each getter looks up its key, decodes on a miss and stores the
 * result only when decoding succeeded. Recycled entries count as misses and are replaced. All
 * public methods are synchronized on the instance, so only one thread at a time uses the map.
 */
package com.torbedor.iReader.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Decodes and keeps the app's images: drawables by resource id, files by path, and the images
 * bundled with the app by their "/res/raw/..." class-path name.
 */
public final class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();
    /**
     * Keys mix Integer resource ids and Strings, so id 5 and path "5" do not collide.
     */
    private final HashMap<Object, Bitmap> cache = new HashMap<Object, Bitmap>();

    public static BitmapCache getInstance() {
        return instance;
    }

    private Bitmap cached(Object key) {
        Bitmap bitmap = cache.get(key);
        // A recycled bitmap cannot be drawn, so it counts as missing and the caller decodes it
        // again, replacing the entry.
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    public synchronized Bitmap getBitmap(int resId, BitmapFactory.Options options) {
        // The key takes no account of options, so a later call with other options gets the bitmap
        // the first call decoded.
        Bitmap bitmap = cached(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AppContext.getResources(), resId, options);
            if (bitmap != null) {
                cache.put(resId, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized Bitmap getBitmap(String path, BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        // Only the path is the key here as well, so the options of the first decode win.
        Bitmap bitmap = cached(path);
        if (bitmap == null) {
            // Class-path images are read as resource streams. A read error leaves bitmap null, and
            // nothing is cached.
            if (path.startsWith("/res/raw/")) {
                try {
                    InputStream in = BitmapCache.class.getResourceAsStream(path);
                    if (in != null) {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                        in.close();
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
            } else {
                bitmap = BitmapFactory.decodeFile(path, options);
            }
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }

    public synchronized void clear() {
        cache.clear();
    }

    /** The picture at path decoded to about w x h (a power-of-two sample), cached under that size. */
    public synchronized Bitmap getThumbnail(String path, int w, int h) {
        // The size is part of the key, so thumbnails of one file at different sizes stay apart
        // from each other and from the full image.
        String key = path + "#" + w + "x" + h;
        Bitmap bitmap = cached(key);
        if (bitmap == null) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample while the next halving still meets both targets. For a 1000x800
            // picture and a 200x150 target it goes 1, 2, 4 and stops before 8 (1000 / 8 = 125 <
            // 200), giving about 250x200.
            while (bounds.outWidth / (options.inSampleSize * 2) >= w && bounds.outHeight / (options.inSampleSize * 2) >= h) {
                options.inSampleSize *= 2;
            }
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /** The bitmap kept under key, made by helper when there is none (or it was recycled). */
    public synchronized Bitmap getCachedBitmap(PageHelper helper, String key) {
        Bitmap bitmap = cached(key);
        if (bitmap == null) {
            // The helper builds the bitmap only on a miss.
            bitmap = helper.createBackground();
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /** The theme background was written anew at path: the cached one is dropped and it is read again. */
    public synchronized void setThemeBitmap(String path) {
        // Removing the entry first forces the file to be decoded again instead of returning the
        // old bitmap.
        cache.remove(path);
        getBitmap(path, null);
    }

    /**
     * Decodes the picture in the stream with these options, keeping the bitmap (when one is made,
     * not only its bounds) under key; the options come back with its size and type.
     */
    public synchronized BitmapFactory.Options decode(InputStream in, String key, BitmapFactory.Options options) {
        // The stream is not closed here; whoever passed it in closes it.
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        return options;
    }
}
