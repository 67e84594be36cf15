/*
 * Wraps a two-button zoom control: setActivity finds the button group, show puts in the two icons,
 * and clicks go to the AdjustProgressListener.
 */
package com.torbedor.iReader.ui.extension.pop;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.ui.base.BasePop;
import com.torbedor.iReader.ui.extension.view.GroupSeekImageButton;
import com.torbedor.iReader.ui.extension.view.listener.AdjustProgressListener;

/**
 * The zoom pop-up: a zoom-out and a zoom-in button; each click goes to the listener, and isZoomIn
 * tells which of the two it was.
 */
public class PopZoom extends BasePop {
    private GroupSeekImageButton buttons;

    public PopZoom(Context context) {
        super(context);
    }

    public PopZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopZoom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        container = (ViewGroup) findViewById(R.id.pop_base);
        // buttons is set only here, so setClickListener, isZoomIn and show need setActivity first;
        // before it they throw NullPointerException.
        buttons = (GroupSeekImageButton) findViewById(R.id.zoom_adjust_id);
    }

    public final void setClickListener(AdjustProgressListener listener) {
        buttons.setListener_AdjustProgress(listener);
    }

    public final boolean isZoomIn() {
        // Meaningful after a click, to tell which button raised it.
        return buttons.isZoom();
    }

    /** Puts in the two buttons, zoom-out first. */
    public final void show() {
        // The icon order fixes the index of each button: 0 is zoom-out, 1 is zoom-in.
        buttons.show(new int[] { R.drawable.pdf_zoom_out, R.drawable.pdf_zoom_in });
        buttons.invisibleValue();
    }
}
