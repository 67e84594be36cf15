/*
 * Loop of the frame thread: it waits on owner.lock while the animator isn't running; otherwise it
 * sleeps offset milliseconds and posts 308 to the handler. An interrupt ends the thread.
 */
package com.torbedor.iReader.read.b.scroll;

/**
 * The "AutoScrollThread": while the animator runs it asks for a frame (308) every offset
 * milliseconds; otherwise it waits on the animator's lock until startScroll wakes it.
 */
final class AutoScrollTask implements Runnable {
    private final BasePageAnimator owner;

    AutoScrollTask(BasePageAnimator owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (this.owner.lock) {
                    while (!this.owner.isRunning()) {
                        this.owner.lock.wait();
                    }
                }
                Thread.sleep(this.owner.offset);
                // A message is posted only when none is queued, so slow frames don't pile messages
                // up.
                if (!this.owner.handler.hasMessages(308)) {
                    this.owner.handler.sendEmptyMessage(308);
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
