/*
 * A zero-length item at offset 0 that starts no new line, so hasContent is false.
 */
package com.torbedor.iReader.read.Core.cache;

/**
 * An empty item of a chapter.
 */
public class EmptyElement extends LineItem {
    public EmptyElement() {
        super(0L, 0, false);
    }
}
