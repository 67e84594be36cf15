/*
 * Supplies the gallery with one PageView per PDF page and keeps soft-referenced caches of page
 * views and bitmaps keyed by position. getView reuses a cached view whose tag still matches the
 * page key. Otherwise it recycles or creates a PageView, then either shows a cached bitmap through
 * postThumb or asks the PageLoader to render the page, and preloads the neighbour in the direction
 * of travel. currentPosition records the last requested position and feeds that direction and
 * isNearCurrent. release cancels loading, drops both caches and disposes the Pdf, after which
 * renderPage does nothing.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbedor.iReader.JNI.Pdf;
import com.torbedor.iReader.PDF.core.MemoryManager;
import com.torbedor.iReader.PDF.core.PageController;
import com.torbedor.iReader.PDF.core.PageLoader;
import com.torbedor.iReader.PDF.core.PdfMeta;
import com.torbedor.iReader.PDF.core.RenderOptions;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookInfo2;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 图片浏览画廊数据适配器
 */
public final class PdfPagesAdapter extends BaseAdapter
{
    Pdf                      pdf;
    private PageLoader loader;
    public PageController                pageController;
    private PdfMeta pdfMeta;
    private BookInfo2 book;
    private Context          context;
    
    private boolean started = false;
    
    // 页面位图缓存,Key=position,Value=SoftReference<Bitmap>
    Map bitmapCache = new HashMap();
    
    // 页面视图缓存,Key=position,Value=SoftReference<View>
    private Map viewCache = new HashMap();
    
    /**
     * Holds -1 until the first getView and again after clearCaches. getView compares each new
     * position with it to pick the preload direction.
     */
    int currentPosition = -1;
    /**
     * -1 means the count has not been read yet. getCount fills it from the Pdf on the first call
     * and keeps that value afterwards.
     */
    private int pageCount = -1;

    /**
     * Adapter构造函数
     * 
     * @param context
     *            上下文
     * @param doc
     *            文档
     */
    public PdfPagesAdapter(Context context, Pdf doc, PdfMeta pdfMeta, BookInfo2 book, PageLoader loader)
    {
        this.context = context;
        this.pdf = doc;
        this.pdf.setPdfMeta(pdfMeta);

        this.pdfMeta = pdfMeta;
        this.book = book;

        this.loader = loader;
    }

