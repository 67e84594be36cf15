/*
 * A base class that only holds a Downloader; subclasses set and use the protected field
 * themselves.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.net.Downloader;

/**
 * A manager that sends its requests through one Downloader.
 */
public abstract class RequestManager {
    protected Downloader downloader;
}
