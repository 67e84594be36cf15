/*
 * Keeps a turn as one number, fold, the x of the moving edge, which runs from `from` to `to`.
 * setTurnPoints must come first to give the bitmaps, size and direction. startAnimation restarts
 * the run from the current fold, and dragTo moves fold directly. draw paints whatever state there
 * is, so the caller drives advance and redraw.
 */
package com.torbedor.iReader.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * The page curl drawn with a Canvas. Turning forward, the old page (front) is folded back from the
 * touch point to the left edge and uncovers the new page (back), its folded flap in the page
 * colour; turning back, the new page is laid over the old one from the left. Each advance() moves
 * one frame of about 16 ms of the animation's duration.
 */
public class CanvasOverlay {
    private Bitmap front, back;
    private int width, height;
    private boolean forward;
    private float fold, from, to;
    private int frame, frames;
    private boolean turning;
    private final Paint flapPaint = new Paint();
    private final Paint shadowPaint = new Paint();

    public boolean isTurning() {
        return turning;
    }

    public void abortTurn() {
        // Jumps fold to the end, so the next draw shows the finished turn.
        turning = false;
        fold = to;
    }

    public void setBackgroundColor(int color) {
        flapPaint.setColor(color);
    }

    public void setTurnPoints(int x, int y, int w, int h, Bitmap front, Bitmap back, boolean forward) {
        this.front = front;
        this.back = back;
        this.width = w;
        this.height = h;
        this.forward = forward;
        // A turn started from a tap (x outside the page) starts at the edge it moves away from.
        from = x > 0 && x < w ? x : (forward ? w : 0);
        to = forward ? 0 : w;
        fold = from;
    }

    public void startAnimation(Context context, int duration) {
        // Example: 300 ms gives 18 frames. Any duration under 32 ms gives 1, so the first advance
        // ends the turn.
        frames = Math.max(1, duration / 16);
        frame = 0;
        // Starting from fold lets a turn that was released mid-drag finish from where the finger
        // left it.
        from = fold;
        turning = true;
    }

    /** The next frame; false once the turn is over. */
    public boolean advance() {
        if (!turning)
            return false;
        frame++;
        float t = Math.min(1f, frame / (float) frames);
        // Ease-out: t of 0.5 gives 0.75, so the edge moves fast at first and slows near the end.
        float eased = 1f - (1f - t) * (1f - t);
        fold = from + (to - from) * eased;
        if (t >= 1f)
            turning = false;
        return turning;
    }

    /** Follows the finger. */
    public void dragTo(int x, int y) {
        fold = Math.max(0, Math.min(width, x));
    }

    public void draw(Canvas canvas) {
        if (front == null || back == null)
            return;
        int f = (int) fold;
        if (forward) {
            canvas.drawBitmap(back, 0, 0, null);
            canvas.save();
            canvas.clipRect(0, 0, f, height);
            canvas.drawBitmap(front, 0, 0, null);
            canvas.restore();
            // the flap: the back of the folded part, half as wide as what is uncovered
            int flap = Math.min(f, (width - f) / 2);
            if (flap > 0) {
                canvas.drawRect(f - flap, 0, f, height, flapPaint);
            }
            // Rebuilt every frame because the gradient starts at f; it fades from translucent
            // black to clear over the 24 px right of the fold.
            shadowPaint.setShader(new LinearGradient(f, 0, f + 24, 0, 0x66000000, 0, Shader.TileMode.CLAMP));
            canvas.drawRect(f, 0, f + 24, height, shadowPaint);
        } else {
            canvas.drawBitmap(front, 0, 0, null);
            canvas.save();
            canvas.clipRect(0, 0, f, height);
            // Shifted by f - width, so the new page's right edge sits on the fold.
            canvas.drawBitmap(back, f - width, 0, null);
            canvas.restore();
            shadowPaint.setShader(new LinearGradient(f, 0, f + 24, 0, 0x66000000, 0, Shader.TileMode.CLAMP));
            canvas.drawRect(f, 0, f + 24, height, shadowPaint);
        }
    }
}
