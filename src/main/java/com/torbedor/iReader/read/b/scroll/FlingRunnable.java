package com.torbedor.iReader.read.b.scroll;

import android.content.Context;

/**
 * Worker loop that drains the owner's fling scroller and forwards each frame's movement to
 * applyScroll(). It parks on waitLock while no fling is running.
 */
final class FlingRunnable implements Runnable {

    public FlingRunnable(ScrollAnimator owner, Context context) {
        scrollOwner = owner;
        waitLock = new Object();
        stateLock = new Object();

        // The owner's scroller is set here, so it exists before the first fling() call.
        scrollOwner.scroller = new FlingScroller(context);
    }

    final void stop() {
        stopped = true;

        // The parked thread is woken so it can see the stopped flag, which is checked only at the
        // top of the loop.
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    final void fling(int speed) {
        int flingY = speed < 0 ? Integer.MAX_VALUE : 0;

        // The start value is stored and the scroller started under stateLock, so run() measures
        // the first delta from the fling's starting point, never from an earlier fling's position.
        synchronized (stateLock) {
            lastOffset = flingY;
            scrollOwner.scroller.start(flingY, speed);
        }

        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    final void abort() {
        scrollOwner.scroller.abort();
    }

    @Override
    public final void run() {
        boolean more;
        int offsetValue;

        for (;;) {
            if (stopped)
                break;

            try {
                synchronized (stateLock) {
                    more = scrollOwner.scroller.hasMore();
                    int newOffset = scrollOwner.scroller.getCurrY();
                    // The delta is the previous position minus the current one. For example, 500
                    // then 460 gives 40.
                    offsetValue = lastOffset - newOffset;
                    lastOffset = newOffset;
                }

                // When the fling is over, the cursor's pages are recycled and the thread blocks
                // until fling() or stop() notifies. A fling started meanwhile is looked for under
                // waitLock, so its notify is not missed.
                if (!more) {
                    scrollOwner.pageCursor.recycle();
                    try {
                        synchronized (waitLock) {
                            if (!stopped && !scrollOwner.scroller.hasMore())
                                waitLock.wait();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                scrollOwner.applyScroll(offsetValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Object waitLock;
    private Object stateLock;
    private int lastOffset;
    private boolean stopped;
    final ScrollAnimator scrollOwner;
}
