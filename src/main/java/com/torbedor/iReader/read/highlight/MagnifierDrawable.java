/*
 * Draws a loupe window that repaints the page content from ContentDrawer, clipped and shifted so
 * the text around the touch point appears next to the finger. The content sits inside a nine-patch
 * frame with triangle pointers. setPosition must run before draw: it stores the finger x and a
 * clamped left edge for the window. draw picks one of four layouts, based on whether the start
 * handle is being dragged and whether there is room above the point. Its bitmaps come from
 * BitmapCache and are freed only by recycleBitmaps.
 */
package com.torbedor.iReader.read.highlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.util.DisplayUtil;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;

public final class MagnifierDrawable extends Drawable {
    
    // 页面内容绘制器
    private ContentDrawer contentDrawer;
    
    // 绘图
    private Paint paint;
    
    // view的宽高
    public int viewWidth;
    public int viewHeight;
    
    
    // 放大镜的宽高
    private static int magnifierWidth = 0;
    private int bodyHeight;
    /**
     * offsetY is the frame height plus 20 px, the gap used to push the window clear of the finger.
     */
    private int offsetY;

    private int width;
    
    // 放大镜 和三角的图标
    private Bitmap magnifierBody;
    private Bitmap triangleDown = null;
    private Bitmap triangleUp = null;
    private Bitmap triangleUpSmall;
    private Bitmap triangleDownBig;
    
    // 放大镜的位置
    private Point position;
    // 手指位置
    private int touchX = 0;
    
    private boolean pressedStart = false;

    /**
     * 强制将所有bitmap资源释放
     */
    public final void recycleBitmaps() {
        // Every bitmap must be non-null here. Bitmaps that are already recycled are skipped, so a
        // second call does nothing more.
        if(!triangleDown.isRecycled()){
        	triangleDown.recycle();
        }
        if(!triangleDownBig.isRecycled()){
        	triangleDownBig.recycle();
        }
        if(!magnifierBody.isRecycled()){
        	magnifierBody.recycle();
        }
        if(!triangleUp.isRecycled()){
        	triangleUp.recycle();
        }
        if(!triangleUpSmall.isRecycled()){
        	triangleUpSmall.recycle();
        }
    }

    /**
     * 创建放大镜并加载图标
     */
    public MagnifierDrawable(ContentDrawer contentDrawer) {
        super();
        this.contentDrawer = contentDrawer;
        this.paint = new Paint();
        
        paint.setAntiAlias(true);

        magnifierBody = BitmapCache.getInstance().getBitmap(R.drawable.magnifier_plus, null);
        triangleDown = BitmapCache.getInstance().getBitmap(R.drawable.magnifier_triangle_down, null);
        triangleUpSmall = BitmapCache.getInstance().getBitmap(R.drawable.magnifier_triangle_on_small, null);
        triangleDownBig = BitmapCache.getInstance().getBitmap(R.drawable.magnifier_triangle_down_big, null);
        triangleUp = BitmapCache.getInstance().getBitmap(R.drawable.magnifier_triangle_on, null);
        bodyHeight = magnifierBody.getHeight();
        offsetY = bodyHeight + 20;
        // The window is 150 dp wide, converted to pixels; width copies this value for placement.
        magnifierWidth = DisplayUtil.dipToPixel(AppContext.getContext(), 150);
        width = magnifierWidth;
    }

