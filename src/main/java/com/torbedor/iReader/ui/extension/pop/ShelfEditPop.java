/*
 * Builds and drives the bottom action bar used while editing the shelf. setActivity creates an
 * AliquotLinearLayout_EX from the shelf move bar modules and attaches it to the bottom of the pop.
 * updateButtons relabels the bar from the current selection counts, and onKeyDown routes two key
 * codes to its buttons. setActivity must run before the other calls, since they all use the
 * container it creates.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.bookshelf.manager.ModuleEvent;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.pop.gallery.GalleryManager;
import com.torbedor.iReader.ui.extension.pop.gallery.MenuFactory;
import com.torbedor.iReader.ui.extension.view.AliquotLinearLayout_EX;
import com.torbedor.iReader.ui.extension.view.listener.ModuleListener;

/**
 * Bottom menu bar shown while editing the shelf. The bar is registered in GalleryManager on
 * setActivity and unregistered on slideOut.
 */
public final class ShelfEditPop extends BasePop {
    public ShelfEditPop(Context context) {
        super(context);
    }

    @Override
    public final void setActivity(Activity act) {
        super.setActivity(act);
        this.container = new AliquotLinearLayout_EX(getContext());
        ((AliquotLinearLayout_EX) this.container).initModulesButton(MenuFactory.createShelfMoveBar(), R.drawable.menu_bg, true);
        setId(98989898);
        setOnTouchListener(new ShelfEditTouchListener(this));
        // Full width and wrapped height, pinned to the bottom of the pop.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(this.container, params);
        GalleryManager.getInstance().register((AliquotLinearLayout_EX) this.container);
    }

    /**
     * Does nothing while the container is null, as before setActivity builds it.
     */
    public final void setModuleListener(ModuleListener mc) {
        if ((AliquotLinearLayout_EX) this.container != null) {
            ((AliquotLinearLayout_EX) this.container).setListener_Module(mc);
        }
    }

    /**
     * Returning false leaves every touch unconsumed by this pop.
     */
    @Override
    public final boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public final synchronized void slideIn() {
        super.slideIn();
    }

    /**
     * Module 1 shows the move label formatted with the total count. Module 3 toggles between
     * select all and cancel select all: 5 of 5 checked shows cancel, 3 of 5 shows select all, and
     * 0 of 0 shows select all, because the cancel label also needs a nonzero count. With nothing
     * checked, the select-all button is also disabled. Both modules are then pushed back to the
     * bar.
     */
    public final void updateButtons(int checkedCount, int toatalCount) {
        ModuleEvent me_move = ((AliquotLinearLayout_EX) this.container).getModule(1);
        me_move.text = MenuFactory.formatHtml(AppContext.getString(R.string.Classification_move), toatalCount);
        ModuleEvent me_selectAll = ((AliquotLinearLayout_EX) this.container).getModule(3);
        me_selectAll.text = (checkedCount == toatalCount && checkedCount != 0) ? AppContext.getString(R.string.public_cancel_select_all) : AppContext.getString(R.string.public_select_all);
        if (checkedCount == 0) {
            ((AliquotLinearLayout_EX) this.container).disableButton(me_selectAll.type);
        }
        ((AliquotLinearLayout_EX) this.container).updateModuleButton_TH(me_move);
        ((AliquotLinearLayout_EX) this.container).updateModuleButton_TH(me_selectAll);
    }

    @Override
    public final synchronized void slideOut() {
        GalleryManager.getInstance().unregister((AliquotLinearLayout_EX) this.container);
        super.slideOut();
    }

    /**
     * Returns the bar itself and changes no state.
     */
    public final AliquotLinearLayout_EX hideAfterAnimation() {
        return (AliquotLinearLayout_EX) this.container;
    }

    /**
     * Key code 11 clicks the first child whose ModuleEvent tag has type 3, and key code 13 clicks
     * the first with type 1; either returns true once a click is sent. Every child examined must
     * carry a ModuleEvent tag. Any other key, or no match, goes to BasePop.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        String ss = "PopShelfEdit ===onkeydown===";
        new StringBuilder(String.valueOf(ss)).append(keyCode).toString();
        int i = 0;
        if (keyCode == 11) {
            if (this.container.getChildCount() > 0) {
                while (i < this.container.getChildCount()) {
                    View child = this.container.getChildAt(i);
                    if (((ModuleEvent) child.getTag()).type == 3) {
                        ((AliquotLinearLayout_EX) this.container).onKeyDownForClickCall(child);
                        return true;
                    }
                    i++;
                }
            }
        } else if (keyCode == 13 && this.container.getChildCount() > 0) {
            while (i < this.container.getChildCount()) {
                View child = this.container.getChildAt(i);
                if (((ModuleEvent) child.getTag()).type == 1) {
                    ((AliquotLinearLayout_EX) this.container).onKeyDownForClickCall(child);
                    return true;
                }
                i++;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
