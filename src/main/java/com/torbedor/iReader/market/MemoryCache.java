/*
 * A bounded, insertion-ordered map of icons. LinkedHashMap calls removeEldestEntry after each put.
 * Once more than ten icons are held, it pushes the first-added entry into ImageLoader.softCache as
 * a SoftReference.
 */
package com.torbedor.iReader.market;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The icons kept in memory, oldest first; beyond CAPACITY the oldest moves to ImageLoader's soft
 * cache, which the system may clear.
 */
final class MemoryCache extends LinkedHashMap {
    private static final int CAPACITY = 10;

    MemoryCache(ImageLoader loader) {
        // accessOrder false keeps insertion order, so reading an icon does not save it from
        // eviction.
        super(CAPACITY / 2, 0.75f, false);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // With CAPACITY 10, the eleventh put moves the first-added icon out.
        if (size() > CAPACITY) {
            ImageLoader.softCache.put(eldest.getKey(), new SoftReference(eldest.getValue()));
            return true;
        }
        return false;
    }
}
