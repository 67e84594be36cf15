/*
 * Base view for the selection overlay. The constructor inflates the menu layout once and wraps it
 * in a wrap-content PopupWindow; subclasses fill in that menu, place it with showAtLocation and
 * hide it through dismissPopup.
 */
package com.torbedor.iReader.read.highlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vellelor.iReader.keyboard.R;

public class HighlightBaseView extends View{
    
    // 按钮视图
    protected ViewGroup menuView;
    protected LayoutInflater inflater;
    // 浮窗口
    protected PopupWindow popup;

    /**
     * 初始化控件
     * 
     * @param context
     */
    public HighlightBaseView(Context context) {
        super(context);
        
        this.inflater = (LayoutInflater) this.getContext().getSystemService("layout_inflater");
        this.menuView = (ViewGroup) this.inflater.inflate(R.layout.read_high_copy_window, null);
        this.popup = new PopupWindow(this.menuView, -2, -2);// WRAP_CONTENT
    }
    // 隐藏菜单
    protected final void dismissPopup() {
        // popup is assigned in the constructor, so this check only matters if a subclass sets it
        // to null.
        if(this.popup != null){
            this.popup.dismiss();
        }
    }
    
}
