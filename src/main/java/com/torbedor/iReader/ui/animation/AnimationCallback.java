/*
 * Callback interface for an animation's start and end.
 */
package com.torbedor.iReader.ui.animation;

/**
 * Told when an animation starts and when it has ended.
 */
public interface AnimationCallback {
    void onAnimationStart();

    void onAnimationEnd();
}
