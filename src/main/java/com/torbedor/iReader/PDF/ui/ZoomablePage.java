/*
 * An Android view that shows one PDF page and lets it be zoomed between 1x and 3x, panned and
 * flung. Zoom, scroll and fling calls all edit one Matrix and then pass through settle, which
 * centres or clamps the translation before invalidating. onDraw then paints the fitted bitmap
 * through the matrix, or paints a bitmap already rendered at the current scale once refreshPage
 * has fetched one from the source. A static list of weak references to every live page lets
 * trimCache drop the rendered bitmaps of pages far from the current one. A saved annotation image
 * is loaded from beside the page image and drawn on top.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.widget.Scroller;

import com.torbedor.iReader.PDF.core.PageSource;
import com.torbedor.iReader.PDF.core.RenderMode;
import com.torbedor.iReader.read.settings.SettingManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One page image that can be zoomed and panned. The bitmap is the page fitted to the screen
 * (scale 1); the page matrix places it on the view at the current scale. A zoomed page is drawn
 * again at its scale by the source (refreshPage). The page's saved annotation is drawn over it
 * while annotations are shown.
 */
public final class ZoomablePage extends View {
    /** The page the gallery has selected. */
    static int selectedPage;
    /**
     * Weak references, so the list never keeps a page alive. trimCache and release prune the
     * entries whose page was collected, and every access synchronizes on the list itself.
     */
    private static final List<WeakReference<ZoomablePage>> pages = new ArrayList<WeakReference<ZoomablePage>>();

    /**
     * Renders the zoomed pages for refreshPage. While it is null, a zoomed page keeps drawing its
     * fitted bitmap scaled up.
     */
    PageSource source;
    private final int pageNumber;
    private int pageIndex;
    private String sourcePath;
    private Bitmap bitmap;
    /**
     * The page as the source rendered it at the current scale. It becomes null whenever the scale
     * changes, after trimCache and after recycleBitmap, and onDraw then falls back to bitmap.
     */
    private Bitmap rendered;
    private Bitmap annotation;
    private final Matrix matrix = new Matrix();
    /**
     * Kept between getMinScale and getMaxScale. The matrix's scale factor is changed only by
     * zoomTo and resetZoom, and both set it together with this field.
     */
    private float scale = 1f;
    /**
     * True from zoomTo until refreshPage or onZoomReset, that is while the drawing on screen is
     * the fitted bitmap stretched.
     */
    private boolean scaling;
    private final Scroller scroller;
    /**
     * The scroller position already applied to the matrix, so each computeScroll adds only the
     * step since the last frame.
     */
    private int lastFlingX;
    private int lastFlingY;

    public ZoomablePage(Context context, int pageNumber, RenderMode mode) {
        super(context);
        this.pageNumber = pageNumber;
        this.scroller = new Scroller(context);
        synchronized (pages) {
            // Registered here so that trimCache can reach every page made; release takes the entry
            // out again.
            pages.add(new WeakReference<ZoomablePage>(this));
        }
    }

