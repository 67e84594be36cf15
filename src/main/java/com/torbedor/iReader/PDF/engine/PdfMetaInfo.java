/*
 * Mutable meta whose path is set after construction; getFilePath returns null until setFilePath
 * runs.
 */
package com.torbedor.iReader.PDF.engine;

import com.torbedor.iReader.PDF.core.PdfMeta;

/**
 * The meta of a document the reader opens: its file.
 */
public final class PdfMetaInfo implements PdfMeta {
    private String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String getFilePath() {
        return this.filePath;
    }
}
