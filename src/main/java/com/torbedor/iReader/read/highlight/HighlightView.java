/*
 * Draws a text-selection overlay with a start handle and an end handle, a magnifier while either
 * handle is dragged, and a popup button menu placed near the selection. A touch down decides
 * whether a handle was hit, using a margin of DRAG_DISTANCE. Moves do not edit the selection. They
 * post message 2002 or 2003 to the shared Handler, carrying the proposed points. setSelection is
 * the only method that stores new points; it also recomputes the magnifier point, may reshow the
 * menu and repaints. A touch up drops the magnifier and either reshows the menu after a drag or
 * sends message 2001.
 */
package com.torbedor.iReader.read.highlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.BitmapCache;
import com.torbedor.iReader.read.Core.Class.ChapterItem2;
import com.torbedor.iReader.read.settings.SettingManager;
import com.torbedor.iReader.ui.extension.view.Button;
import com.torbedor.iReader.ui.extension.view.listener.HighlightMenuListener;

/**
 * 高亮View
 */
public final class HighlightView extends HighlightBaseView {

    // 两个手柄的大小
    private int startHandleWidth = 0;
    /**
     * The constructor reads these sizes from the handle bitmaps. They set both the drawing offsets
     * in onDraw and the touch hit boxes in onTouchEvent.
     */
    private int startHandleHeight = 0;
    private int endHandleWidth = 0;
    private int endHandleHeight = 0;

    // 放大镜
    protected MagnifierDrawable magnifier;
    // 放大镜的位置点
    private Point magnifierPoint;
    
    // 消息Handler
    private Handler handler;
    
    // 书的内容绘制器
    private ContentDrawer contentView;
    
    // 开始、结束图片
    private Bitmap startHandle;
    private Bitmap endHandle;
    
    // 监听器
    public HighlightMenuListener listener;
    
    // 选择区域
    private ChapterItem2 selection;
    
    // 是否显示Button
    public boolean buttonsEnabled = false;
    /**
     * When this is false, onDraw skips the handles and the magnifier, drags post no messages, and
     * showMenu relabels the light button as delete.
     */
    public boolean handlesVisible = true;

    /**
     * 拖动时的状态
     */
    // 手柄触摸区域的扩展距离
    private static final int DRAG_DISTANCE = 40;
    
    // 正在被拖动的位置。0为没被拖动
    private int dragState = 0;// 
    
    // 左边的手柄
    private static final int START_DRAG = -1;
    // 右边的手柄
    private static final int END_DRAG = 1;
    
    // 是否在拖动左手柄
    private boolean draggingStart = false;
    
    
    // 事件回调
    private View.OnClickListener clickListener = new HighlightClickListener(this); 
    
    // view的宽与高
    private int viewWidth;
    /**
     * Both stay 0 until setViewSize is called; showMenu centres and clamps the menu against them,
     * and the magnifier clamps its window against them.
     */
    private int viewHeight;
    
    /**
     * 初始化UI
     * @param context
     * @param handler 消息处理
     * @param contentDrawer 页面内容绘制器
     */
    public HighlightView(Context context,Handler handler, ContentDrawer contentDrawer) {
        super(context);
        this.handler = handler;
        this.contentView = contentDrawer;
        buttonsEnabled = true;
        handlesVisible = true;
        
        // release recycles these bitmaps and sets the fields to null, and onDraw reads them
        // whenever handles are visible.
        startHandle = BitmapCache.getInstance().getBitmap(R.drawable.copy_icon_up, null);
        endHandle = BitmapCache.getInstance().getBitmap(R.drawable.copy_icon_down, null);
        startHandleWidth = startHandle.getWidth();
        startHandleHeight = startHandle.getHeight();
        endHandleHeight = endHandle.getHeight();
        endHandleWidth = endHandle.getWidth();
    }

