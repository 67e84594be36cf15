/*
 * One page slot in the reader: a tip text view and a page area into which showBitmap places a
 * fresh ZoomablePage carrying the page's bitmap. The loader, source path and page index are kept
 * here and handed to the ZoomablePage when it is created, so they can be set before a bitmap
 * arrives. After that, only the page index reaches the existing ZoomablePage. stopPage, release
 * and onResume forward to the ZoomablePage and do nothing before the first showBitmap.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.PDF.core.PageSource;
import com.torbedor.iReader.PDF.core.RenderMode;

public final class PageView extends RelativeLayout implements Releasable {
	public int pageNumber;
	private PageSource loader;
	private TextView tipView;
	private ZoomablePage zoomablePage;
	private String sourcePath;
	private int pageIndex;
	private ViewGroup pageArea;
	private PageViewListener listener;

	public PageView(Context context, int pageNumber) {
		super(context);
		this.pageNumber = pageNumber;
		View view = LayoutInflater.from(getContext()).inflate(R.layout.pdf_pageview, this);
		this.tipView = ((TextView) view.findViewById(R.id.tvPageBkTip));
		this.pageArea = (ViewGroup) view.findViewById(R.id.ivPageArea);
	}

	public final Matrix getPageMatrix() {
		return this.zoomablePage == null ? new Matrix() : this.zoomablePage.getPageMatrix();
	}

	public final void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		if (this.zoomablePage != null) {
			this.zoomablePage.setPageIndex(pageIndex);
		}
	}

	/**
	 * Each call discards the previous ZoomablePage and builds a new one in its place.
	 */
	public final void showBitmap(Bitmap bitmap) {
		this.zoomablePage = new ZoomablePage(getContext(), this.pageNumber, RenderMode.DEFAULT);
		PageSource loader = this.loader;
		this.zoomablePage.source = loader;
		this.pageArea.removeAllViews();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.pageArea.addView(this.zoomablePage, params);
		this.zoomablePage.setBitmap(bitmap);
		String str = this.sourcePath;
		this.zoomablePage.setSourcePath(str);
		int i = this.pageIndex;
		// Reapplies the stored index through setPageIndex so the new page receives it.
		setPageIndex(i);
	}

	public final void setLoader(PageSource loader) {
		this.loader = loader;
	}

	final void setListener(PageViewListener listener) {
		this.listener = listener;
	}

	public final void setTipText(String text) {
		this.tipView.setText(text);
	}

	/**
	 * Valid only after showBitmap, since zoomablePage is null until then.
	 */
	public final Bitmap getBitmap() {
		return this.zoomablePage.getBitmap();
	}

	public final void setSourcePath(String sourcePath) {
		try {
			// equalsIgnoreCase keeps the stored casing: with "/a/B.pdf" stored, "/a/b.pdf" is not
			// assigned, while a null argument replaces a stored value. A new path is not passed to
			// an existing ZoomablePage until the next showBitmap.
			if ((this.sourcePath == null)
					|| (!this.sourcePath.equalsIgnoreCase(sourcePath))) {
				this.sourcePath = sourcePath;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final ZoomablePage getPageView() {
		return zoomablePage;
	}

	public final void stopPage() {
		if (zoomablePage != null) {
			this.zoomablePage.stop();
		}
	}

	@Override
	public final void release() {
		if (zoomablePage != null) {
			this.loader = null;
			this.zoomablePage.release();
		}

	}

	public final void onResume() {
		if (zoomablePage != null) {
			zoomablePage.resume();
		}
	}
}
