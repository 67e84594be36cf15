/*
 * Shows a gallery of PDF page views with a "current progress n/total" label and a recover button.
 * setActivity looks up these views and attaches their listeners, so it must run before setAdapter,
 * selectPage or updateProgress, which use the gallery, the label and the adapter. selectPage moves
 * the focused mark from the previous page view to the new one, while updateProgress only updates
 * the label, the adapter's current index and the gallery.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.PDF.core.ResultListener;
import com.torbedor.iReader.PDF.ui.PopupHelper;
import com.torbedor.iReader.PDF.ui.ThumbPageItemView2;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.ui.base.BasePop;

/**
 * 阅读进度
 *
 */
public class PopPDFProgress extends BasePop {

    Gallery gallery;
    ResultListener callback;
    int currentIndex;
    private TextView progressTip;
    private PopupHelper adapter;
    private ThumbPageItemView2 currentItem;
    private int textColor;

    public PopPDFProgress(Context context) {
        super(context);
        initColor();
    }

    public PopPDFProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColor();
    }

    public PopPDFProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColor();
    }

    private void initColor() {
        // This runs from every constructor, so AppContext.skinBase must exist when the view is
        // created.
        textColor = AppContext.skinBase.getColor(R.color.menu__color__content);
    }

    /**
     * Clears the mark on the old page view, then asks the adapter for the view at index; the label
     * and the gallery change only if that view exists. For index 4 of 20 pages the label reads
     * 当前进度：5/20.
     */
    public final void selectPage(int index) {
        if (currentItem != null) {
            currentItem.setFocused(false);
        }
        currentItem = adapter.getPageView(index);
        adapter.setSelectedIndex(index);
        if (currentItem != null) {
            adapter.setSelectedView(currentItem);
            currentItem.setFocused(true);
            progressTip.setText("当前进度：" + (index + 1) + "/" + adapter.getCount());
            gallery.setSelection(index);
        }
    }

    @Override
    public final void setActivity(Activity activity) {
        super.setActivity(activity);
        gallery = (Gallery) findViewById(R.id.gallery);
        progressTip = (TextView) findViewById(R.id.tvReadingProcTip);
        gallery.setOnItemClickListener(new GalleryItemClickListener(this));
        gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
        Button button = (Button) findViewById(R.id.btnRecoverReadingProc);
        button.setOnClickListener(new RecoverProgressClickListener(this));
        // Button and label use the skin colour that initColor read in the constructor.
        button.setTextColor(textColor);
        progressTip.setTextColor(textColor);
        container = (ViewGroup) findViewById(R.id.pop_base);
    }

    public final void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    public final void setAdapter(PopupHelper adapter) {
        this.adapter = adapter;
        gallery.setAdapter(this.adapter);
    }

    public final void updateProgress(int index) {
        // Same label format as selectPage, but page views' focus marks are left unchanged.
        progressTip.setText("当前进度：" + (index + 1) + "/" + adapter.getCount());
        adapter.setCurrentIndex(index);
        gallery.setSelection(index);
    }

    public final void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Releases the adapter's resources, so setAdapter must have been called before this.
     */
    public final void hideAfterAnimation() {
        adapter.recycle();
    }
}
