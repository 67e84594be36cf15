/*
 * Wraps a call to the owner's flush() in a Runnable, so the flush can be queued and run later.
 */
package com.torbedor.iReader.datacollect;

/**
 * Writes the logger's pending items to today's file, on the main thread.
 */
final class FlushTask implements Runnable {
    final OperationLogger owner;

    FlushTask(OperationLogger owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.flush();
    }
}
