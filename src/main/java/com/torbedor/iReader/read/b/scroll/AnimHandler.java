/*
 * Runs frames on the main thread: message 308 calls prepareFrame and passes the time it took to
 * updateFrameStep. Messages that arrive after the animator has stopped are ignored.
 */
package com.torbedor.iReader.read.b.scroll;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/** 308 from the auto-scroll thread: the next frame is made, and the wait before the one after. */
final class AnimHandler extends Handler {
    private final BasePageAnimator owner;

    AnimHandler(BasePageAnimator owner) {
        // Bound to the main looper, so frames run on the UI thread whichever thread sends the
        // message.
        super(android.os.Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 308 && this.owner.isRunning()) {
            long start = SystemClock.uptimeMillis();
            this.owner.prepareFrame();
            this.owner.updateFrameStep(SystemClock.uptimeMillis() - start);
        }
    }
}
