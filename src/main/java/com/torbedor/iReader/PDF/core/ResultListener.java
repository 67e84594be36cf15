/*
 * Untyped result callback; each caller casts result to what its operation delivers.
 */
package com.torbedor.iReader.PDF.core;

/**
 * Told the result of an operation of the PDF engine: an opened document (null when opening
 * failed), a page number, a thumbnail file or a rendered page.
 */
public interface ResultListener {
    void onResult(Object result);
}
