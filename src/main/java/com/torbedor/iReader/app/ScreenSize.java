/*
 * The constants are declared from smallest to largest, so their ordinal order follows screen size.
 */
package com.torbedor.iReader.app;

/**
 * Screen diagonal bucket in inches, as Device.getScreenSizeLevel() reports it.
 */
public enum ScreenSize {
    THREE, FOUR, FIVE, SIX, SEVEN, TEN
}
