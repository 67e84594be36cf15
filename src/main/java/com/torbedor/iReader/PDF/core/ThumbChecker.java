/*
 * The result is an Object, so callers compare it with Boolean.TRUE.
 */
package com.torbedor.iReader.PDF.core;

/**
 * Asked before a finished thumbnail is handed on: Boolean.TRUE while the request is still wanted.
 */
public interface ThumbChecker {
    Object check(Object request);
}
