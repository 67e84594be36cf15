/*
 * Runs one icon fetch on whatever thread executes it. The whole reply is read into memory and
 * decoded. On success the raw bytes are written to cacheDir/fileName, and the bitmap goes into the
 * loader's caches through ImageLoader.cacheBitmap. Whatever happens, the URL is then removed from
 * the loader's pendingUrls. The callback gets the bitmap or null, on the thread that ran the task,
 * so it must cope with both.
 */
package com.torbedor.iReader.market;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an icon, keeps it in the disk cache (as fileName in ImageLoader's folder, when the
 * storage is there) and in memory, and hands it to the callback.
 */
final class ImageDownloadTask implements Runnable {
    final ImageLoader loader;
    private final ImageCallback callback;
    private final String url;
    private final String fileName;

    ImageDownloadTask(ImageLoader loader, ImageCallback callback, String url, String fileName) {
        this.loader = loader;
        this.callback = callback;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        // Stays null when the request throws an IOException or the bytes do not decode, and that
        // null is what the callback then receives.
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            // The body is buffered whole so that the same bytes serve both the decode and the disk
            // copy.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                in.close();
                conn.disconnect();
            }
            byte[] data = out.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Only a decodable image is cached, on disk or in memory.
            if (bitmap != null) {
                // Without mounted external storage the icon is kept only in memory.
                if (ImageLoader.externalStorageMounted) {
                    FileOutputStream file = new FileOutputStream(new File(ImageLoader.cacheDir, fileName));
                    try {
                        file.write(data);
                    } finally {
                        file.close();
                    }
                }
                ImageLoader.cacheBitmap(loader, url, bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Done on success and failure alike, before the callback runs.
        loader.pendingUrls.remove(url);
        callback.onImageLoaded(bitmap);
    }
}
