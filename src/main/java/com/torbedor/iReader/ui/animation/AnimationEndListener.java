/*
 * Adapter from the platform Animation.AnimationListener to the AnimationCallback held in
 * BookOpenAnimation's listener field.
 */
package com.torbedor.iReader.ui.animation;

import android.view.animation.Animation;

/**
 * Hands the start and end of the book animation on to its listener.
 */
final class AnimationEndListener implements Animation.AnimationListener {
    final BookOpenAnimation animation;

    AnimationEndListener(BookOpenAnimation animation) {
        this.animation = animation;
    }

    @Override
    public final void onAnimationStart(Animation a) {
        // The listener is read on each event, so one set or cleared after the animation began is
        // honoured; with none set, nothing happens.
        if (animation.listener != null) {
            animation.listener.onAnimationStart();
        }
    }

    @Override
    public final void onAnimationEnd(Animation a) {
        if (animation.listener != null) {
            animation.listener.onAnimationEnd();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation a) {
    }
}
