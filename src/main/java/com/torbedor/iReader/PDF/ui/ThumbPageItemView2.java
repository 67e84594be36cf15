/*
 * A thumbnail cell for one page. It inflates a layout holding a thumbnail image and a focus
 * overlay, and it can be reused for another page by clearing the image and the focus. The item
 * size is 76 by 100 dp, converted to pixels once when the class loads.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.util.DisplayUtil;

public final class ThumbPageItemView2 extends RelativeLayout {
    public static final int itemWidth;
    public static final int itemHeight;

    private int pageIndex;
    private ImageView thumbView;
    private ImageView focusView;

    static {
        // Computed once at class load from AppContext's context; every instance shares these
        // sizes.
        itemWidth = DisplayUtil.dipToPixel(AppContext.getContext(), 76);
        itemHeight = DisplayUtil.dipToPixel(AppContext.getContext(), 100);
    }

    public ThumbPageItemView2(Context context, int pageIndex) {
        super(context);
        this.pageIndex = pageIndex;

        // Inflating with this as root attaches the layout's children to this view, so root is this
        // view itself.
        View root = LayoutInflater.from(this.getContext()).inflate(R.layout.pdf_thumbpageitemview, this);
        this.thumbView = (ImageView) root.findViewById(R.id.ivThumb);
        this.focusView = (ImageView) root.findViewById(R.id.ivFocusCover);
    }

    /**
     * When the cell is recycled, the old bitmap is cleared first so the previous page's image does
     * not linger under the new index, and focus is removed.
     */
    public final void resetToPage(int pageIndex) {
        this.thumbView.setImageBitmap(null);
        this.pageIndex = pageIndex;
        this.setFocused(false);
    }

    public final void setThumbBitmap(Bitmap bitmap) {
        this.thumbView.setImageBitmap(bitmap);
    }

    /**
     * Focus shows the style_select drawable. Unfocused, the overlay image is freed and set GONE,
     * so it takes no layout space.
     */
    public final void setFocused(boolean focused) {
        if (focused) {
            this.focusView.setImageResource(R.drawable.style_select);
            this.focusView.setVisibility(View.VISIBLE);
            return;
        }

        this.focusView.setImageBitmap(null);
        this.focusView.setVisibility(View.GONE);
    }
}
