/*
 * Judges from the Java runtime's heap figures whether page caching should shrink, through one
 * shared instance; a failed allocation only asks the collector to run.
 */
package com.torbedor.iReader.PDF.core;

/**
 * How much of the rendered pages may be kept: memory is low when less than 8 MB of the heap is
 * left, and then nothing is preloaded and no page behind the current one is cached.
 */
public final class MemoryManager {
    public static final MemoryManager instance = new MemoryManager();

    private static final long LOW_MEMORY_BYTES = 8L * 1024 * 1024;

    private MemoryManager() {
    }

    public void releaseMemory() {
        System.gc();
    }

    public boolean isLowMemory() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        // Headroom is the heap ceiling minus what is in use. With 64 MB max, 60 MB taken and 2 MB
        // of that free, 58 MB are used and 6 MB are left, so memory counts as low.
        return runtime.maxMemory() - used < LOW_MEMORY_BYTES;
    }

    public boolean isPreloadEnabled() {
        return !isLowMemory();
    }

    /** A bitmap could not be allocated: give back what can be freed. */
    public void onOutOfMemory() {
        releaseMemory();
    }

    /** How many pages before the current one stay cached. */
    public static int getCacheBehind() {
        return instance.isLowMemory() ? 0 : 1;
    }
}
