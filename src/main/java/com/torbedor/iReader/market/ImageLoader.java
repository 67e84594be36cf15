/*
 * Supplies bitmaps for remote image URLs. It looks first in a strong memory cache and then a
 * soft-reference cache, next in a disk cache of files named by URL-encoding the URL, and otherwise
 * queues an ImageDownloadTask on a thread pool. getBitmap returns at once, and a null result means
 * the image can only arrive later through the ImageCallback. Network and external-storage
 * availability are sampled when the single instance is built, and pendingUrls stops a URL that is
 * already queued from being queued again.
 */
package com.torbedor.iReader.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.torbedor.iReader.app.AppPaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader
{
    /**
     * Holds SoftReferences to bitmaps, with an initial capacity of 15; entries whose bitmap has
     * been collected are removed on lookup.
     */
    static ConcurrentHashMap softCache = new ConcurrentHashMap(15);
    static String cacheDir;
    private static ImageLoader instance;
    private static boolean networkAvailable = true;
    static boolean externalStorageMounted = true;
    /**
     * Every read and write of memoryCache is synchronized on the map itself.
     */
    private final HashMap memoryCache = new MemoryCache(this);

    Vector pendingUrls = new Vector();
    Context context;
    ExecutorService executor;

    private ImageLoader(Context ctx)
    {
        context = ctx;
        // Two threads per available processor: a 4-core device gets a pool of 8.
        executor = Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors());

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, and then getBitmap queues no downloads.
        if (info == null)
        {
            networkAvailable = false;
        }
        else
        {
            networkAvailable = info.isAvailable();
        }
        boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Without mounted storage, cacheDir stays unset and getBitmap skips the disk lookup.
        if (isMounted)
        {
            String imageCacheDir = AppPaths.getImageCacheDir();
            File dir = new File(imageCacheDir);
            cacheDir = dir.getPath();
            if (!dir.exists())
            {
                dir.mkdirs();
            }
        }
        else
        {
            externalStorageMounted = false;
        }
    }

    private Bitmap getFromMemory(String url)
    {
        Bitmap bitmap;
        synchronized (memoryCache)
        {
            bitmap = (Bitmap) memoryCache.get(url);
            if (bitmap != null)
            {
                // re-insert to mark the entry as recently used
                memoryCache.remove(url);
                memoryCache.put(url, bitmap);
                return bitmap;
            }
        }
        // On a miss in memoryCache the soft cache is tried; a cleared reference is removed so
        // later lookups skip it.
        Object softRef = softCache.get(url);
        if (softRef != null)
        {
            bitmap = (Bitmap) ((SoftReference) softRef).get();
            if (bitmap != null)
            {
                return bitmap;
            }
            softCache.remove(url);
        }
        return null;
    }

    /**
     * Reads the whole cache file into memory and decodes it; a decoded bitmap is also put into
     * memoryCache. A missing or empty file, undecodable data, or a read error gives null, and the
     * stream is closed in finally on every path.
     */
    private Bitmap loadFromDisk(String url, String fileName)
    {
        Bitmap bitmap = null;
        File cacheFile = new File(cacheDir, fileName);
        if (cacheFile.exists())
        {
            Bitmap result;
            FileInputStream fileInputStream = null;
            try
            {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                fileInputStream = new FileInputStream(cacheFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fileInputStream.read(buffer)) != -1)
                {
                    byteArrayOutputStream.write(buffer, 0, length);
                }
                buffer = byteArrayOutputStream.toByteArray();
                if (buffer.length > 0)
                {
                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                    if (bitmap != null)
                    {
                        putToMemory(url, bitmap);
                        result = bitmap;
                    }
                    else
                    {
                        result = bitmap;
                    }
                }
                else
                {
                    result = bitmap;
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                result = bitmap;
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
                result = bitmap;
            }
            finally
            {
                if (fileInputStream != null)
                {
                    try
                    {
                        fileInputStream.close();
                    }
                    catch (IOException e2)
                    {
                        e2.printStackTrace();
                    }
                }
            }
            return result;
        }
        return bitmap;
    }

    /**
     * The context from the first call is kept for the life of the instance, and contexts passed
     * later are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Gives other classes in the package a way into the private putToMemory.
     */
    static void cacheBitmap(ImageLoader loader, String url, Bitmap bitmap)
    {
        loader.putToMemory(url, bitmap);
    }

    private void putToMemory(String url, Bitmap bitmap)
    {
        synchronized (memoryCache)
        {
            memoryCache.put(url, bitmap);
        }
    }

    /**
     * Example: a URL found neither in memory nor on disk, with the network available and not yet
     * pending, is added to pendingUrls and queued, and null is returned so the caller can show a
     * placeholder.
     */
    public final Bitmap getBitmap(String url, ImageCallback callback)
    {
        Bitmap bitmap;
        bitmap = getFromMemory(url);
        if (bitmap == null)
        {
            // URL-encoding turns characters such as / and : into % escapes, so each URL maps to
            // one flat file name inside cacheDir.
            String fileName = URLEncoder.encode(url);
            if (externalStorageMounted)
            {
                bitmap = loadFromDisk(url, fileName);
                if (bitmap != null)
                {
                    return bitmap;
                }
            }
            if (networkAvailable && !pendingUrls.contains(url))
            {
                pendingUrls.add(url);
                ImageDownloadTask task = new ImageDownloadTask(this, callback, url, fileName);
                executor.execute(task);
            }
        }
        return bitmap;
    }

}
