/*
 * Minimal animation contract: a listener to be told of progress, and start.
 */
package com.torbedor.iReader.ui.animation;

/**
 * An animation of a book's views that reports its start and end.
 */
public interface BookAnimation {
    void start();

    void setListener(AnimationCallback listener);
}
