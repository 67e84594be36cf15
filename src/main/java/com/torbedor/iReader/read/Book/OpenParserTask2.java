/*
 * Runs BookBase.parseBook on whichever thread executes it; it holds only the owning book.
 */
package com.torbedor.iReader.read.Book;

/**
 * Body of the "Thread_OpenParser" thread: parses the book.
 */
final class OpenParserTask2 implements Runnable {
    final BookBase owner;

    OpenParserTask2(BookBase owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.parseBook();
    }
}
