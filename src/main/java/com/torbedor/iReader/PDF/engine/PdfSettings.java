package com.torbedor.iReader.PDF.engine;

import android.graphics.Bitmap;

import com.torbedor.iReader.PDF.core.PageRenderer;
import com.torbedor.iReader.PDF.core.PdfPageRenderer;
import com.torbedor.iReader.database.PreferenceStore;

/**
 * The PDF reader's own settings, kept in the app's preferences.
 */
public final class PdfSettings {
    private PdfSettings() {
    }

    public static boolean isManualBrightness() {
        return PreferenceStore.getInstance().getBoolean("pdf_manual_brightness", false);
    }

    public static void setManualBrightness(boolean manual) {
        PreferenceStore.getInstance().putBoolean("pdf_manual_brightness", manual);
    }

    public static boolean isPortraitLocked() {
        return PreferenceStore.getInstance().getBoolean("pdf_portrait_locked", false);
    }

    public static void setPortraitLocked(boolean locked) {
        PreferenceStore.getInstance().putBoolean("pdf_portrait_locked", locked);
    }

    /** Thumbnails are saved as JPEG, so they are drawn in 16-bit colour. */
    public static PageRenderer getThumbQuality() {
        return new PdfPageRenderer(null, Bitmap.Config.RGB_565);
    }
}
