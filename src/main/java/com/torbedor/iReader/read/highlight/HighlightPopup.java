/*
 * Lazily created singleton that shows a small text popup just below an overflow region of a
 * rendered page. show takes the handler's page-space top-left and converts it to screen space
 * through the renderer. It then places the popup 10 px under the region's bottom edge. The window,
 * its container and the TextView are built on the first call and shared by later calls, which only
 * change the text and the position.
 */
package com.torbedor.iReader.read.highlight;

import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.read.Core.AbstractPageRenderer;
import com.torbedor.iReader.read.Core.cache.OverflowHandler;
import com.torbedor.iReader.ui.extension.pop.CustomPopupWindow;

public final class HighlightPopup {
    
    
    public static HighlightPopup getInstance() {
        if(instance==null){
            instance = new HighlightPopup();
        }
        return instance;
    }
    
    /**
     * 展示浮层
     * @param view
     * @param pageRenderer 页面渲染器
     * @param handler 溢出处理
     */
    public void show(View view, AbstractPageRenderer pageRenderer, OverflowHandler handler){
        // 初始化画笔
        if(textPaint==null){
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(AppContext.getContext().getResources().getDimension(R.dimen.pop__font_size__small));
            textPaint.setColor(AppContext.getContext().getResources().getColor(R.color.general__color__text));
        }
        
        // 准备弹出参数
        int x,y;
        Point point = new Point();
        point.x = (int) handler.left;
        point.y = (int) handler.top;
        // handler.left/top are page coordinates, so they must be converted before positioning a screen
        // popup.
        point = pageRenderer.toScreenPoint(point);
        
        // Example: a region top mapped to screen y 300 with height 40 gives y = 300 + 40 + 10 =
        // 350, just under the region; x keeps the region's left edge.
        y = (int)(point.y + handler.getHeight());
        y = y+10;
        handler.getWidth();
        x = point.x;
        
        // 弹出窗口
        if(popupWindow==null){
            container = new PopupContainer(AppContext.getContext());
            container.setBackgroundResource(R.drawable.pop_up_bg);
            textView = new TextView(AppContext.getContext());
            textView.setTextColor(AppContext.getContext().getResources().getColor(R.color.general__color__text));
            container.addView(textView);
            popupWindow = new CustomPopupWindow(container);
        }
        textView.setText(handler.getText());
        popupWindow.setAnimationStyle(R.style.pop_center_in_animation);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }
    
    private static HighlightPopup instance;
    private Paint textPaint;
    private CustomPopupWindow popupWindow;
    private PopupContainer container;
    private TextView textView;
}
