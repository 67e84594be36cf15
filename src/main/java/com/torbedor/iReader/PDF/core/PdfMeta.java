/*
 * The page loader builds its page keys from this path.
 */
package com.torbedor.iReader.PDF.core;

/**
 * What the engine knows of an open document besides its pages: the file it was opened from.
 */
public interface PdfMeta {
    String getFilePath();
}
