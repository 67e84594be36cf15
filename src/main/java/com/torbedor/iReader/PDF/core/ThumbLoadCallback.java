/*
 * Single callback carrying the success flag and the thumbnail's file path.
 */
package com.torbedor.iReader.PDF.core;

/**
 * Told when the thumbnail of a requested page is ready: whether it was made, and its file.
 */
public interface ThumbLoadCallback {
    void onThumb(boolean ok, String path);
}
