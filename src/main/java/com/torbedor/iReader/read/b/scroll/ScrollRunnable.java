/*
 * Hands offsets between threads on the object's own monitor: drag threads add to pending through
 * scrollBy, the thread in run() takes the whole sum, and quit ends the loop. Offsets that arrive
 * before run() wakes, or while applyScroll is running, merge into one call, e.g. scrollBy(5) then
 * scrollBy(-2) give applyScroll(3).
 */
package com.torbedor.iReader.read.b.scroll;

/**
 * Worker loop of the drag: the offsets dragged since it last ran are added up and handed to the
 * owner's applyScroll() at once. It parks while nothing is pending.
 */
final class ScrollRunnable implements Runnable {

    ScrollRunnable(ScrollAnimator owner, byte pending) {
        this.owner = owner;
        this.pending = pending;
    }

    final synchronized void scrollBy(int offset) {
        pending += offset;
        notifyAll();
    }

    /** Drops the offsets not yet applied. */
    final synchronized void cancel() {
        pending = 0;
    }

    final synchronized void quit() {
        quit = true;
        notifyAll();
    }

    @Override
    public final void run() {
        for (;;) {
            int delta;
            synchronized (this) {
                // Checked in a loop, so a spurious wakeup, or offsets that add up to zero, leave
                // the thread parked.
                while (!quit && pending == 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (quit) {
                    return;
                }
                delta = pending;
                pending = 0;
            }
            try {
                // Called outside the lock, so scrollBy never waits on a slow applyScroll; an
                // exception is printed and the loop goes on.
                owner.applyScroll(delta);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final ScrollAnimator owner;
    private int pending;
    private boolean quit;
}
