/*
 * A mutable download record whose id is fixed by the constructor. The other fields start at 0: no
 * progress, status none and no new chapters.
 */
package com.torbedor.iReader.bookshelf.model;

/**
 * The download state of one shelf book: progress (0..1), download status (0 none, 1 downloading,
 * 2 paused, 3 waiting) and the count of new chapters of a serial.
 */
public class BookState {
    public int id;
    public float percent;
    public int downloadStatus;
    public int newChapterCount;

    public BookState(int id) {
        this.id = id;
    }
}