    /**
     * Alpha and colour filters are ignored; the content is drawn exactly as ContentDrawer paints
     * it.
     */
    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, which reports that the drawable may contain transparent
        // parts.
        return -3;
    }

    /**
     * 设置手指的位置，然后重绘
     */
    public final void setPosition(int x, int y, boolean pressedStart) {
        // The window is centred on x, then kept inside the view. Example: width 450, view 1080, x
        // 1000 gives left 775; since 775 + 450 >= 1080, left becomes 1080 - 450 - 5 = 625. x 100
        // gives -125, which is clamped to 0.
        this.pressedStart = pressedStart;
        this.position = new Point();
        position.x = x;
        position.y = y;
        touchX = x;
        position.x -= (width>>1);
        if (position.x + width >= viewWidth) {
            position.x = viewWidth - width - 5;
        } else if (position.x <= 0) {
            position.x = 0;
        }
        
    }

    @Override
    public final void draw(Canvas canvas) {
        // The outer save is popped at the end (the frame's translate); the inner one right after
        // the content pass, so the clip covers only the content and not the frame.
        canvas.save();
        canvas.save();
        
        // pressedStart is false while the end handle is dragged. The window then goes above the
        // point, unless its top would be above MenuFactory.lastPosition.
        if (!pressedStart) {
            // 得到窗的区域
            Rect magnifierRegion = new Rect( position.x, //
                    position.y - bodyHeight - offsetY, //
                    position.x + width, //
                    position.y - offsetY);
            // 判断是否在顶部，在顶部，则画放大镜 向下排
            if (magnifierRegion.top < MenuFactory.lastPosition) {
                
                // Example: bodyHeight 100, offsetY 120. The clip spans y+120..y+220 and the
                // content moves down by 200, so the window shows page rows y-80..y+20.
                canvas.clipRect(new Rect( position.x, //
                        position.y + offsetY, //
                        position.x + width, //
                        position.y + offsetY + bodyHeight));
                canvas.translate((float)0, (float)offsetY + bodyHeight - 20);
                
                contentDrawer.drawContent(canvas);
                // 恢复canvas
                canvas.restore();
                // 得到中间区域的起始 结束坐标
                Rect bodyRect = new Rect(0, //
                        0, //
                        magnifierWidth, //
                        magnifierBody.getHeight());
                // The inner restore removed the clip, so the frame and pointers are drawn from
                // here in the window's own coordinates. (magnifierWidth - triangle width) >> 1
                // centres a triangle, because subtraction binds before the shift.
                canvas.translate(position.x, position.y + offsetY);
                // 生成九宫格图
                NinePatch ninePatch = new NinePatch(magnifierBody, magnifierBody.getNinePatchChunk(), null);
                // 画放大镜主体
                ninePatch.draw(canvas, bodyRect);
                // 画三角形
                canvas.drawBitmap(triangleUp, //
                        magnifierWidth - triangleUp.getWidth()>>1, // 
                        -triangleUp.getHeight() + 3, // 三角高度
                        null);

                // The pointer x is the finger x relative to the window's left edge, so it keeps
                // pointing at the finger when setPosition clamped the window.
                canvas.drawBitmap(triangleDownBig, //
                        touchX - position.x - (triangleDownBig.getWidth()>>1), //
                        5.0F, 
                        null);
            } else {
                // With the same numbers, the window spans y-220..y-120 and the content moves up by
                // 140. It shows the same rows, y-80..y+20, as the below-the-point layout.
                canvas.clipRect(magnifierRegion);
                canvas.translate((float)0, (float)-offsetY - 20);
                this.contentDrawer.drawContent(canvas);
                canvas.restore();
                Rect bodyRect = new Rect(0, 0, magnifierWidth, this.magnifierBody.getHeight());
                canvas.translate(position.x, position.y - this.bodyHeight - offsetY);
                NinePatch ninePatch = new NinePatch(this.magnifierBody, this.magnifierBody.getNinePatchChunk(), null);
                ninePatch.draw(canvas, bodyRect);
                // The down triangle sits centred on the frame's bottom edge, overlapping the frame
                // by 2 px.
                canvas.drawBitmap(this.triangleDown, 
                        magnifierWidth - this.triangleDown.getWidth() >> 1, 
                        this.bodyHeight - 2, null);
                Bitmap pointer = this.triangleUpSmall;
                int touch = this.touchX;
                int left = this.position.x;
                int halfWidth = this.triangleUpSmall.getWidth() >> 1;
                // The small up pointer is drawn inside the frame near its bottom, under the
                // finger's x.
                float pointerX = touch - left - halfWidth;
                int body = this.bodyHeight;
                int pointerHeight = this.triangleUpSmall.getHeight();
                float pointerY = body - pointerHeight - 5;
                canvas.drawBitmap(pointer, pointerX, pointerY, null);
            }
        } else {
            // 现获取到最上的
            int pivotY = position.y - (offsetY << 1);// 估算最上放的高度
            int offsetUp = -(offsetY << 1) + 20;// 向下偏移的量
            
            if (pivotY > 10) {
                // 顶部还放的下

                // 设定裁切区域
                canvas.clipRect(new Rect( position.x, // 
                        position.y - 20 + offsetUp, // 
                        position.x + width, // 
                        position.y + this.bodyHeight + offsetUp - 20));//底部区域
                // offsetUp is -2 * offsetY + 20. With offsetY 120 and bodyHeight 100, the clip
                // spans y-240..y-140 and the content moves up by 220. The window shows rows
                // y-20..y+80, the rows below the point, unlike the end-handle layouts.
                canvas.translate((float)0, (float)offsetUp);
                // 画内容
                this.contentDrawer.drawContent(canvas);
                canvas.restore();

                Rect bodyRect = new Rect(0, 0, magnifierWidth, this.magnifierBody.getHeight());

                canvas.translate(position.x, pivotY);
                NinePatch ninePatch = new NinePatch(this.magnifierBody, this.magnifierBody.getNinePatchChunk(), null);
                ninePatch.draw(canvas, bodyRect);
                canvas.drawBitmap(this.triangleDown, 
                        magnifierWidth - this.triangleDown.getWidth() >> 1, 
                        this.bodyHeight - 2, null);
                Bitmap pointer = this.triangleDownBig;
                int touch = this.touchX;
                int left = this.position.x;
                int halfWidth = this.triangleDownBig.getWidth() >> 1;
                float pointerX = touch - left - halfWidth;
                float pointerY = 5.0F;
                canvas.drawBitmap(pointer, pointerX, pointerY, null);
            } else {
                // With no room above, the clip spans y+120..y+220 and the content moves down by
                // 140, which shows the same rows y-20..y+80 below the point.
                canvas.clipRect(new Rect( position.x, //
                        position.y + offsetY, //
                        position.x + width, //
                        position.y + offsetY + bodyHeight));
                canvas.translate((float)0, (float)offsetY + 20);
                this.contentDrawer.drawContent(canvas);
                canvas.restore();
                Rect bodyRect = new Rect(0, //
                        0, //
                        magnifierWidth, //
                        magnifierBody.getHeight());

                canvas.translate(position.x, position.y + offsetY);
                NinePatch ninePatch = new NinePatch(this.magnifierBody, this.magnifierBody.getNinePatchChunk(), null);
                ninePatch.draw(canvas, bodyRect);
                canvas.drawBitmap(this.triangleUp, //
                        magnifierWidth - this.triangleUp.getWidth() >> 1, //
                        -this.triangleUp.getHeight() + 3, 
                        null);
                Bitmap pointer = this.triangleDownBig;
                int touch = this.touchX;
                int left = this.position.x;
                int halfWidth = this.triangleDownBig.getWidth() >> 1;
                float pointerX = touch - left - halfWidth;
                float pointerY = 5.0F;
                canvas.drawBitmap(pointer, pointerX, pointerY, null);
            }
        }
        // This pops the outer save and undoes the frame's translate, leaving the caller's canvas
        // as it was.
        canvas.restore();
        
    }
}
