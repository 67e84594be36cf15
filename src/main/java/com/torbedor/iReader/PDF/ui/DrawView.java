/*
 * Keeps a page-sized bitmap and two matrices: pageMatrix maps page pixels to the screen for
 * onDraw, and its inverse maps touches back into page pixels. draw must run before touches have
 * any effect, since it creates the bitmap and its canvas. Strokes set dirty, commit writes the PNG
 * and clears it, and discard reloads the last saved file. dispatchAnno switches the pen between
 * colour, eraser and thickness.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.database.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The annotation canvas over one page: strokes of the pen (or the eraser) are drawn, in page
 * pixels, into an image of the page's size that is saved as a PNG at the page's annotation path.
 * An annotation saved before is loaded to go on with.
 */
public final class DrawView extends View {
    /** The pen widths offered, widest first (icons brush_annotation_size_5 ... _1). */
    static float[] thicknesses = { 12f, 9f, 6f, 4f, 2f };
    /**
     * Static, so this fallback size is shared by every DrawView and holds until it is set again.
     */
    private static Point anchorPoint;

    /**
     * Read at every touch event, so a change of pen applies from the next event on.
     */
    int penColor;
    float penThickness;
    private boolean eraser;
    private boolean dirty;
    private String path;
    private final Matrix pageMatrix = new Matrix();
    private final Matrix screenToPage = new Matrix();
    private Bitmap drawing;
    private Canvas drawingCanvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path stroke;

    public DrawView(Context context) {
        super(context);
    }

    /** The size of the page the next drawing is made for. */
    static void setAnchorPoint(Point point) {
        anchorPoint = point;
    }

    /** The pen as last used. */
    void init() {
        int[] colors = getResources().getIntArray(R.array.brush_colors);
        // On first use this falls back to the first colour of brush_colors and the middle width,
        // 6.
        this.penColor = PreferenceStore.getInstance().getInt("drawing_anno_pencolor", colors[0]);
        this.penThickness = PreferenceStore.getInstance().getFloat("drawing_anno_stroke", thicknesses[2]);
        // Round caps and joins give strokes rounded ends and corners.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Starts drawing on the page placed by matrix, of the given size, saving to path. */
    void draw(String path, Matrix matrix, Point size) {
        this.path = path;
        this.pageMatrix.set(matrix);
        // The inverse turns screen touches into page pixels for onTouchEvent.
        this.pageMatrix.invert(this.screenToPage);
        // Without a size, the static anchor point is used.
        Point pageSize = size != null ? size : anchorPoint;
        // Each side is kept at least 1, because createBitmap rejects a zero size.
        this.drawing = Bitmap.createBitmap(Math.max(1, pageSize.x), Math.max(1, pageSize.y), Bitmap.Config.ARGB_8888);
        this.drawingCanvas = new Canvas(this.drawing);
        // A saved annotation is painted at the origin of the new blank bitmap, so drawing carries
        // on from it; a file that fails to decode leaves the page blank.
        if (new File(path).isFile()) {
            Bitmap saved = BitmapFactory.decodeFile(path);
            if (saved != null) {
                this.drawingCanvas.drawBitmap(saved, 0, 0, null);
            }
        }
        // A freshly loaded drawing counts as saved.
        this.dirty = false;
        invalidate();
    }

    /** Saves the drawing to its file. */
    void commit() {
        if (this.drawing == null) {
            return;
        }
        try {
            // Parent folders are created so the first save of a page can succeed.
            new File(this.path).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(this.path);
            try {
                this.drawing.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            // Cleared only after a full write; a failed save leaves dirty set, so the strokes
            // still count as unsaved.
            this.dirty = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Drops the strokes made since the last save. */
    void discard() {
        // Does nothing when there are no unsaved strokes or when draw has never run.
        if (this.path != null && this.dirty) {
            // Reruns draw with the current size and matrix, which builds a new bitmap from the
            // last saved PNG and so drops any newer strokes.
            draw(this.path, this.pageMatrix, new Point(this.drawing.getWidth(), this.drawing.getHeight()));
        }
    }

    /** True while there are strokes not yet saved (what the save prompt asks about). */
    boolean isEmpty() {
        return this.dirty;
    }

    /** True when everything drawn is saved. */
    boolean isSaved() {
        return !this.dirty;
    }

    void dispatchAnno(AnnoEvent event) {
        switch (event.action) {
        case Palette:
            // Choosing a colour also leaves eraser mode.
            this.eraser = false;
            this.penColor = event.color;
            break;
        case Eraser:
            this.eraser = true;
            break;
        case Thickness:
            this.penThickness = event.thickness;
            break;
        case EndEdit:
            // Ending an edit throws away strokes that were not committed.
            discard();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.drawingCanvas == null) {
            return false;
        }
        // The touch point is mapped into page pixels: with pageMatrix scaling by 2 and shifting by
        // (100, 50), a touch at (300, 250) lands at (100, 100).
        float[] p = { event.getX(), event.getY() };
        this.screenToPage.mapPoints(p);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.stroke = new Path();
            this.stroke.moveTo(p[0], p[1]);
            // A half-pixel segment, so a tap without movement still leaves a mark.
            this.stroke.lineTo(p[0] + 0.5f, p[1] + 0.5f);
            break;
        case MotionEvent.ACTION_MOVE:
            if (this.stroke != null) {
                this.stroke.lineTo(p[0], p[1]);
            }
            break;
        default:
            break;
        }
        if (this.stroke != null) {
            this.paint.setStrokeWidth(this.penThickness);
            this.paint.setColor(this.penColor);
            // The eraser's CLEAR mode makes covered pixels transparent; pen strokes set the mode
            // back to normal drawing.
            this.paint.setXfermode(this.eraser ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
            // The whole path so far is drawn again at every event, onto the page bitmap rather
            // than the screen.
            this.drawingCanvas.drawPath(this.stroke, this.paint);
            this.dirty = true;
            invalidate();
        }
        // The stroke ends after its last drawing, so a later move without a new down adds nothing.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.stroke = null;
        }
        // Returning true keeps the gesture's following move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.drawing != null) {
            // Drawn through pageMatrix so the drawing, held in page pixels, lines up with the page
            // on screen.
            canvas.drawBitmap(this.drawing, this.pageMatrix, null);
        }
    }
}
