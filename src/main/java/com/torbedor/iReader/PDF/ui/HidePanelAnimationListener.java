/*
 * Once the palette's slide-out animation has finished, empties and hides the annotation panel's
 * tool area and resets the flags that record which palette is showing.
 */
package com.torbedor.iReader.PDF.ui;

import android.view.View;
import android.view.animation.Animation;

/** The palette has slid out: the tool area is emptied and hidden, no palette is open. */
final class HidePanelAnimationListener implements Animation.AnimationListener {
    final AnnotationPanel panel;

    HidePanelAnimationListener(AnnotationPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // This runs only at the end, so the palette stays visible while it slides. Both flags are
        // reset together because the tool area held whichever palette was open.
        this.panel.toolArea.removeAllViews();
        this.panel.toolArea.setVisibility(View.GONE);
        this.panel.colorPanelOpen = false;
        this.panel.sizePanelOpen = false;
    }
}
