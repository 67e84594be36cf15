/*
 * Builds a gallery of setting files ahead of time. For each map value, in the map's iteration
 * order, it creates a frame and a SelectableImageView, and bindItem fills the view with the file's
 * preview bitmap. When there is no preview, bindItem instead uses a drawable built from the loaded
 * theme, style or layout. getView and getItem then map any gallery position onto these items by
 * wrapping it modulo the count, and the first item starts highlighted. Both constructors need a
 * non-empty map, since 0 % size divides by zero when it is empty.
 */
package com.torbedor.iReader.ui.extension.pop.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.read.settings.LayoutSettings;
import com.torbedor.iReader.read.settings.SettingFile;
import com.torbedor.iReader.read.settings.StyleSettings;
import com.torbedor.iReader.read.settings.ThemeSettings;
import com.torbedor.iReader.util.DisplayUtil;

import java.util.Collection;
import java.util.Map;

public final class StyleGalleryAdapter extends GalleryAdapterBase {
    /**
     * Keys are used only by getItem; frames and dots are indexed by the iteration order of the
     * values.
     */
    private Map styles;
    private FrameLayout[] frames;
    private int firstRes = -1;
    private int middleRes = -1;
    private int lastRes = -1;
    /**
     * Chooses the fallback drawable in bindItem: 1 is a theme cover, 2 a style name and 3 a layout
     * name.
     */
    private int styleType;

    /**
     * Theme gallery with the style_select overlay for highlighting and a default item size of 60
     * by 50 dp. Its background resources stay -1, so every branch below yields a view with no
     * background bitmap; the branches differ only in which field they read.
     */
    public StyleGalleryAdapter(Context context, Map info) {
        this.styles = info;
        this.defaultRes = R.drawable.style_select;
        this.selectedPosition = 0 % info.size();
        this.styleType = 1;
        int size = this.styles.size();
        this.dots = new SelectableImageView[size];
        this.frames = new FrameLayout[size];
        int n = 0;
        for (SettingFile settings : (Collection<SettingFile>) this.styles.values()) {
            this.frames[n] = new FrameLayout(context);
            this.frames[n].setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            if (size == 1) {
                this.dots[n] = new SelectableImageView(context, this.middleRes, this.defaultRes);
            } else if (size > 2) {
                if (n == 0) {
                    this.dots[n] = new SelectableImageView(context, this.firstRes, this.defaultRes);
                } else if (n == size - 1) {
                    this.dots[n] = new SelectableImageView(context, this.lastRes, this.defaultRes);
                } else {
                    this.dots[n] = new SelectableImageView(context, this.middleRes, this.defaultRes);
                }
            } else {
                this.dots[n] = new SelectableImageView(context, this.middleRes, this.defaultRes);
            }
            bindItem(context, settings, n);
            n++;
        }
    }

    /**
     * Text gallery of 80 by 40 dp items with the given fallback type and no highlight overlay. The
     * last item gets the right-hand page button and the rest the left-hand one, with a single item
     * counting as last.
     */
    public StyleGalleryAdapter(Context context, Map info, int type) {
        this.itemHeight = 40;
        this.itemWidth = 80;
        this.firstRes = R.drawable.page_button_left;
        this.lastRes = R.drawable.page_button_right;
        this.styles = info;
        this.defaultRes = -1;
        this.selectedPosition = 0 % info.size();
        this.styleType = type;
        int size = this.styles.size();
        this.dots = new SelectableImageView[size];
        this.frames = new FrameLayout[size];
        int n = 0;
        for (SettingFile settings : (Collection<SettingFile>) this.styles.values()) {
            this.frames[n] = new FrameLayout(context);
            this.frames[n].setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
            if (size == 1) {
                this.dots[n] = new SelectableImageView(context, this.lastRes, this.defaultRes);
            } else if (size > 1) {
                if (n == size - 1) {
                    this.dots[n] = new SelectableImageView(context, this.lastRes, this.defaultRes);
                } else {
                    this.dots[n] = new SelectableImageView(context, this.firstRes, this.defaultRes);
                }
            } else {
                this.dots[n] = new SelectableImageView(context, this.lastRes, this.defaultRes);
            }
            bindItem(context, settings, n);
            n++;
        }
    }

    private void bindItem(Context context, SettingFile info, int position) {
        GalleryItemDrawable styleDrawable;
        Bitmap b = BitmapCache.getInstance().getBitmap(info.previewPath, null);
        // A dimension of 0 means the default, 60 by 50 dp, which is what the first constructor
        // relies on.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayUtil.dipToPixel(context, this.itemWidth == 0 ? 60 : this.itemWidth),
                DisplayUtil.dipToPixel(context, this.itemHeight == 0 ? 50 : this.itemHeight));
        // With no preview, the drawable is built from the file at filePath and the item also gets
        // the shelf selector as its view background. With a preview, the bitmap is shown as is.
        if (b == null) {
            switch (this.styleType) {
                case 1:
                    styleDrawable = new BookCoverDrawable(ThemeSettings.load(info.filePath), lp.width);
                    break;
                case 2:
                    StyleSettings s = StyleSettings.loadStyle(info.filePath);
                    styleDrawable = new CenterTextDrawable(s.styleName, lp.width);
                    // Resetting defaultRes affects only dots created after this call, since this
                    // dot already received its overlay resource.
                    this.defaultRes = -1;
                    break;
                case 3:
                    styleDrawable = new CenterTextDrawable(LayoutSettings.loadLayout(info.filePath).layoutName, lp.width);
                    this.defaultRes = -1;
                    break;
                default:
                    // Any other type leaves the item with no image.
                    styleDrawable = null;
                    break;
            }
            this.dots[position].setImageDrawable(styleDrawable);
            this.dots[position].setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
        } else {
            this.dots[position].setImageBitmap(b);
        }
        this.dots[position].setScaleType(ImageView.ScaleType.CENTER);
        lp.gravity = Gravity.CENTER;
        // Only position 0 can match, since both constructors set selectedPosition to 0 before
        // binding.
        if (this.selectedPosition == position) {
            this.dots[position].setHighlighted(true);
        }
        this.frames[position].addView(this.dots[position], lp);
    }

    @Override
    public final int getCount() {
        return this.styles.size();
    }

    @Override
    public final Object getItem(int position) {
        // The wrapped position indexes the key array, so item n is the n-th key. This lines up
        // with frame n only while the map's key and value iteration orders agree and the map is
        // unchanged since construction. Each call copies the whole key set.
        return this.styles.get(this.styles.keySet().toArray()[(int) getItemId(position)]);
    }

    @Override
    public final long getItemId(int position) {
        // Wraps gallery positions onto items: with 4 styles, position 9 gives id 1.
        return (long) (position % getCount());
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the prebuilt frame is returned, with its selector background
        // reapplied on each call.
        position %= this.dots.length;
        this.frames[position].setBackgroundResource(R.drawable.zeng_bookshelf_bookitem_selector);
        return this.frames[position];
    }
}
