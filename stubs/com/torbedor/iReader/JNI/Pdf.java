package com.torbedor.iReader.JNI;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.torbedor.iReader.PDF.core.PdfMeta;
import com.torbedor.iReader.app.AppPaths;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Java replacement of the native PDF plug-in library: one open PDF document, its page count and
 * page sizes, and its pages rendered to Bitmaps, with Apache PDFBox. The static checks answer
 * whether the plug-in is installed where config.PdfPluginManager installs it.
 */
public final class Pdf {
    /** The plug-in's files are installed but its engine could not be loaded. */
    public static boolean isPlugLibError;

    private static boolean initialized;

    private PDDocument document;
    private PDFRenderer renderer;
    private int pageCount;
    private PdfMeta pdfMeta;

    /**
     * Opens the document; mode is the native open mode its callers pass and PDFBox needs none.
     * A file that cannot be read as a PDF leaves a document of no pages.
     */
    public Pdf(File file, int mode) {
        initializeOnce();
        try {
            this.document = Loader.loadPDF(file);
            this.renderer = new PDFRenderer(this.document);
            this.pageCount = this.document.getNumberOfPages();
        } catch (Exception e) {
            e.printStackTrace();
            this.document = null;
            this.pageCount = 0;
        }
    }

    /** Loads the engine once (PDFBox draws headless, without a display). */
    public static synchronized void initializeOnce() {
        if (!initialized) {
            System.setProperty("java.awt.headless", "true");
            try {
                Class.forName("org.apache.pdfbox.rendering.PDFRenderer");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            initialized = true;
        }
    }

    /** The plug-in's library and version files are installed and its engine loads. */
    public static boolean isPluginAvaliable() {
        if (!new File(AppPaths.getPdfInstalledPath()).isFile()
                || !new File(AppPaths.getPdfVersionPath()).isFile()) {
            return false;
        }
        try {
            initializeOnce();
            isPlugLibError = false;
            return true;
        } catch (LinkageError e) {
            isPlugLibError = true;
            return false;
        }
    }

    /** The file exists and starts with the PDF header. */
    public static boolean isPdfFileValid(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        byte[] head = new byte[5];
        try {
            InputStream in = new FileInputStream(path);
            try {
                return in.read(head) == 5 && "%PDF-".equals(new String(head, "ISO-8859-1"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return false;
        }
    }

    public int getLastPageCount() {
        return this.pageCount;
    }

    public void setPdfMeta(PdfMeta meta) {
        this.pdfMeta = meta;
    }

    public PdfMeta getPdfMeta() {
        return this.pdfMeta;
    }

    /** The size of the page in points (1/72 inch), or null for a page it does not have. */
    public synchronized PointF getPageSize(int page) {
        if (this.document == null || page < 0 || page >= this.pageCount) {
            return null;
        }
        PDRectangle box = this.document.getPage(page).getCropBox();
        int rotation = this.document.getPage(page).getRotation();
        if (rotation % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /** The page at scale times its size in points; null for a page it does not have. */
    public Bitmap renderPage(int page, float scale) {
        PointF size = getPageSize(page);
        if (size == null) {
            return null;
        }
        return renderPage(page, Math.max(1, Math.round(size.x * scale)),
                Math.max(1, Math.round(size.y * scale)));
    }

    /** The page stretched to width x height pixels on white; null for a page it does not have. */
    public synchronized Bitmap renderPage(int page, int width, int height) {
        PointF size = getPageSize(page);
        if (size == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, width, height);
            this.renderer.renderPageToGraphics(page, g, width / size.x, height / size.y);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            g.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Closes the document; it has no pages afterwards. */
    public synchronized void dispose() {
        this.pageCount = 0;
        if (this.document != null) {
            try {
                this.document.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.document = null;
            this.renderer = null;
        }
    }

    /** Closes the document on a worker thread. */
    public void disposeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        }, "Thread-PdfDispose").start();
    }
}
