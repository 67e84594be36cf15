/*
 * Renders page 0 at the scale that fits its width to the cover width, compresses it to a JPEG at
 * quality 90 and reports success as a boolean; any exception is printed and turned into false.
 */
package com.torbedor.iReader.PDF.cover;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.torbedor.iReader.JNI.Pdf;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a book's cover: its first page, 240 pixels wide, as a JPEG file.
 */
public final class PdfCoverWriter {
    private static final int COVER_WIDTH = 240;

    private PdfCoverWriter() {
    }

    /** Closes the document afterwards when dispose is set (it was opened for the cover only). */
    public static boolean writeCover(Pdf pdf, String path, boolean dispose) {
        try {
            PointF size = pdf.getPageSize(0);
            if (size == null) {
                return false;
            }
            // A page 600 points wide gives scale 240 / 600 = 0.4.
            Bitmap cover = pdf.renderPage(0, COVER_WIDTH / size.x);
            if (cover == null) {
                return false;
            }
            // Missing folders on the cover path are created before the file is opened.
            new File(path).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(path);
            try {
                return cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // The stream is closed and the bitmap recycled whether compress succeeds or
                // throws.
                out.close();
                cover.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, early returns included, after the inner cleanup.
            if (dispose) {
                pdf.dispose();
            }
        }
    }
}
