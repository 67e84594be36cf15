/*
 * A thumbnail list item inflated from pdf_chapthumbpageitem. It holds the thumbnail image, a
 * border drawable, a page tip and a cover that marks the current page. setThumb reads the page
 * index from the view's tag and uses thumbHeight, so the tag and setThumbSize must be set before
 * it runs. The tag, not the pageIndex field, decides the label and the selected state.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;

/**
 * 缩略图列表项
 */
public final class ThumbPageItemView extends RelativeLayout
{
    private ImageView thumbImage;
    private TextView  pageTip;
    private View thumbWrapper;
    private ImageView thumbView;
    /**
     * 页号
     */
    private int       pageIndex;
    private int thumbHeight;
    
    private final float aspectRatio = 1.3671497F;
    private ImageView selectedCover;

    public ThumbPageItemView(Context context, int initialIndex)
    {
        super(context);
        
        this.pageIndex = initialIndex;
        View itemLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.pdf_chapthumbpageitem, this);
        this.thumbWrapper = itemLayout.findViewById(R.id.ivThumbWrapper);
        this.thumbView = (ImageView) itemLayout.findViewById(R.id.ivThumb);
        this.pageTip = (TextView) itemLayout.findViewById(R.id.tvPageTip);
        this.thumbImage = (ImageView) itemLayout.findViewById(R.id.ivThumbImage);
        this.selectedCover = (ImageView) itemLayout.findViewById(R.id.ivSelectedCover);
    }

    public final void setThumbSize(int thumbWidth)
    {
        // With width 100 the height is (int) 136.71 = 136. setThumb passes this height to the
        // border drawable, and it stays 0 until this method runs.
        thumbHeight = (int) (thumbWidth * this.aspectRatio);
        RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
        
        this.thumbWrapper.setLayoutParams(thumbParams);
    }
    
    public final void setThumb(Bitmap bitmap, int currentPage)
    {
        // The tag must hold the page index as an Integer.
        int pageIndex = (Integer) getTag();

        ThumbBorderDrawable borderDrawable = new ThumbBorderDrawable(
                String.valueOf(pageIndex + 1),
                getResources().getDimensionPixelSize(R.dimen.default_text_size), 
                thumbHeight);
        
        // Only the current page gets the border image on its cover. Other pages have it cleared,
        // so a reused view does not keep the mark.
        if (currentPage == pageIndex)
        {
            selectedCover.setImageResource(R.drawable.pdf_thumb_border);
        }
        else
        {
            selectedCover.setImageBitmap(null);
        }
        
        thumbView.setImageDrawable(borderDrawable);
        thumbImage.setImageBitmap(bitmap);
    }
    
    public final void setPageNumber(int pageNum)
    {
        // Shows the one-based page number.
        pageTip.setText(new StringBuilder().append(pageNum + 1).toString());
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    public final void finalize()
    {
        String message = "pdf thumb page view...finialized:" + this.pageIndex;
    }
}