    /** Drops the zoomed drawings of the pages further than one from position. */
    static void trimCache(int position) {
        synchronized (pages) {
            for (Iterator<WeakReference<ZoomablePage>> it = pages.iterator(); it.hasNext();) {
                ZoomablePage page = it.next().get();
                if (page == null) {
                    it.remove();
                } else if (Math.abs(page.pageNumber - position) > 1) {
                    page.rendered = null;
                }
            }
        }
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The rendered bitmap belongs to the old image, so it is dropped, and resetZoom returns to
        // scale 1 and centres the new one.
        this.rendered = null;
        resetZoom();
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    /** The sharpest drawing of the page there is: the zoomed one, else the fitted one. */
    public final Bitmap getRenderedBitmap() {
        return this.rendered != null ? this.rendered : this.bitmap;
    }

    public final void setSourcePath(String path) {
        this.sourcePath = path;
        loadAnnotation();
    }

    public final void setPageIndex(int index) {
        this.pageIndex = index;
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final int getPageNumber() {
        return this.pageNumber;
    }

    public final Matrix getPageMatrix() {
        return this.matrix;
    }

    /** The page's size in pixels at scale 1. */
    public final Point getPageSize() {
        // Gives 0 by 0 while no bitmap is set, rather than null.
        return this.bitmap == null ? new Point(0, 0) : new Point(this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    public final float getScaleFor(int page) {
        return this.scale;
    }

    public final float getWidthFactor() {
        // The width in pixels at scale 1, or 0 with no bitmap. settle multiplies it by scale to
        // get the drawn width.
        return this.bitmap == null ? 0 : this.bitmap.getWidth();
    }

    public final float getHeightFactor() {
        return this.bitmap == null ? 0 : this.bitmap.getHeight();
    }

    public final float getScale() {
        return this.scale;
    }

    public final float getMinScale() {
        return 1f;
    }

    public final float getMaxScale() {
        return 3f;
    }

    public final float getDoubleTapScale() {
        return 2f;
    }

    /** Zooms to the scale (kept within min and max) about the point; refreshPage redraws it sharp. */
    public final void zoomTo(float newScale, float x, float y) {
        // Clamped first, so 5 becomes 3 and 0.5 becomes 1, and the ratio below never carries the
        // page past the limits.
        newScale = Math.max(getMinScale(), Math.min(getMaxScale(), newScale));
        stopFling();
        // Scaling by the ratio of the new scale to the old one, about (x, y), keeps the page point
        // under (x, y) in place. Going from 2 to 3 the factor is 1.5.
        this.matrix.postScale(newScale / this.scale, newScale / this.scale, x, y);
        this.scale = newScale;
        // The old rendered bitmap was made for the old scale. Until refreshPage runs, onDraw
        // stretches the fitted bitmap through the matrix.
        this.rendered = null;
        this.scaling = true;
        settle();
    }

    /** Back at the smallest scale: the page is centred. */
    public final void onZoomReset() {
        this.scaling = false;
        settle();
    }

    public final void resetZoom() {
        stopFling();
        this.scale = 1f;
        this.rendered = null;
        this.scaling = false;
        // The reset leaves no translation, and settle then centres the page in the view.
        this.matrix.reset();
        settle();
    }

    public final void prepareZoom() {
        stopFling();
    }

    public final void recycleBitmap() {
        this.rendered = null;
        invalidate();
    }

    /** Draws the page again at the current scale and reloads its annotation. */
    public final void refreshPage() {
        this.scaling = false;
        // At scale 1 the fitted bitmap is already sharp, so the source is asked only above it.
        // With no source, rendered stays null.
        if (this.source != null && this.scale > 1f) {
            this.rendered = this.source.getPage(this.pageNumber, this.scale);
        }
        // Reloaded here so that an annotation saved since the last load, or a change to the
        // annotation setting, shows on the next draw.
        loadAnnotation();
        invalidate();
    }

    public final boolean isZoomedIn() {
        return this.scale > getMinScale();
    }

    public final boolean isFlinging() {
        return !this.scroller.isFinished();
    }

    public final void stopFling() {
        this.scroller.forceFinished(true);
    }

    public final boolean isScaling() {
        return this.scaling;
    }

    public final void scrollBy(float dx, float dy, boolean keepInside) {
        this.matrix.postTranslate(dx, dy);
        // With keepInside false a drag can move the page past its edges; a later settle pulls it
        // back.
        if (keepInside) {
            settle();
        } else {
            invalidate();
        }
    }

    /** Centres a side of the page that fits the view and closes gaps at the edges of one that does not. */
    public final void settle() {
        float[] v = new float[9];
        this.matrix.getValues(v);
        float w = getWidthFactor() * this.scale;
        float h = getHeightFactor() * this.scale;
        // Before layout the view has no size, so the usable screen size stands in for it.
        int viewW = getWidth() > 0 ? getWidth() : ScreenSize.getUsableWidth();
        int viewH = getHeight() > 0 ? getHeight() : ScreenSize.getUsableHeight();
        // Example: a fitted width of 720 at scale 2 gives w 1440 in a 720 view, so the x
        // translation is kept between -720 and 0 (-800 becomes -720, 50 becomes 0). At scale 1, w
        // is 720 and fits, so x becomes 0 and the page is centred.
        v[Matrix.MTRANS_X] = w <= viewW ? (viewW - w) / 2 : Math.min(0, Math.max(viewW - w, v[Matrix.MTRANS_X]));
        v[Matrix.MTRANS_Y] = h <= viewH ? (viewH - h) / 2 : Math.min(0, Math.max(viewH - h, v[Matrix.MTRANS_Y]));
        this.matrix.setValues(v);
        invalidate();
    }

    public final void alignX(float dx) {
        this.matrix.postTranslate(dx, 0);
        invalidate();
    }

    public final void alignY(float dy) {
        this.matrix.postTranslate(0, dy);
        invalidate();
    }

    public final void flingBy(float dx, float dy, float speed) {
        // The scroller starts from 0, 0, so the offset already applied starts from 0 as well.
        this.lastFlingX = 0;
        this.lastFlingY = 0;
        // Scrolls from 0, 0 to dx, dy over 400 ms; computeScroll turns each position into a step
        // of the matrix.
        this.scroller.startScroll(0, 0, (int) dx, (int) dy, 400);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            int x = this.scroller.getCurrX();
            int y = this.scroller.getCurrY();
            // Only the change since the previous frame is added, because the earlier steps are
            // already in the matrix.
            this.matrix.postTranslate(x - this.lastFlingX, y - this.lastFlingY);
            this.lastFlingX = x;
            this.lastFlingY = y;
            // The last step settles the page inside the view. On the other frames invalidate makes
            // the view draw again, and drawing calls computeScroll again.
            if (this.scroller.isFinished()) {
                settle();
            } else {
                invalidate();
            }
        }
    }

    public final void stop() {
        stopFling();
    }

    public final void release() {
        stopFling();
        this.bitmap = null;
        this.rendered = null;
        this.annotation = null;
        synchronized (pages) {
            for (Iterator<WeakReference<ZoomablePage>> it = pages.iterator(); it.hasNext();) {
                ZoomablePage page = it.next().get();
                // Removes this page's own entry and any collected ones, so trimCache no longer
                // reaches this page.
                if (page == null || page == this) {
                    it.remove();
                }
            }
        }
    }

    public final void resume() {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size changes both the centring and the edge limits, so the translation is
        // worked out again.
        settle();
    }

    /** The annotation saved for this page (AppPaths.getAnnoPath beside getPagePath), while shown. */
    private void loadAnnotation() {
        this.annotation = null;
        // With no source path, or with annotations switched off, annotation stays null and nothing
        // is drawn over the page.
        if (this.sourcePath == null || !SettingManager.getInstance().getReadConfig().enableAnnotation) {
            return;
        }
        // Maps the page image's path to the annotation's path, for example .../page/120_3.jpg to
        // .../anno/120_3.png. This matches the page and anno folders of AppPaths.
        String path = this.sourcePath.replace("/page/", "/anno/").replace(".jpg", ".png");
        if (new File(path).isFile()) {
            this.annotation = BitmapFactory.decodeFile(path);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap == null) {
            return;
        }
        canvas.drawColor(Color.WHITE);
        if (this.rendered != null) {
            float[] v = new float[9];
            this.matrix.getValues(v);
            // The rendered bitmap is already at the current scale, so only the matrix's
            // translation is applied to it and not its scale.
            canvas.drawBitmap(this.rendered, v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y], null);
        } else {
            canvas.drawBitmap(this.bitmap, this.matrix, null);
        }
        if (this.annotation != null) {
            // Drawn through the full matrix like the fitted bitmap, so it follows zoom and pan; it
            // lines up with the page when its size matches the fitted bitmap.
            canvas.drawBitmap(this.annotation, this.matrix, null);
        }
    }
}
