/*
 * Both targets are the same size and are allocated at once, so two full ARGB_8888 bitmaps live as
 * long as the pair.
 */
package com.torbedor.iReader.read.pageturn;

/** The two off-screen pages a scroll draws its pages in, taking turns. */
public final class RenderPair {
    public final DrawTarget first;
    public final DrawTarget second;

    public RenderPair(int width, int height) {
        this.first = new DrawTarget(width, height);
        this.second = new DrawTarget(width, height);
    }
}
