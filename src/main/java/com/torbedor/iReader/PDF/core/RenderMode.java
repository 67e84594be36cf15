/*
 * Single-constant enum; DEFAULT is the only mode a view can take.
 */
package com.torbedor.iReader.PDF.core;

/**
 * How a page view draws its page.
 */
public enum RenderMode {
    DEFAULT
}
