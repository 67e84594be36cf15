package com.torbedor.iReader.read.b.scroll;

/** The page cursor has no pages to move from: it was not loaded, or was released. */
final class PageException extends Exception {
}