    /**
     * 显示选择区的按钮菜单
     */
    private void showMenu() {
        // The buttons are looked up and wired again on every call, so all five ids must exist in
        // the inflated layout.
        Button error = (Button)menuView.findViewById(R.id.high_line_error);
        Button copy = (Button)menuView.findViewById(R.id.high_line_copy);
        Button light = (Button) menuView.findViewById(R.id.high_line_light);
        Button note = (Button) menuView.findViewById(R.id.high_line_note);
        Button share = (Button) menuView.findViewById(R.id.high_line_share);
        
        error.setOnClickListener(clickListener);
        copy.setOnClickListener(clickListener);
        share.setOnClickListener(clickListener);
        light.setOnClickListener(clickListener);
        note.setOnClickListener(clickListener);
        
        // The menu width assumes every child is as wide as the copy button; for example, 5
        // children of 100 px give 500.
        int height = copy.getBtnHei();
        int count = menuView.getChildCount();
        int width = copy.getBtnWid() * count;
        
        if(!handlesVisible){
            light.setText(R.string.high_line_delete);
        }
        // 1.排除出屏幕的情况
        int yStart,yemd,ys,xStart;
        
        // The menu is centred on the midpoint of the two x values. Because + binds tighter than
        // >>, the sum is halved, not just end.x. Example: start.x 200, end.x 600 and width 500
        // give 400 - 250 = 150.
        xStart = (selection.start.x + selection.end.x >> 1) - (width >> 1);
        
        // If the menu starts at the left edge or its right side passes the right edge, it is centred
        // in the view: (1080-500)/2 = 290.
        if (xStart <= 0 || xStart + width >= viewWidth) {
            xStart = viewWidth - width >> 1;
        }
        
        // The end is left of the start, as on a multi-line selection, so the menu is centred
        // in the view.
        if(selection.end.x - selection.start.x <0){
            // 居中显示
            xStart = viewWidth - width >> 1;
            
        }
        
        // ys lies just below the start handle. yemd is half of (vertical span minus two menu
        // heights). Example: start.y 300, handle 40, end.y 700 and height 80 give ys 340, yemd
        // (400 - 160) / 2 = 120, and yStart 460.
        ys = selection.start.y + startHandleHeight ;
        yemd = (Math.abs(selection.end.y - selection.start.y) - (height << 1)>> 1);
        yStart = ys + yemd ;
        
        // If the span less the handle height is under two menu heights, the menu is tried above
        // the start handle. If that lands within half a menu height of the top, it is tried below
        // the end handle. If even that reaches the view bottom, it falls back to the in-between
        // position.
        if(Math.abs(selection.end.y - selection.start.y) - startHandleHeight < height<<1){
            // 计算菜单是否显示完全
            yStart = selection.start.y - endHandleHeight - (height >> 1) - height;// 上位置
            if(yStart<= (height >> 1)){
                // 不搞继续放底部 起始位置 = 第二个点 + 半高 + 自己高
                yStart = selection.end.y + endHandleHeight + (height >> 1) + height;//选择
                if(yStart < viewHeight){
                    // end.y + handle height + half height + height, less one height, puts the
                    // menu's top half a menu height below the end handle.
                    yStart-=height;//end显示完全
                }else{
                    yStart = ys + yemd;
                }
            }
        }
        popup.setAnimationStyle(R.style.pop_center_in_animation);
        // With NO_GRAVITY, xStart and yStart are offsets from the top-left of the window holding
        // this view.
        popup.showAtLocation(HighlightView.this, Gravity.NO_GRAVITY, xStart, yStart);
        
    }
    
    /**
     * Dismisses the menu and recycles both handle bitmaps and the magnifier's bitmaps. The handle
     * fields become null, but the magnifier reference is kept.
     */
    public final void release() {
        dismissPopup();
        
        if (startHandle != null) {
            startHandle.recycle();
        }
        if (endHandle != null) {
            endHandle.recycle();
        }
        startHandle = null;
        endHandle = null;
        
        if (magnifier != null) {
            magnifier.recycleBitmaps();
        }
    }
    
