/*
 * Holds the four margins of an element as bytes.
 */
package com.torbedor.iReader.read.Core.Class;

/**
 * Margins around an element, in line heights (0 unless a style sets them).
 */
public class DefaultMargins {
    public byte left, top, right, bottom;
}
