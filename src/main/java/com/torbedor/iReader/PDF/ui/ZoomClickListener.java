/*
 * Steps the current page's zoom in or out by 0.5 from the zoom popup's adjust control. Calls less
 * than 300 ms apart are dropped. The popup's mode picks the direction, and a hint toast appears
 * instead when the scale is already at the maximum, or at 1 or below. Each zoom centres on the
 * middle of the screen and posts a finish task 600 ms later.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.extension.pop.PopZoom;
import com.torbedor.iReader.ui.extension.view.listener.AdjustProgressListener;

final class ZoomClickListener implements AdjustProgressListener {
    final ActivityPDF activity;
    private final ZoomablePage pdfView;
    private long lastZoomTime;

    ZoomClickListener(ActivityPDF activity, ZoomablePage pdfView) {
        super();
        this.activity = activity;
        this.pdfView = pdfView;
    }

    @Override
    public final void adjustProgress(int progress, View view) {
        // ignore clicks arriving within 300 ms of the previous one
        if (System.currentTimeMillis() - this.lastZoomTime < 300) {
            return;
        }

        // The time is stored before zooming, so even a call that only shows a toast restarts the
        // 300 ms window.
        this.lastZoomTime = System.currentTimeMillis();
        ((PageView) this.activity.gallery.getSelectedView()).getPageView().prepareZoom();

        float scale = this.pdfView.getScale();
        // activePopup must be a PopZoom here, or the cast throws.
        if (((PopZoom) this.activity.activePopup).isZoomIn()) {
            if (scale >= this.pdfView.getMaxScale()) {
                AppContext.showToast(R.string.tanks_tip_zoomout);
            } else {
                // e.g. scale 1.5 below the maximum zooms to 2.0 around the screen centre.
                this.pdfView.zoomTo(scale + 0.5f, ScreenSize.getWidth() / 2, ScreenSize.getHeight() / 2);
                this.pdfView.postDelayed(new ZoomInFinish(this, this.pdfView), 600);
            }
        } else if (scale <= 1f) {
            AppContext.showToast(R.string.tanks_tip_zoomin);
        } else {
            this.pdfView.zoomTo(scale - 0.5f, ScreenSize.getWidth() / 2, ScreenSize.getHeight() / 2);
            this.pdfView.postDelayed(new ZoomOutFinish(this, this.pdfView), 600);
        }
    }
}
