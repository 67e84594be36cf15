/*
 * Splits devices at 7 inches: 6 gives PHONE, and 7 or more gives PAD.
 */
package com.torbedor.iReader.app;

/**
 * Phone or tablet, told apart by the screen diagonal in whole inches.
 */
public enum DeviceType {
    PHONE, PAD;

    public static DeviceType fromScreenSize(int diagonalInches) {
        return diagonalInches >= 7 ? PAD : PHONE;
    }
}
