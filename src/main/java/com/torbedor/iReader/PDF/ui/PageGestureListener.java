/*
 * Turns taps on the PDF page gallery into page turns, zoom toggles and runs of the gallery's
 * pendingAction. Both handlers read and write state held on the PagesGallery: the active zoomable
 * pageView, lastKeyTime and lastMultiTouchTime. An accepted double tap stamps lastKeyTime. Single
 * taps on a zoomable page are then swallowed for 1200 ms, so the taps that make up a double tap do
 * not also turn the page.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReader.keyboard.R;

/**
 * 手势事件处理回调
 */
final class PageGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final PagesGallery gallery;

    private PageGestureListener(PagesGallery gallery)
    {
        this.gallery = gallery;
    }

    /**
     * The byte argument is not used; this constructor only delegates to the private one.
     */
    PageGestureListener(PagesGallery pageGallery, byte b)
    {
        this(pageGallery);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e)
    {
        // A double tap during a fling only stops the fling, and the zoom stays as it is.
        if (this.gallery.pageView.isFlinging() == true)
        {
            this.gallery.pageView.stopFling();
        }
        else if (System.currentTimeMillis() - gallery.lastKeyTime >= 500L)
        {
            // Double taps less than 500 ms apart are ignored. The accepted one stamps lastKeyTime,
            // which onSingleTapConfirmed also checks.
            gallery.lastKeyTime = System.currentTimeMillis();

            View selectedView = this.gallery.getSelectedView();
            if (selectedView instanceof PageView)
            {
                ZoomablePage view = ((PageView) selectedView).getPageView();
                if (view != null)
                {
                    // The previously active page is reset before the gallery switches to the
                    // selected one, so the page left behind does not stay zoomed. The selected
                    // page itself keeps its zoom, so a second double tap can zoom it back out.
                    if (this.gallery.pageView != view)
                        this.gallery.pageView.resetZoom();
                    this.gallery.pageView = view;

                    // Toggle: a page zoomed above its minimum scale returns to the minimum around
                    // the tap point. Otherwise it zooms to the double-tap scale there, and a
                    // ResetRunnable is posted to run 600 ms later.
                    if (this.gallery.pageView.getScale() > this.gallery.pageView.getMinScale())
                    {
                        this.gallery.pageView.zoomTo(this.gallery.pageView.getMinScale(), e.getX(), e.getY());
                        this.gallery.pageView.onZoomReset();
                    }
                    else
                    {
                        this.gallery.pageView.zoomTo(this.gallery.pageView.getDoubleTapScale(), e.getX(), e.getY());
                        this.gallery.pageView.postDelayed(new ResetRunnable(this), 600L);
                    }
                }
            }
        }

        // The event is always consumed, even when the tap was throttled or the selected view is
        // not a PageView.
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e)
    {
        boolean handled = false;
        try
        {
            int x = (int) e.getX();
            int y = (int) e.getY();

            // If the selected view is not a PageView, this cast throws and the catch below reports
            // the tap as unhandled.
            PageView currentPage = (PageView) this.gallery.getSelectedView();
            // Without a zoomable page, the touch zone decides at once. A positive zone goes
            // forward, a negative zone goes back, and zone 0 runs pendingAction. At either end a
            // throttled tip is shown instead of turning the page.
            if (currentPage.getPageView() == null)
            {
                int touchZone = PageTouchZone.getZone(x, y);

                if (touchZone > 0)
                {
                    // pageNumber is zero-based, so with pageTotal 10 the last page is 9, and a
                    // forward tap there shows the tip.
                    if (currentPage.pageNumber >= this.gallery.pageTotal - 1)
                    {
                        gallery.showTipThrottled(R.string.tip_already_last_page);
                    }
                    else
                    {
                        this.gallery.goNext();
                    }
                    handled = true;
                }
                else if (touchZone < 0)
                {
                    if (currentPage.pageNumber > 0)
                    {
                        this.gallery.goPrevious();
                    }
                    else
                    {
                        gallery.showTipThrottled(R.string.tip_already_first_page);
                    }
                    handled = true;
                }
                else
                {
                    this.gallery.pendingAction.run();
                    handled = true;
                }
            }
            else if (this.gallery.pageView.isFlinging())
            {
                this.gallery.pageView.stopFling();
                handled = true;
            }
            else if (this.gallery.pageView.isScaling())
            {
                handled = true;
            }
            else if (System.currentTimeMillis() - gallery.lastKeyTime < 1200L)
            {
                handled = true;
            }
            else if (System.currentTimeMillis() - gallery.lastMultiTouchTime < 600L)
            {
                handled = true;
            }
            else
            {
                // This is reached only after the fling, scaling, 1200 ms double-tap and 600 ms
                // multi-touch guards above have all passed. Each of those guards consumes the tap
                // without acting.
                int touchZone = PageTouchZone.getZone(x, y);

                if (touchZone > 0)
                {
                    // Here the bounds come from the zoomable page's own number.
                    if (this.gallery.pageView.getPageNumber() >= this.gallery.pageTotal - 1)
                    {
                        this.gallery.showTipThrottled(R.string.tip_already_last_page); // 已经是最後一页了
                    }
                    else
                    {
                        this.gallery.goNext();
                    }
                    handled = true;
                }
                else if (touchZone < 0)
                {
                    if (this.gallery.pageView.getPageNumber() > 0)
                    {
                        this.gallery.goPrevious();
                    }
                    else
                    {
                        this.gallery.showTipThrottled(R.string.tip_already_first_page); // 已经是第一页了
                    }
                    handled = true;
                }
                else
                {
                    this.gallery.pendingAction.run();
                    // Unlike the branch without a zoomable page, the centre zone here reports the
                    // tap as not handled after running pendingAction.
                    handled = false;
                }
            }
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
            handled = false;
        }
        return handled;
    }
}