    public final void setViewSize(int viewWidth, int viewHeight){
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    // 设置高亮的选择区域
    public final void setSelection(ChapterItem2 selection) {
        
        // A fresh ChapterItem2 is made, but its start and end are the caller's own Point objects.
        // Any later change to those points therefore shows up in this selection.
        this.selection = new ChapterItem2();
        
        // 先设置选择区域
        Point startPoint = selection.start;
        Point endPoint = selection.end;
        
        this.selection.start = startPoint ;// 选择的开始点
        this.selection.end = endPoint;// 选择的终止点
        
        // 设置放大镜点
        ChapterItem2 item = this.selection;
        
        //--- 计算放大镜的位置
        if (magnifier != null){
            this.magnifierPoint = new Point();
            switch (this.dragState) {
                case START_DRAG: {
                     // 拖动开始点
                    this.magnifierPoint.x = item.start.x;
                    this.magnifierPoint.y = item.start.y;
                    break;
                }
                case END_DRAG: {
                    // 拖动结束点
                    this.magnifierPoint.x = item.end.x;
                    this.magnifierPoint.y = item.end.y;
                    break;
                }
            }
        }
        // --- 
        
        // 设置按钮选择菜单
        if(buttonsEnabled){
            // 显示选择菜单
            showMenu();
        }
        invalidate();
    }
    
    // 设置监听器
    public final void setListener( final HighlightMenuListener listener) {
        this.listener = listener;
    }

    // 绘图
    @Override
    protected final void onDraw(Canvas canvas) {
        // 0.底层绘制
        {
            // The underlay is painted first, inside save and restore, so whatever it does to the
            // canvas cannot shift the handles drawn over it.
            if (this.contentView.underlay != null) {
                canvas.save();
                this.contentView.underlay.draw(canvas);
                canvas.restore();
                
            }
        }
        if(handlesVisible){
            // 手柄图片区域
            Rect handleRect = new Rect(0, 0, startHandle.getWidth(), startHandle.getHeight());
            
            // 1.绘制放大镜
            if (dragState != 0) {
                // The magnifier is built on the first frame of a drag and discarded on touch up,
                // so each new drag creates a fresh one.
                if (magnifier == null) {
                    magnifier = new MagnifierDrawable(this.contentView);
                }
                magnifier.viewWidth = this.viewWidth;
                magnifier.viewHeight = this.viewHeight;
                
                if (magnifierPoint != null) {
                    // 设置高亮状况下的放大镜
                    magnifier.setPosition(magnifierPoint.x, magnifierPoint.y, draggingStart);
                    magnifier.draw(canvas);
                }
            }
            // 开始图标绘制
            // 向左偏移 startHandleWidth>>1
            canvas.save();
            // The start handle is centred on start.x and sits entirely above start.y, with its
            // bottom edge on the point.
            canvas.translate(selection.start.x - (startHandleWidth>>1), selection.start.y - startHandleHeight);
            canvas.drawBitmap(startHandle, handleRect, handleRect, null);
            canvas.restore();
            
            // 结束手柄 看似不对称，但是画图的顶点是原点
            canvas.save();
            // Example: end (600,700) with a 40x40 handle draws the handle at x 580..620 and y
            // 700..740.
            canvas.translate(selection.end.x - (endHandleWidth>>1), selection.end.y);
            canvas.drawBitmap(endHandle, handleRect, handleRect, null);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    /**
     * 触屏事件
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The super result is ignored and this method always returns true, so the view consumes
        // every gesture it receives.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                
                int x = (int) event.getX();// 当前点的横坐标
                int y = (int) event.getY();// 当前点的纵坐标
                
                // The start hit box runs from start.x - DRAG_DISTANCE - width to start.x + width,
                // and from start.y - DRAG_DISTANCE - height to start.y + height. For start
                // (300,500) with a 40x40 handle, that is x 220..340 and y 420..540. The start
                // handle is tested first, so it wins where the two boxes overlap.
                if (x <= selection.start.x+startHandleWidth
                        && x >= selection.start.x- DRAG_DISTANCE-startHandleWidth 
                        && y <= selection.start.y + startHandleHeight
                        && y >= selection.start.y - DRAG_DISTANCE-startHandleHeight) {
                    
                    dragState = START_DRAG;
                } else if (x <= selection.end.x+DRAG_DISTANCE+endHandleWidth 
                        && x >= selection.end.x-endHandleWidth 
                        && y <= selection.end.y+ DRAG_DISTANCE+endHandleHeight 
                        && y >= selection.end.y-endHandleHeight) {
                    // 点了右边 手柄
                    dragState = END_DRAG;
                } else {
                    // 未拖动
                    dragState = 0;
                }
                // The menu hides on every press, whether a handle was hit or not; ACTION_UP brings
                // it back only after a drag.
                dismissPopup();//隐藏菜单按钮
                break;
            }
            case MotionEvent.ACTION_UP:{
                if (magnifier != null) {
                    // Dropping the magnifier here means the next drag builds a new one, which
                    // loads its bitmaps again through BitmapCache.
                    magnifier = null;
                }
                invalidate();
                if (dragState != 0) {
                   showMenu();
                } else {
                    // 没有正在拖动的时候才发送 消息
                    handler.sendEmptyMessage(2001);
                }
                // The state is reset only after the branch above has read it, so a drag shows the
                // menu and a tap sends 2001.
                this.dragState = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE :{
                if (dragState != 0) {
                    // 拖动起始点
                    switch (dragState) {
                        case START_DRAG:{
                            this.draggingStart = true;
                            if(handlesVisible){
                                // Pending 2002 messages are removed first, so only the latest
                                // move's proposal stays queued.
                                this.handler.removeMessages(2002);
                                ChapterItem2 chapter = new ChapterItem2();
                                chapter.start = new Point();
                                chapter.start.x = (int) event.getRawX();
                                // The proposed start uses raw screen coordinates, with y pushed
                                // down by the handle height; this matches the start handle, which
                                // is drawn above its point.
                                chapter.start.y = (int) event.getRawY() + startHandleHeight;//高补偿
                                chapter.end = new Point();
                                chapter.end.x = selection.end.x;
                                // The +1 lets the start sit one pixel below the end. With end.y
                                // 500, a start at y 501 passes the order test and a start at 502
                                // is dropped.
                                chapter.end.y = selection.end.y + 1;
                                boolean checkOrder;
                                // When screenDirection is 1 and two-page mode is on, the order
                                // test is skipped only if the new start lies left of centre and
                                // end.x lies right of it. Example: width 2000, centre 1000,
                                // start.x 600 and end.x 1400 skip the test.
                                if(SettingManager.getInstance().getReadConfig().screenDirection == 1 && SettingManager.getInstance().getReadConfig().enableTwoPage){
                                    int x = viewWidth>>1;// 居中的x
                                    // 起点在左半、终点在右半时不要求起点在终点之上
                                    checkOrder = chapter.start.x >= x || chapter.end.x <= x;
                                }else{
                                    checkOrder = true;
                                }
                                // This break leaves the inner switch, so no message is sent and
                                // the selection stays as it was.
                                if(checkOrder && chapter.start.y > chapter.end.y){
                                    break;
                                }
                                Message msg = new Message();
                                msg.what = 2002;
                                msg.obj = chapter;
                                this.handler.sendMessage(msg);
                            }
                            break;
                        }
                        case END_DRAG: {
                            draggingStart = false;
                            if(handlesVisible){
                                // Dragging the end takes raw screen coordinates with no height
                                // adjustment and no order test; only the newest 2003 message is
                                // kept.
                                this.handler.removeMessages(2003);
                                ChapterItem2 item = new ChapterItem2();
                    
                                item.start = new Point();
                                item.start.x = selection.start.x;
                                item.start.y = selection.start.y;
                    
                                item.end = new Point();
                                item.end.x = (int) event.getRawX();
                                item.end.y = (int) event.getRawY();
                    
                                Message msg = new Message();
                                msg.what = 2003;
                                msg.obj = item;
                                this.handler.sendMessage(msg);
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
        return true;
    }
}
