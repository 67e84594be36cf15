/*
 * Turns taps on the highlight menu buttons into fixed action indexes (error 0, copy 1, light 2,
 * note 3, share 4) and passes them to the owning HighlightView's listener. The listener is read on
 * each click, so one set after construction is still reached.
 */
package com.torbedor.iReader.read.highlight;

import android.view.View;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.extension.view.Button;

/**
 * 高亮菜单按钮的点击回调
 */
final class HighlightClickListener implements View.OnClickListener{

    final HighlightView owenr;
    
    HighlightClickListener(HighlightView owners){
        this.owenr = owners;
    }
    
    @Override
    public final void onClick(View view) {
        // Every view this is attached to must be the extension Button, or this cast throws
        // ClassCastException.
        Button btn = (Button) view;
        // With no listener every click is dropped, and an id that matches none of the five buttons
        // sends nothing.
        if (null != owenr.listener) {
            int i = view.getId();
            if(R.id.high_line_error == i){
                btn.getText();
                this.owenr.listener.onMenuClick(0/* R.id.high_line_error */);
            }else if(R.id.high_line_copy == i){
                btn.getText();
                this.owenr.listener.onMenuClick(1/* R.id.high_line_copy */);
            }else if(R.id.high_line_light == i){
                btn.getText();
                this.owenr.listener.onMenuClick(2/*R.id.high_line_light*/);
            } else if(R.id.high_line_note == i){
                btn.getText();
                this.owenr.listener.onMenuClick(3/*R.id.high_line_note*/);
            } else if(R.id.high_line_share == i){
                btn.getText();
                this.owenr.listener.onMenuClick(4/*R.id.high_line_share*/);
            }
            
        }

    }

}
