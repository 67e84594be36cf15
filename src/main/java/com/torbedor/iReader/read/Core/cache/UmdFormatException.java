/*
 * Being an IOException, it is caught by ParseTask.run like any other read failure.
 */
package com.torbedor.iReader.read.Core.cache;

import java.io.IOException;

/**
 * A UMD file of a kind the reader does not show (not a text book).
 */
public class UmdFormatException extends IOException {
    public UmdFormatException(String message) {
        super(message);
    }
}