    /*
     * 用户界面线程
     */
    final void postThumb(PageView pageView, Bitmap thumb)
    {
        // With no current activity the thumb is dropped, since nothing else queues it for the UI
        // thread.
        ActivityBase activity = AppContext.getCurrentActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new ThumbUiRunnable(this, pageView, thumb));
        }
    }

    /**
     * 取缓存图片
     */
    private Bitmap getCachedBitmap(int position)
    {
        Bitmap bitmap = null;
        if (bitmapCache.containsKey(position))
        {
            // A cleared soft reference is removed from the map, so null is returned both for a
            // missing bitmap and for a reclaimed one.
            bitmap = (Bitmap) (((SoftReference) bitmapCache.get(position)).get());
            if (bitmap == null)
            {
                bitmapCache.remove(position);
            }
        }

        return bitmap;
    }

    private static Bitmap prepareBitmap(Bitmap bit)
    {
        if (RenderOptions.useBitmapCopy())
        {
        }
        return bit;
    }

    // 位置是否在当前页的前后一页之内
    final boolean isNearCurrent(int position)
    {
        // For currentPosition 5 this is true for positions 4, 5 and 6.
        return position >= this.currentPosition - 1 && position <= this.currentPosition + 1;
    }

    /**
     * 取缓存视图
     */
    final View getCachedView(int position)
    {
        View cachedView;
        if (!viewCache.containsKey(position))
        {
            cachedView = null;
        }
        else
        {
            cachedView = (View) ((SoftReference) viewCache.get(position)).get();
            // A view's tag holds the page key set in getView. A view whose referent is gone, or
            // whose tag no longer equals this position's key, is evicted and null is returned.
            String id = loader.getPageKey(this.pdfMeta, position);
            if (cachedView == null || cachedView.getTag().equals(id) == false)
            {
                viewCache.remove(position);
                cachedView = null;
            }
        }

        return cachedView;
    }
    
    protected final void startPlayback()
    {
        try
        {
            // started is set only after setStarted returns, so if the controller call throws, a
            // later call tries again.
            if (this.started == false)
            {
                pageController.setStarted(true);
                started = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void trimCache(int position)
    {
        Iterator cacheIterator;

        // An entry is kept only if its referent is alive and its key, read into cacheSize, lies
        // from getCacheBehind() pages behind position to one page ahead. For example, position 10
        // with cacheBehind 2 keeps keys 8 to 11. Other entries have their reference cleared and
        // are removed through the iterator, which avoids a ConcurrentModificationException.
        for (cacheIterator = this.bitmapCache.entrySet().iterator(); cacheIterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry) cacheIterator.next();
            if (((SoftReference) entry.getValue()).get() != null)
            {
                int cacheSize = (Integer) entry.getKey();

                if (cacheSize >= position - MemoryManager.getCacheBehind()
                        && ((Integer) entry.getKey()).intValue() <= position + 1)
                {
                    continue;
                }
            }

            ((SoftReference) entry.getValue()).clear();
            cacheIterator.remove();
        }

        // The view cache is trimmed with the same window.
        for (cacheIterator = this.viewCache.entrySet().iterator(); cacheIterator.hasNext();)
        {
            Map.Entry viewEntry = (Map.Entry) cacheIterator.next();
            if (((SoftReference) viewEntry.getValue()).get() != null)
            {
                int cacheSize = (Integer) viewEntry.getKey();

                if (cacheSize >= position - MemoryManager.getCacheBehind()
                        && ((Integer) viewEntry.getKey()).intValue() <= position + 1)
                {
                    continue;
                }
            }

            ((SoftReference) viewEntry.getValue()).clear();
            cacheIterator.remove();
        }
    }

    // 预存下一页图片
    protected final void preloadPage(Pdf doc, final int position, final int direction)
    {
        if (MemoryManager.instance.isPreloadEnabled() == true)
        {
            // direction comes from getView as 1, -1 or 0; with 0 the target is the current page
            // itself.
            int nextPos = position + direction;
            if (this.getCachedBitmap(nextPos) == null)
            {
                // Together with the check below, nextPos must be at least 0 and below
                // getLastPageCount() - 2. With 10 pages, positions 0 to 7 can be preloaded.
                if (nextPos + 1 < (doc).getLastPageCount() - 1)
                {
                    if (nextPos < 0)
                    {
                        return;
                    }

                    String id = this.loader.getPageKey(this.pdfMeta, nextPos);

                    // PreloadSuccess and PreloadFailure both receive nextPos, tying the result to
                    // that position.
                    this.loader.load(id, doc, this.book, nextPos, new PreloadSuccess(this, nextPos),
                            new PreloadFailure(this, nextPos));
                }
            }
        }
    }
    
    public final void release(boolean async)
    {
        this.loader.cancelAll();
        this.pageController = null;
        // The caches are set to null rather than only cleared, which is how renderPage recognises
        // a released adapter.
        if (this.bitmapCache != null)
        {
            this.bitmapCache.clear();
            this.bitmapCache = null;
        }
        if (this.viewCache != null)
        {
            this.viewCache.clear();
            this.viewCache = null;
        }
        // async chooses disposeAsync over dispose for the native document.
        if (async)
        {
            this.pdf.disposeAsync();
        }
        else
        {
            this.pdf.dispose();
        }
    }

    public final void clearCaches()
    {
        // Live PageViews are released before the maps are emptied, because after clear() they are
        // no longer reachable from here.
        for (SoftReference viewRef : (Collection<SoftReference>) viewCache.values())
        {
            PageView pageView = (PageView) viewRef.get();
            if (pageView != null)
            {
                pageView.release();
            }
        }

        bitmapCache.clear();
        viewCache.clear();
        // Resetting to -1 makes the next getView count as forward: any position is >= -1, so
        // direction becomes 1.
        this.currentPosition = -1;
    }
    
    /** Makes the selected page the gallery's page and draws it again at its zoom. */
    final void renderPage(int position)
    {
        // A page drawn on the worker can arrive after the reader has released its pages.
        if (viewCache == null)
        {
            return;
        }
        PageView view = (PageView) getCachedView(position);
        // context must be an ActivityPDF here. The zoomable page is handed to its gallery only
        // when the cached PageView, its zoomable page and the gallery all exist.
        if (view != null && view.getPageView() != null && ((ActivityPDF) this.context).gallery != null)
        {
            ((ActivityPDF) this.context).gallery.setPageView(view.getPageView());
            view.getPageView().refreshPage();
        }
    }

    private boolean paused;

    public final void pause()
    {
        paused = true;
    }

    @Override
    public final int getCount()
    {
        if (this.pageCount < 0)
        {
            this.pageCount = this.pdf.getLastPageCount();
        }
        return this.pageCount;
    }

    @Override
    public final Object getItem(int position)
    {
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(final int position, View lastView, ViewGroup parent)
    {
        View result;

        // Once pause() has set paused, every position gets a blank View and nothing is rendered.
        if (this.paused)
        {
            result = new View(this.context);
        }
        else
        {
            // Example: with currentPosition 4, position 5 gives 1, position 3 gives -1 and
            // position 4 gives 0.
            int direction = position >= this.currentPosition ? 1 : -1;
            if (position == this.currentPosition)
            {
                direction = 0;
            }

            this.currentPosition = position;

            // A cached view already holds its page, so only the neighbour is preloaded and no load
            // is started.
            PageView targetView = (PageView) getCachedView(position);
            if (targetView != null) // 如果该页已缓存在视图缓存中
            {
                this.preloadPage(this.pdf, position, direction); // 预加载邻近的页面
            }
            else
            {
                // A recycled view has its current page stopped before it is pointed at a new
                // source path.
                targetView = (PageView) lastView;
                if (lastView == null)
                {
                    targetView = new PageView(this.context, position);
                    targetView.setListener(new PageViewListener(this, targetView));
                    targetView.setLoader(this.loader);
                }
                else
                {
                    targetView.stopPage();
                }

                targetView.setSourcePath(com.torbedor.iReader.app.AppPaths.getPagePath(
                        this.book, position, this.pdf.getLastPageCount()));

                // Under low memory both caches are emptied and the new view is not cached, so a
                // later visit to this position loads it again.
                if (MemoryManager.instance.isLowMemory())
                {
                    bitmapCache.clear(); // 清除位图缓存
                    viewCache.clear(); // 清除视图缓存
                }
                else
                {
                    SoftReference targetViewRef = new SoftReference(targetView);
                    viewCache.put(position, targetViewRef); // 缓存当前视图
                }

                Bitmap cachedBitmap = this.getCachedBitmap(position);

                final String id = this.loader.getPageKey(this.pdfMeta, position);
                // The tag is what getCachedView later compares with the page key to accept this
                // view.
                targetView.setTag(id);
                targetView.setTipText("正在加载第" + (position + 1) + "页");
                
                // With a bitmap in the cache, the page is posted to the UI thread at once and
                // playback is started. Otherwise PageLoadSuccess or PageLoadFailure receives this
                // view and position.
                if (cachedBitmap != null) // 如果已缓存,加载指定页面
                {
                    this.postThumb(targetView, prepareBitmap(cachedBitmap));
                    this.preloadPage(this.pdf, position, direction);
                    startPlayback();
                }
                else
                {
                    this.loader.load(id, this.pdf, this.book, position, new PageLoadSuccess(
                            this, targetView, position, direction), new PageLoadFailure(this,
                            targetView, position));
                }
            }
            result = targetView;
            // currentPosition was just set to position, so the page index is updated for any
            // non-negative position reached by moving, and skipped when the same position is
            // requested again.
            if (direction != 0 && this.currentPosition >= 0)
            {
                ((PageView) result).setPageIndex(position);
            }
        }
        return result;
    }
}
