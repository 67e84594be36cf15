/*
 * Static accessors over two stores. Brightness goes through SettingManager's reading config, which
 * the reading screens share, while the portrait lock is a boolean preference of its own that reads
 * false until set.
 */
package com.torbedor.iReader.PDF.engine;

import android.graphics.Bitmap;

import com.torbedor.iReader.PDF.core.PageRenderer;
import com.torbedor.iReader.PDF.core.PdfPageRenderer;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.read.settings.SettingManager;

/**
 * The PDF reader's own settings, kept in the app's preferences.
 */
public final class PdfSettings {
    private PdfSettings() {
    }

    /** The screen follows the system's brightness (the reading setting autoBrightness). */
    public static boolean isManualBrightness() {
        return SettingManager.getInstance().getReadConfig().autoBrightness;
    }

    public static void setManualBrightness(boolean manual) {
        // Writes the same config value that isManualBrightness reads.
        SettingManager.getInstance().getReadConfig().setAutoBrightness(manual);
    }

    public static boolean isPortraitLocked() {
        return PreferenceStore.getInstance().getBoolean("pdf_portrait_locked", false);
    }

    public static void setPortraitLocked(boolean locked) {
        PreferenceStore.getInstance().putBoolean("pdf_portrait_locked", locked);
    }

    /** Thumbnails are saved as JPEG, so they are drawn in 16-bit colour. */
    public static PageRenderer getThumbQuality() {
        // Builds a new renderer on each call, with no document, so it draws whichever Pdf it is
        // given.
        return new PdfPageRenderer(null, Bitmap.Config.RGB_565);
    }
}
