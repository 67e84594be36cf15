/*
 * Single-method callback; callers pass only the started state, with no other data.
 */
package com.torbedor.iReader.PDF.core;

/**
 * Told once the first page of a document is showing.
 */
public interface PageController {
    void setStarted(boolean started);
}
